/*
 * Declares every item of the "seltevan" namespace as a queued entry in one Forge deferred item
 * register. Each field pairs a registry id with a lambda that builds the item. Those lambdas run
 * only when the item registry event fires, not when the class loads. Loading ModItems, which any
 * call to register triggers, runs every static initializer first, so all entries are queued before
 * the register is attached to the bus. Block items read ModBlocks handles inside their lambdas,
 * while spawn eggs pass ModEntities handles through unresolved.
 */
package com.seltevan.mod.item;

import com.seltevan.mod.block.ModBlocks;
import com.seltevan.mod.critter.CritterArtifact;
import com.seltevan.mod.depth.MuralFragmentItem;
import com.seltevan.mod.depth.MythMuralItem;
import com.seltevan.mod.depth.RisingRaindropItem;
import com.seltevan.mod.entity.ModEntities;

import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.level.block.Block;
import net.minecraftforge.common.ForgeSpawnEggItem;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/**
 * Central item registry for the "seltevan" namespace. Every field is a lazy handle; the item
 * behind it exists only after the registry event has fired for this register.
 */
public class ModItems {
    /**
     * The single register that all entries below feed into. Each register(name, supplier) call
     * records an entry whose id is "seltevan:" plus the name. Two entries with the same name make
     * DeferredRegister throw IllegalArgumentException during class initialization, so ModItems
     * would fail to load. Every id in this file must therefore stay unique.
     */
    public static final DeferredRegister<Item> ITEMS =
            DeferredRegister.create(ForgeRegistries.ITEMS, "seltevan");

    /**
     * The block handle's get() call sits inside the lambda, so it runs only when this item is
     * being built. Forge fires block registration before item registration, so the portal block
     * exists by then. Moving get() out to field-initialization time would throw, because the block
     * handle is still empty when the class loads. The id is "dimension_portal", without the field
     * name's _ITEM suffix.
     */
    public static final RegistryObject<Item> DIMENSION_PORTAL_ITEM =
            ITEMS.register("dimension_portal", () -> new DimensionPortalBlockItem(
                    ModBlocks.DIMENSION_PORTAL.get(), new Item.Properties().m_41487_(1)));

    /**
     * Item.Properties is a builder whose setters return the same object, which is why the calls
     * can be chained. Rarity.RARE changes the colour the game uses for the item's name. This entry
     * and the next two use item classes imported from the depth package rather than this one.
     */
    public static final RegistryObject<Item> MYTH_MURAL = ITEMS.register("myth_mural",
            () -> new MythMuralItem(new Item.Properties().m_41487_(1).m_41497_(Rarity.RARE)));

    /**
     * No setter is called on the builder, so this item keeps every Item.Properties default,
     * including Rarity.COMMON.
     */
    public static final RegistryObject<Item> MURAL_FRAGMENT = ITEMS.register("mural_fragment",
            () -> new MuralFragmentItem(new Item.Properties()));

    /**
     * The value 16 passed to m_41487_ here also appears on LOCATED_SUITCASE, WISHING_ORB, the
     * keys, the parcels and several other entries below.
     */
    public static final RegistryObject<Item> RISING_RAINDROP = ITEMS.register("rising_raindrop",
            () -> new RisingRaindropItem(new Item.Properties().m_41487_(16)));

    /**
     * Each lambda constructs its own Item.Properties. Settings applied to one entry therefore
     * cannot carry over into another. A single shared builder would merge the settings of every
     * item that used it.
     */
    public static final RegistryObject<Item> SOUL_HOURGLASS = ITEMS.register("soul_hourglass",
            () -> new SoulHourglassItem(new Item.Properties().m_41487_(1).m_41497_(Rarity.EPIC)));

    /**
     * Same shape as SOUL_HOURGLASS: a dedicated item class, m_41487_(1) and Rarity.EPIC.
     */
    public static final RegistryObject<Item> HOFMANN_KNOT = ITEMS.register("hofmann_knot",
            () -> new HofmannKnotItem(new Item.Properties().m_41487_(1).m_41497_(Rarity.EPIC)));

    /**
     * Calls m_41503_ with 900 and never calls m_41487_. The other entries that call m_41503_ are
     * GLASFEDER (800), ANIMUS_STAFF (750) and GUIDING_STAFF (600), and none of them calls m_41487_
     * either.
     */
    public static final RegistryObject<Item> EQUILIBRIUM_UMBRELLA = ITEMS.register("equilibrium_umbrella",
            () -> new EquilibriumUmbrellaItem(new Item.Properties().m_41503_(900).m_41497_(Rarity.RARE)));

    /**
     * One of three suitcase entries that differ only in item class and rarity. The master card and
     * the tablet are RARE, while the reset card below is EPIC.
     */
    public static final RegistryObject<Item> SUITCASE_MASTER_CARD = ITEMS.register("suitcase_master_card",
            () -> new SuitcaseMasterCardItem(new Item.Properties().m_41487_(1).m_41497_(Rarity.RARE)));

    /**
     * Uses the same m_41487_(1) call as the master card, but EPIC instead of RARE.
     */
    public static final RegistryObject<Item> SUITCASE_RESET_CARD = ITEMS.register("suitcase_reset_card",
            () -> new SuitcaseResetCardItem(new Item.Properties().m_41487_(1).m_41497_(Rarity.EPIC)));

    /**
     * Has the same settings as SUITCASE_MASTER_CARD, with its own item class.
     */
    public static final RegistryObject<Item> SUITCASE_TABLET = ITEMS.register("suitcase_tablet",
            () -> new SuitcaseTabletItem(new Item.Properties().m_41487_(1).m_41497_(Rarity.RARE)));

