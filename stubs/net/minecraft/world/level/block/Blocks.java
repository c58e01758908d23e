// Plain stand-in for Minecraft (common side): only what the seltevan mod calls.
package net.minecraft.world.level.block;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.state.BlockBehaviour;

public class Blocks {
    public static final Block f_50016_ = register("air", new AirBlock(p().m_60910_().m_222994_()));
    public static final Block f_49990_ = register("water", new LiquidBlock(p().m_60910_().m_60978_(100.0F).m_222994_()));
    public static final Block f_50087_ = register("chest", new ChestBlock(p().m_60978_(2.5F)));
    /**
     * From here on most blocks are plain Block instances, so unlike Minecraft's they have no block
     * entity or behaviour of their own and carry only the listed properties.
     */
    public static final Block f_50091_ = register("crafting_table", new Block(p().m_60978_(2.5F)));
    public static final Block f_50094_ = register("furnace", new Block(p().m_60978_(3.5F)));
    public static final Block f_50620_ = register("blast_furnace", new Block(p().m_60978_(3.5F)));
    public static final Block f_50619_ = register("smoker", new Block(p().m_60978_(3.5F)));
    public static final Block f_50683_ = register("campfire", new Block(p().m_60978_(2.0F).m_60955_()));
    public static final Block f_50684_ = register("soul_campfire", new Block(p().m_60978_(2.0F).m_60955_()));
    public static final Block f_50679_ = register("stonecutter", new Block(p().m_60978_(3.5F)));
    public static final Block f_50625_ = register("smithing_table", new Block(p().m_60978_(2.5F)));
    public static final Block f_50332_ = register("hopper", new Block(p().m_60913_(3.0F, 4.8F)));
    public static final Block f_50286_ = register("dropper", new Block(p().m_60978_(3.5F)));
    public static final Block f_50061_ = register("dispenser", new Block(p().m_60978_(3.5F)));
    public static final Block f_50255_ = register("brewing_stand", new Block(p().m_60978_(0.5F)));
    public static final Block f_50131_ = register("jukebox", new Block(p().m_60913_(2.0F, 6.0F)));
    public static final Block f_50624_ = register("lectern", new Block(p().m_60978_(2.5F)));
    public static final Block f_244299_ = register("chiseled_bookshelf", new Block(p().m_60978_(1.5F)));
    public static final Block f_271197_ = register("decorated_pot", new Block(p().m_60913_(0.0F, 0.0F)));
    public static final Block f_50083_ = register("fire", new Block(p().m_60910_().m_222994_()));
    public static final Block f_50084_ = register("soul_fire", new Block(p().m_60910_().m_222994_()));
    public static final Block f_50450_ = register("magma_block", new Block(p().m_60978_(0.5F)));
    public static final Block f_50685_ = register("sweet_berry_bush", new Block(p().m_60910_()));
    public static final Block f_50493_ = register("dirt", new Block(p().m_60978_(0.5F)));
    public static final Block f_50440_ = register("grass_block", new Block(p().m_60978_(0.6F)));
    public static final Block f_50752_ = register("bedrock", new Block(p().m_60913_(-1.0F, 3600000.0F).m_222994_()));
    public static final Block f_50258_ = register("end_portal_frame", new Block(p().m_60913_(-1.0F, 3600000.0F).m_222994_()));
    public static final Block f_50080_ = register("obsidian", new Block(p().m_60913_(50.0F, 1200.0F)));
    public static final Block f_152549_ = register("rooted_dirt", new Block(p().m_60978_(0.5F)));
    public static final Block f_152480_ = register("light", new Block(p().m_60910_().m_222994_()));
    public static final Block f_50449_ = register("frosted_ice", new Block(p().m_60978_(0.5F).m_222994_()));

    // Vanilla blocks the mod only meets by id or as a kind (a door for the Exit Door's look, flowers to give): registered, with no field.
    static {
        register("oak_door", new DoorBlock(p().m_60978_(3.0F).m_60955_(), new net.minecraft.world.level.block.state.properties.BlockSetType("oak")));
        // These flowers are plain Blocks here rather than Minecraft's flower blocks.
        for (String id : new String[]{"dandelion", "poppy", "cornflower"}) register(id, new Block(p().m_60910_()));
    }

    private static BlockBehaviour.Properties p() { return BlockBehaviour.Properties.m_284310_(); }

    private static <T extends Block> T register(String id, T block) {
        return BuiltInRegistries.f_256975_.register(new ResourceLocation(id), block);
    }
}
