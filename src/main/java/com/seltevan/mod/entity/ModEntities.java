/*
 * Declares the mod's entity types as lazily built registry entries. Each public field registers a
 * string id with a supplier that chains EntityType.Builder calls: it starts from a constructor
 * reference and a MobCategory and ends in m_20712_ with that same id. The comments group the
 * entries as companions, critters, enemies, projectiles and the guiding-boss pieces. m_20717_
 * appears on six entries, from 1 on BROOM_JET up to Integer.MAX_VALUE on MYTH_MURAL. Once register
 * attaches the deferred register to an event bus, the RegistryObject fields resolve to the built
 * types.
 */
package com.seltevan.mod.entity;

import com.seltevan.mod.depth.MythMuralEntity;
import com.seltevan.mod.guiding.GuidingFontEntity;
import com.seltevan.mod.guiding.GuidingPuddleEntity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/**
 * Holds every entity type of the mod in one deferred register under the "seltevan" namespace, so
 * each type is created only when the entity registry fires, never at class load.
 */
public class ModEntities {
    /**
     * The namespace prefixes every id below, so "vertin" is registered as seltevan:vertin.
     * Changing the namespace or any id changes the key that saved worlds and other data files use
     * to refer to the type.
     */
    public static final DeferredRegister<EntityType<?>> ENTITY_TYPES =
            DeferredRegister.create(ForgeRegistries.ENTITY_TYPES, "seltevan");

    // Companions
    public static final RegistryObject<EntityType<VertinEntity>> VERTIN = ENTITY_TYPES.register("vertin",
            () -> EntityType.Builder.m_20704_(VertinEntity::new, MobCategory.MISC)
                    .m_20699_(0.6f, 1.8f).m_20702_(10).m_20712_("vertin"));

    /**
     * SONETTO uses the same values as VERTIN: MISC, (0.6, 1.8) for m_20699_ and 10 for m_20702_.
     * Companions differ only in constructor and id.
     */
    public static final RegistryObject<EntityType<SonettoEntity>> SONETTO = ENTITY_TYPES.register("sonetto",
            () -> EntityType.Builder.m_20704_(SonettoEntity::new, MobCategory.MISC)
                    .m_20699_(0.6f, 1.8f).m_20702_(10).m_20712_("sonetto"));

    /**
     * Each supplier holds its own literals, so changing one companion's values leaves the others
     * in this group unchanged.
     */
    public static final RegistryObject<EntityType<MatildaEntity>> MATILDA = ENTITY_TYPES.register("matilda",
            () -> EntityType.Builder.m_20704_(MatildaEntity::new, MobCategory.MISC)
                    .m_20699_(0.6f, 1.8f).m_20702_(10).m_20712_("matilda"));

    // Critters
    public static final RegistryObject<EntityType<CarbunclewEntity>> CARBUNCLEW = ENTITY_TYPES.register("carbunclew",
            () -> EntityType.Builder.m_20704_(CarbunclewEntity::new, MobCategory.CREATURE)
                    .m_20699_(0.6f, 0.65f).m_20702_(8).m_20712_("carbunclew"));

    /**
     * Critters use MobCategory.CREATURE and 8 for m_20702_. The lion's m_20699_ pair (0.75, 0.9)
     * lives here, not in MushroomLionEntity.
     */
    public static final RegistryObject<EntityType<MushroomLionEntity>> MUSHROOM_LION = ENTITY_TYPES.register("mushroom_lion",
            () -> EntityType.Builder.m_20704_(MushroomLionEntity::new, MobCategory.CREATURE)
                    .m_20699_(0.75f, 0.9f).m_20702_(8).m_20712_("mushroom_lion"));

