package com.seltevan.mod.item;

import java.util.List;
import java.util.function.Supplier;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

import top.theillusivec4.curios.api.CuriosApi;
import top.theillusivec4.curios.api.SlotContext;
import top.theillusivec4.curios.api.type.capability.ICurioItem;

/**
 * The four keeper artifacts. Each is a single-stack curio whose effect applies while it
 * is worn; the "is it worn" query funnels through {@link #worn}.
 */
public class KeeperArtifactItem extends Item implements ICurioItem {

    /** Bond-chance multiplier for Dust and Cans while the tamer glove is worn. */
    public static final double TAMER_MULTIPLIER = 2.0;
    /**
     * Fraction of damage removed; the tooltip shows it as Math.round(0.2 * 100) = 20%.
     */
    public static final float KINSHIP_REDUCTION = 0.2F;
    /**
     * Block radius, cast to int for the tooltip, so a fractional value would be shown truncated.
     */
    public static final double KINSHIP_RADIUS = 8.0;
    /**
     * Experience multiplier; the tooltip shows (1.5 - 1.0) * 100 = +50%, so values below 1.0 would
     * print a negative bonus.
     */
    public static final double MENTOR_MULTIPLIER = 1.5;
    public static final double HARMONY_CRITTER_RADIUS = 16.0;
    public static final double HARMONY_OWNER_RADIUS = 8.0;

    /**
     * Each kind maps to its registered item through a supplier, so the lookup is deferred until
     * registries are filled.
     */
    public enum Kind {
        TAMER(     "Hands",   () -> ModItems.TAMER_GLOVE.get()),
        KINSHIP(   "Charm",   () -> ModItems.KINSHIP_LOCKET.get()),
        MENTOR(    "Head",    () -> ModItems.MENTOR_MONOCLE.get()),
        HARMONY(   "Belt",   () -> ModItems.HARMONY_ANKLET.get());

        /** Curios slot shown in the tooltip (informational only — canEquip accepts any). */
        final String slot;
        final java.util.function.Supplier<Item> item;
        Kind(String slot, java.util.function.Supplier<Item> item) { this.slot = slot; this.item = item; }
    }

    private final Kind kind;

    public KeeperArtifactItem(Properties properties, Kind kind) {
        // Forced to a stack size of 1 whatever the passed properties say.
        super(properties.m_41487_(1));
        this.kind = kind;
    }

    /** Is this artifact currently worn by {@code holder}? */
    public static boolean worn(@Nullable LivingEntity holder, Kind kind) {
        // A null holder is treated as not wearing anything; the search matches by item, so any
        // stack of that artifact counts.
        return holder != null
                && CuriosApi.getCuriosHelper().findEquippedCurio(kind.item.get(), holder).isPresent();
    }


    @Override
    public boolean canEquip(SlotContext slotContext, ItemStack stack) {
        return true; // any curio slot
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tip, TooltipFlag flag) {
        tip.add(Component.m_237113_("§5[Curios: " + kind.slot + "]"));
        tip.add(Component.m_237113_("Keeper artifact - worn by you").m_130940_(ChatFormatting.GOLD));
        // The switch covers every Kind, so adding a kind without a line here fails to compile.
        String line = switch (kind) {
            // The 2x text is fixed and does not follow TAMER_MULTIPLIER if that constant changes.
            case TAMER    -> "Dust and Cans bond wild critters 2x as often";
            case KINSHIP  -> "Take " + Math.round(KINSHIP_REDUCTION * 100) + "% less damage with a critter within " + (int) KINSHIP_RADIUS + " blocks";
            case MENTOR   -> "Your critters gain +" + Math.round((MENTOR_MULTIPLIER - 1.0) * 100) + "% experience";
            case HARMONY  -> "Your critters nearby move faster, and so do you";
        };
        tip.add(Component.m_237113_(line).m_130940_(ChatFormatting.GRAY));
    }
}
