// Plain stand-in for Minecraft (common side): only what the seltevan mod calls.
package net.minecraft.world.item;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.function.Supplier;
import net.minecraft.network.chat.Component;

public class CreativeModeTab {
    private final Component displayName;
    private final Supplier<ItemStack> iconGenerator;
    private final DisplayItemsGenerator displayItemsGenerator;
    private Collection<ItemStack> displayItems;

    private CreativeModeTab(Builder b) {
        this.displayName = b.displayName;
        this.iconGenerator = b.iconGenerator;
        this.displayItemsGenerator = b.displayItemsGenerator;
    }

    public static Builder builder() { return new Builder(); }

    public Collection<ItemStack> m_260957_() {
        if (displayItems == null) {
            Collection<ItemStack> out = new java.util.ArrayList<>();
            // Stacks are kept as given, repeats and counts other than one included, where
            // Minecraft throws; the list is built on the first call and never rebuilt.
            displayItemsGenerator.m_257865_(new ItemDisplayParameters(), (stack, visibility) -> out.add(stack));
            displayItems = out;
        }
        return displayItems;
    }

    public static class ItemDisplayParameters { }

    public enum TabVisibility { PARENT_AND_SEARCH_TABS }

    @FunctionalInterface
    public interface Output {
        void m_246267_(ItemStack stack, TabVisibility visibility);

        default void m_246342_(ItemStack stack) { m_246267_(stack, TabVisibility.PARENT_AND_SEARCH_TABS); }
    }

    @FunctionalInterface
    public interface DisplayItemsGenerator {
        void m_257865_(ItemDisplayParameters parameters, Output output);
    }

    public static class Builder {
        private Component displayName = Component.m_237119_();
        private Supplier<ItemStack> iconGenerator = () -> ItemStack.f_41583_;
        private DisplayItemsGenerator displayItemsGenerator = (p, o) -> { };

        public Builder m_257941_(Component title) { this.displayName = title; return this; }

        public Builder m_257737_(Supplier<ItemStack> icon) { this.iconGenerator = icon; return this; }

        public Builder m_257501_(DisplayItemsGenerator generator) { this.displayItemsGenerator = generator; return this; }

        public CreativeModeTab m_257652_() { return new CreativeModeTab(this); }
    }
}
