/*
 * Constructing the mod wires its registry holders, menu types, optional spell schools, game rules,
 * configs and network channel into Forge's loading, then logs one line. The constructor runs once;
 * the mod event bus it fetches is the one shared object handed to each holder and menu class. Most
 * of that work only queues listeners, and the actual entries are filled in when Forge later fires
 * its events on that bus. Attribute sets follow the same pattern: the static listener added here
 * answers Forge's attribute-creation event after the entity types exist.
 */
package com.seltevan.mod;

import com.mojang.logging.LogUtils;
import com.seltevan.mod.block.ModBlocks;
import com.seltevan.mod.block.entity.ModBlockEntities;
import com.seltevan.mod.client.sound.ModSounds;
import com.seltevan.mod.compat.IronsCompat;
import com.seltevan.mod.compat.irons.InkSchool;
import com.seltevan.mod.config.SelteVanClientConfig;
import com.seltevan.mod.config.SelteVanCommonConfig;
import com.seltevan.mod.depth.ModPaintings;
import com.seltevan.mod.effect.ModEffects;
import com.seltevan.mod.entity.AnimusEntity;
import com.seltevan.mod.entity.AppleBuddyEntity;
import com.seltevan.mod.entity.CarbunclewEntity;
import com.seltevan.mod.entity.CritterKingbunclewEntity;
import com.seltevan.mod.entity.DruvisEntity;
import com.seltevan.mod.entity.ForgetMeNotEntity;
import com.seltevan.mod.entity.GuidingCreationEntity;
import com.seltevan.mod.entity.LanternBearerEntity;
import com.seltevan.mod.entity.LarvaEntity;
import com.seltevan.mod.entity.LilyaEntity;
import com.seltevan.mod.entity.MaskedFollowerAmazonEntity;
import com.seltevan.mod.entity.MaskedFollowerThrallEntity;
import com.seltevan.mod.entity.MatildaEntity;
import com.seltevan.mod.entity.ModEntities;
import com.seltevan.mod.entity.NewbabelEntity;
import com.seltevan.mod.entity.RegulusEntity;
import com.seltevan.mod.entity.SonettoEntity;
import com.seltevan.mod.entity.SothebyEntity;
import com.seltevan.mod.entity.StormCreeperEntity;
import com.seltevan.mod.entity.StormSkeletonEntity;
import com.seltevan.mod.entity.StormSpiderEntity;
import com.seltevan.mod.entity.StormZombieEntity;
import com.seltevan.mod.entity.VeiledAcolyteEntity;
import com.seltevan.mod.entity.VertinEntity;
import com.seltevan.mod.guiding.GuidingFontEntity;
import com.seltevan.mod.guiding.GuidingParticles;
import com.seltevan.mod.guiding.ModStructures;
import com.seltevan.mod.item.ModCreativeModeTabs;
import com.seltevan.mod.item.ModItems;
import com.seltevan.mod.loot.ModLootModifiers;
import com.seltevan.mod.network.ModNetwork;
import com.seltevan.mod.stormmod.ModGameRules;
import com.seltevan.mod.world.ModBiomeSources;

import net.minecraftforge.event.entity.EntityAttributeCreationEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

import org.slf4j.Logger;

/**
 * The mod's entry point, constructed by Forge. Hands the mod event bus to every registry holder,
 * registers the configs and the network channel. Event handlers that carry
 * {@code @Mod.EventBusSubscriber} register themselves and are not added here.
 */
@Mod("seltevan")
public class SelteVanMod {

    /**
     * Static so every class can log under the mod's logger; the constructor itself only uses it
     * for the final construction message.
     */
    public static final Logger LOGGER = LogUtils.getLogger();

