// Plain stand-in for Minecraft (common side): only what the seltevan mod calls.
package net.minecraft.world.item;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Blocks;

/**
 * Registers a small set of the game's items under their plain ids when the class loads, some kept
 * in fields and the rest reachable only by id. Most are plain Item objects with few properties,
 * where the game uses block, tool, armour, bucket, book, potion and other subclasses and sets
 * more: for instance its elytra, totem, experience bottle and enchanted book are also uncommon,
 * and its honey bottle and water bucket leave a bottle or bucket behind.
 */
public class Items {
    public static final Item f_41852_ = register("air", new Item(new Item.Properties()));
    public static final Item f_41832_ = register("tnt", new Item(new Item.Properties()));
    public static final Item f_41913_ = register("white_wool", new Item(new Item.Properties()));
    public static final Item f_41951_ = register("wither_rose", new Item(new Item.Properties()));
    public static final Item f_41952_ = register("brown_mushroom", new Item(new Item.Properties()));
    public static final Item f_41960_ = register("crafting_table", new BlockItem(Blocks.f_50091_, new Item.Properties()));
    public static final Item f_41996_ = register("note_block", new Item(new Item.Properties()));
    public static final Item f_42007_ = register("spawner", new Item(new Item.Properties()));
    public static final Item f_42009_ = register("chest", new BlockItem(Blocks.f_50087_, new Item.Properties()));
    public static final Item f_42065_ = register("white_banner", new Item(new Item.Properties().m_41487_(16)));
    public static final Item f_42104_ = register("dragon_egg", new Item(new Item.Properties().m_41497_(Rarity.EPIC)));
    public static final Item f_42127_ = register("barrier", new Item(new Item.Properties()));
    public static final Item f_42206_ = register("ladder", new Item(new Item.Properties()));
    public static final Item f_42276_ = register("prismarine", new Item(new Item.Properties()));
    public static final Item f_42383_ = register("iron_sword", new Item(new Item.Properties().m_41503_(250)));
    public static final Item f_42402_ = register("feather", new Item(new Item.Properties()));
    public static final Item f_42404_ = register("wheat_seeds", new Item(new Item.Properties()));
    public static final Item f_42409_ = register("flint_and_steel", new Item(new Item.Properties().m_41503_(64)));
    public static final Item f_42410_ = register("apple", new Item(new Item.Properties()));
    public static final Item f_42413_ = register("coal", new Item(new Item.Properties()));
    public static final Item f_42415_ = register("diamond", new Item(new Item.Properties()));
    public static final Item f_42416_ = register("iron_ingot", new Item(new Item.Properties()));
    public static final Item f_42417_ = register("gold_ingot", new Item(new Item.Properties()));
    public static final Item f_42418_ = register("netherite_ingot", new Item(new Item.Properties().m_41486_()));
    public static final Item f_42425_ = register("stone_sword", new Item(new Item.Properties().m_41503_(131)));
    public static final Item f_42436_ = register("golden_apple", new Item(new Item.Properties().m_41497_(Rarity.RARE)));
    public static final Item f_42447_ = register("water_bucket", new Item(new Item.Properties().m_41487_(1)));
    public static final Item f_42484_ = register("flint", new Item(new Item.Properties()));
    public static final Item f_42487_ = register("painting", new Item(new Item.Properties()));
    public static final Item f_42499_ = register("bone_meal", new Item(new Item.Properties()));
    public static final Item f_42500_ = register("bone", new Item(new Item.Properties()));
    public static final Item f_42516_ = register("paper", new Item(new Item.Properties()));
    public static final Item f_42522_ = register("compass", new Item(new Item.Properties()));
    public static final Item f_42524_ = register("clock", new Item(new Item.Properties()));
    public static final Item f_42532_ = register("ink_sac", new Item(new Item.Properties()));
    public static final Item f_42534_ = register("lapis_lazuli", new Item(new Item.Properties()));
    public static final Item f_42545_ = register("ender_eye", new Item(new Item.Properties()));
    public static final Item f_42573_ = register("filled_map", new Item(new Item.Properties()));
    public static final Item f_42584_ = register("ender_pearl", new Item(new Item.Properties().m_41487_(16)));
    public static final Item f_42585_ = register("blaze_rod", new Item(new Item.Properties()));
    public static final Item f_42587_ = register("gold_nugget", new Item(new Item.Properties()));
    public static final Item f_42590_ = register("glass_bottle", new Item(new Item.Properties()));
    public static final Item f_42591_ = register("spider_eye", new Item(new Item.Properties()));
    public static final Item f_42613_ = register("fire_charge", new Item(new Item.Properties()));
    public static final Item f_42614_ = register("writable_book", new Item(new Item.Properties().m_41487_(1)));
    public static final Item f_42616_ = register("emerald", new Item(new Item.Properties()));
    public static final Item f_42678_ = register("skeleton_skull", new Item(new Item.Properties().m_41497_(Rarity.UNCOMMON)));
    public static final Item f_42681_ = register("zombie_head", new Item(new Item.Properties().m_41497_(Rarity.UNCOMMON)));
    public static final Item f_42686_ = register("nether_star", new Item(new Item.Properties().m_41497_(Rarity.UNCOMMON)));
    public static final Item f_42689_ = register("firework_star", new Item(new Item.Properties()));
    public static final Item f_42690_ = register("enchanted_book", new Item(new Item.Properties().m_41487_(1)));
    public static final Item f_42695_ = register("prismarine_shard", new Item(new Item.Properties()));
    public static final Item f_42709_ = register("end_crystal", new Item(new Item.Properties().m_41497_(Rarity.RARE)));
    public static final Item f_42714_ = register("phantom_membrane", new Item(new Item.Properties()));
    public static final Item f_42716_ = register("heart_of_the_sea", new Item(new Item.Properties().m_41497_(Rarity.UNCOMMON)));
    public static final Item f_42735_ = register("dragon_breath", new Item(new Item.Properties().m_41497_(Rarity.UNCOMMON)));
    public static final Item f_42736_ = register("splash_potion", new Item(new Item.Properties().m_41487_(1)));
    public static final Item f_42740_ = register("shield", new Item(new Item.Properties().m_41503_(336)));
    public static final Item f_42741_ = register("elytra", new Item(new Item.Properties().m_41503_(432)));
    public static final Item f_42747_ = register("totem_of_undying", new Item(new Item.Properties().m_41487_(1)));
    public static final Item f_42749_ = register("iron_nugget", new Item(new Item.Properties()));
    public static final Item f_42752_ = register("music_disc_13", new Item(new Item.Properties().m_41487_(1)));
    public static final Item f_42792_ = register("honeycomb", new Item(new Item.Properties()));
    public static final Item f_151041_ = register("lightning_rod", new Item(new Item.Properties()));
    public static final Item f_151049_ = register("amethyst_shard", new Item(new Item.Properties()));
    public static final Item f_151052_ = register("copper_ingot", new Item(new Item.Properties()));
    public static final Item f_151079_ = register("glow_berries", new Item(new Item.Properties()));
    public static final Item f_220224_ = register("echo_shard", new Item(new Item.Properties()));

