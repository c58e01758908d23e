package com.seltevan.mod.event;

import com.seltevan.mod.effect.ModEffects;
import com.seltevan.mod.item.ModItems;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import top.theillusivec4.curios.api.CuriosApi;

/**
 * Handles The Dragon Curios equip ticking.
 *
 * Timeline:
 *   Every 20 ticks  — 2-second Storm Syndrome pulse
 *   1200 ticks (1m) — "It feels familiar now"
 *   2400 ticks (2m) — "The mask hums"
 *   3600 ticks (3m) — "Something has taken hold." + The Faithful applied effectively forever
 *
 * Resets automatically when The Dragon is removed.
 */
@Mod.EventBusSubscriber(
        modid = "seltevan",
        bus   = Mod.EventBusSubscriber.Bus.FORGE
)
public class DragonEvents {

    /**
     * Compared with >= so a missed exact tick still applies the effect on a later one.
     */
    private static final int FAITHFUL_THRESHOLD = 3600; // 3 minutes
    /**
     * Stored in Forge persistent data, so the count survives relogging but not removal of the
     * mask.
     */
    private static final String NBT_WEAR_TICKS   = "seltevan.dragon_wear_ticks";

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        // END only, so each tick counts once rather than twice.
        if (event.phase != TickEvent.Phase.END)             return;
        // Client-side ticks are skipped; only the server owns the counter.
        if (event.player.m_9236_().m_5776_())               return;

        if (!(event.player instanceof ServerPlayer player)) return;

        boolean wearing = isWearingDragon(player);
        CompoundTag nbt = player.getPersistentData();

        // Unequipping wipes progress; the next equip restarts from tick 1.
        if (!wearing) {
            if (nbt.m_128451_(NBT_WEAR_TICKS) > 0) {
                nbt.m_128473_(NBT_WEAR_TICKS);
            }
            return;
        }

        // Starts at 1 because a missing key reads as 0; first pulse fires at tick 20.
        int wearTicks = nbt.m_128451_(NBT_WEAR_TICKS) + 1;
        nbt.m_128405_(NBT_WEAR_TICKS, wearTicks);

        // ── Storm Syndrome pulse every 20 ticks (1 s), duration 40 ticks (2 s) ─
        if (wearTicks % 20 == 0) {
            // A 40-tick duration with a 20-tick pulse overlaps, so Storm Syndrome never drops
            // while worn.
            player.m_7292_(new MobEffectInstance(
                    ModEffects.STORM_SYNDROME.get(),
                    40,     // 2-second duration — always ready for the next pulse
                    0,
                    false,  // not ambient
                    true,   // show particles
                    true
            ));
        }

        // ── 3-minute milestone: The Faithful ─────────────────────────────────
        if (wearTicks >= FAITHFUL_THRESHOLD && !player.m_21023_(ModEffects.THE_FAITHFUL.get())) {
            // Integer.MAX_VALUE / 2 leaves headroom so adding to the duration cannot overflow.
            player.m_7292_(new MobEffectInstance(
                    ModEffects.THE_FAITHFUL.get(),
                    Integer.MAX_VALUE / 2, // effectively permanent
                    0,
                    false,
                    true,
                    true
            ));
            // Checked before the other milestones, and the has-effect guard means this message
            // appears only once.
            player.m_213846_(Component.m_237113_(
                    "§5[The Dragon] §8Something has taken hold. You cannot remove it."
            ));
        }

        // ── 1-minute milestone: a note ────────────────────────────────────────
        else if (wearTicks == 1200) {
            player.m_213846_(Component.m_237113_(
                    "§8[The Dragon] §7...it feels familiar now."
            ));
        }

        // ── 2-minute milestone: another note ─────────────────────────────────
        else if (wearTicks == 2400) {
            player.m_213846_(Component.m_237113_(
                    "§5[The Dragon] §8The mask hums against your skin."
            ));
        }
    }

    static boolean isWearingDragon(Player player) {
        return CuriosApi.getCuriosHelper()
                .findEquippedCurio(ModItems.THE_DRAGON.get(), player)
                .isPresent();
    }
}