    public SelteVanMod() {
        // This is the mod-lifecycle bus, not the game bus that the client trackers and death
        // effects subscribe to with Bus.FORGE, so registry and attribute events must be attached
        // here.
        IEventBus modBus = FMLJavaModLoadingContext.get().getModEventBus();

        // Registry holders: each adds its DeferredRegister to the mod bus before the registries
        // freeze.
        ModBlocks.register(modBus);
        // Each call only attaches its holder to the bus; the entries are created when Forge fires
        // the registry events, so the order of these calls does not decide the order in which
        // entries register.
        ModItems.register(modBus);
        ModBlockEntities.register(modBus);
        ModEntities.register(modBus);
        ModEffects.register(modBus);
        ModSounds.register(modBus);
        ModPaintings.register(modBus);
        ModCreativeModeTabs.register(modBus);
        ModLootModifiers.register(modBus);
        ModStructures.register(modBus);
        ModBiomeSources.register(modBus);
        GuidingParticles.register(modBus);

        // Attribute sets for the living entity types, handed over when Forge asks for them.
        modBus.addListener(SelteVanMod::entityAttributes);

        // Menus, one DeferredRegister each.
        com.seltevan.mod.menu.ArcanistInfoMenu.register(modBus);
        // Menu types go through the same bus, and NetworkHooks.openScreen callers such as the
        // Gilded Annuity block depend on the matching type being registered here.
        com.seltevan.mod.menu.AuraRollMenu.register(modBus);
        com.seltevan.mod.menu.BroomJetMenu.register(modBus);
        com.seltevan.mod.menu.CallingBellMenu.register(modBus);
        com.seltevan.mod.menu.ComputerSuitcaseMenu.register(modBus);
        com.seltevan.mod.menu.CritterMenu.register(modBus);
        com.seltevan.mod.menu.DoveArrayMenu.register(modBus);
        com.seltevan.mod.menu.DruvisMenu.register(modBus);
        com.seltevan.mod.menu.GildedAnnuityMenu.register(modBus);
        com.seltevan.mod.menu.KeepsakeMenu.register(modBus);
        com.seltevan.mod.menu.LilyaMenu.register(modBus);
        com.seltevan.mod.menu.MatildaInfoMenu.register(modBus);
        com.seltevan.mod.menu.NewbabelMenu.register(modBus);
        com.seltevan.mod.menu.NpcAnchorMenu.register(modBus);
        com.seltevan.mod.menu.QuestBoardMenu.register(modBus);
        com.seltevan.mod.menu.RegulusMenu.register(modBus);
        com.seltevan.mod.menu.SothebyMenu.register(modBus);
        com.seltevan.mod.menu.SoulReviveMenu.register(modBus);
        com.seltevan.mod.menu.SuitcaseTerminalMenu.register(modBus);
        com.seltevan.mod.menu.ThreadRiteMenu.register(modBus);
        com.seltevan.mod.menu.VertinTradeMenu.register(modBus);
        com.seltevan.mod.menu.VisitorLogMenu.register(modBus);
        com.seltevan.mod.menu.WishingOrbMenu.register(modBus);

        // Iron's Spellbooks schools (Ink, which also brings Fate, Guiding One and Sonetto), only
        // when that mod is present.
        if (IronsCompat.loaded()) {
            // Only reached when IronsCompat reports the other mod loaded; without it the Ink
            // school and the schools it brings are never registered and their registry entries do
            // not exist.
            InkSchool.register(modBus);
        }

        // The rule keys stay null until registered, and rules are read as soon as a level ticks.
        ModGameRules.register();

        // The common spec is loaded on both sides and the client spec only on a physical client;
        // neither is filled from its file at this point, so values should not be read during
        // construction.
        ModLoadingContext.get().registerConfig(ModConfig.Type.COMMON, SelteVanCommonConfig.SPEC);
        ModLoadingContext.get().registerConfig(ModConfig.Type.CLIENT, SelteVanClientConfig.SPEC);

        // Sets up the channel that carries the sync, speech, sight and countdown packets that
        // write the client data holders such as QuestClientData and StormCountdownClient.
        ModNetwork.register();

        // Reached only when every step above returned without throwing.
        LOGGER.info("[SelteVan] constructed");
    }

