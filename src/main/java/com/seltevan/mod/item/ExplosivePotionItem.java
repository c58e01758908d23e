/*
 * A throwable item: each use plays a throw sound, spawns an ExplosivePotionProjectile on the
 * server aimed where the player looks, puts the item on a one-second cooldown and takes one from
 * the stack, and its tooltip adds two fixed lines.
 */
package com.seltevan.mod.item;

import com.seltevan.mod.entity.ExplosivePotionProjectile;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * The Explosive Potion: thrown like a splash potion, it bursts on impact or when its three-second
 * fuse runs out ({@link ExplosivePotionProjectile}).
 */
public class ExplosivePotionItem extends Item {

    /** Ticks before the same player can throw another. */
    private static final int COOLDOWN_TICKS = 20;

    public ExplosivePotionItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        // Played with a null source player at the thrower's position, at half volume and pitch
        // 0.8, on whichever side runs this method.
        level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                SoundEvents.f_12558_, SoundSource.PLAYERS, 0.5F, 0.8F);
        // The projectile is created and added only when level.f_46443_ is false; the cooldown and
        // stack change below run on both sides.
        if (!level.f_46443_) {
            ExplosivePotionProjectile bomb = new ExplosivePotionProjectile(level, player);
            Vec3 look = player.m_20154_();
            // A little slower than a splash potion, so it arcs.
            bomb.m_6686_(look.f_82479_, look.f_82480_ + 0.1, look.f_82481_, 0.9F, 1.0F);
            level.m_7967_(bomb);
        }
        // COOLDOWN_TICKS is 20, one second at 20 ticks per second, and the cooldown is set for
        // this item type for this player, not for this one stack.
        player.m_36335_().m_41524_(this, COOLDOWN_TICKS);
        // One is taken from the stack only while the f_35937_ flag on the player's abilities is
        // false.
        if (!player.m_150110_().f_35937_) {
            stack.m_41774_(1);
        }
        return InteractionResultHolder.m_19092_(stack, level.m_5776_());
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.m_237113_("§7Throw: bursts on impact, or after 3 seconds."));
        tooltip.add(Component.m_237113_("§cBreaks blocks and sets fires."));
    }
}
