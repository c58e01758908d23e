package com.seltevan.mod.event;

import net.minecraft.resources.ResourceLocation;

/** One scripted line: its id, the sound it plays and its subtitles. */
public record GrayQuote(String id, ResourceLocation sound, GraySubtitles subtitles) {}
