/*
 * Exercises the station registry: which recipe types each block runs, in what grid, and which
 * blocks may be linked as storage. loadPack feeds raw JSON strings through CraftStationLoader, and
 * the static CraftStations queries then reflect them. That state is shared between tests, so it is
 * reset after each one. The file also round-trips a CookJob through its tag and plans a shaped
 * craft from items in a real chest in a TestWorld.
 */
package com.seltevan.mod.craft;

import static org.junit.jupiter.api.Assertions.*;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import com.seltevan.mod.TestWorld;

import net.minecraft.core.BlockPos;
import net.minecraft.core.NonNullList;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.Container;
import net.minecraft.world.inventory.TransientCraftingContainer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.ShapedRecipe;
import net.minecraft.world.level.block.Blocks;

class CraftRulesTest {

    /**
     * Each JSON string becomes a file named pack:f0, pack:f1 and so on, in order. The map goes to
     * a new CraftStationLoader with null for the other two arguments.
     */
    private static void loadPack(String... json) {
        Map<ResourceLocation, JsonElement> files = new LinkedHashMap<>();
        for (int i = 0; i < json.length; i++) files.put(new ResourceLocation("pack", "f" + i), JsonParser.parseString(json[i]));
        new CraftStationLoader().m_5787_(files, null, null);
    }

    @AfterEach
    void clearPack() {
        // Loading no files clears every override, so one test's pack cannot change what the next
        // test sees.
        loadPack();
    }

    @Test
    void vanillaStationsRunTheirMappedTypeInTheirGridShape() {
        List<CraftProcess> table = CraftStations.processesFor(Blocks.f_50091_.m_49966_());
        assertEquals(1, table.size());
        assertEquals(new ResourceLocation("minecraft", "crafting"), table.get(0).id());
        assertTrue(table.get(0).shaped());
        assertEquals(9, table.get(0).size());
        // The smithing station's grid is a single row of 3 and is not shaped.
        CraftProcess smithing = CraftStations.processesFor(Blocks.f_50625_.m_49966_()).get(0);
        assertEquals(3, smithing.width());
        assertEquals(1, smithing.height());
        assertFalse(smithing.shaped());
        // A block with no mapping gives an empty list, and an id that names no process gives null.
        assertTrue(CraftStations.processesFor(Blocks.f_50332_.m_49966_()).isEmpty());
        assertNull(CraftStations.byId(new ResourceLocation("nomod", "nothing")));
    }

    @Test
    void packOverridesReplaceTypesClampShapesAndSkipBadFiles() {
        // The first file switches the table to smithing plus an id that nothing registers, and
        // asks for a 7 by 0 grid. The second names no block, so it leaves the table as the first
        // file set it.
        loadPack("{\"block\":\"minecraft:crafting_table\",\"recipe_types\":[\"minecraft:smithing\",\"nomod:nothing\"],"
                        + "\"width\":7,\"height\":0}",
                "{\"recipe_types\":[\"minecraft:crafting\"]}",
                "{\"block\":\"minecraft:furnace\"}");
        List<CraftProcess> table = CraftStations.processesFor(Blocks.f_50091_.m_49966_());
        // Only smithing survives, because the unknown type resolves to no process. The grid comes
        // back as 3 by 1.
        assertEquals(1, table.size());
        assertEquals("smithing", table.get(0).id().m_135815_());
        assertEquals(3, table.get(0).width());
        assertEquals(1, table.get(0).height());
        // The unknown id still counts as declared by the pack, even though it yields no process.
        assertTrue(CraftStationLoader.declares(new ResourceLocation("nomod", "nothing")));
        assertFalse(CraftStations.isStation(Blocks.f_50094_.m_49966_()));
    }

    @Test
    void declaredStorageWinsOverTheNeverStorageList() {
        // Before any pack, the first block is on the never-storage list and the crafting station
        // is linkable. The pack's storage flags flip both, so a declared flag outranks both the
        // list and the default.
        assertFalse(CraftStations.isLinkableStorage(Blocks.f_50332_.m_49966_()));
        assertTrue(CraftStations.isLinkableStorage(Blocks.f_50091_.m_49966_()));
        loadPack("{\"block\":\"minecraft:hopper\",\"storage\":true}",
                "{\"block\":\"minecraft:crafting_table\",\"recipe_types\":[\"minecraft:crafting\"],\"storage\":false}");
        assertTrue(CraftStations.isLinkableStorage(Blocks.f_50332_.m_49966_()));
        assertFalse(CraftStations.isLinkableStorage(Blocks.f_50091_.m_49966_()));
    }

    @Test
    void cookJobsRoundTripAndBrokenTagsLoadAsNothing() {
        CookJob job = new CookJob(new ResourceLocation("minecraft", "smelting"), new ResourceLocation("minecraft", "iron_ingot"),
                3, 120, 0, new ItemStack(Items.f_42415_, 2), Set.of(new BlockPos(4, -60, 9)));
        assertEquals(1, job.perBatch);
        // Saving and loading keeps the process, recipe, counts, targets and input stack, and
        // container exposes the input in its first slot.
        CookJob back = CookJob.load(job.save());
        assertEquals(job.process, back.process);
        assertEquals(job.recipe, back.recipe);
        assertEquals(3, back.remaining);
        assertEquals(120, back.ticksLeft);
        assertEquals(job.targets, back.targets);
        assertEquals(2, back.input.m_41613_());
        assertEquals(2, job.container().m_8020_(0).m_41613_());

        CompoundTag bad = job.save();
        // A recipe string that is not a valid id makes load return null. A negative remaining
        // count is raised to 0.
        bad.m_128359_("recipe", "Not A Valid:Id!");
        assertNull(CookJob.load(bad));
        CompoundTag negative = job.save();
        negative.m_128405_("remaining", -4);
        assertEquals(0, CookJob.load(negative).remaining);
    }

    @Test
    @SuppressWarnings("unchecked")
    void aNetworkCraftLaysATwoByTwoPatternOutRowByRow() {
        TestWorld w = new TestWorld();
        BlockPos chest = new BlockPos(0, 64, 0);
        w.level.m_7731_(chest, Blocks.f_50087_.m_49966_(), 3);
        ((Container) w.level.m_7702_(chest)).m_6836_(0, new ItemStack(Items.f_42415_, 4));
        ShapedRecipe square = new ShapedRecipe(new ResourceLocation("pack", "square"), 2, 2,
                NonNullList.m_122780_(4, Ingredient.m_43929_(Items.f_42415_)), new ItemStack(Items.f_42416_));
        // The double cast goes through Recipe<?> because Java will not convert between the two
        // parameterised types directly; the unchecked warning is suppressed above.
        NetworkCrafter.Plan plan = NetworkCrafter.plan(w.level, Set.of(chest), (Recipe<Container>) (Recipe<?>) square);
        TransientCraftingContainer grid = new TransientCraftingContainer(null, 3, 3);
        // layOut writes the planned items into the 3 by 3 grid row by row. The recipe matching
        // that grid shows the 2 by 2 pattern landed in the right shape.
        NetworkCrafter.layOut(plan, grid);
        assertTrue(square.m_5818_(grid, w.level));
    }
}
