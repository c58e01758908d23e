/*
 * Draws a client-side world overlay each frame while the player holds a suitcase tablet and is
 * sneaking or has zone mode set. It runs in a fixed order. First it sets up a camera-relative
 * pose. It then draws one batch of outlines for nearby boxes and stations, zone outlines and the
 * zone-drag preview, and flushes them. Next it draws a floating icon and name above each zone and
 * an icon above each nearby recognised NPC, and flushes again. Static state is shared across
 * frames: a spawn-egg stack cache, a nearby-NPC list rescanned every 10 game ticks, and the time
 * of the last box request, which limits server requests to one per 20 ticks.
 */
package com.seltevan.mod.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.seltevan.mod.client.data.BoxClientCache;
import com.seltevan.mod.client.data.ZoneClientCache;
import com.seltevan.mod.client.screen.ArcanistInfoScreen;
import com.seltevan.mod.client.ui.VintageUi;
import com.seltevan.mod.entity.CarbunclewEntity;
import com.seltevan.mod.entity.DruvisEntity;
import com.seltevan.mod.entity.MatildaEntity;
import com.seltevan.mod.entity.SonettoEntity;
import com.seltevan.mod.entity.VertinEntity;
import com.seltevan.mod.item.ModItems;
import com.seltevan.mod.item.SuitcaseTabletAccess;
import com.seltevan.mod.item.SuitcaseTabletItem;
import com.seltevan.mod.network.ModNetwork;
import com.seltevan.mod.network.TabletBoxRequestPacket;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Matrix4f;

