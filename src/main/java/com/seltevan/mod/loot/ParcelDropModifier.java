package com.seltevan.mod.loot;

import com.google.common.base.Suppliers;
import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;

import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraft.world.level.storage.loot.predicates.LootItemCondition;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.loot.IGlobalLootModifier;
import net.minecraftforge.common.loot.LootModifier;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Global loot modifier that, on a configurable chance, adds one
 * {@code item} to the drop list, or one {@code snowy_item} with its own
 * chance when the origin position is cold enough to snow.
 *
 * JSON fields:
 * <pre>
 * {
 *   "type": "seltevan:parcel_drop",
 *   "item": item id,
 *   "chance": drop chance,
 *   "snowy_item": item id,
 *   "snowy_chance": drop chance
 * }
 * </pre>
 *
 * The biome check runs at roll time via the context's origin position.
 */
public class ParcelDropModifier extends LootModifier {

    public static final Supplier<Codec<ParcelDropModifier>> CODEC = Suppliers.memoize(
            () -> RecordCodecBuilder.create(inst -> codecStart(inst)
                    .and(ForgeRegistries.ITEMS.getCodec().fieldOf("item").forGetter(m -> m.item))
                    .and(Codec.FLOAT.fieldOf("chance").forGetter(m -> m.chance))
                    .and(ForgeRegistries.ITEMS.getCodec().fieldOf("snowy_item").forGetter(m -> m.snowyItem))
                    .and(Codec.FLOAT.fieldOf("snowy_chance").forGetter(m -> m.snowyChance))
                    .apply(inst, ParcelDropModifier::new)));

    private final Item  item;        // non-snowy position
    private final float chance;
    private final Item  snowyItem;   // snowy position
    private final float snowyChance;

    protected ParcelDropModifier(LootItemCondition[] conditions,
                                 Item item,        float chance,
                                 Item snowyItem,   float snowyChance) {
        super(conditions);
        this.item        = item;
        this.chance      = chance;
        this.snowyItem   = snowyItem;
        this.snowyChance = snowyChance;
    }

    @Override
    protected ObjectArrayList<ItemStack> doApply(ObjectArrayList<ItemStack> generatedLoot,
                                                 LootContext context) {
        // needs an origin, and the entity (if any) must be a player
        if (!context.m_78936_(LootContextParams.f_81460_)) return generatedLoot;
        if (context.m_78936_(LootContextParams.f_81455_)
                && !(context.m_165124_(LootContextParams.f_81455_) instanceof Player)) {
            return generatedLoot;
        }
        // skip rolls that carry a tool
        if (context.m_78936_(LootContextParams.f_81463_)) return generatedLoot;

        Vec3 origin = context.m_165124_(LootContextParams.f_81460_);
        // Origin coordinates are rounded down to the block position that contains them.
        BlockPos pos = BlockPos.m_274446_(origin);
        // The biome is read at roll time, so the same chest can give different results in
        // different places.
        Holder<Biome> biome = context.m_78952_().m_204166_(pos);

        // The snow check is for the exact position, so height inside a biome can change the
        // result.
        boolean snowy = biome.m_203334_().m_198904_(pos);
        // Only one branch applies, and the snowy item is never added alongside the normal one.
        float roll = snowy ? snowyChance : chance;

        // This is a single draw per roll, and at most one item is added.
        if (context.m_230907_().m_188501_() < roll) {
            generatedLoot.add(new ItemStack(snowy ? snowyItem : item, 1));
        }
        return generatedLoot;
    }

    @Override
    public Codec<? extends IGlobalLootModifier> codec() {
        return CODEC.get();
    }
}