    /**
     * Follows the m_41503_ pattern with 800. It is EPIC, whereas the umbrella is RARE.
     */
    public static final RegistryObject<Item> GLASFEDER = ITEMS.register("glasfeder",
            () -> new GlasfederItem(new Item.Properties().m_41503_(800).m_41497_(Rarity.EPIC)));

    /**
     * A dedicated item class with m_41487_(1) and Rarity.RARE.
     */
    public static final RegistryObject<Item> ARCANIST_ID = ITEMS.register("arcanist_id",
            () -> new ArcanistIDItem(new Item.Properties().m_41487_(1).m_41497_(Rarity.RARE)));

    /**
     * VertinArmorItem takes an armor material, an ArmorItem.Type slot, the builder and a
     * translation key. The key is a hand-written string following item.seltevan.<id>.lore, so
     * renaming the id does not update it. All four pieces share VertinArmorMaterial.VERTIN and
     * Rarity.EPIC, and none of them calls m_41487_.
     */
    public static final RegistryObject<Item> VERTIN_HAT = ITEMS.register("vertin_hat",
            () -> new VertinArmorItem(VertinArmorMaterial.VERTIN, ArmorItem.Type.HELMET,
                    new Item.Properties().m_41497_(Rarity.EPIC), "item.seltevan.vertin_hat.lore"));
    /**
     * The chest slot is registered under the id "vertin_suit", and its lore key uses vertin_suit
     * to match the id rather than the slot name.
     */
    public static final RegistryObject<Item> VERTIN_SUIT = ITEMS.register("vertin_suit",
            () -> new VertinArmorItem(VertinArmorMaterial.VERTIN, ArmorItem.Type.CHESTPLATE,
                    new Item.Properties().m_41497_(Rarity.EPIC), "item.seltevan.vertin_suit.lore"));
    /**
     * Leggings slot. Its key follows the same id-based pattern.
     */
    public static final RegistryObject<Item> VERTIN_LEGGINGS = ITEMS.register("vertin_leggings",
            () -> new VertinArmorItem(VertinArmorMaterial.VERTIN, ArmorItem.Type.LEGGINGS,
                    new Item.Properties().m_41497_(Rarity.EPIC), "item.seltevan.vertin_leggings.lore"));
    /**
     * Boots slot, completing the four ArmorItem.Type values for this material.
     */
    public static final RegistryObject<Item> VERTIN_BOOTS = ITEMS.register("vertin_boots",
            () -> new VertinArmorItem(VertinArmorMaterial.VERTIN, ArmorItem.Type.BOOTS,
                    new Item.Properties().m_41497_(Rarity.EPIC), "item.seltevan.vertin_boots.lore"));

    /**
     * A dedicated item class with m_41487_(1) and Rarity.EPIC.
     */
    public static final RegistryObject<Item> FORGET_GLASSES = ITEMS.register("forget_glasses",
            () -> new ForgetGlassesItem(new Item.Properties().m_41487_(1).m_41497_(Rarity.EPIC)));

    /**
     * A block item like the portal entry: the block's get() runs inside the lambda during item
     * registration. The id "computer_suitcase" drops the field's _ITEM suffix. No Rarity is set,
     * so it stays COMMON.
     */
    public static final RegistryObject<Item> COMPUTER_SUITCASE_ITEM = ITEMS.register("computer_suitcase",
            () -> new ComputerSuitcaseItem(ModBlocks.COMPUTER_SUITCASE.get(),
                    new Item.Properties().m_41487_(1)));
    /**
     * Not a block item. Its constructor takes only the builder, with 16 passed to m_41487_.
     */
    public static final RegistryObject<Item> LOCATED_SUITCASE = ITEMS.register("located_suitcase",
            () -> new LocatedSuitcaseItem(new Item.Properties().m_41487_(16).m_41497_(Rarity.RARE)));

    // === CRAFTING MATERIALS ===
    public static final RegistryObject<Item> TREMBLING_TOOTH = ITEMS.register("trembling_tooth",
            () -> new Item(new Item.Properties().m_41487_(64).m_41497_(Rarity.UNCOMMON)));
    /**
     * The crafting materials use plain Item, so they carry no behaviour beyond their properties.
     * This entry and its neighbours above and below pass 64 to m_41487_ and use Rarity.UNCOMMON.
     */
    public static final RegistryObject<Item> MAGNESIA_CRYSTAL = ITEMS.register("magnesia_crystal",
            () -> new Item(new Item.Properties().m_41487_(64).m_41497_(Rarity.UNCOMMON)));
    /**
     * Same settings as MAGNESIA_CRYSTAL.
     */
    public static final RegistryObject<Item> LIQUEFIED_TERROR = ITEMS.register("liquefied_terror",
            () -> new Item(new Item.Properties().m_41487_(64).m_41497_(Rarity.UNCOMMON)));
    /**
     * No Rarity call, so this material stays COMMON, unlike the three above.
     */
    public static final RegistryObject<Item> ROUGH_SILVER_INGOT = ITEMS.register("rough_silver_ingot",
            () -> new Item(new Item.Properties().m_41487_(64)));
    /**
     * The only material in this group marked RARE.
     */
    public static final RegistryObject<Item> ARCANIST_SHARD_ESSENCE = ITEMS.register("arcanist_shard_essence",
            () -> new Item(new Item.Properties().m_41487_(64).m_41497_(Rarity.RARE)));

    /**
     * A dedicated item class with 16 and Rarity.EPIC.
     */
    public static final RegistryObject<Item> WISHING_ORB = ITEMS.register("wishing_orb",
            () -> new WishingOrbItem(new Item.Properties().m_41487_(16).m_41497_(Rarity.EPIC)));
    /**
     * A single-count UNCOMMON item with its own class.
     */
    public static final RegistryObject<Item> STORM_ALMANAC = ITEMS.register("storm_almanac",
            () -> new StormAlmanacItem(new Item.Properties().m_41487_(1).m_41497_(Rarity.UNCOMMON)));