    /**
     * MYCELIUM_KING needs its own entry even though its class extends MushroomLionEntity, because
     * a subclass gets no registry entry from its parent. The larger (1.0, 1.2) pair therefore
     * applies only to this type.
     */
    public static final RegistryObject<EntityType<MyceliumKingEntity>> MYCELIUM_KING = ENTITY_TYPES.register("mycelium_king",
            () -> EntityType.Builder.m_20704_(MyceliumKingEntity::new, MobCategory.CREATURE)
                    .m_20699_(1.0f, 1.2f).m_20702_(8).m_20712_("mycelium_king"));

    /**
     * Same CREATURE category and m_20702_ of 8 as the other critters; only the m_20699_ pair, here
     * (0.55, 0.95), changes.
     */
    public static final RegistryObject<EntityType<SteampunkOwlEntity>> STEAMPUNK_OWL = ENTITY_TYPES.register("steampunk_owl",
            () -> EntityType.Builder.m_20704_(SteampunkOwlEntity::new, MobCategory.CREATURE)
                    .m_20699_(0.55f, 0.95f).m_20702_(8).m_20712_("steampunk_owl"));

    /**
     * Another CREATURE entry with m_20702_ 8, differing from its neighbours only in the (0.6,
     * 0.75) pair.
     */
    public static final RegistryObject<EntityType<AlienSnailEntity>> ALIEN_SNAIL = ENTITY_TYPES.register("alien_snail",
            () -> EntityType.Builder.m_20704_(AlienSnailEntity::new, MobCategory.CREATURE)
                    .m_20699_(0.6f, 0.75f).m_20702_(8).m_20712_("alien_snail"));

    /**
     * CREATURE with m_20702_ 8 and the pair (0.6, 1.0).
     */
    public static final RegistryObject<EntityType<SlimeCatEntity>> SLIME_CAT = ENTITY_TYPES.register("slime_cat",
            () -> EntityType.Builder.m_20704_(SlimeCatEntity::new, MobCategory.CREATURE)
                    .m_20699_(0.6f, 1.0f).m_20702_(8).m_20712_("slime_cat"));

    /**
     * CREATURE with m_20702_ 8 and the pair (0.6, 1.15), the last entry to use the critter values.
     */
    public static final RegistryObject<EntityType<SkullPlantEntity>> SKULL_PLANT = ENTITY_TYPES.register("skull_plant",
            () -> EntityType.Builder.m_20704_(SkullPlantEntity::new, MobCategory.CREATURE)
                    .m_20699_(0.6f, 1.15f).m_20702_(8).m_20712_("skull_plant"));

    /**
     * Although DRUVIS sits under the critters comment, it takes the companion values: MISC, (0.6,
     * 1.8) and 10.
     */
    public static final RegistryObject<EntityType<DruvisEntity>> DRUVIS = ENTITY_TYPES.register("druvis",
            () -> EntityType.Builder.m_20704_(DruvisEntity::new, MobCategory.MISC)
                    .m_20699_(0.6f, 1.8f).m_20702_(10).m_20712_("druvis"));

    /**
     * Same companion values as DRUVIS.
     */
    public static final RegistryObject<EntityType<RegulusEntity>> REGULUS = ENTITY_TYPES.register("regulus",
            () -> EntityType.Builder.m_20704_(RegulusEntity::new, MobCategory.MISC)
                    .m_20699_(0.6f, 1.8f).m_20702_(10).m_20712_("regulus"));

    /**
     * Same companion values as DRUVIS.
     */
    public static final RegistryObject<EntityType<LilyaEntity>> LILYA = ENTITY_TYPES.register("lilya",
            () -> EntityType.Builder.m_20704_(LilyaEntity::new, MobCategory.MISC)
                    .m_20699_(0.6f, 1.8f).m_20702_(10).m_20712_("lilya"));

    /**
     * Same companion values as DRUVIS.
     */
    public static final RegistryObject<EntityType<SothebyEntity>> SOTHEBY = ENTITY_TYPES.register("sotheby",
            () -> EntityType.Builder.m_20704_(SothebyEntity::new, MobCategory.MISC)
                    .m_20699_(0.6f, 1.8f).m_20702_(10).m_20712_("sotheby"));

