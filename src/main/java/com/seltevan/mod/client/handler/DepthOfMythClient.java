package com.seltevan.mod.client.handler;

import com.seltevan.mod.client.data.DepthClientState;
import com.seltevan.mod.client.ui.HudBadge;
import com.seltevan.mod.depth.DepthOfMyth;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.util.Mth;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderNameTagEvent;
import net.minecraftforge.client.event.ViewportEvent;
import net.minecraftforge.client.gui.overlay.IGuiOverlay;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** Client-side visuals for the Depth of Myth: fog distance and colour by depth, the
 *  depth badge at the top of the screen, and hiding the manifested myth's name tag.
 *  Everything keys off the client's own dimension so other dimensions are untouched. */
@Mod.EventBusSubscriber(modid = "seltevan", bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
public final class DepthOfMythClient {
    private DepthOfMythClient() {}

    private static final float FAR_TOP = 64.0f;
    private static final float FAR_FLOOR = 14.0f;
    private static final float[] COLOUR_TOP = {0.36f, 0.60f, 0.64f};   // teal-grey
    private static final float[] COLOUR_FLOOR = {0.02f, 0.06f, 0.12f}; // deep blue-black

    /** t for the current client dimension, or -1 outside it. */
    private static float depthFraction() {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null || !DepthOfMyth.isIn(mc.f_91073_)) {
            // Negative means "leave fog alone"; the callers return on t < 0.
            return -1.0f;
        }
        // An unset depth (0) is treated as the deepest.
        int depth = DepthClientState.get();
        // Depth 10 is passed as the deepest value when none has been received.
        return DepthOfMyth.fraction(depth <= 0 ? 10 : depth);
    }

    @SubscribeEvent
    public static void onRenderFog(ViewportEvent.RenderFog event) {
        float t = depthFraction();
        if (t < 0) {
            return;
        }
        // Never pushes the far plane past what the game already chose, so a shorter view distance
        // still wins.
        float far = Math.min(event.getFarPlaneDistance(), Mth.m_14179_(t, FAR_TOP, FAR_FLOOR));
        // Near plane follows the far plane at 5%, e.g. far 64 gives near 3.2.
        event.setNearPlaneDistance(far * 0.05f);
        event.setFarPlaneDistance(far);
        // Cancelling makes the game use these distances instead of its own.
        event.setCanceled(true);
    }

    @SubscribeEvent
    public static void onFogColour(ViewportEvent.ComputeFogColor event) {
        float t = depthFraction();
        if (t < 0) {
            return;
        }
        event.setRed(Mth.m_14179_(t, COLOUR_TOP[0], COLOUR_FLOOR[0]));
        event.setGreen(Mth.m_14179_(t, COLOUR_TOP[1], COLOUR_FLOOR[1]));
        event.setBlue(Mth.m_14179_(t, COLOUR_TOP[2], COLOUR_FLOOR[2]));
    }

    /** Matched by the lang key, not the localized string. */
    private static final String MANIFESTED_KEY = "entity.seltevan.myth_manifested";

    @SubscribeEvent
    public static void onNameTag(RenderNameTagEvent event) {
        // Matches the key inside the custom name, so a renamed or localized tag does not affect
        // it.
        if (event.getEntity().m_7770_() != null
                && event.getEntity().m_7770_().m_214077_() instanceof TranslatableContents tc
                && tc.m_237508_().equals(MANIFESTED_KEY)) {
            event.setResult(Event.Result.DENY);
        }
    }

    /** Top badge - the depth label centred at the very top of the screen. Hidden with the
     *  HUD (F1) and while the debug screen is shown. */
    public static final IGuiOverlay DEPTH_OVERLAY = (gui, g, partialTick, screenW, screenH) -> {
        Minecraft mc = Minecraft.m_91087_();
        // Skips drawing while the HUD is hidden or the debug screen is open.
        if (mc.f_91074_ == null || mc.f_91066_.f_92062_ || mc.f_91066_.f_92063_) {
            return;
        }
        // Unlike the fog, the badge is not drawn while the depth is unset.
        if (mc.f_91073_ == null || !DepthOfMyth.isIn(mc.f_91073_) || DepthClientState.get() <= 0) {
            return;
        }
        String text = DepthOfMyth.label(DepthClientState.get()).getString();
        int w = HudBadge.width(mc.f_91062_, text, false);
        HudBadge.draw(
                g, mc.f_91062_, (screenW - w) / 2, 4, text, false, 0xFFEFE4CA);
    };
}
