/*
 * Implements a capsule that, when used on the server, rolls a weighted random critter artifact and
 * gives the matching item, then plays particles and sounds and shows a message. pick maps a roll
 * onto an artifact by subtracting each artifact's capsule weight in turn. tagItem and colour map
 * the artifact to its item and its text colour. The tooltip prints the odds through pct from the
 * same weights.
 */
package com.seltevan.mod.item;

import com.seltevan.mod.critter.CritterArtifact;

import java.util.List;
import java.util.Locale;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

/**
 * A capsule that opens into one random critter artifact, chosen by the
 * artifacts' capsule weights.
 */
public class TagCapsuleItem extends Item {

    public TagCapsuleItem(Item.Properties properties) {
        super(properties);
    }

    // Walks the artifacts subtracting weights until the roll falls inside one.
    static CritterArtifact pick(int roll) {
        // floorMod keeps w in [0, total) even for a negative or oversized roll; a total of zero
        // would throw ArithmeticException.
        int w = Math.floorMod(roll, CritterArtifact.capsuleTotal());
        for (CritterArtifact a : CritterArtifact.values()) {
            w -= a.capsuleWeight();
            // Artifacts are walked in enum declaration order: with weights 10 then 5 and w = 12, w
            // drops to 2 and then to -3, so the second artifact is chosen.
            if (w < 0) return a;
        }
        // Returned only when the loop ends with w still non-negative.
        return CritterArtifact.CRIMSON;
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack held = player.m_21120_(hand);
        // On the client nothing is rolled, and sidedSuccess gives success there and consume
        // otherwise; the pattern also binds server for the particle calls below.
        if (level.m_5776_() || !(level instanceof ServerLevel server)) {
            return InteractionResultHolder.m_19092_(held, level.m_5776_());
        }

        // nextInt already returns a value in [0, total), so pick's floorMod leaves it unchanged
        // here.
        CritterArtifact rolled = pick(player.m_217043_().m_188503_(CritterArtifact.capsuleTotal()));
        Item tagItem = tagItem(rolled);
        // Players with instant build keep the capsule.
        if (!player.m_150110_().f_35937_) held.m_41774_(1);
        Component name = Component.m_237115_(tagItem.m_5524_())
                .m_130940_(colour(rolled));
        ItemStack loot = new ItemStack(tagItem);
        // When the inventory cannot take the item, it is dropped at the player instead; the empty
        // check avoids dropping a stack that add has already used up.
        if (!player.m_150109_().m_36054_(loot) && !loot.m_41619_()) {
            player.m_36176_(loot, false); // full inventory — right at their feet
        }
        // A 10-tick cooldown on this item stops rapid repeat opening.
        player.m_36335_().m_41524_(this, 10);

        double x = player.m_20185_(), y = player.m_20186_() + 1.2, z = player.m_20189_();
        server.m_8767_(ParticleTypes.f_175827_, x, y, z, 14, 0.35D, 0.3D, 0.35D, 0.02D);
        server.m_8767_(ParticleTypes.f_123748_, x, y, z, 8, 0.4D, 0.3D, 0.4D, 0.0D);
        level.m_6263_(null, x, y, z, SoundEvents.f_144050_, SoundSource.PLAYERS,
                0.8F, 1.3F);
        level.m_6263_(null, x, y, z, SoundEvents.f_12275_, SoundSource.PLAYERS,
                0.4F, 1.8F);
        // Passing true shows the message on the action bar rather than in chat.
        player.m_5661_(Component.m_237113_("The capsule pops open: ")
                .m_130940_(ChatFormatting.GRAY).m_7220_(name), true);
        return InteractionResultHolder.m_19096_(held);
    }

    /**
     * Both switches cover every artifact, so the compiler rejects any new constant that is not
     * mapped.
     */
    private static Item tagItem(CritterArtifact artifact) {
        return switch (artifact) {
            case CRIMSON -> ModItems.CRIMSON_TAG.get();
            case SERRATED -> ModItems.SERRATED_TAG.get();
            case IRON -> ModItems.IRON_TAG.get();
            case TONIC -> ModItems.TONIC_TAG.get();
            case EMBER -> ModItems.EMBER_BELL.get();
            case THORN -> ModItems.THORN_COLLAR.get();
            case CLOCKWORK -> ModItems.CLOCKWORK_HEART.get();
            case TRUFFLE -> ModItems.TRUFFLE_SNOUT.get();
            case BUBBLE -> ModItems.BUBBLE_SCARF.get();
            case CLOVER -> ModItems.LUCKY_CLOVER.get();
        };
    }

    private static ChatFormatting colour(CritterArtifact artifact) {
        return switch (artifact) {
            case CRIMSON -> ChatFormatting.RED;
            case THORN -> ChatFormatting.DARK_GREEN;
            case IRON -> ChatFormatting.AQUA;
            case BUBBLE -> ChatFormatting.AQUA;
            case TONIC -> ChatFormatting.GREEN;
            case CLOVER -> ChatFormatting.LIGHT_PURPLE;
            case CLOCKWORK -> ChatFormatting.LIGHT_PURPLE;
            case EMBER -> ChatFormatting.GOLD;
            case TRUFFLE -> ChatFormatting.YELLOW;
            case SERRATED -> ChatFormatting.WHITE;
        };
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tip, TooltipFlag flag) {
        tip.add(Component.m_237113_("Right-click to open").m_130940_(ChatFormatting.GOLD));
        // Each row uses one artifact's weight for its whole group, so a row is accurate only while
        // the artifacts it names share that weight.
        int total = CritterArtifact.capsuleTotal();
        tip.add(Component.m_237113_("One random critter artifact:").m_130940_(ChatFormatting.GRAY));
        tip.add(Component.m_237113_("Each collar tag " + pct(CritterArtifact.CRIMSON.capsuleWeight(), total))
                .m_130940_(ChatFormatting.DARK_GRAY));
        tip.add(Component.m_237113_("Bell, Collar, Snout, Scarf "
                        + pct(CritterArtifact.EMBER.capsuleWeight(), total) + " each")
                .m_130940_(ChatFormatting.DARK_GRAY));
        tip.add(Component.m_237113_("Clockwork Heart, Lucky Clover "
                        + pct(CritterArtifact.CLOCKWORK.capsuleWeight(), total) + " each")
                .m_130940_(ChatFormatting.LIGHT_PURPLE));
    }

    /**
     * Whole percentages print without decimals and others with one decimal, using Locale.ROOT so
     * the separator is a point; weight 10 of 40 gives 25%, and weight 5 of 40 gives 12.5%.
     */
    private static String pct(int weight, int total) {
        double p = weight * 100D / total;
        String s = p == Math.floor(p)
                ? String.valueOf((int) p)
                : String.format(Locale.ROOT, "%.1f", p);
        return s + "%";
    }
}
