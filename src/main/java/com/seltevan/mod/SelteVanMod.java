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
import com.seltevan.mod.entity.ModEntities;
import com.seltevan.mod.guiding.GuidingParticles;
import com.seltevan.mod.guiding.ModStructures;
import com.seltevan.mod.item.ModCreativeModeTabs;
import com.seltevan.mod.item.ModItems;
import com.seltevan.mod.loot.ModLootModifiers;
import com.seltevan.mod.network.ModNetwork;
import com.seltevan.mod.stormmod.ModGameRules;
import com.seltevan.mod.world.ModBiomeSources;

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

    public static final Logger LOGGER = LogUtils.getLogger();

    public SelteVanMod() {
        IEventBus modBus = FMLJavaModLoadingContext.get().getModEventBus();

        // Registry holders: each adds its DeferredRegister to the mod bus before the registries
        // freeze.
        ModBlocks.register(modBus);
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

        // Menus, one DeferredRegister each.
        com.seltevan.mod.menu.ArcanistInfoMenu.register(modBus);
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
            InkSchool.register(modBus);
        }

        // The rule keys stay null until registered, and rules are read as soon as a level ticks.
        ModGameRules.register();

        ModLoadingContext.get().registerConfig(ModConfig.Type.COMMON, SelteVanCommonConfig.SPEC);
        ModLoadingContext.get().registerConfig(ModConfig.Type.CLIENT, SelteVanClientConfig.SPEC);

        ModNetwork.register();

        LOGGER.info("[SelteVan] constructed");
    }
}
