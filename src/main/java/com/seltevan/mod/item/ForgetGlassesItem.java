package com.seltevan.mod.item;

import com.google.common.collect.LinkedHashMultimap;
import com.google.common.collect.Multimap;
import com.seltevan.mod.compat.IronsCompat;

import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraftforge.items.IItemHandlerModifiable;

import top.theillusivec4.curios.api.CuriosApi;
import top.theillusivec4.curios.api.SlotContext;
import top.theillusivec4.curios.api.type.capability.ICurioItem;

/**
 * Forget Glasses — Curios: Head.
 *
 * Grants a nature spell power bonus (Iron's Spellbooks) while worn, and tracks
 * recent wear so other code can ask {@link #isWorn}.
 */
public class ForgetGlassesItem extends Item implements ICurioItem {

    /** Multiplier on irons_spellbooks:nature_spell_power. */
    public static final double NATURE_POWER_BONUS = 0.20;
    /** Iron's nature_spell_power registry path (bare, no namespace). */
    public static final String NATURE_POWER_ATTRIBUTE = "nature_spell_power";

    public ForgetGlassesItem(Properties properties) {
        super(properties);
    }

    // Per-entity "recently worn" timestamp — curioTick stamps it while the glasses are
    // equipped, so isWorn() survives short gaps where the curio slot reports empty.
    private static final Map<Integer, Long> WORN_AT = new ConcurrentHashMap<>();
    /**
     * How long after the last curioTick isWorn() still reports true, in wall-clock milliseconds.
     */
    private static final long WORN_GRACE_MS = 500;

    @Override
    public void curioTick(SlotContext slotContext, ItemStack stack) {
        LivingEntity wearer = slotContext.entity();
        if (wearer == null) return;
        // Keyed by entity id rather than UUID, so the stamp only covers the same entity instance
        // while it stays loaded.
        WORN_AT.put(wearer.m_19879_(), System.currentTimeMillis());
        // Trim stale entries so the map can't grow unbounded over a long session.
        if (WORN_AT.size() > 64) {
            long now = System.currentTimeMillis();
            WORN_AT.entrySet().removeIf(e -> now - e.getValue() > 2000);
        }
    }

    /** True if the entity holds the Forget Glasses in either hand, wore them within
     *  the grace window, or has them in a Curios slot. Items are matched by item,
     *  not stack identity. */
    public static boolean isWorn(LivingEntity entity) {
        if (entity == null) return false;
        // Holding the glasses in either hand counts as wearing them, checked before any Curios
        // lookup.
        for (InteractionHand hand : InteractionHand.values()) {
            if (entity.m_21120_(hand).m_150930_(ModItems.FORGET_GLASSES.get())) return true;
        }
        // Recent-worn grace window (see WORN_AT).
        Long last = WORN_AT.get(entity.m_19879_());
        // A stamp within WORN_GRACE_MS counts even if the curio slot looks empty right now; a
        // stamp 600 ms old does not.
        if (last != null && System.currentTimeMillis() - last <= WORN_GRACE_MS) return true;
        // Curios lookup last, with a scan of the equipped stacks as a backstop.
        return CuriosApi.getCuriosInventory(entity).map(inv -> {
            // If findFirstCurio misses, every equipped curio stack is checked by item type as a
            // second pass.
            if (inv.findFirstCurio(ModItems.FORGET_GLASSES.get()).isPresent()) return true;
            IItemHandlerModifiable equipped = inv.getEquippedCurios();
            for (int i = 0; i < equipped.getSlots(); i++) {
                if (equipped.getStackInSlot(i).m_150930_(ModItems.FORGET_GLASSES.get())) return true;
            }
            return false;
        }).orElse(false);
    }

    @Override
    public Multimap<Attribute, AttributeModifier> getAttributeModifiers(
            SlotContext slotContext, UUID uuid, ItemStack stack) {
        Multimap<Attribute, AttributeModifier> map = LinkedHashMultimap.create();
        Attribute nature = IronsCompat.attribute(NATURE_POWER_ATTRIBUTE);
        // When Iron's attribute can't be resolved the map comes back empty, so the glasses grant
        // nothing rather than failing.
        if (nature != null) {
            map.put(nature, new AttributeModifier(uuid,
                   "Forget Glasses nature spell power",
                    NATURE_POWER_BONUS,
                    AttributeModifier.Operation.MULTIPLY_TOTAL));
        }
        return map;
    }

    @Override
    public void m_7373_(ItemStack stack, Level level, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.m_237115_("item.seltevan.forget_glasses.lore")
                .m_130944_(ChatFormatting.GRAY, ChatFormatting.ITALIC));
        tooltip.add(Component.m_237119_());
        tooltip.add(Component.m_237113_("§3[Curios: Head]"));
        // Hard-coded text; it has to be edited by hand to match NATURE_POWER_BONUS.
        tooltip.add(Component.m_237113_("§7  Nature spell power: §a+20%"));
        tooltip.add(Component.m_237113_("§8    Iron's Spellbooks — covers every poison spell"));
        tooltip.add(Component.m_237113_("§7  You see §finvisible §7entities as if they were not"));
    }

    @Override
    public boolean hasCurioCapability(ItemStack stack) {
        return true;
    }

    @Override
    public boolean canEquip(SlotContext slotContext, ItemStack stack) {
        return "head".equals(slotContext.identifier());
    }

    @Override
    public boolean canRightClickEquip(ItemStack stack) {
        return true;
    }
}
