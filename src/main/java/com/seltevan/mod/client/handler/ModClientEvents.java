/*
 * Sets up the client side of the mod. Client setup registers item property functions, screens for
 * menu types, entity renderers, Curios renderers and the static effect hooks that entity classes
 * call. The separate registration events add block entity renderers, model layer definitions,
 * spawn-egg tints, key mappings, reload listeners and HUD overlays. The handlers keep no state of
 * their own; they only write into game, Forge and Curios registries and into static hook fields on
 * entity and block entity classes. Client-setup work is queued to run later, while the other
 * handlers act at once when their event fires.
 */
package com.seltevan.mod.client.handler;

import com.seltevan.mod.block.entity.ModBlockEntities;
import com.seltevan.mod.block.entity.SpinningWheelBlockEntity;
import com.seltevan.mod.client.critter.CritterDetailScreen;
import com.seltevan.mod.client.critter.CritterRadarClient;
import com.seltevan.mod.client.hud.AuraOverlayRenderer;
import com.seltevan.mod.client.hud.BroomInstrumentOverlay;
import com.seltevan.mod.client.hud.DepthReelOverlay;
import com.seltevan.mod.client.hud.DimensionFlashOverlay;
import com.seltevan.mod.client.hud.EuphoriaBarOverlay;
import com.seltevan.mod.client.hud.GrayQuoteOverlay;
import com.seltevan.mod.client.hud.SharpodontyOverlay;
import com.seltevan.mod.client.hud.StormAlmanacOverlay;
import com.seltevan.mod.client.hud.StormCountdownOverlay;
import com.seltevan.mod.client.hud.StormOverlayRenderer;
import com.seltevan.mod.client.hud.StormSyndromeOverlay;
import com.seltevan.mod.client.hud.YearHudOverlay;
import com.seltevan.mod.client.model.ArcanistArmorModel;
import com.seltevan.mod.client.model.LarvaMaskModel;
import com.seltevan.mod.client.model.ThrallMaskModel;
import com.seltevan.mod.client.newbabel.NewbabelScreen;
import com.seltevan.mod.client.renderer.AppleBuddyRenderer;
import com.seltevan.mod.client.renderer.BroomJetRenderer;
import com.seltevan.mod.client.renderer.CarbunclewRenderer;
import com.seltevan.mod.client.renderer.CritterKingbunclewRenderer;
import com.seltevan.mod.client.renderer.CritterSpeciesRenderer;
import com.seltevan.mod.client.renderer.DruvisRenderer;
import com.seltevan.mod.client.renderer.ExitDoorRenderer;
import com.seltevan.mod.client.renderer.ForgetGlassesRenderer;
import com.seltevan.mod.client.renderer.ForgetMeNotFlaskRenderer;
import com.seltevan.mod.client.renderer.ForgetMeNotFlaskVfx;
import com.seltevan.mod.client.renderer.ForgetMeNotRenderer;
import com.seltevan.mod.client.renderer.GildedAnnuityRenderer;
import com.seltevan.mod.client.renderer.GuidingCreationRenderer;
import com.seltevan.mod.client.renderer.GuidingFontRenderer;
import com.seltevan.mod.client.renderer.GuidingPuddleRenderer;
import com.seltevan.mod.client.renderer.InkVfx;
import com.seltevan.mod.client.renderer.KeeperArtifactRenderer;
import com.seltevan.mod.client.renderer.LilyaRenderer;
import com.seltevan.mod.client.renderer.ManusEliteRenderer;
import com.seltevan.mod.client.renderer.MaskedFollowerAmazonRenderer;
import com.seltevan.mod.client.renderer.MaskedFollowerThrallRenderer;
import com.seltevan.mod.client.renderer.MatildaRenderer;
import com.seltevan.mod.client.renderer.NewbabelRenderer;
import com.seltevan.mod.client.renderer.RegulusRenderer;
import com.seltevan.mod.client.renderer.SonettoRenderer;
import com.seltevan.mod.client.renderer.SothebyRenderer;
import com.seltevan.mod.client.renderer.SpinningWheelRenderer;
import com.seltevan.mod.client.renderer.SpinningWheelSounds;
import com.seltevan.mod.client.renderer.StormCreeperRenderer;
import com.seltevan.mod.client.renderer.StormCrumbleLayer;
import com.seltevan.mod.client.renderer.StormSkeletonRenderer;
import com.seltevan.mod.client.renderer.StormSpiderRenderer;
import com.seltevan.mod.client.renderer.StormZombieRenderer;
import com.seltevan.mod.client.renderer.VertinRenderer;
import com.seltevan.mod.client.screen.ArcanistInfoScreen;
import com.seltevan.mod.client.screen.AuraRollScreen;
import com.seltevan.mod.client.screen.BroomJetScreen;
import com.seltevan.mod.client.screen.CallingBellScreen;
import com.seltevan.mod.client.screen.ComputerSuitcaseScreen;
import com.seltevan.mod.client.screen.DoveArrayScreen;
import com.seltevan.mod.client.screen.DruvisScreen;
import com.seltevan.mod.client.screen.GildedAnnuityScreen;
import com.seltevan.mod.client.screen.KeepsakeScreen;
import com.seltevan.mod.client.screen.LilyaScreen;
import com.seltevan.mod.client.screen.MatildaInfoScreen;
import com.seltevan.mod.client.screen.NpcAnchorScreen;
import com.seltevan.mod.client.screen.QuestBoardScreen;
import com.seltevan.mod.client.screen.RegulusScreen;
import com.seltevan.mod.client.screen.SothebyScreen;
import com.seltevan.mod.client.screen.SoulReviveScreen;
import com.seltevan.mod.client.screen.SuitcaseTabletScreen;
import com.seltevan.mod.client.screen.ThreadRiteScreen;
import com.seltevan.mod.client.screen.VertinTradeScreen;
import com.seltevan.mod.client.screen.VisitorLogScreen;
import com.seltevan.mod.client.screen.WishingOrbScreen;
import com.seltevan.mod.client.ui.NpcEmoteTextures;
import com.seltevan.mod.entity.ForgetMeNotFlask;
import com.seltevan.mod.entity.InkOrbEntity;
import com.seltevan.mod.entity.InkSigilEntity;
import com.seltevan.mod.entity.ManusFighter;
import com.seltevan.mod.entity.ModEntities;
import com.seltevan.mod.item.ModItems;
import com.seltevan.mod.item.SuitcaseTabletItem;
import com.seltevan.mod.menu.ArcanistInfoMenu;
import com.seltevan.mod.menu.AuraRollMenu;
import com.seltevan.mod.menu.BroomJetMenu;
import com.seltevan.mod.menu.CallingBellMenu;
import com.seltevan.mod.menu.ComputerSuitcaseMenu;
import com.seltevan.mod.menu.CritterMenu;
import com.seltevan.mod.menu.DoveArrayMenu;
import com.seltevan.mod.menu.DruvisMenu;
import com.seltevan.mod.menu.GildedAnnuityMenu;
import com.seltevan.mod.menu.KeepsakeMenu;
import com.seltevan.mod.menu.LilyaMenu;
import com.seltevan.mod.menu.MatildaInfoMenu;
import com.seltevan.mod.menu.NewbabelMenu;
import com.seltevan.mod.menu.NpcAnchorMenu;
import com.seltevan.mod.menu.QuestBoardMenu;
import com.seltevan.mod.menu.RegulusMenu;
import com.seltevan.mod.menu.SothebyMenu;
import com.seltevan.mod.menu.SoulReviveMenu;
import com.seltevan.mod.menu.SuitcaseTerminalMenu;
import com.seltevan.mod.menu.ThreadRiteMenu;
import com.seltevan.mod.menu.VertinTradeMenu;
import com.seltevan.mod.menu.VisitorLogMenu;
import com.seltevan.mod.menu.WishingOrbMenu;

