package com.seltevan.mod.client.light;

import com.seltevan.mod.config.SelteVanClientConfig;
import com.seltevan.mod.item.EquilibriumUmbrellaItem;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.core.SectionPos;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Client-side light for held umbrellas.
 *
 * <p>Each player holding an umbrella near the camera becomes a point light. {@link #boost} raises a
 * block light value by distance to those points, and the sections around a light that appeared,
 * disappeared or moved are marked dirty so they get re-meshed.
 */
@Mod.EventBusSubscriber(modid = "seltevan", bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
public final class UmbrellaLight {
    private UmbrellaLight() {}

    // Camera distance beyond which held umbrellas give no light.
    private static final double REACH = 96.0D;

    /** [x,y,z,reach] per light, read by boost(). */
    private static volatile float[] lights = new float[0];

    /**
     * Light positions keyed by entity id as of the last tick; compared with this tick's set to
     * find lights that appeared, disappeared or moved.
     */
    private static Map<Integer, BlockPos> lit = new HashMap<>();
    /**
     * Brightness used last tick; a change re-meshes around every light even if none moved.
     */
    private static int litLevel;

    /**
     * Returns the block-light level to use at 'pos' whose normal block light is 'block': the
     * strongest of 'block' and each light's reach minus its distance, capped at 15.
     */
    public static int boost(BlockPos pos, int block) {
        // Read the volatile once so the loop sees one whole array even if the tick thread
        // publishes a new one meanwhile.
        float[] l = lights;
        // At 15 or more nothing can raise the value, and with no lights there is nothing to add,
        // so the array is not scanned.
        if (l.length == 0 || block >= 15) return block;
        int best = block;
        float px = pos.m_123341_() + 0.5F, py = pos.m_123342_() + 0.5F, pz = pos.m_123343_() + 0.5F;
        for (int i = 0; i < l.length; i += 4) {
            float dx = px - l[i], dy = py - l[i + 1], dz = pz - l[i + 2];
            float reach = l[i + 3];
            float d2 = dx * dx + dy * dy + dz * dz;
            if (d2 >= reach * reach) continue;
            // Example: reach 12 at distance 4.3 gives (int) 7.7 = 7; the cast truncates, so a
            // block just inside reach gets 0.
            int v = (int) (reach - (float) Math.sqrt(d2)); // linear falloff to 0 at 'reach'
            if (v > best) best = v;
        }
        return Math.min(15, best);
    }

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        Minecraft mc = Minecraft.m_91087_();
        ClientLevel level = mc.f_91073_;
        // Leaving a world drops all lights so boost() stops brightening and stale positions are
        // not redrawn later.
        if (level == null) { lights = new float[0]; lit = new HashMap<>(); return; }

        int bright = SelteVanClientConfig.UMBRELLA_LIGHT.get()
                ? SelteVanClientConfig.UMBRELLA_LIGHT_LEVEL.get() : 0;

        // Light position for every non-spectator player near the camera holding an umbrella.
        Map<Integer, BlockPos> now = new HashMap<>();
        if (bright > 0) {
            Vec3 eye = mc.f_91063_.m_109153_().m_90583_();
            for (Player p : level.m_6907_()) {
                // Spectators give no light; the squared distance is compared with 96 squared to
                // avoid a square root.
                if (p.m_5833_() || p.m_20238_(eye) > REACH * REACH) continue;
                if (!(p.m_21205_().m_41720_() instanceof EquilibriumUmbrellaItem)
                        && !(p.m_21206_().m_41720_() instanceof EquilibriumUmbrellaItem)) continue;
                // The light sits 0.2 below eye height, on the block containing that point.
                now.put(p.m_19879_(), BlockPos.m_274561_(p.m_20185_(), p.m_20188_() - 0.2, p.m_20189_()));
            }
        }

        // No lights now and none before: nothing to update.
        if (now.isEmpty() && lit.isEmpty()) return;

        // Publish the new light set.
        float[] next = new float[now.size() * 4];
        int i = 0;
        for (BlockPos at : now.values()) {
            next[i++] = at.m_123341_() + 0.5F;
            next[i++] = at.m_123342_() + 0.5F;
            next[i++] = at.m_123343_() + 0.5F;
            next[i++] = bright;
        }
        // Published as a fresh array, never changed in place, so readers of the volatile field
        // never see a half-filled set.
        lights = next;

        // Re-mesh around every light that appeared, disappeared or moved, or all of them when the
        // level changed.
        int reach = Math.max(bright, litLevel);
        for (Integer id : union(lit, now)) {
            BlockPos was = lit.get(id), is = now.get(id);
            // Both the old and new positions are redrawn; redraw() ignores a null one for lights
            // that appeared or vanished.
            if (!Objects.equals(was, is) || bright != litLevel) {
                redraw(mc, was, reach);
                redraw(mc, is, reach);
            }
        }

        // Saved only after redrawing, because the loop above reads the previous set and level.
        lit = now;
        litLevel = bright;
    }

    private static Iterable<Integer> union(Map<Integer, BlockPos> a, Map<Integer, BlockPos> b) {
        Set<Integer> ids = new HashSet<>(a.keySet());
        ids.addAll(b.keySet());
        return ids;
    }

    private static void redraw(Minecraft mc, BlockPos at, int reach) {
        // Zero reach lights nothing, so there is nothing to re-mesh.
        if (at == null || reach <= 0) return;
        // Converts block coordinates to section coordinates; a light at x=20 with reach 12 covers
        // blocks 8..32, sections 0..2.
        int x0 = SectionPos.m_123171_(at.m_123341_() - reach);
        int x1 = SectionPos.m_123171_(at.m_123341_() + reach);
        int y0 = SectionPos.m_123171_(at.m_123342_() - reach);
        int y1 = SectionPos.m_123171_(at.m_123342_() + reach);
        int z0 = SectionPos.m_123171_(at.m_123343_() - reach);
        int z1 = SectionPos.m_123171_(at.m_123343_() + reach);
        for (int sx = x0; sx <= x1; sx++)
            for (int sy = y0; sy <= y1; sy++)
                for (int sz = z0; sz <= z1; sz++)
                    mc.f_91060_.m_109770_(sx, sy, sz);
    }
}
