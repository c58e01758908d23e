// Plain stand-in for Minecraft (common side): only what the seltevan mod calls.
package net.minecraft.world.entity.ai.attributes;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;

/** Plumbing for the host: attribute suppliers per entity type (what EntityAttributeCreationEvent puts, the player's and the cow's vanilla sets). */
public class DefaultAttributes {
    private static final Map<EntityType<?>, AttributeSupplier> SUPPLIERS = new HashMap<>();

    static {
        // the player's vanilla set (living base + attack damage 1, speed 0.1, attack speed, luck)
        put(EntityType.f_20532_, AttributeSupplier.m_22244_().m_22266_(Attributes.f_22276_).m_22266_(Attributes.f_22278_)
                .m_22266_(Attributes.f_22284_).m_22266_(Attributes.f_22285_).m_22268_(Attributes.f_22281_, 1.0)
                .m_22268_(Attributes.f_22279_, 0.1).m_22266_(Attributes.f_22283_).m_22266_(Attributes.f_22286_).m_22265_());
        // the cow's: mob base, 10 health, speed 0.2
        put(EntityType.f_20557_, net.minecraft.world.entity.Mob.m_21552_().m_22268_(Attributes.f_22276_, 10.0)
                .m_22268_(Attributes.f_22279_, 0.2).m_22265_());
    }

    public static void put(EntityType<?> type, AttributeSupplier supplier) { SUPPLIERS.put(type, supplier); }

    public static AttributeSupplier supplier(EntityType<?> type) { return SUPPLIERS.get(type); }

    /** Plumbing for EntityAttributeModificationEvent: the types that have a set. */
    @SuppressWarnings("unchecked")
    public static List<EntityType<? extends LivingEntity>> types() {
        List<EntityType<? extends LivingEntity>> types = new ArrayList<>();
        for (EntityType<?> t : SUPPLIERS.keySet()) types.add((EntityType<? extends LivingEntity>) t);
        return types;
    }

    /** Plumbing for EntityAttributeModificationEvent: the type's set plus (or with a new base for) one attribute. */
    public static void add(EntityType<?> type, Attribute attribute, double value) {
        AttributeSupplier old = SUPPLIERS.get(type);
        Map<Attribute, Double> values = old == null ? new HashMap<>() : new HashMap<>(old.values());
        values.put(attribute, value);
        SUPPLIERS.put(type, new AttributeSupplier(values));
    }
}