    // === SPAWN EGGS ===
    public static final RegistryObject<Item> STORM_ZOMBIE_SPAWN_EGG = ITEMS.register("storm_zombie_spawn_egg",
            () -> new ForgeSpawnEggItem(ModEntities.STORM_ZOMBIE, 0x1D2B26, 0x57C9BD, new Item.Properties()));
    /**
     * ForgeSpawnEggItem takes a supplier of the entity type, then two 0xRRGGBB ints for the egg's
     * base and spot colours, then the builder. The ModEntities handle is passed as the supplier
     * itself, with no get() call. The entity type is therefore looked up later rather than when
     * this lambda runs. Calling get() here could fail if entity types were not yet registered.
     * This applies to every spawn egg in the file, including STORM_ZOMBIE above.
     */
    public static final RegistryObject<Item> STORM_SPIDER_SPAWN_EGG = ITEMS.register("storm_spider_spawn_egg",
            () -> new ForgeSpawnEggItem(ModEntities.STORM_SPIDER, 0x241C2A, 0x9C7CFF, new Item.Properties()));
    /**
     * Same pattern: an entity handle plus two colour ints and default properties.
     */
    public static final RegistryObject<Item> STORM_CREEPER_SPAWN_EGG = ITEMS.register("storm_creeper_spawn_egg",
            () -> new ForgeSpawnEggItem(ModEntities.STORM_CREEPER, 0x1F5A1C, 0x8CEEFF, new Item.Properties()));
    /**
     * The last of the four storm mob eggs, with its own colour pair.
     */
    public static final RegistryObject<Item> STORM_SKELETON_SPAWN_EGG = ITEMS.register("storm_skeleton_spawn_egg",
            () -> new ForgeSpawnEggItem(ModEntities.STORM_SKELETON, 0x9FB0AA, 0x3FB8AD, new Item.Properties()));

    /**
     * Every egg uses default properties with no Rarity, so all of them are COMMON.
     */
    public static final RegistryObject<Item> VERTIN_SPAWN_EGG = ITEMS.register("vertin_spawn_egg",
            () -> new ForgeSpawnEggItem(ModEntities.VERTIN, 0x1A1530, 0x8E44AD, new Item.Properties()));
    /**
     * The colours are plain literals, and nothing checks them for uniqueness across eggs.
     */
    public static final RegistryObject<Item> CARBUNCLEW_SPAWN_EGG = ITEMS.register("carbunclew_spawn_egg",
            () -> new ForgeSpawnEggItem(ModEntities.CARBUNCLEW, 0x202020, 0xF5A313, new Item.Properties()));

    /**
     * Each egg's entity constant must exist in ModEntities under this exact field name, or the
     * class will not compile.
     */
    public static final RegistryObject<Item> MUSHROOM_LION_SPAWN_EGG = ITEMS.register("mushroom_lion_spawn_egg",
            () -> new ForgeSpawnEggItem(ModEntities.MUSHROOM_LION, 0xD9A45B, 0x8C5A2E, new Item.Properties()));
    public static final RegistryObject<Item> MYCELIUM_KING_SPAWN_EGG = ITEMS.register("mycelium_king_spawn_egg",
            () -> new ForgeSpawnEggItem(ModEntities.MYCELIUM_KING, 0x5B3A6E, 0x6FE3D2, new Item.Properties()));
    public static final RegistryObject<Item> STEAMPUNK_OWL_SPAWN_EGG = ITEMS.register("steampunk_owl_spawn_egg",
            () -> new ForgeSpawnEggItem(ModEntities.STEAMPUNK_OWL, 0x7B4F2E, 0xD9A93F, new Item.Properties()));
    public static final RegistryObject<Item> ALIEN_SNAIL_SPAWN_EGG = ITEMS.register("alien_snail_spawn_egg",
            () -> new ForgeSpawnEggItem(ModEntities.ALIEN_SNAIL, 0xB57ED6, 0xD5CBE3, new Item.Properties()));
    public static final RegistryObject<Item> SLIME_CAT_SPAWN_EGG = ITEMS.register("slime_cat_spawn_egg",
            () -> new ForgeSpawnEggItem(ModEntities.SLIME_CAT, 0x7EBF3E, 0x2F8C7C, new Item.Properties()));
    public static final RegistryObject<Item> SKULL_PLANT_SPAWN_EGG = ITEMS.register("skull_plant_spawn_egg",
            () -> new ForgeSpawnEggItem(ModEntities.SKULL_PLANT, 0xE8E0CC, 0xB3312B, new Item.Properties()));

    /**
     * The id "critter_kingbunclew_spawn_egg" mirrors the entity field CRITTER_KINGBUNCLEW. The
     * other eggs follow the same pattern of lower-cased field name plus _spawn_egg.
     */
    public static final RegistryObject<Item> CRITTER_KINGBUNCLEW_SPAWN_EGG = ITEMS.register("critter_kingbunclew_spawn_egg",
            () -> new ForgeSpawnEggItem(ModEntities.CRITTER_KINGBUNCLEW, 0x1A1618, 0xA33531, new Item.Properties()));
    public static final RegistryObject<Item> MASKED_FOLLOWER_AMAZON_SPAWN_EGG = ITEMS.register("masked_follower_amazon_spawn_egg",
            () -> new ForgeSpawnEggItem(ModEntities.MASKED_FOLLOWER_AMAZON, 0x2B2B2B, 0x7A1F1F, new Item.Properties()));
    public static final RegistryObject<Item> MASKED_FOLLOWER_THRALL_SPAWN_EGG = ITEMS.register("masked_follower_thrall_spawn_egg",
            () -> new ForgeSpawnEggItem(ModEntities.MASKED_FOLLOWER_THRALL, 0x1F1F1F, 0x5A3A1F, new Item.Properties()));
    public static final RegistryObject<Item> FORGET_ME_NOT_SPAWN_EGG = ITEMS.register("forget_me_not_spawn_egg",
            () -> new ForgeSpawnEggItem(ModEntities.FORGET_ME_NOT, 0x1B1B2E, 0x6F7BD4, new Item.Properties()));