    /**
     * Same companion values as DRUVIS, kept separate so each type can be tuned on its own.
     */
    public static final RegistryObject<EntityType<NewbabelEntity>> NEWBABEL = ENTITY_TYPES.register("newbabel",
            () -> EntityType.Builder.m_20704_(NewbabelEntity::new, MobCategory.MISC)
                    .m_20699_(0.6f, 1.8f).m_20702_(10).m_20712_("newbabel"));

    /**
     * The explicit <BroomJetEntity> type argument fixes the builder's type at m_20704_, because in
     * a chained call the field's declared type does not reach the first call. This entry also adds
     * m_20717_(1) and has the largest m_20702_ value, 16, of any entry except the boss.
     */
    public static final RegistryObject<EntityType<BroomJetEntity>> BROOM_JET = ENTITY_TYPES.register("broom_jet",
            () -> EntityType.Builder.<BroomJetEntity>m_20704_(BroomJetEntity::new, MobCategory.MISC)
                    .m_20699_(1.2f, 0.6f).m_20702_(16).m_20717_(1).m_20712_("broom_jet"));

    // Base enemies
    public static final RegistryObject<EntityType<MaskedFollowerAmazonEntity>> MASKED_FOLLOWER_AMAZON = ENTITY_TYPES.register("masked_follower_amazon",
            () -> EntityType.Builder.m_20704_(MaskedFollowerAmazonEntity::new, MobCategory.MONSTER)
                    .m_20699_(0.6f, 1.95f).m_20702_(10).m_20712_("masked_follower_amazon"));

    /**
     * Enemies use MobCategory.MONSTER. STORM_SKELETON takes 8 for m_20702_, while the masked
     * followers take 10.
     */
    public static final RegistryObject<EntityType<StormSkeletonEntity>> STORM_SKELETON = ENTITY_TYPES.register("storm_skeleton",
            () -> EntityType.Builder.m_20704_(StormSkeletonEntity::new, MobCategory.MONSTER)
                    .m_20699_(0.6f, 1.99f).m_20702_(8).m_20712_("storm_skeleton"));

    /**
     * Largest non-boss entry, with (2.0, 2.2) for m_20699_ and 12 for m_20702_. Despite the
     * critter in its id, it is registered as MONSTER, not CREATURE.
     */
    public static final RegistryObject<EntityType<CritterKingbunclewEntity>> CRITTER_KINGBUNCLEW = ENTITY_TYPES.register("critter_kingbunclew",
            () -> EntityType.Builder.m_20704_(CritterKingbunclewEntity::new, MobCategory.MONSTER)
                    .m_20699_(2.0f, 2.2f).m_20702_(12).m_20712_("critter_kingbunclew"));

    /**
     * MONSTER with (0.6, 1.95), the same pair as MASKED_FOLLOWER_AMAZON, but with 8 for m_20702_.
     */
    public static final RegistryObject<EntityType<StormZombieEntity>> STORM_ZOMBIE = ENTITY_TYPES.register("storm_zombie",
            () -> EntityType.Builder.m_20704_(StormZombieEntity::new, MobCategory.MONSTER)
                    .m_20699_(0.6f, 1.95f).m_20702_(8).m_20712_("storm_zombie"));

    /**
     * STORM_SPIDER is the only enemy whose first m_20699_ value (1.4) exceeds its second (0.9).
     */
    public static final RegistryObject<EntityType<StormSpiderEntity>> STORM_SPIDER = ENTITY_TYPES.register("storm_spider",
            () -> EntityType.Builder.m_20704_(StormSpiderEntity::new, MobCategory.MONSTER)
                    .m_20699_(1.4f, 0.9f).m_20702_(8).m_20712_("storm_spider"));

    /**
     * MONSTER with (0.6, 1.7) and 8, the shortest second value among the storm enemies.
     */
    public static final RegistryObject<EntityType<StormCreeperEntity>> STORM_CREEPER = ENTITY_TYPES.register("storm_creeper",
            () -> EntityType.Builder.m_20704_(StormCreeperEntity::new, MobCategory.MONSTER)
                    .m_20699_(0.6f, 1.7f).m_20702_(8).m_20712_("storm_creeper"));

