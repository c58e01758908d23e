package com.seltevan.mod.loot;

import com.google.common.base.Suppliers;
import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;

import java.util.function.Supplier;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraft.world.level.storage.loot.predicates.LootItemCondition;
import net.minecraftforge.common.loot.IGlobalLootModifier;
import net.minecraftforge.common.loot.LootModifier;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Global loot modifier that adds a key item at a configurable chance, with a
 * count between {@code min} and {@code max}.
 *
 * Only applies to rolls that have an origin, no tool, and either no entity
 * or a player as the entity.
 *
 * JSON fields:
 * <pre>
 * {
 *   "type": "seltevan:chest_key",
 *   "item": item id,
 *   "chance": drop chance,
 *   "min": optional, default 1,
 *   "max": optional, default 1
 * }
 * </pre>
 */
public class ChestKeyModifier extends LootModifier {

    /** codecStart prepends the `conditions` field. */
    public static final Supplier<Codec<ChestKeyModifier>> CODEC = Suppliers.memoize(
            () -> RecordCodecBuilder.create(inst -> codecStart(inst)
                    .and(ForgeRegistries.ITEMS.getCodec().fieldOf("item").forGetter(m -> m.item))
                    .and(Codec.FLOAT.fieldOf("chance").forGetter(m -> m.chance))
                    .and(Codec.INT.optionalFieldOf("min", 1).forGetter(m -> m.min))
                    .and(Codec.INT.optionalFieldOf("max", 1).forGetter(m -> m.max))
                    .apply(inst, ChestKeyModifier::new)));

    private final Item item;
    private final float chance;
    private final int min;
    private final int max;

    /**
     * A max below min is raised to min, so a range of min 3, max 1 always yields 3.
     */
    protected ChestKeyModifier(LootItemCondition[] conditions, Item item, float chance, int min, int max) {
        super(conditions);
        this.item   = item;
        this.chance = chance;
        this.min    = min;
        this.max    = Math.max(min, max);
    }

    @Override
    protected ObjectArrayList<ItemStack> doApply(ObjectArrayList<ItemStack> generatedLoot,
                                                 LootContext context) {
        // Rolls without an origin position are skipped.
        if (!context.m_78936_(LootContextParams.f_81460_)) return generatedLoot;
        // An entity that is present must be a player; any other entity cancels the drop.
        if (context.m_78936_(LootContextParams.f_81455_)
                && !(context.m_165124_(LootContextParams.f_81455_) instanceof Player)) {
            return generatedLoot;
        }

        // A roll that carries a tool is skipped.
        if (context.m_78936_(LootContextParams.f_81463_)) return generatedLoot;

        // A chance of 0 never adds the key, and a chance of 1 or more always adds it.
        if (context.m_230907_().m_188501_() < chance) {
            // The bound is inclusive of max; min 1, max 3 draws nextInt(3) and gives 1, 2 or 3.
            int count = min >= max ? min : min + context.m_230907_().m_188503_(max - min + 1);
            generatedLoot.add(new ItemStack(item, count));
        }
        return generatedLoot;
    }

    @Override
    public Codec<? extends IGlobalLootModifier> codec() {
        return CODEC.get();
    }
}