    public static final RegistryObject<Item> LARVA_SPAWN_EGG = ITEMS.register("larva_spawn_egg",
            () -> new ForgeSpawnEggItem(ModEntities.LARVA, 0x2A2630, 0xD9D5E3, new Item.Properties()));
    public static final RegistryObject<Item> ANIMUS_SPAWN_EGG = ITEMS.register("animus_spawn_egg",
            () -> new ForgeSpawnEggItem(ModEntities.ANIMUS, 0x36363E, 0x7B5CFF, new Item.Properties()));
    public static final RegistryObject<Item> VEILED_ACOLYTE_SPAWN_EGG = ITEMS.register("veiled_acolyte_spawn_egg",
            () -> new ForgeSpawnEggItem(ModEntities.VEILED_ACOLYTE, 0x202027, 0x7FA4FF, new Item.Properties()));
    public static final RegistryObject<Item> LANTERN_BEARER_SPAWN_EGG = ITEMS.register("lantern_bearer_spawn_egg",
            () -> new ForgeSpawnEggItem(ModEntities.LANTERN_BEARER, 0x2B2832, 0x9A5EF0, new Item.Properties()));

    /**
     * Bare Item.Properties, so this item takes its custom behaviour solely from LarvaMaskItem.
     * LARVA_GAUNTLET below has the same shape.
     */
    public static final RegistryObject<Item> LARVA_MASK = ITEMS.register("larva_mask",
            () -> new LarvaMaskItem(new Item.Properties()));
    public static final RegistryObject<Item> LARVA_GAUNTLET = ITEMS.register("larva_gauntlet",
            () -> new LarvaGauntletItem(new Item.Properties()));
    /**
     * Uses m_41503_ with 750 and no Rarity, so it stays COMMON, unlike the other m_41503_ entries.
     */
    public static final RegistryObject<Item> ANIMUS_STAFF = ITEMS.register("animus_staff",
            () -> new AnimusStaffItem(new Item.Properties().m_41503_(750)));

    /**
     * A block item whose block is resolved through get() inside the lambda. This relies on Forge
     * registering blocks before items.
     */
    public static final RegistryObject<Item> MANUS_LANTERN = ITEMS.register("manus_lantern",
            () -> new ManusLanternItem(ModBlocks.MANUS_LANTERN.get(), new Item.Properties()));

    /**
     * The eggs from here to NEWBABEL follow the same supplier-plus-two-colours pattern.
     */
    public static final RegistryObject<Item> SONETTO_SPAWN_EGG = ITEMS.register("sonetto_spawn_egg",
            () -> new ForgeSpawnEggItem(ModEntities.SONETTO, 0x2B2440, 0x55CCDD, new Item.Properties()));
    public static final RegistryObject<Item> DRUVIS_SPAWN_EGG = ITEMS.register("druvis_spawn_egg",
            () -> new ForgeSpawnEggItem(ModEntities.DRUVIS, 0x2E5A2B, 0xC8A24A, new Item.Properties()));
    public static final RegistryObject<Item> REGULUS_SPAWN_EGG = ITEMS.register("regulus_spawn_egg",
            () -> new ForgeSpawnEggItem(ModEntities.REGULUS, 0xF2C14E, 0x3A2A5A, new Item.Properties()));
    public static final RegistryObject<Item> LILYA_SPAWN_EGG = ITEMS.register("lilya_spawn_egg",
            () -> new ForgeSpawnEggItem(ModEntities.LILYA, 0x7999A2, 0x1E2C31, new Item.Properties()));
    public static final RegistryObject<Item> SOTHEBY_SPAWN_EGG = ITEMS.register("sotheby_spawn_egg",
            () -> new ForgeSpawnEggItem(ModEntities.SOTHEBY, 0xE8C88A, 0x2F4A37, new Item.Properties()));
    public static final RegistryObject<Item> NEWBABEL_SPAWN_EGG = ITEMS.register("newbabel_spawn_egg",
            () -> new ForgeSpawnEggItem(ModEntities.NEWBABEL, 0xD6AE58, 0x46303A, new Item.Properties()));

    /**
     * Constructed with default properties only.
     */
    public static final RegistryObject<Item> BROOM_JET = ITEMS.register("broom_jet",
            () -> new BroomJetItem(new Item.Properties()));
    /**
     * An egg placed between unrelated entries. Its position does not matter, because declaration
     * order only decides the order entries are queued in.
     */
    public static final RegistryObject<Item> MATILDA_SPAWN_EGG = ITEMS.register("matilda_spawn_egg",
            () -> new ForgeSpawnEggItem(ModEntities.MATILDA, 0x3A2440, 0xFF55CC, new Item.Properties()));

    /**
     * Uses 16 and Rarity.RARE, like FRENCH_BLUE below.
     */
    public static final RegistryObject<Item> AURA_OF_ARCANUM = ITEMS.register("aura_of_arcanum",
            () -> new AuraOfArcanumItem(new Item.Properties().m_41487_(16).m_41497_(Rarity.RARE)));
    /**
     * Calls m_41486_ with no argument. The only other entries that call it are GUIDING_GOLD and
     * GUIDING_STAFF.
     */
    public static final RegistryObject<Item> FLUTTERING_TOWARD_THE_DUSK_ETERNAL = ITEMS.register("fluttering_toward_the_dusk_eternal",
            () -> new FlutteringItem(new Item.Properties().m_41487_(1).m_41497_(Rarity.EPIC).m_41486_()));

