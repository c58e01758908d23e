/*
 * Builds one family of translucent quad render types per texture and caches each result, so
 * renderers can look up a type every frame. Each public field is a memoized function from a
 * texture to a RenderType. Most of them go through make, which shares one state layout and varies
 * the blend shard, the blur sampling and the choice between a standard fog shard and NO_FOG.
 * GROUND, GROUND_LIGHT and FLOOD build their state inline instead, with a ground-specific shard
 * and no sorting on upload. NO_FOG swaps the shader fog range during setup and puts it back during
 * clear, keeping the saved values in a single shared array.
 */
package com.seltevan.mod.client.renderer;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;

import net.minecraft.client.renderer.RenderStateShard;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;

/**
 * Double-sided, full-bright render types for the Guiding One's mark, built from
 * vanilla transparency shards. Some of them ignore fog.
 */
public final class GuidingGlowRenderType extends RenderType {

    /**
     * Extending RenderType lets the fields below name the inherited shard constants without
     * qualification; the constructor is private, and so the class is only used through its static
     * fields.
     */
    private GuidingGlowRenderType(String name, VertexFormat format, VertexFormat.Mode mode,
            int bufferSize, boolean affectsCrumbling, boolean sortOnUpload,
            Runnable setup, Runnable clear) {
        super(name, format, mode, bufferSize, affectsCrumbling, sortOnUpload, setup, clear);
        // Throwing after super means any attempt to create an instance fails, so the class never
        // acts as a render type itself.
        throw new UnsupportedOperationException("GuidingGlowRenderType is a holder for render types");
    }

    // Pushes the shader fog out to infinity while the type is drawn, then restores it.
    private static final float[] SAVED_FOG = new float[2];
    /**
     * Setup and clear share SAVED_FOG, so each setup must be followed by its clear before the
     * shard is set up again; a second setup would overwrite the saved range.
     */
    private static final RenderStateShard.TexturingStateShard NO_FOG = new RenderStateShard.TexturingStateShard(
            "seltevan_no_fog",
            () -> {
                // The current fog range is saved before it is overwritten; without this step,
                // clear would have nothing correct to restore.
                SAVED_FOG[0] = RenderSystem.getShaderFogStart();
                SAVED_FOG[1] = RenderSystem.getShaderFogEnd();
                // Setting both the start and the end to Float.MAX_VALUE moves fog beyond any draw
                // distance, so the quads drawn with this shard get no fog tint.
                RenderSystem.setShaderFogStart(Float.MAX_VALUE);
                RenderSystem.setShaderFogEnd(Float.MAX_VALUE);
            },
            () -> {
                // Restores the range captured during the matching setup, so later render types see
                // the world's normal fog again.
                RenderSystem.setShaderFogStart(SAVED_FOG[0]);
                RenderSystem.setShaderFogEnd(SAVED_FOG[1]);
            });

    /** Halo / aura / core glow, fog-immune. */
    public static final Function<ResourceLocation, RenderType> HALO = memoize(t -> make(
            "seltevan_guiding_halo", t, f_110136_, false));

    /** Soft glow with blurred sampling, fog-immune. */
    public static final Function<ResourceLocation, RenderType> SOFT_LIGHT = memoize(t -> make(
            "seltevan_guiding_soft_light", t, f_110136_, false, true));

    /** Translucent fluid body, fog-immune. */
    public static final Function<ResourceLocation, RenderType> FLUID = memoize(t -> make(
            "seltevan_guiding_fluid", t, f_110139_, false));

    /** Translucent ink for boundaries and details; affected by fog. */
    public static final Function<ResourceLocation, RenderType> INK = memoize(t -> make(
            "seltevan_guiding_ink", t, f_110139_, true));

    /**
     * Translucent ground pass with a large buffer (no-cull, no depth write,
     * full-bright, layered with polygon offset).
     */
    public static final Function<ResourceLocation, RenderType> GROUND = memoize(t -> RenderType.m_173215_(
            "seltevan_guiding_ground", DefaultVertexFormat.f_85820_, VertexFormat.Mode.QUADS, 65536,
            false, false,
            RenderType.CompositeState.m_110628_()
                    .m_173292_(RenderStateShard.f_173103_)
                    .m_173290_(new RenderStateShard.TextureStateShard(t, false, false))
                    .m_110685_(f_110139_)
                    .m_110661_(f_110110_)
                    .m_110671_(f_110152_)
                    .m_110663_(f_110113_)
                    .m_110687_(f_110115_)
                    .m_110669_(f_110118_)
                    .m_110691_(false)));

