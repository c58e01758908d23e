package com.seltevan.mod.event;

import com.seltevan.mod.block.DimensionPortalBlock;
import com.seltevan.mod.config.SelteVanCommonConfig;
import com.seltevan.mod.stormmod.StormMod;
import com.seltevan.mod.util.IslandArrival;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Combat / survival keepsake passives for the named NPCs. Each grants its bonus once
 * the player holds the named passive (see PassiveData).
 *
 * Keepsakes implemented here:
 *   • vertin_400   Hofmann         — storm shield below 30% HP while a storm is active (every 2h)
 *   • vertin_800   Death Reversal  — every 4h: revive at 60% HP, then send to the island
 *   • sonetto_400  Bond of Valor   — bonus spell power; the holder cannot strike other players
 *   • sonetto_800  Clef Sword      — +40% spell power for 60s when low HP (every 3h)
 *   • matilda_400  Luck of Goddess — 3 random blessings (3 min) below 75% HP (every hour)
 *   • matilda_800  Holy Shield     — Absorption for 1 minute (every 4 min)
 *   • druvis_400   Mawshake        — 50% to drop an extra crop harvest
 *   • druvis_800   Barkshield      — Regeneration 2 for 6s when low HP (every 10m)
 *   • regulus_400  Aqua Gale       — take 15-30% less damage underwater
 *   • lilya_800    Dead Stick      — a landing shortly after the broom clock costs no fall damage
 */
@Mod.EventBusSubscriber(modid = "seltevan")
public final class AffinityPassiveEvents {

    /**
     * 72000 ticks is one hour; H / 15 is 4800 ticks (4 minutes) and H / 6 is 12000 ticks (10
     * minutes).
     */
    private static final int H = 72000; // 1 hour in ticks (20 * 3600)

    // ---------- Sonetto passive state ----------
    private static final java.util.UUID SONETTO_SP_UUID = java.util.UUID.fromString("b2c4e6f8-1111-4222-8333-000000000044");
    /**
     * A second fixed UUID, so the permanent bond modifier and the timed Clef Sword burst can both
     * be on the attribute and removed separately.
     */
    private static final java.util.UUID SONETTO_BOND_SP_UUID = java.util.UUID.fromString("b2c4e6f8-1111-4222-8333-000000000045");
    private static final ResourceLocation IRONS_SPELL_POWER = new ResourceLocation("irons_spellbooks", "spell_power");
    private static final double SONETTO_BURST = 0.40;
    /** Ticks after the broom clock during which a landing is a "Dead Stick" (0 fall damage). */
    private static final int DEAD_STICK_WINDOW = 200;