/** Tablet overlay: nearby boxes and stations, zone outlines, corner marker and drag preview. */
@Mod.EventBusSubscriber(modid = "seltevan", bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
public class SuitcaseZonePreviewRenderer {

    @SubscribeEvent
    public static void onRenderLevel(RenderLevelStageEvent e) {
        // The event fires once per stage, so returning for every other stage keeps the overlay
        // from being drawn several times per frame.
        if (e.getStage() != RenderLevelStageEvent.Stage.AFTER_TRANSLUCENT_BLOCKS) return;
        Minecraft mc = Minecraft.m_91087_();
        // The player and level are both needed below for the held item, the game time and the
        // entity scan.
        if (mc.f_91074_ == null || mc.f_91073_ == null) return;

        ItemStack tablet = heldTablet(mc);
        if (tablet.m_41619_()) return;
        // Zone mode counts as on whenever the tablet holds a non-empty zone-mode string, and it
        // keeps the overlay visible without sneaking.
        boolean zoneMode = !SuitcaseTabletItem.getZoneMode(tablet).isEmpty();
        boolean show = mc.f_91074_.m_6144_() || zoneMode;
        // This runs before the early return so the box cache is refreshed only while the overlay
        // is shown.
        if (show) requestBoxesThrottled(mc, tablet);   // keep the client box cache fresh while visible
        if (!show) return;

        PoseStack ps = e.getPoseStack();
        Vec3 cam = mc.f_91063_.m_109153_().m_90583_();
        // Pushed here and popped at the end of the method; the translation by minus the camera
        // position lets every box below be given in plain world coordinates.
        ps.m_85836_();
        ps.m_85837_(-cam.f_82479_, -cam.f_82480_, -cam.f_82481_);
        MultiBufferSource.BufferSource buf = mc.m_91269_().m_110104_();
        VertexConsumer vc = buf.m_6299_(RenderType.m_110504_());

        // Nearby player boxes + station markers (within ~48 blocks).
        BlockPos pp = mc.f_91074_.m_20183_();
        // A squared radius lets distances be compared without a square root, measured from the
        // player's block position: a box 40 blocks away gives 1600, which is at most 2304, so it
        // is drawn; at 49 blocks it gives 2401 and is skipped.
        double R2 = 48 * 48;
        for (BlockPos bp : BoxClientCache.all()) {
            if (bp.m_123331_(pp) > R2) continue;
            // Each outline is grown slightly past the block faces; stations use 0.006 rather than
            // 0.003, so a station at a box's position still shows outside the box outline.
            LevelRenderer.m_109646_(ps, vc, new AABB(bp).m_82400_(0.003), 0.25f, 0.95f, 0.7f, 0.7f);
        }
        for (BlockPos bp : BoxClientCache.stations()) {
            if (bp.m_123331_(pp) > R2) continue;
            LevelRenderer.m_109646_(ps, vc, new AABB(bp).m_82400_(0.006), 1.0f, 0.72f, 0.22f, 0.8f);
        }

        // Zone outlines, coloured per zone.
        for (Map.Entry<String, AABB> ze : ZoneClientCache.all().entrySet()) {
            // The colour comes from the zone name, so each zone keeps the same colour from frame
            // to frame.
            float[] c = colorFor(ze.getKey());
            LevelRenderer.m_109646_(ps, vc, ze.getValue().m_82400_(0.002), c[0], c[1], c[2], 0.7f);
        }

        // Drag-mode overlay: amber corner-1, soft preview box to whatever the crosshair points at.
        if (zoneMode) {
            BlockPos c1 = SuitcaseTabletItem.getZoneCorner1(tablet);
            // The look position is set only when the crosshair hits a block; a miss or an entity
            // hit gives null.
            BlockPos look = (mc.f_91077_ instanceof BlockHitResult bhr
                    && bhr.m_6662_() == HitResult.Type.BLOCK) ? bhr.m_82425_() : null;
            AABB preview = null;
            // The union of two unit block boxes covers both blocks: a corner at (0,64,0) and a
            // look at (3,65,2) give a preview from (0,64,0) to (4,66,3).
            if (c1 != null && look != null) preview = new AABB(c1).m_82367_(new AABB(look));
            else if (c1 != null)            preview = new AABB(c1);
            else if (look != null)          preview = new AABB(look);
            // The preview is null only when there is neither a stored corner nor a targeted block,
            // and then nothing is drawn.
            if (preview != null) {
                LevelRenderer.m_109646_(ps, vc, preview.m_82400_(0.002), 0.25f, 0.85f, 1.0f, 0.95f);
            }
            if (c1 != null) {
                // The corner-1 box is grown the most and drawn last, so the amber outline sits
                // outside the preview box that starts at the same block.
                LevelRenderer.m_109646_(ps, vc, new AABB(c1).m_82400_(0.01), 1.0f, 0.86f, 0.24f, 1.0f);
            }
        }

        // Submits all queued outlines before icons and labels add their own render types to the
        // same buffer source.
        buf.m_109912_(RenderType.m_110504_());

        // Icon and label above each zone (line batch ended first), then icons over nearby NPC heads.
        for (Map.Entry<String, AABB> ze : ZoneClientCache.all().entrySet()) {
            AABB z = ze.getValue();
            // The icon and label are centred over the zone in x and z; the zone's top y places the
            // icon 0.95 above the top and the name 0.4 above it.
            double cx = (z.f_82288_ + z.f_82291_) / 2.0, cz = (z.f_82290_ + z.f_82293_) / 2.0;
            // NPC face (or egg fallback) floats above the zone's top, with the name just below it.
            drawNpcIcon(ps, buf, mc, ze.getKey(), cx, z.f_82292_ + 0.95, cz);
            drawLabel(ps, buf, mc, displayName(ze.getKey()), cx, z.f_82292_ + 0.4, cz);
        }
        // This list is reused for up to 10 ticks, so entities here may have moved since the last
        // scan.
        for (Entity ent : cachedNpcs(mc)) {
            String id = npcId(ent);
            // Carbunclews swap the generic id for their species id, so eggFor can pick a species
            // egg; ids it does not know give an empty stack and draw nothing.
            if (ent instanceof CarbunclewEntity c) id = c.speciesId();   // per-species egg icon
            if (id == null) continue;
            drawNpcIcon(ps, buf, mc, id, ent.m_20185_(), ent.m_20186_() + ent.m_20206_() + 0.55, ent.m_20189_());
        }
        // Flushes every render type still queued, including the item, face and text batches added
        // above.
        buf.m_109911_();

        // Pops the camera translation pushed at the start, leaving the event's pose stack as it
        // was.
        ps.m_85849_();
    }

    /** Draws an item icon at (x,y,z), facing the camera, at full brightness. */
    private static void drawEggIcon(PoseStack ps, MultiBufferSource.BufferSource buf, Minecraft mc,
            ItemStack icon, double x, double y, double z) {
        // An empty stack, which eggFor returns for unknown ids, draws nothing.
        if (icon.m_41619_()) return;
        ps.m_85836_();
        ps.m_85837_(x, y, z);
        // Rotating by the camera's orientation keeps the icon facing the viewer, and it is then
        // drawn at half size.
        ps.m_252781_(mc.f_91063_.m_109153_().m_253121_());
        ps.m_85841_(0.5f, 0.5f, 0.5f);
        // Packed light 0xF000F0 forces full brightness.
        mc.m_91291_().m_269128_(icon, ItemDisplayContext.FIXED, 0x00F000F0,
                OverlayTexture.f_118083_, ps, buf, mc.f_91073_, 0);
        ps.m_85849_();
    }

    /**
     * Draw the NPC face icon if the id maps to an {@link ArcanistInfoScreen} texture
     * (vertin/sonetto/matilda/druvis/regulus). Fall back to the NPC's spawn-egg icon for the others.
     */
    private static void drawNpcIcon(PoseStack ps, MultiBufferSource.BufferSource buf, Minecraft mc,
            String id, double x, double y, double z) {
        // Only the ids listed in faceTexFor get a face; all others, species ids included, use the
        // spawn-egg path.
        ResourceLocation face = faceTexFor(id);
        if (face != null) drawFaceIcon(ps, buf, mc, face, x, y, z);
        else drawEggIcon(ps, buf, mc, eggFor(id), x, y, z);
    }

    /**
     * Draws the front of the skin's head (u 8-16, v 8-16 of 64) with the hat layer front
     * (u 40-48, v 8-16) slightly larger and in front, as a camera-facing quad at full brightness.
     */
    private static void drawFaceIcon(PoseStack ps, MultiBufferSource.BufferSource buf, Minecraft mc,
            ResourceLocation skin, double x, double y, double z) {
        ps.m_85836_();
        ps.m_85837_(x, y, z);
        ps.m_252781_(mc.f_91063_.m_109153_().m_253121_());
        // Both quads share this matrix, taken after the translation and camera rotation, so both
        // face the viewer.
        Matrix4f m = ps.m_85850_().m_252922_();
        // The face is drawn with a half-size of 0.42 on the plane z=0; the hat uses 0.46 at
        // z=0.01, so it overhangs each edge by 0.04 and lies in front of the face.
        faceQuad(buf.m_6299_(RenderType.m_110458_(skin)), m, 8/64f, 16/64f, 8/64f, 16/64f, 0.42f, 0f);
        // Hat layer sitting just past the face plane.
        faceQuad(buf.m_6299_(RenderType.m_110458_(skin)), m, 40/64f, 48/64f, 8/64f, 16/64f, 0.46f, 0.01f);
        ps.m_85849_();
    }

    /**
     * Emits one quad with corners at plus or minus size, starting bottom-left and going
     * counter-clockwise. v1 is at the bottom because texture v grows downward, so the skin appears
     * upright. Every vertex is white, fully lit, and has a +z normal.
     */
    private static void faceQuad(VertexConsumer vc, Matrix4f m, float u0, float u1, float v0, float v1,
                                  float size, float zOff) {
        int light = 0x00F000F0;
        vc.m_252986_(m, -size, -size, zOff).m_6122_(255, 255, 255, 255).m_7421_(u0, v1)
                .m_86008_(OverlayTexture.f_118083_).m_85969_(light).m_5601_(0, 0, 1).m_5752_();
        vc.m_252986_(m,  size, -size, zOff).m_6122_(255, 255, 255, 255).m_7421_(u1, v1)
                .m_86008_(OverlayTexture.f_118083_).m_85969_(light).m_5601_(0, 0, 1).m_5752_();
        vc.m_252986_(m,  size,  size, zOff).m_6122_(255, 255, 255, 255).m_7421_(u1, v0)
                .m_86008_(OverlayTexture.f_118083_).m_85969_(light).m_5601_(0, 0, 1).m_5752_();
        vc.m_252986_(m, -size,  size, zOff).m_6122_(255, 255, 255, 255).m_7421_(u0, v0)
                .m_86008_(OverlayTexture.f_118083_).m_85969_(light).m_5601_(0, 0, 1).m_5752_();
    }

    /** Face texture for NPCs with a codex portrait; null otherwise. */
    private static ResourceLocation faceTexFor(String id) {
        // Switching on a null string throws, so callers skip null ids before reaching here.
        return switch (id) {
            case "vertin"  -> ArcanistInfoScreen.VERTIN_TEX;
            case "sonetto" -> ArcanistInfoScreen.SONETTO_TEX;
            case "matilda" -> ArcanistInfoScreen.MATILDA_TEX;
            case "druvis"  -> ArcanistInfoScreen.DRUVIS_TEX;
            case "regulus" -> ArcanistInfoScreen.REGULUS_TEX;
            default -> null;
        };
    }

    /** Spawn-egg item per NPC id; an empty stack for unknown ids. */
    private static final Map<String, ItemStack> EGG_CACHE = new HashMap<>();
    /**
     * Each id builds its stack once and the map is never cleared; unknown ids cache the default
     * item too, so repeat lookups are free.
     */
    private static ItemStack eggFor(String id) {
        return EGG_CACHE.computeIfAbsent(id, k -> new ItemStack(switch (k) {
            case "vertin"          -> ModItems.VERTIN_SPAWN_EGG.get();
            case "sonetto"         -> ModItems.SONETTO_SPAWN_EGG.get();
            case "matilda"         -> ModItems.MATILDA_SPAWN_EGG.get();
            case "druvis"          -> ModItems.DRUVIS_SPAWN_EGG.get();
            case "carbunclew"      -> ModItems.CARBUNCLEW_SPAWN_EGG.get();
            case "mushroom_lion"   -> ModItems.MUSHROOM_LION_SPAWN_EGG.get();
            case "steampunk_owl"   -> ModItems.STEAMPUNK_OWL_SPAWN_EGG.get();
            case "alien_snail"     -> ModItems.ALIEN_SNAIL_SPAWN_EGG.get();
            case "slime_cat"       -> ModItems.SLIME_CAT_SPAWN_EGG.get();
            case "skull_plant"     -> ModItems.SKULL_PLANT_SPAWN_EGG.get();
            case "mycelium_king"   -> ModItems.MYCELIUM_KING_SPAWN_EGG.get();
            default                -> Items.f_41852_;
        }));
    }

    // ---- throttled nearby-NPC cache (don't scan entities every frame) ----
    private static final List<Entity> NPC_CACHE = new ArrayList<>();
    /**
     * Long.MIN_VALUE marks a list that has never been scanned.
     */
    private static long npcCacheTick = Long.MIN_VALUE;

    public static List<Entity> cachedNpcs(Minecraft mc) {
        long now = mc.f_91073_.m_46467_();
        // A rescan happens on the first call, when game time has gone backwards, or after 10
        // ticks: scanned at tick 100, calls at 105 reuse the list and tick 110 rescans.
        if (npcCacheTick == Long.MIN_VALUE || now < npcCacheTick || now - npcCacheTick >= 10) {
            npcCacheTick = now;
            NPC_CACHE.clear();
            // The search box is the player's bounding box grown by 48 in every direction, and the
            // filter keeps only entities that npcId recognises.
            AABB area = mc.f_91074_.m_20191_().m_82400_(48);
            for (Entity e : mc.f_91073_.m_6249_((Entity) null, area, ent -> npcId(ent) != null)) {
                NPC_CACHE.add(e);
            }
        }
        // The same list object is returned every time and is cleared on the next refresh.
        return NPC_CACHE;
    }

    /**
     * This is used both as the scan filter and as the icon id; any entity not matched here returns
     * null and is ignored.
     */
    public static String npcId(Entity e) {
        if (e instanceof VertinEntity)    return "vertin";
        if (e instanceof SonettoEntity)   return "sonetto";
        if (e instanceof MatildaEntity)   return "matilda";
        if (e instanceof DruvisEntity)    return "druvis";
        if (e instanceof CarbunclewEntity) return "carbunclew";   // generic id for all species
        return null;
    }

    // ---- floating world labels ----

    private static void drawLabel(PoseStack ps, MultiBufferSource.BufferSource buf, Minecraft mc,
            String text, double x, double y, double z) {
        ps.m_85836_();
        ps.m_85837_(x, y, z);
        ps.m_252781_(mc.f_91063_.m_109153_().m_253121_());
        // Negative x and y scale flip the text so it reads correctly and y grows downward, at
        // 0.025 blocks per font pixel.
        ps.m_85841_(-0.025f, -0.025f, 0.025f);
        // Half the text width, used to centre the text on x.
        float w = mc.f_91062_.m_92895_(text) / 2f;
        // White see-through text over a faint background, at full brightness.
        mc.f_91062_.m_271703_(text, -w, 0, 0xFFFFFFFF, false, ps.m_85850_().m_252922_(), buf,
                Font.DisplayMode.SEE_THROUGH, 0x40000000, 0x00F000F0);
        ps.m_85849_();
    }

    /** Capitalise the first letter for display. */
    private static String displayName(String id) {
        // This guard keeps charAt from throwing on an empty id; for example "vertin" becomes
        // "Vertin".
        if (id.isEmpty()) return id;
        return Character.toUpperCase(id.charAt(0)) + id.substring(1);
    }

    // ---- helpers ----

    private static long lastBoxRequest = 0;
    private static void requestBoxesThrottled(Minecraft mc, ItemStack tablet) {
        long now = mc.f_91073_.m_46467_();
        // Skips when fewer than 20 ticks have passed and time has not gone backwards: with the
        // last request at 200, tick 215 is skipped and 220 sends.
        if (now - lastBoxRequest < 20 && now >= lastBoxRequest) return;
        // This is updated even when no computer is bound, so an unbound tablet is rechecked at
        // most every 20 ticks.
        lastBoxRequest = now;
        BlockPos comp = SuitcaseTabletItem.getBoundComputer(tablet);
        // Only a tablet bound to a computer sends a request, and the request carries that
        // computer's position.
        if (comp != null) ModNetwork.sendToServer(new TabletBoxRequestPacket(comp));
    }

    private static float[] colorFor(String zone) {
        int c = VintageUi.accentFor(zone);
        // Unpacks an RGB int into 0..1 floats and ignores the top byte: 0xFF8000 gives 1.0, about
        // 0.502, and 0.0.
        return new float[]{((c >> 16) & 0xFF) / 255f, ((c >> 8) & 0xFF) / 255f, (c & 0xFF) / 255f};
    }

    private static ItemStack heldTablet(Minecraft mc) {
        // Returns the tablet in either hand, or an empty stack, which the caller treats as no
        // tablet.
        return SuitcaseTabletAccess.inHand(mc.f_91074_);
    }
}
