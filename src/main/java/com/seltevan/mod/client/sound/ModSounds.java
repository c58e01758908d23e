/*
 * Declares the mod's sound events as deferred registry entries. Each constant calls the private
 * register(String), which queues a supplier for a SoundEvent named seltevan:<name>. That queue
 * only reaches the game registry once the public register(IEventBus) has attached SOUND_EVENTS to
 * a bus, and until then get() on a constant fails. MiniBossMusicHandler and RitePressure call
 * get() from client ticks, and RitePressure also checks the id with the sound manager first. The
 * id strings matter elsewhere too: Muffle exempts ids starting with rite. or fate. and the exact
 * id storm.syndrome_ring.
 */
package com.seltevan.mod.client.sound;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/**
 * Every id below is registered under the "seltevan" namespace; sounds.json must define each name
 * for it to play.
 */
public class ModSounds {
    /**
     * Static fields initialize in textual order, so this must stay above every constant; if it
     * moved below them, register(String) would hit a null SOUND_EVENTS while the class loads.
     */
    public static final DeferredRegister<SoundEvent> SOUND_EVENTS =
            DeferredRegister.create(ForgeRegistries.SOUND_EVENTS, "seltevan");

    /**
     * The string sets the id, not the field name. STORM_HEAVY is ambient.storm.heavy, outside
     * Muffle's exempt prefixes, so Muffle.factor returns the current muffle level for it.
     * STORM_SYNDROME_RING matches Muffle's exact-id exception and always gets 1.
     */
    public static final RegistryObject<SoundEvent> STORM_HEAVY = register("ambient.storm.heavy");
    public static final RegistryObject<SoundEvent> STORM_SYNDROME_RING = register("storm.syndrome_ring");

    /**
     * Muffle.factor passes every rite. id at full level, so renaming one away from that prefix
     * would let the muffle reach it.
     */
    public static final RegistryObject<SoundEvent> RITE_HEARTBEAT = register("rite.heartbeat");
    public static final RegistryObject<SoundEvent> RITE_DRONE = register("rite.drone");
    public static final RegistryObject<SoundEvent> RITE_FRAY = register("rite.fray");
    public static final RegistryObject<SoundEvent> RITE_RISE = register("rite.rise");

    /**
     * Each string becomes the id seltevan:<string>, here seltevan:sonetto.glyph. The path must be
     * a valid ResourceLocation path (lowercase letters, digits and . _ - /), or construction
     * throws when the supplier runs at registration.
     */
    public static final RegistryObject<SoundEvent> SONETTO_GLYPH = register("sonetto.glyph");

    public static final RegistryObject<SoundEvent> SONETTO_COMMAND_FORM = register("sonetto.command_form");

    public static final RegistryObject<SoundEvent> SONETTO_COMMAND_RELEASE = register("sonetto.command_release");

    public static final RegistryObject<SoundEvent> SONETTO_COMMAND_IMPACT = register("sonetto.command_impact");

    public static final RegistryObject<SoundEvent> SONETTO_EXHORT_BLOOM = register("sonetto.exhort_bloom");

    public static final RegistryObject<SoundEvent> SONETTO_EXHORT_BLESS = register("sonetto.exhort_bless");

    public static final RegistryObject<SoundEvent> SONETTO_CHANT_GATHER = register("sonetto.chant_gather");

    public static final RegistryObject<SoundEvent> SONETTO_CHANT_STAR = register("sonetto.chant_star");

    public static final RegistryObject<SoundEvent> SONETTO_CHANT_RELEASE = register("sonetto.chant_release");

    public static final RegistryObject<SoundEvent> SONETTO_CHANT_STRIKE = register("sonetto.chant_strike");

    public static final RegistryObject<SoundEvent> UI_SUITCASE_COMPUTER = register("ui.suitcase_computer");

    public static final RegistryObject<SoundEvent> ITEM_USE_CARD = register("item.use.card");

    public static final RegistryObject<SoundEvent> ITEM_USE_TOME = register("item.use.tome");

    public static final RegistryObject<SoundEvent> ITEM_USE_HOFMANN = register("item.use.hofmann");

    public static final RegistryObject<SoundEvent> BROOM_ENGINE = register("broom.engine");

    public static final RegistryObject<SoundEvent> BROOM_AFTERBURNER = register("broom.afterburner");

    /**
     * MiniBossMusicHandler builds its looping theme from this entry; the music. prefix is not
     * exempt, so Muffle.factor returns the muffle level for it rather than 1.
     */
    public static final RegistryObject<SoundEvent> MINI_BOSS_MUSIC = register("music.mini_boss");

    public static final RegistryObject<SoundEvent> AURA_MODE_MUSIC = register("music.aura_mode");
    