    // ---------- periodic keepsakes ----------
    @SubscribeEvent
    public static void onTick(TickEvent.PlayerTickEvent e) {
        if (e.phase != TickEvent.Phase.END) return;
        // Runs once every 20 ticks on the server; cooldowns and effect durations are still
        // measured in game time, so they hold their length regardless of this step.
        if (!(e.player instanceof ServerPlayer p) || p.f_19797_ % 20 != 0) return;
        long now = p.m_9236_().m_46467_();
        // The max(1) guard keeps a zero max health from dividing by zero; hp is then a fraction
        // from 0 to 1.
        float hp = p.m_21223_() / Math.max(1f, p.m_21233_());

        // Vertin 400 — Hofmann: under an ACTIVE storm at <30%, a shield.
        // (Does NOT force a storm if none is running.)
        if (PassiveData.isActive(p, "vertin_400") && hp < 0.30f && stormActive(p)
                && PassiveData.cdReady(p, "vertin_400", now, 2 * H)) {
            // The cooldown is marked only when a storm is running, so low HP without a storm does
            // not use up the 2 hour wait.
            StormMod.StormWeatherHandler.activateProtection(p);
            PassiveData.markCd(p, "vertin_400", now);
            passiveFx(p, Component.m_237113_("§7[Vertin] §rThe storm cannot have you yet. §8(Hofmann shield)"));
        }

        // Sonetto 400 — Bond of Valor: keep the bond spell-power modifier in step with the passive.
        syncSonettoBond(p);

        // Sonetto 800 — Clef Sword: +40% spell power for 60s at <30% HP (every 3 hours).
        if (PassiveData.isActive(p, "sonetto_800") && hp < 0.30f
                && PassiveData.cdReady(p, "sonetto_800", now, 3 * H)) {
            // Re-triggering refreshes the expiry but never stacks a second modifier, since the
            // same UUID is added only once.
            applyTempSpellPower(p, now + 20L * 60);
            PassiveData.markCd(p, "sonetto_800", now);
            passiveFx(p, Component.m_237113_("§e[Sonetto] §rLet the strings carry you. §8(+40% spell power)"));
        }
        // Runs every checked tick, after the possible burst grant, so a freshly set expiry is
        // never cleared on the same tick.
        expireSpellPower(p, now); // clear an expired spell-power burst

        // Matilda 400 — Luck of Goddess (<75%): 3 random blessings for 3 minutes.
        if (PassiveData.isActive(p, "matilda_400") && hp < 0.75f
                && PassiveData.cdReady(p, "matilda_400", now, H)) {
            grantRandomBlessings(p);
            PassiveData.markCd(p, "matilda_400", now);
            passiveFx(p, Component.m_237113_("§d[Matilda] §rA palette of fortunes, just for you."));
        }

        // Matilda 800 — Holy Shield: Absorption for 1 minute, every 4 minutes.
        if (PassiveData.isActive(p, "matilda_800") && PassiveData.cdReady(p, "matilda_800", now, H / 15)) {
            // Absorption level 1 for 1200 ticks; the cooldown of 4800 ticks leaves 3 minutes
            // without it.
            p.m_7292_(new MobEffectInstance(MobEffects.f_19617_, 20 * 60, 0, false, true));
            PassiveData.markCd(p, "matilda_800", now);
            passiveFx(p, Component.m_237113_("§d[Matilda] §rA shimmering shield wraps around you."));
        }

        // Druvis 800 — Barkshield: Regeneration 2 for 6s when low (every 10 min).
        if (PassiveData.isActive(p, "druvis_800") && hp < 0.30f
                && PassiveData.cdReady(p, "druvis_800", now, H / 6)) {
            // Amplifier 1 is Regeneration II, 120 ticks = 6 seconds.
            p.m_7292_(new MobEffectInstance(MobEffects.f_19605_, 20 * 6, 1, false, true));
            PassiveData.markCd(p, "druvis_800", now);
            passiveFx(p, Component.m_237113_("§a[Druvis] §rThe roots remember you."));

        }
    }

    /** Chat message plus particles and a sound, so a triggered passive is unmistakable. */
    private static void passiveFx(ServerPlayer p, Component msg) {
        p.m_213846_(msg);
        if (p.m_9236_() instanceof ServerLevel sl) {
            sl.m_8767_(ParticleTypes.f_123748_,
                    p.m_20185_(), p.m_20186_() + 1.0, p.m_20189_(), 18, 0.45, 0.70, 0.45, 0.05);
            sl.m_8767_(ParticleTypes.f_123809_,
                    p.m_20185_(), p.m_20186_() + 1.0, p.m_20189_(), 24, 0.50, 0.80, 0.50, 0.4);
            sl.m_5594_(null, p.m_20183_(), SoundEvents.f_144243_, SoundSource.PLAYERS, 0.8f, 1.5f);
        }
    }

    // ---------- Sonetto Bond of Valor ----------

    /** Add or remove Sonetto's bond spell-power modifier whenever sonetto_400 is gained or lost.
     *  Same add/remove-on-transition pattern as applyTempSpellPower/expireSpellPower. */
    private static void syncSonettoBond(ServerPlayer p) {
        Attribute sp = ForgeRegistries.ATTRIBUTES.getValue(IRONS_SPELL_POWER);
        if (sp == null) return;
        AttributeInstance inst = p.m_21051_(sp);
        if (inst == null) return;
        boolean want = PassiveData.isActive(p, "sonetto_400");
        boolean have = inst.m_22111_(SONETTO_BOND_SP_UUID) != null;
        // Acting only on a change keeps a config change to the bond strength from being picked up
        // until the passive is lost and regained.
        if (want == have) return;
        if (want) inst.m_22118_(new AttributeModifier(
                SONETTO_BOND_SP_UUID, "Sonetto bond — sworn blade",
                SelteVanCommonConfig.SONETTO_SPELL_DAMAGE.get(),
                AttributeModifier.Operation.MULTIPLY_TOTAL));
        else inst.m_22120_(SONETTO_BOND_SP_UUID);
    }