    /** Bright ground-light pass (soft, fog-immune). */
    public static final Function<ResourceLocation, RenderType> GROUND_LIGHT = memoize(t -> RenderType.m_173215_(
            "seltevan_guiding_ground_light", DefaultVertexFormat.f_85820_, VertexFormat.Mode.QUADS, 4096,
            false, false,
            RenderType.CompositeState.m_110628_()
                    .m_173292_(RenderStateShard.f_173103_)
                    .m_173290_(new RenderStateShard.TextureStateShard(t, true, false))
                    .m_110685_(f_110136_)
                    .m_110661_(f_110110_)
                    .m_110671_(f_110152_)
                    .m_110663_(f_110113_)
                    .m_110687_(f_110115_)
                    .m_110669_(f_110118_)
                    .m_110683_(NO_FOG)
                    .m_110691_(false)));

    /**
     * Same vertex format and blend as {@link #INK} but with blur sampling, so a
     * detailed texture reads as soft caustics.
     */
    public static final Function<ResourceLocation, RenderType> INK_SOFT = memoize(t -> make(
            "seltevan_guiding_ink_soft", t, f_110139_, true, true));

    /** Like {@link #GROUND} but with blurred sampling. */
    public static final Function<ResourceLocation, RenderType> FLOOD = memoize(t -> RenderType.m_173215_(
            "seltevan_guiding_flood", DefaultVertexFormat.f_85820_, VertexFormat.Mode.QUADS, 65536,
            false, false,
            RenderType.CompositeState.m_110628_()
                    .m_173292_(RenderStateShard.f_173103_)
                    .m_173290_(new RenderStateShard.TextureStateShard(t, true, false))
                    .m_110685_(f_110139_)
                    .m_110661_(f_110110_)
                    .m_110671_(f_110152_)
                    .m_110663_(f_110113_)
                    .m_110687_(f_110115_)
                    .m_110669_(f_110118_)
                    .m_110691_(false)));

    /** Blurred translucent ink that ignores fog. */
    public static final Function<ResourceLocation, RenderType> INK_CLEAR = memoize(t -> make(
            "seltevan_guiding_ink_clear", t, f_110139_, false, true));

    /**
     * Defaults blur to false; HALO, FLUID and INK use this overload.
     */
    private static RenderType make(String name, ResourceLocation texture,
            TransparencyStateShard transparency, boolean fogged) {
        return make(name, texture, transparency, fogged, false);
    }

    /**
     * Every type built here has the same shape: QUADS, a 4096-entry buffer, no crumbling and
     * sorting on upload. The fogged flag chooses the fog shard f_110148_ or NO_FOG, and blur
     * becomes the second argument of the texture shard. For example, INK_CLEAR passes fogged false
     * and blur true, which gives blurred sampling with fog suppressed, while INK passes true and
     * false, which gives sharp sampling with normal fog.
     */
    private static RenderType make(String name, ResourceLocation texture,
            TransparencyStateShard transparency, boolean fogged, boolean blur) {
        return RenderType.m_173215_(name, DefaultVertexFormat.f_85820_, VertexFormat.Mode.QUADS, 4096,
                false, true,
                RenderType.CompositeState.m_110628_()
                        .m_173292_(RenderStateShard.f_173103_)
                        .m_173290_(new RenderStateShard.TextureStateShard(texture, blur, false))
                        .m_110685_(transparency)
                        .m_110661_(f_110110_)
                        .m_110671_(f_110152_)
                        .m_110663_(f_110113_)
                        .m_110687_(f_110115_)
                        .m_110683_(fogged ? f_110148_ : NO_FOG)
                        .m_110691_(false));
    }

    // Memoised by ResourceLocation so a renderer can ask every frame
    // without rebuilding the RenderType.
    private static <T, R> Function<T, R> memoize(Function<T, R> f) {
        // Each memoize call owns its own map, so HALO and INK asked for the same texture still
        // yield distinct types.
        Map<T, R> cache = new ConcurrentHashMap<>();
        // computeIfAbsent on a ConcurrentHashMap applies the builder at most once per key. The
        // first request for a texture builds the type, and later requests return the same
        // instance. Entries are never removed, so the map grows by one for each distinct texture.
        return t -> cache.computeIfAbsent(t, f);
    }
}
