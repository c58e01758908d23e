// Plain stand-in for Minecraft (common side): only what the seltevan mod calls.
package net.minecraft.world.item;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class ArmorItem extends Item implements Equipable {
    private final ArmorItem.Type type;
    private final ArmorMaterial material;
    private final int defense;
    private final float toughness;

    public ArmorItem(ArmorMaterial material, ArmorItem.Type type, Item.Properties properties) {
        super(properties.m_41499_(material.m_266425_(type)));
        this.material = material;
        this.type = type;
        // Defense and toughness are kept but never turned into attribute modifiers, so worn armor
        // adds nothing here, unlike Minecraft, where it raises the armor and toughness attributes.
        this.defense = material.m_7366_(type);
        this.toughness = material.m_6651_();
    }

    public ArmorItem.Type m_266204_() { return type; }

    @Override
    public EquipmentSlot m_40402_() { return type.slot(); }

    /** Right-click wears it: the held stack swaps into its armor slot. */
    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        return m_269277_(this, level, player, hand);
    }

    @Override
    public int m_6473_() { return material.m_6646_(); }

    @Override
    public boolean m_6832_(ItemStack stack, ItemStack repair) {
        return material.m_6230_().test(repair) || super.m_6832_(stack, repair);
    }

    public enum Type {
        HELMET(EquipmentSlot.HEAD, "helmet"),
        CHESTPLATE(EquipmentSlot.CHEST, "chestplate"),
        LEGGINGS(EquipmentSlot.LEGS, "leggings"),
        BOOTS(EquipmentSlot.FEET, "boots");

        private final EquipmentSlot slot;
        private final String name;

        Type(EquipmentSlot slot, String name) {
            this.slot = slot;
            this.name = name;
        }

        private EquipmentSlot slot() { return slot; }

    }
}
