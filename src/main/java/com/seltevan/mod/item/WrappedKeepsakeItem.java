/*
 * An item that holds at most one sealed item stack in its tag. contents parses that stack back and
 * feeds the sealed check, the glint, the star tier, the main-hand attribute bonus and the tooltip.
 * seal writes the gift only once, and using the item only opens KeepsakeMenu on the server.
 */
package com.seltevan.mod.item;

import com.google.common.collect.HashMultimap;
import com.google.common.collect.Multimap;
import com.seltevan.mod.menu.KeepsakeMenu;

import java.util.List;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

/**
 * A wrapped gift.
 *
 * STATE: a single NBT key, "Gift", holding the sealed item. Empty keepsake =
 * no key.
 */
public class WrappedKeepsakeItem extends Item {

    /**
     * A fixed id gives the bonus modifier the same identity every time it is built.
     */
    private static final UUID HEALTH_UUID = UUID.fromString("b6f2a4d1-5c3e-4a77-9d21-7e0c8a3b4f96");
    private static final String TAG_GIFT = "Gift";

    public WrappedKeepsakeItem(Properties properties) {
        super(properties);
    }

    /** The sealed item, or an empty stack if nothing is wrapped. */
    public static ItemStack contents(ItemStack keepsake) {
        CompoundTag tag = keepsake.m_41783_();
        // A missing tag and a missing key both yield the empty stack, which callers treat as
        // unwrapped.
        if (tag == null || !tag.m_128441_(TAG_GIFT)) return ItemStack.f_41583_;
        return ItemStack.m_41712_(tag.m_128469_(TAG_GIFT));
    }

    public static boolean isSealed(ItemStack keepsake) {
        // This goes by the parsed result, so a Gift entry that parses to an empty stack also
        // counts as unsealed.
        return !contents(keepsake).m_41619_();
    }

    /** Seal one of the gift. Caller deducts the gift. No-op if already sealed or the gift is empty. */
    public static void seal(ItemStack keepsake, ItemStack gift) {
        if (gift.m_41619_() || isSealed(keepsake)) return;
        // Works on a copy, so the caller's stack keeps its count. Sealing from a stack of 16
        // stores one item and leaves all 16 for the caller to reduce.
        ItemStack one = gift.m_41777_();
        one.m_41764_(1);                   // only one item goes in the wrapping
        keepsake.m_41784_().m_128365_(TAG_GIFT, one.m_41739_(new CompoundTag()));
    }

    public static int tier(ItemStack keepsake) {
        return KeepsakeGifts.tier(contents(keepsake));
    }

    /** Sealed keepsakes glint. */
    @Override
    public boolean m_5812_(ItemStack stack) {
        return isSealed(stack);
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack held = player.m_21120_(hand);
        if (!level.f_46443_ && player instanceof ServerPlayer sp) {
            KeepsakeMenu.openFor(sp, hand);
        }
        // Both sides return the held stack, and the flag passed is the level's client-side field.
        // Only the server opens the menu, with the hand that was used.
        return InteractionResultHolder.m_19092_(held, level.f_46443_);
    }

    @Override
    public Multimap<Attribute, AttributeModifier> getAttributeModifiers(EquipmentSlot slot, ItemStack stack) {
        // Only the main hand gets the bonus. Other slots, and a zero or negative bonus, fall back
        // to the default modifiers.
        if (slot != EquipmentSlot.MAINHAND) return super.getAttributeModifiers(slot, stack);
        double hp = KeepsakeGifts.bonusHealth(contents(stack));
        if (hp <= 0) return super.getAttributeModifiers(slot, stack);
        // A fresh map that holds only this modifier, added as a flat amount.
        Multimap<Attribute, AttributeModifier> out = HashMultimap.create();
        out.put(Attributes.f_22276_, new AttributeModifier(
                HEALTH_UUID, "Wrapped Keepsake", hp, AttributeModifier.Operation.ADDITION));
        return out;
    }

    @Override
    public void m_7373_(ItemStack stack, Level level, List<Component> tooltip, TooltipFlag flag) {
        ItemStack gift = contents(stack);
        if (gift.m_41619_()) {
            tooltip.add(Component.m_237113_("\u00A77Empty \u2014 right-click to wrap something"));
            tooltip.add(Component.m_237113_("\u00A78The wrapping seals once. Choose carefully."));
            return;
        }
        tooltip.add(Component.m_237113_("\u00A77Wrapped: \u00A7f").m_7220_(gift.m_41786_()));
        // The tier fills a five-star row; tier 3 gives three filled and two hollow stars.
        // String.repeat throws on a negative count, so the tier must stay between 0 and 5.
        tooltip.add(Component.m_237113_("\u00A77Regard: \u00A7d" + "\u2605".repeat(tier(stack)) + "\u00A78" + "\u2606".repeat(5 - tier(stack))));
        int hearts = KeepsakeGifts.bonusHearts(gift);
        if (hearts > 0) tooltip.add(Component.m_237113_("\u00A7c  +" + hearts + " \u2764 \u00A77while held"));
        tooltip.add(Component.m_237113_("\u00A78Sealed \u2014 the contents cannot be taken back").m_130940_(ChatFormatting.DARK_GRAY));
    }
}