    /**
     * Gives every living entity type its attribute set. The critters that extend the Carbunclew
     * share its attributes, and the storm monsters use the vanilla-named builders they hide.
     * Brooms, projectiles, sigils, the puddle and the mural are not living and get none.
     */
    private static void entityAttributes(EntityAttributeCreationEvent event) {
        // The event fires after the entity registry is filled, so each get() here resolves a real
        // type; every put pairs that type with a supplier freshly built from the entity class's
        // own builder.
        event.put(ModEntities.VERTIN.get(), VertinEntity.createAttributes().m_22265_());
        event.put(ModEntities.SONETTO.get(), SonettoEntity.createAttributes().m_22265_());
        event.put(ModEntities.MATILDA.get(), MatildaEntity.createAttributes().m_22265_());
        event.put(ModEntities.CARBUNCLEW.get(), CarbunclewEntity.createAttributes().m_22265_());
        event.put(ModEntities.MUSHROOM_LION.get(), CarbunclewEntity.createAttributes().m_22265_());
        event.put(ModEntities.MYCELIUM_KING.get(), CarbunclewEntity.createAttributes().m_22265_());
        event.put(ModEntities.STEAMPUNK_OWL.get(), CarbunclewEntity.createAttributes().m_22265_());
        event.put(ModEntities.ALIEN_SNAIL.get(), CarbunclewEntity.createAttributes().m_22265_());
        event.put(ModEntities.SLIME_CAT.get(), CarbunclewEntity.createAttributes().m_22265_());
        event.put(ModEntities.SKULL_PLANT.get(), CarbunclewEntity.createAttributes().m_22265_());
        event.put(ModEntities.DRUVIS.get(), DruvisEntity.createAttributes().m_22265_());
        event.put(ModEntities.REGULUS.get(), RegulusEntity.createAttributes().m_22265_());
        event.put(ModEntities.LILYA.get(), LilyaEntity.createAttributes().m_22265_());
        event.put(ModEntities.SOTHEBY.get(), SothebyEntity.createAttributes().m_22265_());
        event.put(ModEntities.NEWBABEL.get(), NewbabelEntity.createAttributes().m_22265_());
        event.put(ModEntities.MASKED_FOLLOWER_AMAZON.get(), MaskedFollowerAmazonEntity.createAttributes().m_22265_());
        // The four storm monsters call differently named builder methods on their own classes
        // instead of createAttributes; they sit among the others because the event is keyed by
        // type, so the order of puts has no effect.
        event.put(ModEntities.STORM_SKELETON.get(), StormSkeletonEntity.m_32166_().m_22265_());
        event.put(ModEntities.CRITTER_KINGBUNCLEW.get(), CritterKingbunclewEntity.createAttributes().m_22265_());
        event.put(ModEntities.STORM_ZOMBIE.get(), StormZombieEntity.m_34328_().m_22265_());
        event.put(ModEntities.STORM_SPIDER.get(), StormSpiderEntity.m_33815_().m_22265_());
        event.put(ModEntities.STORM_CREEPER.get(), StormCreeperEntity.m_32318_().m_22265_());
        event.put(ModEntities.MASKED_FOLLOWER_THRALL.get(), MaskedFollowerThrallEntity.createAttributes().m_22265_());
        event.put(ModEntities.APPLE_BUDDY.get(), AppleBuddyEntity.createAttributes().m_22265_());
        event.put(ModEntities.FORGET_ME_NOT.get(), ForgetMeNotEntity.createAttributes().m_22265_());
        event.put(ModEntities.LARVA.get(), LarvaEntity.createAttributes().m_22265_());
        event.put(ModEntities.ANIMUS.get(), AnimusEntity.createAttributes().m_22265_());
        event.put(ModEntities.VEILED_ACOLYTE.get(), VeiledAcolyteEntity.createAttributes().m_22265_());
        event.put(ModEntities.LANTERN_BEARER.get(), LanternBearerEntity.createAttributes().m_22265_());
        event.put(ModEntities.GUIDING_ONES_CREATION.get(), GuidingCreationEntity.createAttributes().m_22265_());
        // GuidingFontEntity lives in the guiding package, yet it is registered through ModEntities
        // and needs its attributes here like every other living type; a new living type needs one
        // more put in this list.
        event.put(ModEntities.GUIDING_FONT.get(), GuidingFontEntity.createAttributes().m_22265_());
    }
}