    // === KEYS ===
    public static final RegistryObject<Item> OVERGROWN_KEY = ITEMS.register("overgrown_key",
            () -> new KeyItem(new Item.Properties().m_41487_(16).m_41497_(Rarity.EPIC),
                    false,
                    "\u00a77Sow one in \u00a7aDruvis's garden\u00a77 and it grows into a new Euphoria.",
                    "\u00a77Or press \u00a764 keys\u00a77 around an artifact already set there to \u00a76rank it up\u00a77.",
                    "\u00a78A key left in a petal for a minute takes root and cannot be taken back."));

    /**
     * KeyItem takes the builder, a boolean and then two or three tooltip lines. The two entries
     * here and OVERGROWN_KEY above pass false and three lines each. The lines are literal text
     * carrying § formatting codes, not item.seltevan.* translation keys like those used by the
     * tooltip items further down.
     */
    public static final RegistryObject<Item> KERN_MADAM = ITEMS.register("kern_madam",
            () -> new KeyItem(new Item.Properties().m_41487_(16).m_41497_(Rarity.EPIC),
                    false,
                    "\u00a77A gown of cream silk and coral, folded small.",
                    "\u00a77Spend one at a \u00a76Gilded Annuity\u00a77 to raise what it pays.",
                    "\u00a78Turns up in parcels, and now and then on a line."));

    /**
     * The only KeyItem that passes true, and the only one with two lines instead of three.
     */
    public static final RegistryObject<Item> KEY_OF_THOUGHT = ITEMS.register("key_of_thought",
            () -> new KeyItem(new Item.Properties().m_41487_(16).m_41497_(Rarity.EPIC),
                    true,
                    "\u00a77Bring to \u00a7eRegulus\u00a77 to \u00a7droll a random Buddy\u00a77.",
                    "\u00a78Consumed on use - one roll per key."));

    /**
     * The entries from here through JUSTICE_JOURNEY are single-count EPIC items, each with its own
     * class.
     */
    public static final RegistryObject<Item> SHINE_BRIGHT_LIKE_REGULUS = ITEMS.register("shine_bright_like_regulus",
            () -> new ShineBrightLikeRegulusItem(new Item.Properties().m_41487_(1).m_41497_(Rarity.EPIC)));

    public static final RegistryObject<Item> ECHOES_BELOW = ITEMS.register("echoes_below",
            () -> new EchoesBelowItem(new Item.Properties().m_41487_(1).m_41497_(Rarity.EPIC)));

    public static final RegistryObject<Item> OPEN_WING = ITEMS.register("open_wing",
            () -> new OpenWingItem(new Item.Properties().m_41487_(1).m_41497_(Rarity.EPIC)));
    public static final RegistryObject<Item> THE_GRAY = ITEMS.register("the_gray",
            () -> new TheGrayItem(new Item.Properties().m_41487_(1).m_41497_(Rarity.EPIC)));
    /**
     * FRENCH_BLUE breaks that group's pattern, with 16 and Rarity.RARE.
     */
    public static final RegistryObject<Item> FRENCH_BLUE = ITEMS.register("french_blue",
            () -> new FrenchBlueItem(new Item.Properties().m_41487_(16).m_41497_(Rarity.RARE)));
    public static final RegistryObject<Item> OMNIPRESENT_PEACE = ITEMS.register("omnipresent_peace",
            () -> new OmnipresentPeaceItem(new Item.Properties().m_41487_(1).m_41497_(Rarity.EPIC)));
    public static final RegistryObject<Item> BITTERSWEET_WALTZ = ITEMS.register("bittersweet_waltz",
            () -> new BittersweetWaltzItem(new Item.Properties().m_41487_(1).m_41497_(Rarity.EPIC)));
    public static final RegistryObject<Item> HUNDRED_EYES = ITEMS.register("hundred_eyes",
            () -> new HundredEyesItem(new Item.Properties().m_41487_(1).m_41497_(Rarity.EPIC)));
    public static final RegistryObject<Item> JUSTICE_JOURNEY = ITEMS.register("justice_journey",
            () -> new JusticeJourneyItem(new Item.Properties().m_41487_(1).m_41497_(Rarity.EPIC)));

    // === PARCELS ===
    public static final RegistryObject<Item> UNCLAIMED_PARCEL = ITEMS.register("unclaimed_parcel",
            () -> new ParcelItem(new Item.Properties().m_41487_(16),
                    "unclaimed_parcel", 3));
    /**
     * ParcelItem takes the builder, a string equal to its own registry id and the int 3. That
     * string is typed separately from the id given to register, so renaming the id means changing
     * both. UNCLAIMED_PARCEL above is built the same way.
     */
    public static final RegistryObject<Item> FROSTBOUND_PARCEL = ITEMS.register("frostbound_parcel",
            () -> new ParcelItem(new Item.Properties().m_41487_(16),
                    "frostbound_parcel", 3));

    // === PLACEABLE BLOCKS ===
    public static final RegistryObject<Item> GILDED_ANNUITY = ITEMS.register("gilded_annuity",
            () -> new GildedAnnuityItem(ModBlocks.GILDED_ANNUITY.get(),
                    new Item.Properties().m_41497_(Rarity.EPIC),
                    "item.seltevan.gilded_annuity.tooltip", 3));