import net.minecraft.client.color.item.ItemColor;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.model.SpiderModel;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.renderer.entity.EntityRenderers;
import net.minecraft.client.renderer.entity.NoopRenderer;
import net.minecraft.client.renderer.entity.PaintingRenderer;
import net.minecraft.client.renderer.entity.ThrownItemRenderer;
import net.minecraft.client.renderer.item.ItemProperties;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManagerReloadListener;
import net.minecraft.world.level.Level;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.client.event.RegisterClientReloadListenersEvent;
import net.minecraftforge.client.event.RegisterColorHandlersEvent;
import net.minecraftforge.client.event.RegisterGuiOverlaysEvent;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;

import top.theillusivec4.curios.api.client.CuriosRendererRegistry;

@Mod.EventBusSubscriber(modid = "seltevan", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public class ModClientEvents {

    /**
     * Fires once during mod loading, after the registry objects read here through get() have been
     * created.
     */
    @SubscribeEvent
    public static void onClientSetup(FMLClientSetupEvent event) {
        // enqueueWork runs this block on the main thread after the parallel setup phase, so these
        // registry writes don't overlap with other mods' setup.
        event.enqueueWork(() -> {
            // Black Substance animation: frame index 0..3 (advancing every 6 ticks), scaled to 0..0.75.
            ItemProperties.register(ModItems.BLACK_SUBSTANCE.get(),
                    new ResourceLocation("seltevan", "frame"),
                    (stack, level, entity, seed) -> {
                        // The level's time is preferred; with no level it falls back to the
                        // entity's field, and with neither (for example a stack drawn with no
                        // world or holder) time is 0, which gives the first frame.
                        long time = level != null ? level.m_46467_() : (entity != null ? entity.f_19797_ : 0L);
                        // The integer steps run before the float division, so the result snaps to
                        // four values. For example, time 17 gives 17 % 24 = 17, 17 / 6 = 2, and 2
                        // / 4.0 = 0.5. Time 23 gives 3 / 4.0 = 0.75, and time 24 wraps back to 0.
                        return time % 24L / 6L / 4.0F;
                    });

            // Suitcase Tablet: 1 once installed, otherwise 0.
            ItemProperties.register(ModItems.SUITCASE_TABLET.get(),
                    new ResourceLocation("seltevan", "installed"),
                    (stack, level, entity, seed) -> {
                        // Falls back to the holder's level when the caller gives none, so an item
                        // in an inventory can still resolve its state; with neither a level nor an
                        // entity, null is passed on.
                        Level lvl = level != null ? level
                                : (entity != null ? entity.m_9236_() : null);
                        // The check is delegated entirely to SuitcaseTabletItem.isInstalled, and
                        // this maps its boolean to 1 or 0 so item model overrides can match on the
                        // property.
                        return SuitcaseTabletItem.isInstalled(stack, lvl) ? 1F : 0F;
                    });

            // Each call pairs a menu type with a factory that builds its screen from the menu, the
            // player inventory and the title; a menu type left out here has no screen to open on
            // the client.
            MenuScreens.m_96206_(DoveArrayMenu.DOVE_ARRAY.get(),
                    (menu, inv, title) -> new DoveArrayScreen(menu, inv, title));
            MenuScreens.m_96206_(ComputerSuitcaseMenu.COMPUTER_SUITCASE.get(),
                    (menu, inv, title) -> new ComputerSuitcaseScreen(menu, inv, title));
            MenuScreens.m_96206_(VertinTradeMenu.VERTIN_TRADE.get(),
                    (menu, inv, title) -> new VertinTradeScreen(menu, inv, title));
            MenuScreens.m_96206_(ArcanistInfoMenu.ARCANIST_INFO.get(),
                    (menu, inv, title) -> new ArcanistInfoScreen(menu, inv, title));
            MenuScreens.m_96206_(CritterMenu.CRITTER.get(),
                    (menu, inv, title) -> new CritterDetailScreen(menu, inv, title));
            MenuScreens.m_96206_(SoulReviveMenu.SOUL_REVIVE.get(),
                    (menu, inv, title) -> new SoulReviveScreen(menu, inv, title));
            MenuScreens.m_96206_(ThreadRiteMenu.THREAD_RITE.get(),
                    (menu, inv, title) -> new ThreadRiteScreen(menu, inv, title));
            MenuScreens.m_96206_(VisitorLogMenu.VISITOR_LOG.get(),
                    (menu, inv, title) -> new VisitorLogScreen(menu, inv, title));
            MenuScreens.m_96206_(GildedAnnuityMenu.GILDED_ANNUITY.get(),
                    (menu, inv, title) -> new GildedAnnuityScreen(menu, inv, title));
            MenuScreens.m_96206_(CallingBellMenu.CALLING_BELL.get(),
                    (menu, inv, title) -> new CallingBellScreen(menu, inv, title));
            MenuScreens.m_96206_(NpcAnchorMenu.NPC_ANCHOR.get(),
                    (menu, inv, title) -> new NpcAnchorScreen(menu, inv, title));
            MenuScreens.m_96206_(AuraRollMenu.AURA_ROLL.get(),
                    (menu, inv, title) -> new AuraRollScreen(menu, inv, title));
            MenuScreens.m_96206_(MatildaInfoMenu.MATILDA_INFO.get(),
                    (menu, inv, title) -> new MatildaInfoScreen(menu, inv, title));
            MenuScreens.m_96206_(DruvisMenu.DRUVIS.get(),
                    (menu, inv, title) -> new DruvisScreen(menu, inv, title));
            MenuScreens.m_96206_(RegulusMenu.REGULUS.get(),
                    (menu, inv, title) -> new RegulusScreen(menu, inv, title));
            MenuScreens.m_96206_(LilyaMenu.LILYA.get(),
                    (menu, inv, title) -> new LilyaScreen(menu, inv, title));
            MenuScreens.m_96206_(SothebyMenu.SOTHEBY.get(),
                    (menu, inv, title) -> new SothebyScreen(menu, inv, title));
            MenuScreens.m_96206_(NewbabelMenu.NEWBABEL.get(),
                    (menu, inv, title) -> new NewbabelScreen(menu, inv, title));
            MenuScreens.m_96206_(QuestBoardMenu.QUEST_BOARD.get(),
                    (menu, inv, title) -> new QuestBoardScreen(menu, inv, title));
            MenuScreens.m_96206_(BroomJetMenu.BROOM_JET.get(),
                    (menu, inv, title) -> new BroomJetScreen(menu, inv, title));
            // SuitcaseTerminalMenu is paired with SuitcaseTabletScreen, so the screen's name does
            // not follow the menu's name.
            MenuScreens.m_96206_(SuitcaseTerminalMenu.SUITCASE_TERMINAL.get(),
                    (menu, inv, title) -> new SuitcaseTabletScreen(menu, inv, title));
            MenuScreens.m_96206_(KeepsakeMenu.KEEPSAKE.get(),
                    (menu, inv, title) -> new KeepsakeScreen(menu, inv, title));
            MenuScreens.m_96206_(WishingOrbMenu.WISHING_ORB.get(),
                    (menu, inv, title) -> new WishingOrbScreen(menu, inv, title));

            // Entity renderers: an entity without a renderer would be invisible.
            EntityRenderers.m_174036_(ModEntities.VERTIN.get(), VertinRenderer::new);
            // The mural reuses the vanilla painting renderer, so its entity type is drawn the same
            // way as a painting.
            EntityRenderers.m_174036_(ModEntities.MYTH_MURAL.get(), PaintingRenderer::new);
            // Each registration gives a constructor that takes the renderer context, which the
            // game calls when it builds its entity renderers.
            EntityRenderers.m_174036_(ModEntities.GUIDING_FONT.get(),
                    GuidingFontRenderer::new);
            EntityRenderers.m_174036_(ModEntities.GUIDING_PUDDLE.get(),
                    GuidingPuddleRenderer::new);
            EntityRenderers.m_174036_(ModEntities.GUIDING_ONES_CREATION.get(),
                    GuidingCreationRenderer::new);
            // Storm mobs
            EntityRenderers.m_174036_(ModEntities.STORM_SKELETON.get(), StormSkeletonRenderer::new);
            // The four storm mobs each get their own renderer class.
            EntityRenderers.m_174036_(ModEntities.STORM_ZOMBIE.get(), StormZombieRenderer::new);
            EntityRenderers.m_174036_(ModEntities.STORM_SPIDER.get(), StormSpiderRenderer::new);
            EntityRenderers.m_174036_(ModEntities.STORM_CREEPER.get(), StormCreeperRenderer::new);
            // The named characters and Carbunclew each get a dedicated renderer class.
            EntityRenderers.m_174036_(ModEntities.SONETTO.get(), SonettoRenderer::new);
            EntityRenderers.m_174036_(ModEntities.MATILDA.get(), MatildaRenderer::new);
            EntityRenderers.m_174036_(ModEntities.CARBUNCLEW.get(), CarbunclewRenderer::new);
            // The critter species share one generic renderer, each passing its own name string, a
            // float and a boolean; of these six, only mycelium_king and skull_plant pass true.
            EntityRenderers.m_174036_(ModEntities.MUSHROOM_LION.get(),
                    ctx -> new CritterSpeciesRenderer<>(ctx, "mushroom_lion", 0.45f, false));
            EntityRenderers.m_174036_(ModEntities.MYCELIUM_KING.get(),
                    ctx -> new CritterSpeciesRenderer<>(ctx, "mycelium_king", 0.6f, true));
            EntityRenderers.m_174036_(ModEntities.STEAMPUNK_OWL.get(),
                    ctx -> new CritterSpeciesRenderer<>(ctx, "steampunk_owl", 0.3f, false));
            EntityRenderers.m_174036_(ModEntities.ALIEN_SNAIL.get(),
                    ctx -> new CritterSpeciesRenderer<>(ctx, "alien_snail", 0.4f, false));
            EntityRenderers.m_174036_(ModEntities.SLIME_CAT.get(),
                    ctx -> new CritterSpeciesRenderer<>(ctx, "slime_cat", 0.4f, false));
            EntityRenderers.m_174036_(ModEntities.SKULL_PLANT.get(),
                    ctx -> new CritterSpeciesRenderer<>(ctx, "skull_plant", 0.4f, true));
            // The Kingbunclew critter uses its own renderer instead of the shared species renderer
            // above.
            EntityRenderers.m_174036_(ModEntities.CRITTER_KINGBUNCLEW.get(), CritterKingbunclewRenderer::new);
            // The two masked follower types have separate renderers.
            EntityRenderers.m_174036_(ModEntities.MASKED_FOLLOWER_AMAZON.get(), MaskedFollowerAmazonRenderer::new);
            EntityRenderers.m_174036_(ModEntities.MASKED_FOLLOWER_THRALL.get(), MaskedFollowerThrallRenderer::new);
            // These four characters are registered the same way, one renderer class each.
            EntityRenderers.m_174036_(ModEntities.DRUVIS.get(), DruvisRenderer::new);
            EntityRenderers.m_174036_(ModEntities.REGULUS.get(), RegulusRenderer::new);
            EntityRenderers.m_174036_(ModEntities.LILYA.get(), LilyaRenderer::new);
            EntityRenderers.m_174036_(ModEntities.SOTHEBY.get(), SothebyRenderer::new);
            // Newbabel's renderer is wired the same way as the other characters.
            EntityRenderers.m_174036_(ModEntities.NEWBABEL.get(),
                    NewbabelRenderer::new);
            // The broom jet and the Forget-Me-Not each use a dedicated renderer.
            EntityRenderers.m_174036_(ModEntities.BROOM_JET.get(), BroomJetRenderer::new);
            EntityRenderers.m_174036_(ModEntities.FORGET_ME_NOT.get(), ForgetMeNotRenderer::new);
            // Manus elites share one renderer, each with its own texture.
            EntityRenderers.m_174036_(ModEntities.LARVA.get(), ctx -> new ManusEliteRenderer<>(ctx, "larva"));
            // Only the string differs between these elite registrations, so a new elite of this
            // family needs one more line with its own name.
            EntityRenderers.m_174036_(ModEntities.ANIMUS.get(), ctx -> new ManusEliteRenderer<>(ctx, "animus"));
            EntityRenderers.m_174036_(ModEntities.VEILED_ACOLYTE.get(), ctx -> new ManusEliteRenderer<>(ctx, "veiled_acolyte"));
            EntityRenderers.m_174036_(ModEntities.LANTERN_BEARER.get(), ctx -> new ManusEliteRenderer<>(ctx, "lantern_bearer"));
            // The flask is a drawn projectile, unlike the ink entities below that get a renderer
            // which draws nothing.
            EntityRenderers.m_174036_(ModEntities.FORGET_ME_NOT_FLASK.get(), ForgetMeNotFlaskRenderer::new);
            // Client-side particle burst for the flask.
            ForgetMeNotFlask.BURST_HOOK = ForgetMeNotFlaskVfx::burst;
            // Ink orb + sigil: invisible projectiles whose visuals come from the client VFX hooks.
            EntityRenderers.m_174036_(ModEntities.INK_ORB.get(), NoopRenderer::new);
            // NoopRenderer satisfies the need for a renderer for the entity type while drawing
            // nothing, so the entity is seen only through the effects its hooks spawn.
            EntityRenderers.m_174036_(ModEntities.INK_SIGIL.get(), NoopRenderer::new);
            // Three separate InkVfx entry points fill three hook fields: the orb's burst, the
            // sigil's eruption and the Manus fighter's effect.
            InkOrbEntity.BURST_HOOK = InkVfx::burst;
            InkSigilEntity.ERUPT_HOOK = InkVfx::erupt;
            // ManusFighter's hook is set here in client setup, alongside the ink hooks.
            ManusFighter.VFX_HOOK = InkVfx::fighter;
            // ThrownItemRenderer draws the projectile as its item, like vanilla thrown potions.
            EntityRenderers.m_174036_(ModEntities.EXPLOSIVE_POTION_PROJECTILE.get(), ThrownItemRenderer::new);
            // The apple buddy gets its own renderer class.
            EntityRenderers.m_174036_(ModEntities.APPLE_BUDDY.get(), AppleBuddyRenderer::new);

            // Curios takes a supplier here, so the renderer is built by the constructor reference
            // and not created on this line.
            CuriosRendererRegistry.register(ModItems.FORGET_GLASSES.get(), ForgetGlassesRenderer::new);

            // Keeper artifacts: one shared renderer, a texture and an anchor per item.
            CuriosRendererRegistry.register(ModItems.TAMER_GLOVE.get(),
                    () -> new KeeperArtifactRenderer("tamer_glove", KeeperArtifactRenderer.Anchor.RIGHT_ARM));
            // Each artifact builds its own KeeperArtifactRenderer with its own texture name and
            // body anchor; two of them, the kinship locket and the pack leader charm, share the
            // BODY anchor.
            CuriosRendererRegistry.register(ModItems.KINSHIP_LOCKET.get(),
                    () -> new KeeperArtifactRenderer("kinship_locket", KeeperArtifactRenderer.Anchor.BODY));
            // The monocle is anchored to the head.
            CuriosRendererRegistry.register(ModItems.MENTOR_MONOCLE.get(),
                    () -> new KeeperArtifactRenderer("mentor_monocle", KeeperArtifactRenderer.Anchor.HEAD));
            // The anklet is anchored to the right leg, while the glove above uses the right arm.
            CuriosRendererRegistry.register(ModItems.HARMONY_ANKLET.get(),
                    () -> new KeeperArtifactRenderer("harmony_anklet", KeeperArtifactRenderer.Anchor.RIGHT_LEG));
            // Adding another artifact means one more register call with its name and anchor,
            // inside this same queued block.
            CuriosRendererRegistry.register(ModItems.PACK_LEADER_CHARM.get(),
                    () -> new KeeperArtifactRenderer("pack_leader_charm", KeeperArtifactRenderer.Anchor.BODY));
        });
    }

    /**
     * This event fires on its own, separate from client setup, so the block entity renderers below
     * are registered in this handler and not in the queued block above.
     */
    @SubscribeEvent
    public static void onRegisterBlockEntityRenderers(EntityRenderersEvent.RegisterRenderers event) {
        // ExitDoorRenderer is built from the renderer context, while the two renderers after it
        // ignore the context and use no-argument constructors.
        event.registerBlockEntityRenderer(ModBlockEntities.EXIT_DOOR.get(), ExitDoorRenderer::new);
        // The lambda drops ctx because GildedAnnuityRenderer takes no arguments.
        event.registerBlockEntityRenderer(ModBlockEntities.GILDED_ANNUITY.get(), ctx -> new GildedAnnuityRenderer());
        // The spinning wheel's renderer and its client sound hook.
        event.registerBlockEntityRenderer(ModBlockEntities.SPINNING_WHEEL.get(), ctx -> new SpinningWheelRenderer());
        // This hook is assigned when block entity renderers are registered, not in client setup,
        // so it stays unset until this event has fired.
        SpinningWheelBlockEntity.SOUND_HOOK = SpinningWheelSounds::play;
    }

    /**
     * Each layer location is bound to a supplier of its mesh; a renderer that bakes a layer
     * location missing from this event has no geometry to build from.
     */
    @SubscribeEvent
    public static void onRegisterLayerDefinitions(EntityRenderersEvent.RegisterLayerDefinitions event) {
        // Arcanist armor: outer and inner layers with different inflation.
        event.registerLayerDefinition(ArcanistArmorModel.OUTER,
                () -> ArcanistArmorModel.createLayer(new CubeDeformation(1.0F)));
        // The inner layer is inflated by 0.5 against 1.0 for the outer, so the outer layer's cubes
        // sit further from the body and the two layers don't overlap.
        event.registerLayerDefinition(ArcanistArmorModel.INNER,
                () -> ArcanistArmorModel.createLayer(new CubeDeformation(0.5F)));
        // The larva's mask.
        event.registerLayerDefinition(LarvaMaskModel.LAYER, LarvaMaskModel::createLayer);
        // The thrall's mask.
        event.registerLayerDefinition(ThrallMaskModel.LAYER, ThrallMaskModel::createLayer);
        // Storm spider layer built from the vanilla spider model.
        event.registerLayerDefinition(StormSpiderRenderer.LAYER,
                SpiderModel::m_170985_);
    }

    /**
     * Item color handlers return a tint per tint index, which is multiplied into the item's
     * texture.
     */
    @SubscribeEvent
    public static void onRegisterItemColors(RegisterColorHandlersEvent.Item event) {
        // Spawn eggs: no tint.
        ItemColor noTint = (stack, idx) -> 0xFFFFFFFF;
        // 0xFFFFFFFF is opaque white for every tint index, so multiplying by it leaves each egg's
        // texture colors unchanged instead of tinting its layers.
        event.register(noTint,
                ModItems.VERTIN_SPAWN_EGG.get(),
                ModItems.SONETTO_SPAWN_EGG.get(),
                ModItems.MATILDA_SPAWN_EGG.get(),
                ModItems.DRUVIS_SPAWN_EGG.get(),
                ModItems.CARBUNCLEW_SPAWN_EGG.get(),
                ModItems.MASKED_FOLLOWER_AMAZON_SPAWN_EGG.get(),
                ModItems.MASKED_FOLLOWER_THRALL_SPAWN_EGG.get(),
                ModItems.REGULUS_SPAWN_EGG.get(),
                ModItems.STORM_SKELETON_SPAWN_EGG.get(),
                ModItems.STORM_ZOMBIE_SPAWN_EGG.get(),
                ModItems.STORM_SPIDER_SPAWN_EGG.get(),
                ModItems.STORM_CREEPER_SPAWN_EGG.get(),
                ModItems.FORGET_ME_NOT_SPAWN_EGG.get(),
                ModItems.LARVA_SPAWN_EGG.get(),
                ModItems.ANIMUS_SPAWN_EGG.get(),
                ModItems.LANTERN_BEARER_SPAWN_EGG.get(),
                ModItems.VEILED_ACOLYTE_SPAWN_EGG.get(),
                ModItems.CRITTER_KINGBUNCLEW_SPAWN_EGG.get(),
                ModItems.MUSHROOM_LION_SPAWN_EGG.get(),
                ModItems.STEAMPUNK_OWL_SPAWN_EGG.get(),
                ModItems.ALIEN_SNAIL_SPAWN_EGG.get(),
                ModItems.SLIME_CAT_SPAWN_EGG.get(),
                ModItems.SKULL_PLANT_SPAWN_EGG.get(),
                ModItems.MYCELIUM_KING_SPAWN_EGG.get(),
                ModItems.LILYA_SPAWN_EGG.get(),
                ModItems.SOTHEBY_SPAWN_EGG.get(),
                ModItems.NEWBABEL_SPAWN_EGG.get());
    }

    /**
     * Registering key mappings here lists them in the controls screen and lets players rebind
     * them.
     */
    @SubscribeEvent
    public static void onRegisterKeyMappings(RegisterKeyMappingsEvent event) {
        // ModKeyMappings is referenced without an import, so it sits in this same package.
        event.register(ModKeyMappings.ARCANIST_AURA);
        event.register(ModKeyMappings.OPEN_TABLET);
        // Each mapping object is registered once; players can change its key, but the game reads
        // it through the same object.
        event.register(ModKeyMappings.BROOM_MODE);
    }

    /**
     * Reload listeners run on each client resource reload, such as a resource pack change.
     */
    @SubscribeEvent
    public static void onRegisterClientReloadListeners(RegisterClientReloadListenersEvent event) {
        // The emote textures register as one shared instance, so every reload goes to that same
        // object.
        event.registerReloadListener(NpcEmoteTextures.INSTANCE);
        // The cast turns the lambda into the single-method ResourceManagerReloadListener, so each
        // reload simply clears the storm crumble layer's cache and nothing is prepared in the
        // background.
        event.registerReloadListener((ResourceManagerReloadListener) manager -> StormCrumbleLayer.clearCache());
    }

    /**
     * registerAboveAll draws each overlay after the vanilla overlays; among these, later
     * registrations are drawn later, so a later entry can cover an earlier one.
     */
    @SubscribeEvent
    public static void onRegisterGuiOverlays(RegisterGuiOverlaysEvent event) {
        // The two storm overlays come first, so any overlay registered after them is drawn over
        // them.
        event.registerAboveAll("storm_overlay", StormOverlayRenderer.OVERLAY);
        event.registerAboveAll("storm_syndrome", StormSyndromeOverlay.OVERLAY);
        // Critter proximity radar, details: CritterRadarClient.
        event.registerAboveAll("critter_radar", CritterRadarClient.OVERLAY);
        // The Arcanist's Aura charge bar.
        event.registerAboveAll("arcanist_aura", AuraOverlayRenderer.OVERLAY);
        // Storm almanac, storm countdown and the year display follow the aura bar in draw order.
        event.registerAboveAll("storm_almanac", StormAlmanacOverlay.OVERLAY);
        event.registerAboveAll("storm_countdown", StormCountdownOverlay.OVERLAY);
        // Each string id names its own overlay; changing one changes the id the overlay is known
        // by.
        event.registerAboveAll("seltevan_year", YearHudOverlay.OVERLAY);
        // DepthOfMythClient needs no import, so it sits in this same package, and it supplies its
        // overlay under a differently named field.
        event.registerAboveAll("depth_of_myth", DepthOfMythClient.DEPTH_OVERLAY);
        // The depth reel is drawn right after the depth-of-myth overlay.
        event.registerAboveAll("depth_of_myth_reel", DepthReelOverlay.OVERLAY);
        // The purse, broom instrument and gray quote overlays come next in order.
        event.registerAboveAll("sharpodonty_purse", SharpodontyOverlay.OVERLAY);
        event.registerAboveAll("broom_instruments", BroomInstrumentOverlay.OVERLAY);
        event.registerAboveAll("gray_quote", GrayQuoteOverlay.OVERLAY);
        // The euphoria charge bar.
        event.registerAboveAll("euphoria_charge", EuphoriaBarOverlay.OVERLAY);
        // Registered last, the dimension flash is drawn after every other overlay here.
        event.registerAboveAll("dimension_flash", DimensionFlashOverlay.OVERLAY);
    }
}
