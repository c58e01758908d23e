package com.seltevan.mod.loot;

import com.mojang.serialization.Codec;

import net.minecraftforge.common.loot.IGlobalLootModifier;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/**
 * Deferred registry of loot modifier serializers and their codecs.
 *
 * To add a new modifier:
 *   1. Create a new class extending LootModifier with a static CODEC field.
 *   2. Add a RegistryObject here.
 *   3. Create the JSON that attaches it to a loot table.
 */
public final class ModLootModifiers {

    /**
     * Registered under the seltevan namespace, so the JSON types are seltevan:<name>.
     */
    public static final DeferredRegister<Codec<? extends IGlobalLootModifier>> LOOT_MODIFIERS =
            DeferredRegister.create(ForgeRegistries.Keys.GLOBAL_LOOT_MODIFIER_SERIALIZERS, "seltevan");

    /** chest_key: key item drop with a chance and a count range. */
    public static final RegistryObject<Codec<ChestKeyModifier>> CHEST_KEY = LOOT_MODIFIERS.register(
            "chest_key", ChestKeyModifier.CODEC);

    /** parcel_drop: adds an item, or a snowy-biome variant, at a chance. */
    public static final RegistryObject<Codec<ParcelDropModifier>> PARCEL_DROP = LOOT_MODIFIERS.register(
            "parcel_drop", ParcelDropModifier.CODEC);

    /** add_loot_table: appends the items of another loot table. */
    public static final RegistryObject<Codec<AddLootTableModifier>> ADD_LOOT_TABLE = LOOT_MODIFIERS.register(
            "add_loot_table", AddLootTableModifier.CODEC);

    /** add_optional_item: single-item adder that is a no-op while the item
     *  key is not registered. */
    public static final RegistryObject<Codec<AddOptionalItemModifier>> ADD_OPTIONAL_ITEM = LOOT_MODIFIERS.register(
            "add_optional_item", AddOptionalItemModifier.CODEC);

    /** depth_of_myth_loot: chooses a loot table from the opener's depth. */
    public static final RegistryObject<Codec<DepthOfMythLootModifier>> DEPTH_OF_MYTH_LOOT = LOOT_MODIFIERS.register(
            "depth_of_myth_loot", DepthOfMythLootModifier.CODEC);

    private ModLootModifiers() {}

    /**
     * This must be called with the mod event bus during construction, before the registries
     * freeze, or none of these serializers exist when loot modifier JSON is loaded.
     */
    public static void register(IEventBus eventBus) {
        LOOT_MODIFIERS.register(eventBus);
    }
}