    /**
     * GildedAnnuityItem (above) and SpinningWheelItem both take a block, the builder, a key of the
     * form item.seltevan.<id>.tooltip and an int. The spinning wheel passes 4 where the annuity
     * passes 3, and it also calls m_41487_(1).
     */
    public static final RegistryObject<Item> SPINNING_WHEEL = ITEMS.register("spinning_wheel",
            () -> new SpinningWheelItem(ModBlocks.SPINNING_WHEEL.get(),
                    new Item.Properties().m_41497_(Rarity.RARE).m_41487_(1),
                    "item.seltevan.spinning_wheel.tooltip", 4));

    /**
     * TooltipBlockItem is reused for several blocks below. Each one supplies its own key in the
     * item.seltevan.<id>.tooltip form, plus an int.
     */
    public static final RegistryObject<Item> NPC_ANCHOR = ITEMS.register("npc_anchor",
            () -> new TooltipBlockItem(ModBlocks.NPC_ANCHOR.get(),
                    new Item.Properties().m_41497_(Rarity.EPIC),
                    "item.seltevan.npc_anchor.tooltip", 3));

    /**
     * Default properties and the int 2. The warp pad below is built the same way.
     */
    public static final RegistryObject<Item> CALLING_BELL = ITEMS.register("calling_bell",
            () -> new TooltipBlockItem(ModBlocks.CALLING_BELL.get(),
                    new Item.Properties(),
                    "item.seltevan.calling_bell.tooltip", 2));

    /**
     * Same arguments as CALLING_BELL, apart from the block and the key.
     */
    public static final RegistryObject<Item> SUITCASE_WARP_PAD = ITEMS.register("suitcase_warp_pad",
            () -> new TooltipBlockItem(ModBlocks.SUITCASE_WARP_PAD.get(),
                    new Item.Properties(),
                    "item.seltevan.suitcase_warp_pad.tooltip", 2));

    /**
     * Passes 3 where the two entries above pass 2.
     */
    public static final RegistryObject<Item> QUEST_BOARD = ITEMS.register("quest_board",
            () -> new TooltipBlockItem(ModBlocks.QUEST_BOARD.get(),
                    new Item.Properties(),
                    "item.seltevan.quest_board.tooltip", 3));

    /**
     * Takes the same four arguments as TooltipBlockItem but uses TooltipDoubleHighBlockItem
     * instead.
     */
    public static final RegistryObject<Item> EXIT_DOOR = ITEMS.register("exit_door",
            () -> new TooltipDoubleHighBlockItem(ModBlocks.EXIT_DOOR.get(),
                    new Item.Properties(),
                    "item.seltevan.exit_door.tooltip", 3));

    /**
     * Although it sits under placeable blocks, its constructor receives only the builder, with no
     * ModBlocks handle.
     */
    public static final RegistryObject<Item> DOVE_TOWER = ITEMS.register("dove_tower",
            () -> new DoveTowerItem(
                    new Item.Properties().m_41497_(Rarity.EPIC).m_41487_(16)));

    /**
     * A TooltipBlockItem marked RARE rather than COMMON or EPIC.
     */
    public static final RegistryObject<Item> PROTECTION_DOVE = ITEMS.register("protection_dove",
            () -> new TooltipBlockItem(ModBlocks.PROTECTION_DOVE.get(),
                    new Item.Properties().m_41497_(Rarity.RARE),
                    "item.seltevan.protection_dove.tooltip", 3));

    /**
     * The only entry that uses vanilla BlockItem directly, with no tooltip arguments.
     */
    public static final RegistryObject<Item> THE_DRAGON_HEAD = ITEMS.register("the_dragon_head",
            () -> new BlockItem(ModBlocks.THE_DRAGON_HEAD.get(),
                    new Item.Properties().m_41487_(1).m_41497_(Rarity.EPIC)));
    /**
     * Not a block item, despite sharing the dragon prefix with the head above.
     */
    public static final RegistryObject<Item> THE_DRAGON = ITEMS.register("the_dragon",
            () -> new TheDragonItem(new Item.Properties().m_41487_(1).m_41497_(Rarity.EPIC)));
    /**
     * A single-count EPIC item with its own class.
     */
    public static final RegistryObject<Item> THE_DRAGON_HAND = ITEMS.register("the_dragon_hand",
            () -> new TheDragonHandItem(new Item.Properties().m_41487_(1).m_41497_(Rarity.EPIC)));

    /**
     * A single-count UNCOMMON item with its own class.
     */
    public static final RegistryObject<Item> WRAPPED_KEEPSAKE = ITEMS.register("wrapped_keepsake",
            () -> new WrappedKeepsakeItem(
                    new Item.Properties().m_41487_(1).m_41497_(Rarity.UNCOMMON)));

    // === CRITTER MATERIALS ===
    public static final RegistryObject<Item> CRITTERS_DUSTS = ITEMS.register("critters_dusts",
            () -> new Item(new Item.Properties().m_41487_(64)));
    /**
     * TooltipPlainItem takes a tooltip key and an int, like TooltipBlockItem but without a block.
     * CRITTERS_DUSTS above is plain Item with 64.
     */
    public static final RegistryObject<Item> CRITTER_CAN = ITEMS.register("critter_can",
            () -> new TooltipPlainItem(new Item.Properties().m_41487_(16),
                    "item.seltevan.critter_can.tooltip", 3));
    /**
     * Same class as CRITTER_CAN, but marked RARE.
     */
    public static final RegistryObject<Item> CRITTER_VITAMIN = ITEMS.register("critter_vitamin",
            () -> new TooltipPlainItem(
                    new Item.Properties().m_41487_(16).m_41497_(Rarity.RARE),
                    "item.seltevan.critter_vitamin.tooltip", 3));
    /**
     * A single-count UNCOMMON item with its own class.
     */
    public static final RegistryObject<Item> CRITTER_WHISTLE = ITEMS.register("critter_whistle",
            () -> new CritterWhistleItem(
                    new Item.Properties().m_41487_(1).m_41497_(Rarity.UNCOMMON)));

