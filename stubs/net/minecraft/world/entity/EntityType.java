// Plain stand-in for Minecraft (common side): only what the seltevan mod calls.
package net.minecraft.world.entity;

import java.util.function.Function;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.tags.TagKey;
import net.minecraft.world.phys.AABB;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.animal.Cow;
import net.minecraft.world.entity.monster.Creeper;
import net.minecraft.world.entity.monster.Silverfish;
import net.minecraft.world.entity.monster.Skeleton;
import net.minecraft.world.entity.monster.Spider;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraftforge.registries.ForgeRegistries;

public class EntityType<T extends Entity> {
    public static final EntityType<Cow> f_20557_ = reg("cow", Builder.m_20704_(Cow::new, MobCategory.CREATURE).m_20699_(0.9f, 1.4f));
    public static final EntityType<Creeper> f_20558_ = reg("creeper", Builder.m_20704_(Creeper::new, MobCategory.MONSTER).m_20699_(0.6f, 1.7f));
    public static final EntityType<ExperienceOrb> f_20570_ = reg("experience_orb", Builder.<ExperienceOrb>m_20704_(ExperienceOrb::new, MobCategory.MISC).m_20699_(0.5f, 0.5f));
    public static final EntityType<net.minecraft.world.entity.item.ItemEntity> f_20461_ = reg("item", Builder.<net.minecraft.world.entity.item.ItemEntity>m_20704_(net.minecraft.world.entity.item.ItemEntity::new, MobCategory.MISC).m_20699_(0.25f, 0.25f));
    public static final EntityType<LightningBolt> f_20465_ = reg("lightning_bolt", Builder.m_20704_(LightningBolt::new, MobCategory.MISC).m_20699_(0f, 0f));
    public static final EntityType<Marker> f_147036_ = reg("marker", Builder.m_20704_(Marker::new, MobCategory.MISC).m_20699_(0f, 0f));
    public static final EntityType<Silverfish> f_20523_ = reg("silverfish", Builder.m_20704_(Silverfish::new, MobCategory.MONSTER).m_20699_(0.4f, 0.3f));
    public static final EntityType<Skeleton> f_20524_ = reg("skeleton", Builder.m_20704_(Skeleton::new, MobCategory.MONSTER).m_20699_(0.6f, 1.99f));
    public static final EntityType<Spider> f_20479_ = reg("spider", Builder.m_20704_(Spider::new, MobCategory.MONSTER).m_20699_(1.4f, 0.9f));
    public static final EntityType<Zombie> f_20501_ = reg("zombie", Builder.m_20704_(Zombie::new, MobCategory.MONSTER).m_20699_(0.6f, 1.95f));
    public static final EntityType<Player> f_20532_ = reg("player", Builder.<Player>m_20704_((t, l) -> null, MobCategory.MISC).m_20699_(0.6f, 1.8f));

    private static <T extends Entity> EntityType<T> reg(String name, Builder<T> builder) {
        return BuiltInRegistries.f_256780_.register(new ResourceLocation("minecraft", name), builder.m_20712_(name));
    }

    private final EntityFactory<T> factory;
    private final MobCategory category;
    private final float width;
    private final float height;
    private final boolean fireImmune;
    private String descriptionId;

    EntityType(EntityFactory<T> factory, MobCategory category, float width, float height, boolean fireImmune) {
        this.factory = factory;
        this.category = category;
        this.width = width;
        this.height = height;
        this.fireImmune = fireImmune;
    }

    float width() { return width; }
    float height() { return height; }
    boolean fireImmune() { return fireImmune; }

    public static ResourceLocation m_20613_(EntityType<?> type) { return BuiltInRegistries.f_256780_.m_7981_(type); }

    public boolean m_204039_(TagKey<EntityType<?>> tag) {
        Holder.Reference<EntityType<?>> holder = BuiltInRegistries.f_256780_.holder(this);
        return holder != null && holder.m_203656_(tag);
    }

    /** The box an entity of this type would take up standing at the given spot. */
    public AABB m_20585_(double x, double y, double z) {
        float w = width / 2f;
        return new AABB(x - w, y, z - w, x + w, y + height, z + w);
    }

    public MobCategory m_20674_() { return category; }

    public String m_20675_() {
        if (descriptionId == null) {
            ResourceLocation key = m_20613_(this);
            descriptionId = key == null ? "entity.unregistered" : "entity." + key.m_135827_() + "." + key.m_135815_().replace('/', '.');
        }
        return descriptionId;
    }

    public Component m_20676_() { return Component.m_237115_(m_20675_()); }

    public T m_20615_(Level level) { return factory.m_20721_(this, level); }

    /** Creates the entity named by the tag's "id", loads it from the tag, and hands it to the function. */
    public static Entity m_20645_(CompoundTag tag, Level level, Function<Entity, Entity> then) {
        ResourceLocation id = ResourceLocation.m_135820_(tag.m_128461_("id"));
        EntityType<?> type = id == null ? null : ForgeRegistries.ENTITY_TYPES.getValue(id);
        Entity entity = type == null ? null : type.m_20615_(level);
        if (entity == null) return null;
        entity.m_20258_(tag);
        return then.apply(entity);
    }

    @FunctionalInterface
    public interface EntityFactory<T extends Entity> {
        T m_20721_(EntityType<T> type, Level level);
    }

    public static class Builder<T extends Entity> {
        private final EntityFactory<T> factory;
        private final MobCategory category;
        private float width = 0.6f;
        private float height = 1.8f;
        private boolean fireImmune;

        private Builder(EntityFactory<T> factory, MobCategory category) {
            this.factory = factory;
            this.category = category;
        }

        public static <T extends Entity> Builder<T> m_20704_(EntityFactory<T> factory, MobCategory category) {
            return new Builder<>(factory, category);
        }

        public Builder<T> m_20699_(float width, float height) {
            this.width = width;
            this.height = height;
            return this;
        }

        /**
         * The tracking range and update interval are dropped in this stub. The game's builder
         * keeps them for network tracking.
         */
        public Builder<T> m_20702_(int range) { return this; }
        public Builder<T> m_20717_(int interval) { return this; }

        public Builder<T> m_20719_() {
            this.fireImmune = true;
            return this;
        }

        /**
         * The name is ignored in this stub. The game's build uses it to look up the data fixer's
         * type for the entity.
         */
        public EntityType<T> m_20712_(String name) {
            return new EntityType<>(factory, category, width, height, fireImmune);
        }
    }
}