    /**
     * These ids nest an extra segment (music.ambient.day), and sounds.json keys must match the
     * full dotted path rather than the field name.
     */
    public static final RegistryObject<SoundEvent> MUSIC_MENU = register("music.ambient.menu");
    public static final RegistryObject<SoundEvent> MUSIC_DAY = register("music.ambient.day");
    public static final RegistryObject<SoundEvent> MUSIC_NIGHT = register("music.ambient.night");
    public static final RegistryObject<SoundEvent> MUSIC_RAIN = register("music.ambient.rain");
    public static final RegistryObject<SoundEvent> MUSIC_CAVE = register("music.ambient.cave");
    public static final RegistryObject<SoundEvent> MUSIC_WINTER = register("music.ambient.winter");
    public static final RegistryObject<SoundEvent> MUSIC_HIGH_AIR = register("music.ambient.high_air");
    public static final RegistryObject<SoundEvent> MUSIC_ISLAND_DAY = register("music.ambient.island_day");
    public static final RegistryObject<SoundEvent> MUSIC_ISLAND_NIGHT = register("music.ambient.island_night");
    public static final RegistryObject<SoundEvent> MUSIC_DEPTHS = register("music.ambient.depths");
    public static final RegistryObject<SoundEvent> MUSIC_MANUS_RAID = register("music.manus_raid");
    public static final RegistryObject<SoundEvent> MUSIC_MANUS_RAID_DANGEROUS = register("music.manus_raid_dangerous");
    public static final RegistryObject<SoundEvent> MUSIC_GUIDING_PHASE1 = register("music.guiding.phase1");
    public static final RegistryObject<SoundEvent> MUSIC_GUIDING_PHASE2 = register("music.guiding.phase2");

    public static final RegistryObject<SoundEvent> GRAY_CRAFTING_1 = register("gray_crafting_1");
    public static final RegistryObject<SoundEvent> GRAY_CHAT_1 = register("gray_chat_1");
    public static final RegistryObject<SoundEvent> GRAY_SUITCASE_1 = register("gray_suitcase_1");
    public static final RegistryObject<SoundEvent> GRAY_UNEQUIP_1 = register("gray_unequip_1");
    public static final RegistryObject<SoundEvent> GRAY_EQUIP_1 = register("gray_equip_1");

    public static final RegistryObject<SoundEvent> MANUS_INK_CHARGE = register("manus.ink_charge");
    public static final RegistryObject<SoundEvent> MANUS_INK_CAST = register("manus.ink_cast");
    public static final RegistryObject<SoundEvent> MANUS_INK_BURST = register("manus.ink_burst");
    public static final RegistryObject<SoundEvent> MANUS_INK_WELL = register("manus.ink_well");
    public static final RegistryObject<SoundEvent> MANUS_INK_ERUPT = register("manus.ink_erupt");
    public static final RegistryObject<SoundEvent> MANUS_SUMMON = register("manus.summon");
    /**
     * LARVA_LUNGE, LANTERN_LIGHT and the INK_ fields below lack MANUS_ in their names, but their
     * ids still sit under manus.
     */
    public static final RegistryObject<SoundEvent> LARVA_LUNGE = register("manus.larva_lunge");
    public static final RegistryObject<SoundEvent> MANUS_INK_VOLLEY = register("manus.ink_volley");
    public static final RegistryObject<SoundEvent> MANUS_INK_SPLINTER = register("manus.ink_splinter");
    public static final RegistryObject<SoundEvent> LANTERN_LIGHT = register("manus.lantern_light");
    public static final RegistryObject<SoundEvent> INK_VEIL = register("manus.ink_veil");
    public static final RegistryObject<SoundEvent> INK_STEP = register("manus.ink_step");
    public static final RegistryObject<SoundEvent> INK_SNARE = register("manus.ink_snare");
    public static final RegistryObject<SoundEvent> INK_RAIN = register("manus.ink_rain");

    public static final RegistryObject<SoundEvent> DRAGON_BREATH = register("manus.dragon_breath");

    public static final RegistryObject<SoundEvent> INK_TETHER = register("manus.ink_tether");
    public static final RegistryObject<SoundEvent> INK_TETHER_HIT = register("manus.ink_tether_hit");
    public static final RegistryObject<SoundEvent> INK_TIDE = register("manus.ink_tide");
    public static final RegistryObject<SoundEvent> LANTERN_FLARE = register("manus.lantern_flare");
    public static final RegistryObject<SoundEvent> INK_MEND = register("manus.ink_mend");
    public static final RegistryObject<SoundEvent> MANUS_INK_LIFT = register("manus.ink_lift");
    public static final RegistryObject<SoundEvent> MANUS_INK_GLIDE = register("manus.ink_glide");

    /**
     * Every fate. id is exempt from Muffle, so these keep full level while a rite or syndrome
     * muffle is active.
     */
    public static final RegistryObject<SoundEvent> FATE_WHEEL = register("fate.wheel");
    public static final RegistryObject<SoundEvent> FATE_STRAIN = register("fate.strain");
    public static final RegistryObject<SoundEvent> FATE_RETURN = register("fate.return");
    public static final RegistryObject<SoundEvent> FATE_SNAP = register("fate.snap");

    /**
     * RitePressure plays this id as two looping layers on the MASTER source. It looks up getId()
     * with the sound manager before creating them, so a missing sounds.json entry keeps the layers
     * from starting.
     */
    public static final RegistryObject<SoundEvent> FATE_PRESSURE = register("fate.pressure");

    public static final RegistryObject<SoundEvent> LARVA_SLAM = register("manus.larva_slam");

    /**
     * Must be given the mod event bus during mod construction; entries are registered when that
     * bus fires the registry event, and without this call every get() above fails.
     */
    public static void register(IEventBus eventBus) {
        SOUND_EVENTS.register(eventBus);
    }

    /**
     * Overloads the public register by parameter type. The supplier is deferred, so the SoundEvent
     * and its ResourceLocation are only created when the registry fires, not when the field is
     * assigned.
     */
    private static RegistryObject<SoundEvent> register(String name) {
        return SOUND_EVENTS.register(name, () -> SoundEvent.m_262824_(new ResourceLocation("seltevan", name)));
    }
}
