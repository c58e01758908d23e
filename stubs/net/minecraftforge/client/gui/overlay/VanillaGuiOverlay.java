// Plain stand-in for Forge: the vanilla HUD layers, in drawing order.
package net.minecraftforge.client.gui.overlay;

import net.minecraft.resources.ResourceLocation;

public enum VanillaGuiOverlay {
    VIGNETTE("vignette"), SPYGLASS("spyglass"), HELMET("helmet"), FROSTBITE("frostbite"), PORTAL("portal"),
    HOTBAR("hotbar"), CROSSHAIR("crosshair"), BOSS_EVENT_PROGRESS("boss_event_progress"), PLAYER_HEALTH("player_health"),
    ARMOR_LEVEL("armor_level"), FOOD_LEVEL("food_level"), AIR_LEVEL("air_level"), MOUNT_HEALTH("mount_health"),
    JUMP_BAR("jump_bar"), EXPERIENCE_BAR("experience_bar"), ITEM_NAME("item_name"), SLEEP_FADE("sleep_fade"),
    POTION_ICONS("potion_icons"), DEBUG_TEXT("debug_text"), FPS_GRAPH("fps_graph"), RECORD_OVERLAY("record_overlay"),
    TITLE_TEXT("title_text"), SUBTITLES("subtitles"), SCOREBOARD("scoreboard"), CHAT_PANEL("chat_panel"),
    PLAYER_LIST("player_list");

    private final ResourceLocation id;
    private final NamedGuiOverlay type;

    /**
     * Every layer but the boss bars gets an empty callback and draws nothing, while Forge's
     * vanilla layers draw their HUD parts.
     */
    VanillaGuiOverlay(String id) {
        this.id = new ResourceLocation("minecraft", id);
        // the boss bars are drawn from the game's own HUD (the one the boss event packets fill)
        this.type = new NamedGuiOverlay(this.id, id.equals("boss_event_progress")
                ? (gui, g, partialTick, w, h) -> net.minecraft.client.Minecraft.m_91087_().f_91065_.m_93090_().m_280652_(g)
                : (gui, g, partialTick, w, h) -> { });
    }

    public ResourceLocation id() {
        return id;
    }

    public NamedGuiOverlay type() {
        return type;
    }
}