    /**
     * The thrall keeps 10 for m_20702_ like the other masked follower but uses the companion pair
     * (0.6, 1.8).
     */
    public static final RegistryObject<EntityType<MaskedFollowerThrallEntity>> MASKED_FOLLOWER_THRALL = ENTITY_TYPES.register("masked_follower_thrall",
            () -> EntityType.Builder.m_20704_(MaskedFollowerThrallEntity::new, MobCategory.MONSTER)
                    .m_20699_(0.6f, 1.8f).m_20702_(10).m_20712_("masked_follower_thrall"));

    // Apple buddy
    public static final RegistryObject<EntityType<AppleBuddyEntity>> APPLE_BUDDY = ENTITY_TYPES.register("apple_buddy",
            () -> EntityType.Builder.m_20704_(AppleBuddyEntity::new, MobCategory.CREATURE)
                    .m_20699_(0.9f, 2.2f).m_20702_(10).m_20712_("apple_buddy"));

    /**
     * FORGET_ME_NOT sits under the apple buddy comment but registers as MONSTER, while APPLE_BUDDY
     * above is CREATURE.
     */
    public static final RegistryObject<EntityType<ForgetMeNotEntity>> FORGET_ME_NOT = ENTITY_TYPES.register("forget_me_not",
            () -> EntityType.Builder.m_20704_(ForgetMeNotEntity::new, MobCategory.MONSTER)
                    .m_20699_(0.6f, 1.8f).m_20702_(10).m_20712_("forget_me_not"));

    /**
     * Same values as MASKED_FOLLOWER_AMAZON: MONSTER, (0.6, 1.95) and 10.
     */
    public static final RegistryObject<EntityType<LarvaEntity>> LARVA = ENTITY_TYPES.register("larva",
            () -> EntityType.Builder.m_20704_(LarvaEntity::new, MobCategory.MONSTER)
                    .m_20699_(0.6f, 1.95f).m_20702_(10).m_20712_("larva"));

    /**
     * Same values as LARVA.
     */
    public static final RegistryObject<EntityType<AnimusEntity>> ANIMUS = ENTITY_TYPES.register("animus",
            () -> EntityType.Builder.m_20704_(AnimusEntity::new, MobCategory.MONSTER)
                    .m_20699_(0.6f, 1.95f).m_20702_(10).m_20712_("animus"));

    /**
     * Same values as MASKED_FOLLOWER_THRALL: MONSTER, (0.6, 1.8) and 10.
     */
    public static final RegistryObject<EntityType<VeiledAcolyteEntity>> VEILED_ACOLYTE = ENTITY_TYPES.register("veiled_acolyte",
            () -> EntityType.Builder.m_20704_(VeiledAcolyteEntity::new, MobCategory.MONSTER)
                    .m_20699_(0.6f, 1.8f).m_20702_(10).m_20712_("veiled_acolyte"));

    /**
     * Same values as VEILED_ACOLYTE.
     */
    public static final RegistryObject<EntityType<LanternBearerEntity>> LANTERN_BEARER = ENTITY_TYPES.register("lantern_bearer",
            () -> EntityType.Builder.m_20704_(LanternBearerEntity::new, MobCategory.MONSTER)
                    .m_20699_(0.6f, 1.8f).m_20702_(10).m_20712_("lantern_bearer"));

    // Thrown flask projectile
    public static final RegistryObject<EntityType<ForgetMeNotFlask>> FORGET_ME_NOT_FLASK = ENTITY_TYPES.register("forget_me_not_flask",
            () -> EntityType.Builder.<ForgetMeNotFlask>m_20704_(ForgetMeNotFlask::new, MobCategory.MISC)
                    .m_20699_(0.25f, 0.25f).m_20702_(4).m_20717_(2).m_20712_("forget_me_not_flask"));

