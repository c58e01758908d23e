package com.seltevan.mod.client.handler;

import com.seltevan.mod.config.SelteVanClientConfig;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Hides the storm's screen-obscuring effects from the local player while the
 * client config asks for it.
 */
@Mod.EventBusSubscriber(modid = "seltevan",
        bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
public final class StormVisualDebuffs {

    private StormVisualDebuffs() {}

    /** The effects that only obscure the view. */
    private static final MobEffect[] VISUAL = {
            MobEffects.f_19610_, MobEffects.f_216964_, MobEffects.f_19604_,
    };

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        if (event.phase == TickEvent.Phase.END) strip();
    }

    /** Removes storm-applied visual effects from the local player. */
    public static void strip() {
        // Read every tick, so toggling the config takes effect on the next tick.
        if (!SelteVanClientConfig.HIDE_STORM_VISUAL_DEBUFFS.get()) return;
        LocalPlayer player = Minecraft.m_91087_().f_91074_;
        if (player == null) return;
        for (MobEffect effect : VISUAL) {
            MobEffectInstance inst = player.m_21124_(effect);
            if (inst != null && isFromStorm(inst)) player.m_6234_(effect);
        }
    }

    /** Storm effects are recognised by the flags of their effect instance. */
    static boolean isFromStorm(MobEffectInstance inst) {
        // Kept only for instances with the first flag set and the second unset; effects with any
        // other flag pair stay on the player.
        return inst.m_19571_() && !inst.m_19575_();
    }
}
