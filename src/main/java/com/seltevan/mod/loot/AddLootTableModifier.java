/*
 * Appends the output of a second loot table, named by the JSON `table` id, to the drops a roll
 * already produced. CODEC decodes the conditions and the id into the constructor. doApply resolves
 * the id from the context on every call and rolls that table into the incoming list.
 */
package com.seltevan.mod.loot;

import com.google.common.base.Suppliers;
import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;

import java.util.function.Supplier;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.level.storage.loot.predicates.LootItemCondition;
import net.minecraftforge.common.loot.IGlobalLootModifier;
import net.minecraftforge.common.loot.LootModifier;

/**
 * Global loot modifier that rolls the loot table identified by
 * {@code table} and appends all generated items to the current drop list.
 *
 * JSON fields:
 * <pre>
 * {
 *   "type": "seltevan:add_loot_table",
 *   "table": loot table id
 * }
 * </pre>
 */
public class AddLootTableModifier extends LootModifier {

    /**
     * Memoized, so the codec is built on the first get() and codec() then returns that same
     * instance.
     */
    public static final Supplier<Codec<AddLootTableModifier>> CODEC = Suppliers.memoize(
            () -> RecordCodecBuilder.create(inst -> codecStart(inst)
                    .and(ResourceLocation.f_135803_.fieldOf("table").forGetter(m -> m.table))
                    .apply(inst, AddLootTableModifier::new)));

    private final ResourceLocation table;

    protected AddLootTableModifier(LootItemCondition[] conditions, ResourceLocation table) {
        super(conditions);
        this.table = table;
    }

    @Override
    protected ObjectArrayList<ItemStack> doApply(ObjectArrayList<ItemStack> generatedLoot, LootContext context) {
        LootTable extra = context.m_78952_().m_7654_()
                .m_278653_().m_278676_(table);
        // Reusing the incoming context shares its random source and parameters; each generated
        // stack goes to the end of generatedLoot, after the existing drops.
        extra.m_79131_(context, generatedLoot::add);
        return generatedLoot;
    }

    @Override
    public Codec<? extends IGlobalLootModifier> codec() {
        return CODEC.get();
    }
}
