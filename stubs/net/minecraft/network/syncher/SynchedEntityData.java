// Plain stand-in for Minecraft (common side): only what the seltevan mod calls.
package net.minecraft.network.syncher;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;

/** An entity's synced values by accessor id; set() tells the entity when a value changes. */
public class SynchedEntityData {
    private static final Map<Class<?>, Integer> LAST_ID = new HashMap<>();
    private final Entity entity;
    private final Map<Integer, Object> values = new HashMap<>();

    public SynchedEntityData(Entity entity) {
        this.entity = entity;
    }

    public static <T> EntityDataAccessor<T> m_135353_(Class<? extends Entity> owner, EntityDataSerializer<T> serializer) {
        synchronized (LAST_ID) {
            int id;
            if (LAST_ID.containsKey(owner)) {
                id = LAST_ID.get(owner) + 1;
            } else {
                int parent = -1;
                for (Class<?> c = owner.getSuperclass(); c != null; c = c.getSuperclass()) {
                    if (LAST_ID.containsKey(c)) { parent = LAST_ID.get(c); break; }
                }
                id = parent + 1;
            }
            if (id > 254) throw new IllegalArgumentException("Data value id is too big with " + id + "! (Max is 254)");
            LAST_ID.put(owner, id);
            return serializer.m_135021_(id);
        }
    }

    public <T> void m_135372_(EntityDataAccessor<T> key, T value) {
        int id = key.m_135015_();
        if (values.containsKey(id)) throw new IllegalArgumentException("Duplicate id value for " + id + "!");
        values.put(id, value);
    }

    @SuppressWarnings("unchecked")
    public <T> T m_135370_(EntityDataAccessor<T> key) {
        int id = key.m_135015_();
        if (!values.containsKey(id)) throw new IllegalArgumentException("Unknown data accessor " + key);
        return (T) values.get(id);
    }

    /** Plumbing for the host: the set-entity-data packet, every value this entity's copy (of the same type) holds is set to this one's. */
    public void syncTo(SynchedEntityData copy) {
        values.forEach((id, v) -> {
            Object had = copy.values.get(id);
            boolean same = v instanceof ItemStack s ? had instanceof ItemStack h && ItemStack.m_41728_(s, h) : Objects.equals(had, v);
            if (copy.values.containsKey(id) && !same) {
                copy.values.put(id, v instanceof ItemStack s ? s.m_41777_() : v);
                copy.entity.m_7350_(new EntityDataAccessor<>(id, null));
            }
        });
    }

    /**
     * Unlike Minecraft, a change here only tells the entity and marks nothing dirty for sending,
     * so no packet state is kept.
     */
    public <T> void m_135381_(EntityDataAccessor<T> key, T value) {
        int id = key.m_135015_();
        if (!values.containsKey(id)) throw new IllegalArgumentException("Unknown data accessor " + key);
        if (!Objects.equals(values.get(id), value)) {
            values.put(id, value);
            entity.m_7350_(key);
        }
    }
}
