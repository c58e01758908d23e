// Plain stand-in for Forge: the Forge hooks the mod calls (furnace burn times).
package net.minecraftforge.common;

import java.util.Map;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraftforge.common.loot.IGlobalLootModifier;
import net.minecraftforge.common.loot.LootModifierManager;
import net.minecraftforge.registries.ForgeRegistries;

public class ForgeHooks {
    // Vanilla furnace fuels (ticks) by item id; wooden families follow vanilla's tag rules by id suffix.
    private static final Map<String, Integer> FUEL = Map.ofEntries(
            Map.entry("lava_bucket", 20000), Map.entry("coal_block", 16000), Map.entry("dried_kelp_block", 4001),
            Map.entry("blaze_rod", 2400), Map.entry("coal", 1600), Map.entry("charcoal", 1600),
            Map.entry("bamboo_mosaic", 300), Map.entry("bamboo_block", 300), Map.entry("stripped_bamboo_block", 300),
            Map.entry("crafting_table", 300), Map.entry("chest", 300), Map.entry("trapped_chest", 300),
            Map.entry("bookshelf", 300), Map.entry("chiseled_bookshelf", 300), Map.entry("lectern", 300),
            Map.entry("note_block", 300), Map.entry("jukebox", 300), Map.entry("barrel", 300),
            Map.entry("cartography_table", 300), Map.entry("fletching_table", 300), Map.entry("smithing_table", 300),
            Map.entry("composter", 300), Map.entry("daylight_detector", 300), Map.entry("ladder", 300),
            Map.entry("crossbow", 300), Map.entry("bow", 300), Map.entry("fishing_rod", 300),
            Map.entry("wooden_sword", 200), Map.entry("wooden_shovel", 200), Map.entry("wooden_pickaxe", 200),
            Map.entry("wooden_axe", 200), Map.entry("wooden_hoe", 200), Map.entry("bowl", 100),
            Map.entry("stick", 100), Map.entry("dead_bush", 100), Map.entry("scaffolding", 50), Map.entry("bamboo", 50),
            Map.entry("azalea", 100), Map.entry("flowering_azalea", 100), Map.entry("mangrove_roots", 300));

    /**
     * Ignores the recipe type and answers from this fixed table and name rules, giving 0 to any
     * item outside the minecraft namespace; Forge asks the item itself for its burn time, falls
     * back to the vanilla fuel map and lets FurnaceFuelBurnTimeEvent change the result.
     */
    public static int getBurnTime(ItemStack stack, RecipeType<?> recipeType) {
        if (stack == null || stack.m_41619_()) return 0;
        ResourceLocation id = ForgeRegistries.ITEMS.getKey(stack.m_41720_());
        if (id == null || !"minecraft".equals(id.m_135827_())) return 0;
        String p = id.m_135815_();
        Integer t = FUEL.get(p);
        if (t != null) return t;
        if (p.startsWith("crimson_") || p.startsWith("warped_")) return 0; // nether wood does not burn
        if (p.endsWith("_planks") || p.endsWith("_log") || p.endsWith("_wood") || p.endsWith("_fence")
                || p.endsWith("_fence_gate") || p.endsWith("_trapdoor") || p.endsWith("_pressure_plate")) return 300;
        if (p.endsWith("_stairs") && !p.contains("stone") && !p.contains("brick")) return 300;
        if (p.endsWith("_slab") && isWoodName(p)) return 150;
        if (p.endsWith("_door") && isWoodName(p)) return 200;
        if (p.endsWith("_sign") && !p.endsWith("hanging_sign")) return 200;
        if (p.endsWith("_hanging_sign")) return 800;
        if (p.endsWith("_boat") || p.endsWith("_raft")) return 1200;
        if (p.endsWith("_button") && isWoodName(p)) return 100;
        if (p.endsWith("_sapling") || p.endsWith("_wool")) return 100;
        if (p.endsWith("_carpet")) return 67;
        if (p.endsWith("_banner")) return 300;
        return 0;
    }

    // Plumbing for the loot stand-in: runs every active global loot modifier over a freshly rolled loot list.
    public static ObjectArrayList<ItemStack> modifyLoot(ResourceLocation lootTableId, ObjectArrayList<ItemStack> generatedLoot, LootContext context) {
        context.setQueriedLootTableId(lootTableId);
        for (IGlobalLootModifier mod : LootModifierManager.getAllLootMods()) {
            generatedLoot = mod.apply(generatedLoot, context);
        }
        return generatedLoot;
    }

    private static boolean isWoodName(String p) {
        for (String w : new String[] {"oak", "spruce", "birch", "jungle", "acacia", "dark_oak", "mangrove", "cherry", "bamboo"}) {
            if (p.startsWith(w + "_")) return true;
        }
        return false;
    }
}
