package com.seltevan.mod.client.handler;

import com.seltevan.mod.arcanist.AuraColor;
import com.seltevan.mod.client.data.SightClientData;
import com.seltevan.mod.client.sound.AuraMusicHandler;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderLivingEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** "Forget Glasses" sight: while the local player has sight (SightClientData) or their own
 *  ink aura, invisible mobs in range get a glowing outline and are rendered visible. */
@Mod.EventBusSubscriber(modid = "seltevan", bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
public final class SeeInvisibleHandler {
    private SeeInvisibleHandler() {}

    private static final double RANGE = 24.0;
    /**
     * The aura check and the outline scan run every 5th tick; rehiding runs every tick.
     */
    private static final int PERIOD = 5; // ticks

    private static final Set<Integer> MARKED = new HashSet<>();
    private static int tick = 0;
    private static boolean wasSighted = false;

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        if (event.phase != TickEvent.Phase.END) {
            return;
        }
        Minecraft mc = Minecraft.m_91087_();
        LocalPlayer viewer = mc.f_91074_;
        if (viewer == null || mc.f_91073_ == null) {
            // With no world there are no entities to restore, so the sets are just dropped.
            MARKED.clear();
            wasSighted = false;
            UNHIDDEN.clear();
            return;
        }

        // Re-hide any mob that onRenderPre made visible and that wasn't restored on Post.
        if (!UNHIDDEN.isEmpty()) {
            // A Pre without a matching Post would otherwise leave the mob visible for good.
            for (int id : UNHIDDEN) {
                Entity ghost = mc.f_91073_.m_6815_(id);
                if (ghost != null) {
                    ghost.m_6842_(true);
                }
            }
            UNHIDDEN.clear();
        }

        if (++tick % PERIOD != 0) {
            return;
        }

        boolean sighted = SightClientData.active(viewer)
                || inkAura(viewer);
        // The message is shown only on the change into sight, not every scan.
        if (sighted != wasSighted) {
            wasSighted = sighted;
            if (sighted) {
                viewer.m_5661_(Component.m_237113_(
                        "\u00A78[\u00A75Forget Glasses\u00A78] \u00A77You can see what is hidden."), true);
            }
        }

        if (!sighted) {
            clearAll(mc);
            return;
        }

        Set<Integer> stillMarked = new HashSet<>();
        AABB box = viewer.m_20191_().m_82400_(RANGE);
        for (LivingEntity e : mc.f_91073_.m_45976_(LivingEntity.class, box)) {
            // Skips the viewer, visible mobs and spectators.
            if (e == viewer || !e.m_20145_() || e.m_5833_()) {
                continue;
            }
            // Only mark an entity that ISN'T already glowing naturally; marking one that is
            // would clear its glow the moment we stop seeing it rather than restoring it.
            int id = e.m_19879_();
            // A mob already in MARKED is kept even though it now glows because of us.
            if (MARKED.contains(id) || !e.m_142038_()) {
                e.m_146915_(true);
                stillMarked.add(id);
            }
        }
        // Un-mark anything we lit up earlier that we no longer see (out of range, etc.).
        for (int id : MARKED) {
            if (!stillMarked.contains(id)) {
                Entity e = mc.f_91073_.m_6815_(id);
                if (e != null) {
                    e.m_146915_(false);
                }
            }
        }
        MARKED.clear();
        MARKED.addAll(stillMarked);
    }

    /** Invisible mobs made visible for the current render; re-hidden on Post or on the next tick. */
    private static final Set<Integer> UNHIDDEN = new HashSet<>();

    @SubscribeEvent
    public static void onRenderPre(RenderLivingEvent.Pre<?, ?> event) {
        LivingEntity living = event.getEntity();
        if (!living.m_20145_()) {
            return;
        }
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null || living == mc.f_91074_) {
            return;
        }
        // Compares squared distance, so RANGE is squared too: 24 blocks is 576.
        if (mc.f_91074_.m_20280_(living) > RANGE * RANGE) {
            return;
        }
        if (!SightClientData.active(mc.f_91074_) && !inkAura(mc.f_91074_)) {
            return;
        }
        // The flag is cleared just for this render and set back on Post.
        living.m_6842_(false);
        UNHIDDEN.add(living.m_19879_());
    }

    @SubscribeEvent
    public static void onRenderPost(RenderLivingEvent.Post<?, ?> event) {
        LivingEntity living = event.getEntity();
        // Only mobs this handler unhid are set invisible again.
        if (UNHIDDEN.remove(living.m_19879_())) {
            living.m_6842_(true);
        }
    }

    private static void clearAll(Minecraft mc) {
        if (MARKED.isEmpty()) {
            return;
        }
        for (int id : MARKED) {
            Entity e = mc.f_91073_ == null ? null : mc.f_91073_.m_6815_(id);
            if (e != null) {
                e.m_146915_(false);
            }
        }
        MARKED.clear();
    }

    /** True while the viewer's own aura is active and has the ink special. */
    private static boolean inkAura(LocalPlayer viewer) {
        if (!AuraMusicHandler.isOwnAuraActive()) {
            return false;
        }
        AuraColor c =
                AuraMusicHandler.colorOf(viewer.m_20148_());
        // A null colour counts as no ink aura.
        return c != null && c.special == AuraColor.Special.INK;
    }
}
