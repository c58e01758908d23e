/*
 * Defines the mod's one creative tab and the ordered list of sections that fills it. Each section
 * pairs a key, an icon and a fixed item list. The tab's display callback walks SECTIONS in order
 * and adds one stack per listed item, so list order is tab order. Registration is deferred:
 * SELTEVAN_TAB is queued on CREATIVE_TABS, and nothing reaches the game until register is called
 * with the mod event bus.
 */
package com.seltevan.mod.item;

import java.util.List;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.RegistryObject;

/**
 * Seltevan's single creative tab, with its items grouped into sections.
 *
 * Each {@link Section} has a key (used for its translatable title), an icon and
 * its items; the tab lists the items of every section in order.
 */
public class ModCreativeModeTabs {
    /**
     * Deferred register for creative tabs under the seltevan namespace. Entries added to it are
     * only queued; they become registry entries once register hands it the mod event bus.
     */
    public static final DeferredRegister<CreativeModeTab> CREATIVE_TABS =
            DeferredRegister.create(Registries.f_279569_, "seltevan");

    /** One labeled group in the creative tab. */
    public record Section(String key, RegistryObject<Item> icon, List<RegistryObject<Item>> items) {
        /** Translatable heading for this section. */
        public Component title() {
            // The key is appended as-is, so section "gear" reads the lang entry
            // itemGroup.seltevan.section.gear; a key with no lang entry shows the raw key
            // string.
            return Component.m_237115_("itemGroup.seltevan.section." + key);
        }
    }

    /** Builds a section from its key, icon and items. */
    @SafeVarargs
    private static Section section(String key, RegistryObject<Item> icon, RegistryObject<Item>... items) {
        // List.of copies the varargs into an immutable list and throws NullPointerException on a
        // null element. A ModItems field that is still null when this class initializes therefore
        // fails here, not later when the tab is filled.
        return new Section(key, icon, List.of(items));
    }

    /**
     * Shares the same RegistryObject as ModItems.SOUL_HOURGLASS, so calling get() on it only
     * yields an item after item registration has run.
     */
    public static final RegistryObject<Item> ALL_ICON = ModItems.SOUL_HOURGLASS;

