package com.seltevan.mod.client.renderer;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;

import net.minecraft.client.renderer.RenderStateShard;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;

/**
 * Double-sided, full-bright render types for the mod's glowing effects (auras, sigils, rings,
 * threads), one per texture. Vertices are position, colour, UV and light.
 * <ul>
 *     <li>{@link #GLOW}: additive light, no depth write.</li>
 *     <li>{@link #SIGIL}: alpha-blended marks, no depth write.</li>
 *     <li>{@link #SIGIL_THROUGH}: like SIGIL but drawn through walls.</li>
 * </ul>
 */
public final class AuraRenderType extends RenderType {

    /**
     * Subclassing RenderType gives the static fields below access to its protected shards and
     * factory. The constructor is never meant to finish.
     */
    private AuraRenderType(String name, VertexFormat format, VertexFormat.Mode mode,
            int bufferSize, boolean affectsCrumbling, boolean sortOnUpload,
            Runnable setup, Runnable clear) {
        super(name, format, mode, bufferSize, affectsCrumbling, sortOnUpload, setup, clear);
        // Only a holder for the render types below; never instantiated.
        throw new UnsupportedOperationException("AuraRenderType is a holder for render types");
    }

    /** Additive glow. */
    public static final Function<ResourceLocation, RenderType> GLOW = memoize(t -> make(
            "seltevan_aura_glow", t, f_110136_, f_110113_));

    /** Alpha-blended sigil. */
    public static final Function<ResourceLocation, RenderType> SIGIL = memoize(t -> make(
            "seltevan_aura_sigil", t, f_110139_, f_110113_));

    /** Alpha-blended sigil that ignores depth, so it shows through blocks. */
    public static final Function<ResourceLocation, RenderType> SIGIL_THROUGH = memoize(t -> make(
            "seltevan_aura_sigil_through", t, f_110139_, f_110111_));

    /**
     * Every type built here shares the vertex format, quads mode, a 4096 buffer, sort-on-upload
     * and the same remaining shards. Only the name, texture, transparency and depth test differ
     * between GLOW, SIGIL and SIGIL_THROUGH.
     */
    private static RenderType make(String name, ResourceLocation texture,
            TransparencyStateShard transparency, DepthTestStateShard depth) {
        return RenderType.m_173215_(name, DefaultVertexFormat.f_85820_, VertexFormat.Mode.QUADS, 4096,
                false, true,
                RenderType.CompositeState.m_110628_()
                        .m_173292_(RenderStateShard.f_173103_)
                        .m_173290_(new RenderStateShard.TextureStateShard(texture, false, false))
                        .m_110685_(transparency)
                        .m_110661_(f_110110_)
                        .m_110671_(f_110152_)
                        .m_110663_(depth)
                        .m_110687_(f_110115_)
                        .m_110691_(false));
    }

    // One render type per texture, built once.
    private static <T, R> Function<T, R> memoize(Function<T, R> f) {
        // computeIfAbsent builds each texture's type at most once, so repeated calls return the
        // same instance from any thread. A null texture throws. Entries are never removed, so the
        // map keeps one type per distinct texture ever asked for.
        Map<T, R> cache = new ConcurrentHashMap<>();
        return t -> cache.computeIfAbsent(t, f);
    }
}