    /**
     * Uses the same settings as the whistle above.
     */
    public static final RegistryObject<Item> CRITTER_RADAR = ITEMS.register("critter_radar",
            () -> new CritterRadarItem(
                    new Item.Properties().m_41487_(1).m_41497_(Rarity.UNCOMMON)));

    // === CRITTER TAG ARTIFACTS ===
    public static final RegistryObject<Item> CRIMSON_TAG = ITEMS.register("crimson_tag",
            () -> new CritterArtifactItem(
                    new Item.Properties().m_41497_(Rarity.RARE),
                    CritterArtifact.CRIMSON));
    /**
     * CritterArtifactItem pairs the builder with a CritterArtifact constant. Each tag entry,
     * including CRIMSON_TAG above, gets a different constant. Constant names do not always repeat
     * the id: ember_bell maps to EMBER and lucky_clover to CLOVER.
     */
    public static final RegistryObject<Item> SERRATED_TAG = ITEMS.register("serrated_tag",
            () -> new CritterArtifactItem(
                    new Item.Properties().m_41497_(Rarity.RARE),
                    CritterArtifact.SERRATED));
    public static final RegistryObject<Item> IRON_TAG = ITEMS.register("iron_tag",
            () -> new CritterArtifactItem(
                    new Item.Properties().m_41497_(Rarity.RARE),
                    CritterArtifact.IRON));
    public static final RegistryObject<Item> TONIC_TAG = ITEMS.register("tonic_tag",
            () -> new CritterArtifactItem(
                    new Item.Properties().m_41497_(Rarity.RARE),
                    CritterArtifact.TONIC));
    public static final RegistryObject<Item> EMBER_BELL = ITEMS.register("ember_bell",
            () -> new CritterArtifactItem(
                    new Item.Properties().m_41497_(Rarity.RARE),
                    CritterArtifact.EMBER));
    public static final RegistryObject<Item> THORN_COLLAR = ITEMS.register("thorn_collar",
            () -> new CritterArtifactItem(
                    new Item.Properties().m_41497_(Rarity.RARE),
                    CritterArtifact.THORN));
    /**
     * Marked EPIC. Lucky Clover is the only other EPIC entry in this group; the rest are RARE.
     */
    public static final RegistryObject<Item> CLOCKWORK_HEART = ITEMS.register("clockwork_heart",
            () -> new CritterArtifactItem(
                    new Item.Properties().m_41497_(Rarity.EPIC),
                    CritterArtifact.CLOCKWORK));
    public static final RegistryObject<Item> TRUFFLE_SNOUT = ITEMS.register("truffle_snout",
            () -> new CritterArtifactItem(
                    new Item.Properties().m_41497_(Rarity.RARE),
                    CritterArtifact.TRUFFLE));
    public static final RegistryObject<Item> BUBBLE_SCARF = ITEMS.register("bubble_scarf",
            () -> new CritterArtifactItem(
                    new Item.Properties().m_41497_(Rarity.RARE),
                    CritterArtifact.BUBBLE));
    /**
     * Maps the id lucky_clover to CritterArtifact.CLOVER.
     */
    public static final RegistryObject<Item> LUCKY_CLOVER = ITEMS.register("lucky_clover",
            () -> new CritterArtifactItem(
                    new Item.Properties().m_41497_(Rarity.EPIC),
                    CritterArtifact.CLOVER));

    /**
     * Uses CritterCatalystItem with no CritterArtifact constant, unlike the tags above.
     */
    public static final RegistryObject<Item> MYCELIUM_HEART = ITEMS.register("mycelium_heart",
            () -> new CritterCatalystItem(
                    new Item.Properties().m_41497_(Rarity.EPIC)));
    /**
     * A dedicated class with 16 and UNCOMMON.
     */
    public static final RegistryObject<Item> TAG_CAPSULE = ITEMS.register("tag_capsule",
            () -> new TagCapsuleItem(
                    new Item.Properties().m_41487_(16).m_41497_(Rarity.UNCOMMON)));

    /**
     * An EPIC item with its own class and no other settings.
     */
    public static final RegistryObject<Item> PACK_LEADER_CHARM = ITEMS.register("pack_leader_charm",
            () -> new PackLeaderCharmItem(
                    new Item.Properties().m_41497_(Rarity.EPIC)));

    // === KEEPER ARTIFACTS ===
    public static final RegistryObject<Item> TAMER_GLOVE = ITEMS.register("tamer_glove",
            () -> new KeeperArtifactItem(
                    new Item.Properties().m_41497_(Rarity.RARE),
                    KeeperArtifactItem.Kind.TAMER));

    /**
     * A plain Item whose only settings are EPIC and the m_41486_ call, with no custom class.
     */
    public static final RegistryObject<Item> GUIDING_GOLD = ITEMS.register("guiding_gold",
            () -> new Item(
                    new Item.Properties().m_41497_(Rarity.EPIC).m_41486_()));
    /**
     * Combines EPIC, m_41486_ and m_41503_(600) on one builder.
     */
    public static final RegistryObject<Item> GUIDING_STAFF = ITEMS.register("guiding_staff",
            () -> new GuidingStaffItem(
                    new Item.Properties().m_41497_(Rarity.EPIC).m_41486_().m_41503_(600)));

    /**
     * KeeperArtifactItem selects its variant through the nested Kind constant. TAMER_GLOVE above
     * uses Kind.TAMER.
     */
    public static final RegistryObject<Item> KINSHIP_LOCKET = ITEMS.register("kinship_locket",
            () -> new KeeperArtifactItem(
                    new Item.Properties().m_41497_(Rarity.EPIC),
                    KeeperArtifactItem.Kind.KINSHIP));

