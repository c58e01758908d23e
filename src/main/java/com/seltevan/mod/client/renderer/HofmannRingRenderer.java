package com.seltevan.mod.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import com.seltevan.mod.client.data.HofmannClientState;
import com.seltevan.mod.item.ModItems;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderPlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Gives a shield-protected player a Hofmann's Hyperring orbiting around them at
 * chest height, drawn for every rendered player. The protected set comes from
 * {@link HofmannClientState}.
 */
@Mod.EventBusSubscriber(modid = "seltevan", bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
public class HofmannRingRenderer {

    private static final int RINGS = 1;
    private static final double RADIUS = 0.85;
    private static final int FULL_BRIGHT = 15728880; // packed full-bright light, so the ring holds up in shadow

    @SubscribeEvent
    public static void onRenderPlayer(RenderPlayerEvent.Post event) {
        Player player = event.getEntity();
        // Players who are not protected are returned from early, before any stack or pose work is
        // done.
        if (!HofmannClientState.isProtected(player.m_20148_())) return;

        Minecraft mc = Minecraft.m_91087_();
        PoseStack ps = event.getPoseStack();
        float time = player.f_19797_ + event.getPartialTick();
        // Time is in ticks, so a full turn takes 2π × 40 ≈ 251 ticks, about 12.6 s.
        double spin = (time / 40.0) % (Math.PI * 2);
        // The Hofmann's Hyperring item, slow-spinning: one orbiting ring.
        ItemStack stack = new ItemStack(ModItems.HOFMANN_KNOT.get());

        for (int i = 0; i < RINGS; i++) {
            // The ring copies are spaced evenly around the circle; with RINGS = 1 there is only
            // the single angle spin.
            double a = spin + (Math.PI * 2) * i / RINGS;
            double x = Math.cos(a) * RADIUS;
            double z = Math.sin(a) * RADIUS;
            // A bob of ±0.12 around 1.0 above the feet, with each ring's phase shifted by its
            // index.
            double y = 1.0 + Math.sin(time * 0.1 + i) * 0.12;

            ps.m_85836_();
            // The pose sits at the player's feet; orbit at about chest height.
            ps.m_85837_(x, y, z);
            ps.m_252781_(Axis.f_252436_.m_252961_((float) a)); // turn with the orbit
            ps.m_85841_(0.55f, 0.55f, 0.55f);
            mc.m_91291_().m_269128_(stack, ItemDisplayContext.FIXED,
                    FULL_BRIGHT, OverlayTexture.f_118083_,
                    ps, event.getMultiBufferSource(), player.m_9236_(), 0);
            // The pop matches the push above, so the event's pose comes back unchanged.
            ps.m_85849_();
        }
    }
}