    // Vanilla items the mod only names by id (markets, boards, quest icons): registered, with no field.
    static {
        for (String id : new String[]{"sugar", "redstone", "gunpowder", "nether_wart", "glowstone_dust", "fermented_spider_eye", "blaze_powder", "magma_cream", "glistering_melon_slice", "golden_carrot", "pufferfish", "rabbit_foot", "ghast_tear", "name_tag", "experience_bottle", "nautilus_shell", "slime_ball", "lead", "book", "wheat", "leather", "quartz", "ancient_debris", "chorus_fruit", "shulker_shell"}) {
            register(id, new Item(new Item.Properties()));
        }
        for (String id : new String[]{"turtle_helmet", "saddle"}) {
            register(id, new Item(new Item.Properties().m_41487_(1)));
        }
        // Vanilla items the mod's recipes (data/seltevan/recipes) take as ingredients.
        for (String id : new String[]{"bell", "cactus", "prismarine_crystals", "kelp", "fern", "red_mushroom", "rose_bush", "glass_pane", "glass", "string"}) {
            register(id, new Item(new Item.Properties()));
        }
        register("rooted_dirt", new BlockItem(Blocks.f_152549_, new Item.Properties()));
        register("honey_bottle", new Item(new Item.Properties().m_41487_(16)));
        register("oak_door", new DoubleHighBlockItem(block("oak_door"), new Item.Properties()));
        for (String id : new String[]{"dandelion", "poppy", "cornflower"}) register(id, new BlockItem(block(id), new Item.Properties()));
    }

    private static net.minecraft.world.level.block.Block block(String id) {
        return BuiltInRegistries.f_256975_.m_7745_(new ResourceLocation(id));
    }

    private static Item register(String id, Item item) {
        return BuiltInRegistries.f_257033_.register(new ResourceLocation(id), item);
    }
}
