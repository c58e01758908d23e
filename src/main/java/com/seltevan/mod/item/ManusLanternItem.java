package com.seltevan.mod.item;

import com.seltevan.mod.client.sound.ModSounds;
import com.seltevan.mod.entity.InkSigilEntity;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;

import org.jetbrains.annotations.Nullable;

/**
 * The lantern can be placed as a block or right-clicked: use reveals every other living
 * entity within range, opens an {@link InkSigilEntity} at the player, and goes on cooldown.
 */
public class ManusLanternItem extends BlockItem {

    /**
     * Reach of the search box; the sigil size uses the literal 16 directly.
     */
    public static final double RANGE = 16.0;
    /** Duration of the effect applied to entities in range. */
    public static final int GLOW_TICKS = 200;
    /**
     * Ticks: 600 is 30 seconds at 20 ticks per second.
     */
    public static final int COOLDOWN = 600;

    public ManusLanternItem(Block block, Properties properties) {
        super(block, properties.m_41487_(16).m_41497_(Rarity.UNCOMMON));
    }

    /**
     * Reports the item's own description id instead of the block's, so the item keeps its own
     * name.
     */
    @Override
    public String m_5524_() {
        return this.m_41467_();
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        // Entity effects, sigil and sound run only on the server.
        if (level instanceof ServerLevel sl) {
            // Strip the hiding effect from every other living entity in range and mark it
            for (LivingEntity e : sl.m_6443_(
                    LivingEntity.class, player.m_20191_().m_82400_(RANGE), x -> x != player && x.m_6084_())) {
                // Removal happens before the new effect is added, so a hidden entity is exposed
                // immediately.
                e.m_21195_(MobEffects.f_19609_);
                // Duration is GLOW_TICKS; the player is recorded as the
                // effect source.
                e.m_147207_(new MobEffectInstance(
                        MobEffects.f_19619_, GLOW_TICKS, 0, false, false, true), player);
            }
            InkSigilEntity.open(level, player, player.m_20182_(), (byte) 3, 16.0f, 1, 0f, null);
            sl.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                    ModSounds.LANTERN_LIGHT.get(),
                    SoundSource.PLAYERS, 0.9f, 1.0f);
        }

        // Cooldown and arm swing run on both sides so client and server agree; the stack is never
        // consumed by use.
        player.m_36335_().m_41524_(this, COOLDOWN);
        player.m_6674_(hand);
        return InteractionResultHolder.m_19092_(stack, level.m_5776_());
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.m_237115_("item.seltevan.manus_lantern.lore")
                .m_130944_(ChatFormatting.GRAY, ChatFormatting.ITALIC));
        tooltip.add(Component.m_237115_("item.seltevan.manus_lantern.place")
                .m_130940_(ChatFormatting.GOLD));
        tooltip.add(Component.m_237115_("item.seltevan.manus_lantern.effect")
                .m_130940_(ChatFormatting.DARK_PURPLE));
    }
}