    /** Sonetto 400 — Bond of Valor: a player holding it cannot attack another player. */
    @SubscribeEvent
    public static void onSonettoRefusesToStrike(net.minecraftforge.event.entity.living.LivingAttackEvent e) {
        if (!(e.getEntity() instanceof Player victim)) return;
        // Only damage whose causing entity is another player is blocked, so projectiles count and
        // self-damage does not.
        if (!(e.getSource().m_7639_() instanceof ServerPlayer attacker) || attacker == victim) return;
        if (PassiveData.isActive(attacker, "sonetto_400")) e.setCanceled(true);
    }

    // ---------- Regulus 400 — Aqua Gale: takes a bit less damage underwater ----------
    @SubscribeEvent
    public static void onHurtUnderwater(net.minecraftforge.event.entity.living.LivingHurtEvent e) {
        // Only while the player's eyes are in water, not merely standing in it.
        if (!(e.getEntity() instanceof ServerPlayer p) || !p.m_5842_()) return;
        if (PassiveData.isActive(p, "regulus_400")) {
            // 15-30% damage reduction while underwater.
            e.setAmount(e.getAmount() * (1f - (0.15f + p.m_217043_().m_188501_() * 0.15f)));
        }
    }

    // ---------- Vertin 800 — Death Reversal ----------
    /** Vertin 800 — Death Reversal (every 4h): cancel the death, revive at 60% HP (at least
     *  2), restore food, grant brief buffs and send the player to the island. */
    @SubscribeEvent
    public static void onDeath(net.minecraftforge.event.entity.living.LivingDeathEvent e) {
        if (!(e.getEntity() instanceof ServerPlayer p)) return;
        long now = p.m_9236_().m_46467_();
        // The cooldown is checked before cancelling, so a death inside the 4 hour wait proceeds
        // normally.
        if (!PassiveData.isActive(p, "vertin_800") || !PassiveData.cdReady(p, "vertin_800", now, 4 * H)) return;
        MinecraftServer server = p.m_20194_();
        if (server == null) return;
        // The death is cancelled and health set right away so the player is alive when the event
        // returns; the rest waits for the queued task.
        e.setCanceled(true); // suppress the death
        // Example: 20 max health revives at 12; the floor of 2 applies only below about 3.3 max
        // health.
        p.m_21153_(Math.max(2f, p.m_21233_() * 0.6f));
        p.m_20095_();
        // Marked before the task runs, so a second death before it runs cannot trigger a second
        // revive.
        PassiveData.markCd(p, "vertin_800", now);
        // Finish the revive and the teleport as a separate server task.
        server.execute(() -> {
            // Clearing effects first means the Regeneration and Absorption below survive; any
            // other effects from before the death are lost.
            p.m_21219_();
            p.m_36324_().m_38705_(20); // full food
            // Zeroing motion and fall distance keeps leftover velocity or fall height from hurting
            // the player on arrival.
            p.m_20334_(0, 0, 0);
            p.f_19789_ = 0f;
            p.m_7292_(new MobEffectInstance(MobEffects.f_19605_, 20 * 10, 1));
            p.m_7292_(new MobEffectInstance(MobEffects.f_19606_, 20 * 10, 3));
            ServerLevel island = server.m_129880_(DimensionPortalBlock.ISLAND_DIM);
            // If the island level is not loaded the player is revived in place.
            if (island != null) p.changeDimension(island, IslandArrival.teleporter(p, island));
            passiveFx(p, Component.m_237113_("§7[Vertin] §rThe hourglass turns back — you wake on the island."));
        });
    }

    // ---------- Lilya 800 — Dead Stick: a landing shortly after the broom clock was stamped
    // costs no fall damage; the fall event itself is cancelled. ----------
    @SubscribeEvent
    public static void onDeadStickLanding(net.minecraftforge.event.entity.living.LivingFallEvent e) {
        if (!(e.getEntity() instanceof ServerPlayer p) || !PassiveData.isActive(p, "lilya_800")) return;
        long since = p.m_9236_().m_46467_() - p.getPersistentData().m_128454_("seltevan.broomClock");
        // Applies only within 200 ticks (10 seconds) after the broom stamp; a missing stamp reads
        // as 0, which is outside the window once game time passes 200.
        if (since < 0 || since > DEAD_STICK_WINDOW) return;
        e.setDistance(0f);
        e.setCanceled(true);
        long now = p.m_9236_().m_46467_();
        // Fall damage is removed on every landing in the window; the 2 minute cooldown only limits
        // the message and effects.
        if (PassiveData.cdReady(p, "lilya_800", now, 120 * 20)) {
            PassiveData.markCd(p, "lilya_800", now);
            passiveFx(p, Component.m_237113_("§7[Lilya] §rWalk it off. §8(Dead Stick — no fall damage)"));
        }
    }