    // Ink projectile and ink sigil
    public static final RegistryObject<EntityType<InkOrbEntity>> INK_ORB = ENTITY_TYPES.register("ink_orb",
            () -> EntityType.Builder.<InkOrbEntity>m_20704_(InkOrbEntity::new, MobCategory.MISC)
                    .m_20699_(0.4f, 0.4f).m_20702_(6).m_20717_(2).m_20712_("ink_orb"));
    /**
     * INK_SIGIL pairs the flat (0.5, 0.1) values with m_20717_(20) and adds the argument-less
     * m_20719_ step. GUIDING_ONES_CREATION and GUIDING_FONT also use that step.
     */
    public static final RegistryObject<EntityType<InkSigilEntity>> INK_SIGIL = ENTITY_TYPES.register("ink_sigil",
            () -> EntityType.Builder.<InkSigilEntity>m_20704_(InkSigilEntity::new, MobCategory.MISC)
                    .m_20699_(0.5f, 0.1f).m_20702_(6).m_20717_(20).m_20719_().m_20712_("ink_sigil"));

    // Explosive potion projectile
    public static final RegistryObject<EntityType<ExplosivePotionProjectile>> EXPLOSIVE_POTION_PROJECTILE = ENTITY_TYPES.register("explosive_potion_projectile",
            () -> EntityType.Builder.<ExplosivePotionProjectile>m_20704_(ExplosivePotionProjectile::new, MobCategory.MISC)
                    .m_20699_(0.25f, 0.25f).m_20702_(4).m_20717_(10).m_20712_("explosive_potion_projectile"));

    // The Guiding One's Creation boss
    public static final RegistryObject<EntityType<GuidingCreationEntity>> GUIDING_ONES_CREATION = ENTITY_TYPES.register("guiding_ones_creation",
            () -> EntityType.Builder.m_20704_(GuidingCreationEntity::new, MobCategory.MONSTER)
                    .m_20699_(12.0f, 14.0f).m_20719_().m_20702_(20).m_20712_("guiding_ones_creation"));

    // Parts fielded around the Creation: the font and the puddle.
    public static final RegistryObject<EntityType<GuidingFontEntity>> GUIDING_FONT = ENTITY_TYPES.register("guiding_font",
            () -> EntityType.Builder.m_20704_(GuidingFontEntity::new, MobCategory.MISC)
                    .m_20699_(1.6f, 4.0f).m_20719_().m_20702_(10).m_20712_("guiding_font"));

    /**
     * Like GUIDING_FONT, the puddle class comes from the guiding package, but this entry leaves
     * out m_20719_ and uses 8 for m_20702_.
     */
    public static final RegistryObject<EntityType<GuidingPuddleEntity>> GUIDING_PUDDLE = ENTITY_TYPES.register("guiding_puddle",
            () -> EntityType.Builder.m_20704_(GuidingPuddleEntity::new, MobCategory.MISC)
                    .m_20699_(1.0f, 0.2f).m_20702_(8).m_20712_("guiding_puddle"));

    // Myth mural
    public static final RegistryObject<EntityType<MythMuralEntity>> MYTH_MURAL = ENTITY_TYPES.register("myth_mural",
            () -> EntityType.Builder.<MythMuralEntity>m_20704_(MythMuralEntity::new, MobCategory.MISC)
                    .m_20699_(0.5f, 0.5f).m_20702_(10).m_20717_(Integer.MAX_VALUE).m_20712_("myth_mural"));

    /**
     * Must be given the mod's own event bus before its registry events fire; otherwise none of the
     * suppliers above ever runs. Because it is static, calling it first runs the class's static
     * initialisers, so every field's register call has already queued its supplier.
     */
    public static void register(IEventBus eventBus) {
        // DeferredRegister listens on this bus for the entity registry event and runs the queued
        // suppliers then.
        ENTITY_TYPES.register(eventBus);
    }
}
