// Plain stand-in for Minecraft (common side): only what the seltevan mod calls.
package net.minecraft.network.chat;

public record ClickEvent(ClickEvent.Action action, String value) {
    public enum Action { SUGGEST_COMMAND }
}
