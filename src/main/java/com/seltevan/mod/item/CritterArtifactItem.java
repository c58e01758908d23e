/*
 * An item bound to one critter artifact kind, fixed when it is built, that stacks to one. Its
 * tooltip gives a collar-tag or trinket header and the effect line from describe. For the
 * clockwork kind it adds a countdown from the stack's stored state and the level's game time. A
 * closing line explains how to open a critter's slot.
 */
package com.seltevan.mod.item;

import com.seltevan.mod.critter.CritterArtifact;
import com.seltevan.mod.critter.CritterArtifacts;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

/**
 * A critter artifact: a collar tag or trinket worn in a critter's slot.
 * The tooltip describes what each kind does.
 */
public class CritterArtifactItem extends Item {

    /**
     * Set once in the constructor, so a given item object always reports and describes the same
     * kind.
     */
    private final CritterArtifact kind;

    public CritterArtifactItem(Properties properties, CritterArtifact kind) {
        // One only.
        super(properties.m_41487_(1));
        this.kind = kind;
    }

    public CritterArtifact kind() {
        return kind;
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tip,
            TooltipFlag flag) {
        tip.add(Component.m_237113_(kind.isTag()
                        ? "Critter artifact - collar tag"
                        : "Critter artifact - trinket")
                .m_130940_(ChatFormatting.GOLD));
        tip.add(Component.m_237113_(describe(kind)).m_130940_(ChatFormatting.GRAY));
        // Game time comes from the level, so with a null level the clockwork line is skipped.
        if (kind == CritterArtifact.CLOCKWORK && level != null) {
            long left = CritterArtifacts.clockworkTicksLeft(stack, level.m_46467_());
            // Ticks become minutes and seconds: 3700 ticks gives 3700/1200 = 3 minutes and
            // (3700/20) % 60 = 5 seconds, shown as "Winding: 3:05". Zero or less reads as ready.
            tip.add(Component.m_237113_(left <= 0
                            ? "Wound - ready"
                            : "Winding: " + (left / 1200) + ":"
                            + String.format("%02d", (left / 20) % 60))
                    .m_130940_(left <= 0 ? ChatFormatting.GREEN : ChatFormatting.YELLOW));
        }
        tip.add(Component.m_237113_("Shift-right-click your critter to open its slot.")
                .m_130940_(ChatFormatting.DARK_GRAY));
    }

    public static String describe(CritterArtifact kind) {
        // A switch expression with no default must cover every constant, so a new kind will not
        // compile until it gets a line here.
        return switch (kind) {
            case CRIMSON -> "Heals for " + pct(0.2F) + " of damage dealt";
            case SERRATED -> "+" + pct(0.2) + " attack damage";
            case IRON -> "+4 armour, +2 toughness";
            case TONIC -> "Regeneration and Speed while worn";
            case EMBER -> "Bites set foes alight for 3s; immune to fire";
            case THORN -> "Deals " + pct(0.3F) + " of damage taken back";
            case CLOCKWORK -> "Survives a killing blow at " + pct(0.3F)
                    + " health, every 5 min";
            case TRUFFLE -> "Digs up something every 3-6 min";
            case BUBBLE -> "Breathes underwater, and so does its owner nearby";
            case CLOVER -> "Kills drop more; double XP from kills";
        };
    }

    private static String pct(double fraction) {
        // A float such as 0.2F widens to a double slightly above 0.2, but rounding still gives
        // 20%.
        return Math.round(fraction * 100) + "%";
    }
}
