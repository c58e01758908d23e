// Plain stand-in for Minecraft's client: the built-in vertex formats.
package com.mojang.blaze3d.vertex;

public class DefaultVertexFormat {
    public static final VertexFormat f_85813_ = new VertexFormat("particle");
    public static final VertexFormat f_85815_ = new VertexFormat("position_color");
    public static final VertexFormat f_85819_ = new VertexFormat("position_color_lightmap");
    public static final VertexFormat f_85820_ = new VertexFormat("position_color_tex_lightmap");
}
