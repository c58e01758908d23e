// Plain stand-in for Forge: Forge's common tag keys (members come from data).
package net.minecraftforge.common;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.block.Block;

public class Tags {
    public static class Blocks {
        public static final TagKey<Block> GLASS = TagKey.m_203882_(Registries.f_256747_, new ResourceLocation("forge", "glass"));
        public static final TagKey<Block> GLASS_PANES = TagKey.m_203882_(Registries.f_256747_, new ResourceLocation("forge", "glass_panes"));
    }

    public static class EntityTypes {
        public static final TagKey<EntityType<?>> BOSSES = TagKey.m_203882_(Registries.f_256939_, new ResourceLocation("forge", "bosses"));
    }
}