    /** Section order == tab order. */
    public static final List<Section> SECTIONS = List.of(
        section("tome", ModItems.TOME_OF_THE_EON, ModItems.TOME_OF_THE_EON),
        section("suitcase_island", ModItems.DIMENSION_PORTAL_ITEM,
                ModItems.DIMENSION_PORTAL_ITEM, ModItems.EXIT_DOOR, ModItems.SUITCASE_WARP_PAD,
                ModItems.COMPUTER_SUITCASE_ITEM, ModItems.SUITCASE_TABLET, ModItems.LOCATED_SUITCASE,
                ModItems.SUITCASE_MASTER_CARD, ModItems.SUITCASE_RESET_CARD, ModItems.QUEST_BOARD,
                ModItems.CALLING_BELL, ModItems.GILDED_ANNUITY, ModItems.SPINNING_WHEEL),
        section("gear", ModItems.GLASFEDER,
                ModItems.GLASFEDER, ModItems.GUIDING_STAFF, ModItems.EXPLOSIVE_POTION,
                ModItems.EQUILIBRIUM_UMBRELLA, ModItems.HOFMANN_KNOT, ModItems.BROOM_JET,
                ModItems.STORM_ALMANAC, ModItems.KEY_OF_THOUGHT, ModItems.SOUL_HOURGLASS, ModItems.WISHING_ORB,
                ModItems.CRITICAL_POINT, ModItems.AURA_OF_ARCANUM,
                ModItems.ARCANIST_HELMET, ModItems.ARCANIST_CHESTPLATE,
                ModItems.ARCANIST_LEGGINGS, ModItems.ARCANIST_BOOTS,
                ModItems.VERTIN_HAT, ModItems.VERTIN_SUIT, ModItems.VERTIN_LEGGINGS, ModItems.VERTIN_BOOTS),
        section("euphoria", ModItems.FLUTTERING_TOWARD_THE_DUSK_ETERNAL,
                ModItems.FLUTTERING_TOWARD_THE_DUSK_ETERNAL,
                ModItems.SHINE_BRIGHT_LIKE_REGULUS,
                ModItems.ECHOES_BELOW,
                ModItems.OPEN_WING,
                ModItems.OMNIPRESENT_PEACE,
                ModItems.BITTERSWEET_WALTZ,
                ModItems.HUNDRED_EYES,
                ModItems.JUSTICE_JOURNEY,
                ModItems.OVERGROWN_KEY),
        section("artifacts", ModItems.THE_GRAY,
                ModItems.THE_GRAY, ModItems.ARCANIST_ID, ModItems.FORGET_GLASSES,
                ModItems.PACK_LEADER_CHARM, ModItems.TAMER_GLOVE,
                ModItems.KINSHIP_LOCKET, ModItems.MENTOR_MONOCLE, ModItems.HARMONY_ANKLET),
        section("npc_eggs", ModItems.VERTIN_SPAWN_EGG,
                ModItems.VERTIN_SPAWN_EGG, ModItems.SONETTO_SPAWN_EGG, ModItems.MATILDA_SPAWN_EGG,
                ModItems.DRUVIS_SPAWN_EGG, ModItems.REGULUS_SPAWN_EGG, ModItems.LILYA_SPAWN_EGG,
                ModItems.SOTHEBY_SPAWN_EGG, ModItems.NEWBABEL_SPAWN_EGG),
        section("foundation", ModItems.DOVE_TOWER,
                ModItems.DOVE_TOWER, ModItems.PROTECTION_DOVE),
        section("manus_eggs", ModItems.MASKED_FOLLOWER_AMAZON_SPAWN_EGG,
                ModItems.MASKED_FOLLOWER_AMAZON_SPAWN_EGG, ModItems.MASKED_FOLLOWER_THRALL_SPAWN_EGG,
                ModItems.FORGET_ME_NOT_SPAWN_EGG, ModItems.LARVA_SPAWN_EGG,
                ModItems.LANTERN_BEARER_SPAWN_EGG, ModItems.ANIMUS_SPAWN_EGG,
                ModItems.VEILED_ACOLYTE_SPAWN_EGG),
        section("manus_relics", ModItems.ANIMUS_STAFF,
                ModItems.THE_DRAGON_HEAD, ModItems.LARVA_MASK, ModItems.LARVA_GAUNTLET,
                ModItems.ANIMUS_STAFF, ModItems.MANUS_LANTERN),
        section("critter_eggs", ModItems.CARBUNCLEW_SPAWN_EGG,
                ModItems.CARBUNCLEW_SPAWN_EGG, ModItems.MUSHROOM_LION_SPAWN_EGG,
                ModItems.STEAMPUNK_OWL_SPAWN_EGG, ModItems.ALIEN_SNAIL_SPAWN_EGG,
                ModItems.SLIME_CAT_SPAWN_EGG, ModItems.SKULL_PLANT_SPAWN_EGG,
                ModItems.MYCELIUM_KING_SPAWN_EGG, ModItems.CRITTER_KINGBUNCLEW_SPAWN_EGG),
        section("critter_items", ModItems.CRITTER_CRATE,
                ModItems.CRITTERS_DUSTS,
                ModItems.CRITTER_CAN, ModItems.CRITTER_VITAMIN, ModItems.CRITTER_WHISTLE,
                ModItems.CRITTER_RADAR, ModItems.CRITTER_CRATE,
                ModItems.CRIMSON_TAG, ModItems.SERRATED_TAG, ModItems.IRON_TAG, ModItems.TONIC_TAG,
                ModItems.EMBER_BELL, ModItems.THORN_COLLAR, ModItems.CLOCKWORK_HEART,
                ModItems.TRUFFLE_SNOUT, ModItems.BUBBLE_SCARF, ModItems.LUCKY_CLOVER,
                ModItems.TAG_CAPSULE, ModItems.MYCELIUM_HEART),
        section("materials", ModItems.STORM_FRAGMENT,
                ModItems.KERN_MADAM, ModItems.UNCLAIMED_PARCEL, ModItems.FROSTBOUND_PARCEL,
                ModItems.STORM_FRAGMENT, ModItems.BLACK_SUBSTANCE, ModItems.GUIDING_GOLD, ModItems.ARCANIST_SHARD,
                ModItems.ARCANIST_SHARD_ESSENCE, ModItems.ARCANIST_POWDER, ModItems.ARCANIST_INGOT,
                ModItems.ARCANIST_CLOTH,
                ModItems.FRENCH_BLUE, ModItems.TREMBLING_TOOTH, ModItems.MAGNESIA_CRYSTAL,
                ModItems.LIQUEFIED_TERROR, ModItems.ROUGH_SILVER_INGOT),
        section("storm_eggs", ModItems.STORM_ZOMBIE_SPAWN_EGG,
                ModItems.STORM_SKELETON_SPAWN_EGG, ModItems.STORM_ZOMBIE_SPAWN_EGG,
                ModItems.STORM_SPIDER_SPAWN_EGG, ModItems.STORM_CREEPER_SPAWN_EGG),
        section("depth_of_myth", ModItems.MYTH_MURAL, ModItems.MYTH_MURAL,
                ModItems.MURAL_FRAGMENT, ModItems.RISING_RAINDROP),
        section("others", ModItems.WRAPPED_KEEPSAKE, ModItems.WRAPPED_KEEPSAKE)
    );

    /**
     * Queues the tab under the id seltevan, with the translatable title itemGroup.seltevan and a
     * dimension portal stack as its icon. The builder supplier runs only when the deferred
     * register fires, and the icon and item lambdas run later still. The ModItems entries they
     * call get() on are therefore resolved then, not when this class loads.
     */
    public static final RegistryObject<CreativeModeTab> SELTEVAN_TAB =
        CREATIVE_TABS.register("seltevan", () -> CreativeModeTab.builder()
            .m_257941_(Component.m_237115_("itemGroup.seltevan"))
            .m_257737_(() -> new ItemStack(ModItems.DIMENSION_PORTAL_ITEM.get()))
            .m_257501_((parameters, output) -> {
                // Sections are walked in SECTIONS order and items in each section's list order.
                // For example, the tab opens with the tome, then the dimension portal item, the
                // exit door and the rest of suitcase_island.
                for (Section section : SECTIONS) {
                    for (RegistryObject<Item> item : section.items()) {
                        // A new single-count stack is built for each item every time the display
                        // list is filled. It needs each RegistryObject to be registered by then,
                        // or get() has no item to return.
                        output.m_246342_(new ItemStack(item.get()));
                    }
                }
            })
            .m_257652_()
        );

    /** Mod-bus: registers the creative tab into the given bus. */
    public static void register(IEventBus modEventBus) {
        // Hands the deferred register to the mod event bus so the queued tab is registered when
        // registry events fire. It must run during mod setup, before those events, or SELTEVAN_TAB
        // never gets a value.
        CREATIVE_TABS.register(modEventBus);
    }

}
