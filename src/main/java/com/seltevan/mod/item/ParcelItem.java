package com.seltevan.mod.item;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.stats.Stats;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.level.storage.loot.parameters.LootContextParamSets;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * A parcel that opens itself on right-click: it is consumed, its loot table
 * (seltevan:gameplay/&lt;path&gt;) is rolled into the player's inventory, and
 * whatever doesn't fit is dropped at the player's feet.
 */
public class ParcelItem extends Item {
    /**
     * Resolved once, in the constructor, from the gameplay/ path.
     */
    private final ResourceLocation table;
    private final int tooltipLines;

    /** @param lootPath the loot table path under seltevan:gameplay/. */
    public ParcelItem(Properties properties, String lootPath, int tooltipLines) {
        super(properties);
        this.table = new ResourceLocation("seltevan", "gameplay/" + lootPath);
        this.tooltipLines = tooltipLines;
    }

    /**
     * Server-only flow: the client returns success at once and the server does the roll, the
     * consuming and the feedback.
     */
    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack held = player.m_21120_(hand);
        // On the client, success is returned without changing the stack; the server's result is
        // what counts.
        if (level.m_5776_()) return InteractionResultHolder.m_19090_(held);
        if (!(level instanceof ServerLevel serverLevel) || !(player instanceof ServerPlayer sp))
            return InteractionResultHolder.m_19098_(held);
        // Without a server the loot data cannot be reached, so the parcel is left unused and the
        // use is passed on.
        if (sp.m_20194_() == null) return InteractionResultHolder.m_19098_(held);

        // A missing table id gives an empty loot table rather than an error, which ends up in the
        // "empty" message below.
        LootTable loot = sp.m_20194_().m_278653_().m_278676_(table);
        LootParams params = new LootParams.Builder(serverLevel)
            .m_287286_(LootContextParams.f_81460_, sp.m_20182_())
            .m_287286_(LootContextParams.f_81455_, sp)
            .m_287239_(sp.m_36336_())
            .m_287235_(LootContextParamSets.f_81416_);
        // The roll happens before the parcel is consumed, so if it throws, the parcel survives.
        List<ItemStack> contents = loot.m_287195_(params);

        // The stack shrinks even when the roll is empty; the parcel is still spent.
        held.m_41774_(1); // the parcel is used up

        // Tell the player when the loot table rolled nothing.
        if (contents.isEmpty()) {
            sp.m_213846_(Component.m_237113_("§8The parcel is empty. §7(loot table " + table + " produced nothing)"));
        }

        // insert each stack, dropping what doesn't fit
        for (ItemStack stack : contents) {
            // add() may only partly take a stack; what is left in the stack is what gets dropped.
            if (!sp.m_150109_().m_36054_(stack)) sp.m_36176_(stack, false);
        }

        // unwrapping sounds and particles
        level.m_5594_(null, sp.m_20183_(), SoundEvents.f_11725_, SoundSource.PLAYERS, 0.9f, 0.8f);
        // The sound and particles play with a null source player, so the opener hears them as
        // well.
        level.m_5594_(null, sp.m_20183_(), SoundEvents.f_12019_, SoundSource.PLAYERS, 0.7f, 0.7f);
        // 14 particles at chest height (+1 on Y), spread 0.28/0.25/0.28 with speed 0.01.
        serverLevel.m_8767_(ParticleTypes.f_123762_, sp.m_20185_(), sp.m_20186_() + 1, sp.m_20189_(),
            14, 0.28, 0.25, 0.28, 0.01);
        // count the use on the player's stats
        sp.m_36246_(Stats.f_12982_.m_12902_(this));
        // Consume, not success; held may now have a count of 0.
        return InteractionResultHolder.m_19096_(held);
    }

    /**
     * Adds {@code tooltipLines} translated lines: "item.seltevan.&lt;id&gt;.tooltip",
     * then "...tooltip2", "...tooltip3" and so on.
     */
    @Override
    public void m_7373_(ItemStack stack, Level level, List<Component> tooltip, TooltipFlag flag) {
        super.m_7373_(stack, level, tooltip, flag);
        // getKey is only valid after registration, since tooltips are built for registered items;
        // for id "unclaimed_parcel" the base is item.seltevan.unclaimed_parcel.tooltip.
        String base = "item.seltevan." + ForgeRegistries.ITEMS.getKey(this).m_135815_() + ".tooltip";
        for (int i = 0; i < tooltipLines; i++) {
            // For tooltipLines = 3 the keys are base, base2, base3: the first is gray and the rest
            // dark gray. With 0 or fewer, no lines are added.
            tooltip.add(Component.m_237115_(i == 0 ? base : base + (i + 1))
                .m_130940_(i == 0 ? ChatFormatting.GRAY : ChatFormatting.DARK_GRAY));
        }
    }
}