    /**
     * Kind.MENTOR, marked RARE.
     */
    public static final RegistryObject<Item> MENTOR_MONOCLE = ITEMS.register("mentor_monocle",
            () -> new KeeperArtifactItem(
                    new Item.Properties().m_41497_(Rarity.RARE),
                    KeeperArtifactItem.Kind.MENTOR));

    /**
     * Kind.HARMONY, marked RARE.
     */
    public static final RegistryObject<Item> HARMONY_ANKLET = ITEMS.register("harmony_anklet",
            () -> new KeeperArtifactItem(
                    new Item.Properties().m_41497_(Rarity.RARE),
                    KeeperArtifactItem.Kind.HARMONY));

    /**
     * A TooltipBlockItem that also passes 16 to m_41487_ and sets RARE.
     */
    public static final RegistryObject<Item> CRITTER_CRATE = ITEMS.register("critter_crate",
            () -> new TooltipBlockItem(ModBlocks.CRITTER_CRATE.get(),
                    new Item.Properties().m_41487_(16).m_41497_(Rarity.RARE),
                    "item.seltevan.critter_crate.tooltip", 3));

    // === ARCANIST MATERIALS ===
    public static final RegistryObject<Item> ARCANIST_SHARD = ITEMS.register("arcanist_shard",
            () -> new Item(new Item.Properties().m_41487_(64)));
    /**
     * The package-qualified class name points into this same package.
     */
    public static final RegistryObject<Item> CRITICAL_POINT = ITEMS.register("critical_point",
            () -> new com.seltevan.mod.item.CriticalPointItem(
                    new Item.Properties().m_41487_(1).m_41497_(Rarity.EPIC)));
    /**
     * The arcanist materials from here down are plain Item with 64, apart from the potion.
     */
    public static final RegistryObject<Item> ARCANIST_POWDER = ITEMS.register("arcanist_powder",
            () -> new Item(new Item.Properties().m_41487_(64)));
    public static final RegistryObject<Item> ARCANIST_INGOT = ITEMS.register("arcanist_ingot",
            () -> new Item(new Item.Properties().m_41487_(64)));
    public static final RegistryObject<Item> BLACK_SUBSTANCE = ITEMS.register("black_substance",
            () -> new Item(new Item.Properties().m_41487_(64)));
    /**
     * The only arcanist entry with its own class in this run, passing 16 instead of 64.
     */
    public static final RegistryObject<Item> EXPLOSIVE_POTION = ITEMS.register("explosive_potion",
            () -> new ExplosivePotionItem(
                    new Item.Properties().m_41487_(16)));
    public static final RegistryObject<Item> ARCANIST_CLOTH = ITEMS.register("arcanist_cloth",
            () -> new Item(new Item.Properties().m_41487_(64)));

    /**
     * A plain Item with 64 and no Rarity.
     */
    public static final RegistryObject<Item> STORM_FRAGMENT = ITEMS.register("storm_fragment",
            () -> new Item(new Item.Properties().m_41487_(64)));
    /**
     * A single-count RARE item with its own class.
     */
    public static final RegistryObject<Item> TOME_OF_THE_EON = ITEMS.register("tome_of_the_eon",
            () -> new com.seltevan.mod.item.TomeOfTheEonItem(
                    new Item.Properties().m_41487_(1).m_41497_(Rarity.RARE)));

    // === ARCANIST ARMOR ===
    public static final RegistryObject<Item> ARCANIST_HELMET = ITEMS.register("arcanist_helmet",
            () -> new ArcanistArmorItem(ArcanistArmorMaterial.ARCANIST,
                    ArmorItem.Type.HELMET, new Item.Properties().m_41487_(1).m_41497_(Rarity.RARE),
                    "item.seltevan.arcanist_helmet.lore"));
    /**
     * ArcanistArmorItem takes the same four arguments as VertinArmorItem, but its builder also
     * calls m_41487_(1) and uses RARE. ARCANIST_HELMET above follows this shape.
     */
    public static final RegistryObject<Item> ARCANIST_CHESTPLATE = ITEMS.register("arcanist_chestplate",
            () -> new ArcanistArmorItem(ArcanistArmorMaterial.ARCANIST,
                    ArmorItem.Type.CHESTPLATE, new Item.Properties().m_41487_(1).m_41497_(Rarity.RARE),
                    "item.seltevan.arcanist_chestplate.lore"));
    public static final RegistryObject<Item> ARCANIST_LEGGINGS = ITEMS.register("arcanist_leggings",
            () -> new ArcanistArmorItem(ArcanistArmorMaterial.ARCANIST,
                    ArmorItem.Type.LEGGINGS, new Item.Properties().m_41487_(1).m_41497_(Rarity.RARE),
                    "item.seltevan.arcanist_leggings.lore"));
    public static final RegistryObject<Item> ARCANIST_BOOTS = ITEMS.register("arcanist_boots",
            () -> new ArcanistArmorItem(ArcanistArmorMaterial.ARCANIST,
                    ArmorItem.Type.BOOTS, new Item.Properties().m_41487_(1).m_41497_(Rarity.RARE),
                    "item.seltevan.arcanist_boots.lore"));

    /**
     * Must run with the mod event bus before that bus fires the item registry event. Calling it
     * first loads ModItems, so every field above is queued before the register is attached. If it
     * is never called, no entry is ever created and every get() on these fields throws.
     */
    public static void register(IEventBus eventBus) {
        // Only attaches the register's listeners to the bus. The item suppliers run later, when
        // the bus fires the registry event.
        ITEMS.register(eventBus);
    }
}