    // ---------- Druvis 400 — Mawshake: breaking a mature crop gives each of its normal
    // drops a coin-flip chance to drop again. ----------
    @SubscribeEvent
    public static void onHarvest(net.minecraftforge.event.level.BlockEvent.BreakEvent e) {
        if (!(e.getPlayer() instanceof ServerPlayer p) || !(e.getLevel() instanceof ServerLevel level)) return;
        if (!PassiveData.isActive(p, "druvis_400")) return;
        net.minecraft.world.level.block.state.BlockState state = e.getState();
        // Only fully grown crops count, so breaking young crops gives nothing extra.
        if (!(state.m_60734_() instanceof net.minecraft.world.level.block.CropBlock crop) || !crop.m_52307_(state)) return;
        List<net.minecraft.world.item.ItemStack> drops = net.minecraft.world.level.block.Block.m_49874_(
                state, level, e.getPos(), null, p, p.m_21205_());
        for (net.minecraft.world.item.ItemStack d : drops) {
            if (!d.m_41619_() && level.f_46441_.m_188501_() < 0.5f) {
                // Each non-empty stack is copied and dropped whole with a 50% chance, so one roll
                // can double a stack of seeds.
                net.minecraft.world.level.block.Block.m_49840_(level, e.getPos(), d.m_41777_());
            }
        }
    }

    // ---------- shared helpers ----------
    private static boolean stormActive(ServerPlayer p) {
        if (p.m_20194_() == null) return false;
        // Storms are only checked in the overworld, whichever level the player is in.
        ServerLevel ow = p.m_20194_().m_129880_(Level.f_46428_);
        return ow != null && StormMod.StormWeatherHandler.isStormActive(ow);
    }

    private static void grantRandomBlessings(ServerPlayer p) {
        List<MobEffect> pool = new ArrayList<>(List.of(
                MobEffects.f_19605_, MobEffects.f_19606_, MobEffects.f_19596_,
                MobEffects.f_19600_, MobEffects.f_19617_, MobEffects.f_19607_,
                MobEffects.f_19598_, MobEffects.f_19603_, MobEffects.f_19608_,
                MobEffects.f_19611_));
        // Seeded from the player's random source so the pick of 3 out of 10 follows that source.
        Collections.shuffle(pool, new Random(p.m_217043_().m_188505_()));
        for (int i = 0; i < 3 && i < pool.size(); i++) {
            // Each blessing is level 1 for 3600 ticks (3 minutes).
            p.m_7292_(new MobEffectInstance(pool.get(i), 20 * 180, 0, false, true));
        }
    }

    private static void applyTempSpellPower(ServerPlayer p, long expiry) {
        Attribute sp = ForgeRegistries.ATTRIBUTES.getValue(IRONS_SPELL_POWER);
        if (sp == null) return;
        AttributeInstance inst = p.m_21051_(sp);
        if (inst == null) return;
        if (inst.m_22111_(SONETTO_SP_UUID) == null) {
            inst.m_22118_(new AttributeModifier(SONETTO_SP_UUID,
                    "Sonetto bond spell power", SONETTO_BURST, AttributeModifier.Operation.MULTIPLY_TOTAL));
        }
        p.getPersistentData().m_128356_("seltevan.sonettoSpExpiry", expiry);
    }

    /** Remove the temporary spell-power modifier once its stored expiry time has passed. */
    private static void expireSpellPower(ServerPlayer p, long now) {
        long expiry = p.getPersistentData().m_128454_("seltevan.sonettoSpExpiry");
        // Zero means no burst pending.
        if (expiry == 0L || now < expiry) return;
        Attribute sp = ForgeRegistries.ATTRIBUTES.getValue(IRONS_SPELL_POWER);
        if (sp != null) {
            AttributeInstance inst = p.m_21051_(sp);
            if (inst != null) inst.m_22120_(SONETTO_SP_UUID);
        }
        // Reset to 0 even when the attribute is missing, so the check stops repeating.
        p.getPersistentData().m_128356_("seltevan.sonettoSpExpiry", 0L);
    }

}
