package com.seltevan.mod.compat.irons;

import com.seltevan.mod.entity.IslandFollower;
import com.seltevan.mod.network.ModNetwork;
import com.seltevan.mod.network.SonettoFxPacket;

import io.redspace.ironsspellbooks.api.magic.MagicData;
import io.redspace.ironsspellbooks.api.registry.SpellRegistry;
import io.redspace.ironsspellbooks.api.spells.AbstractSpell;
import io.redspace.ironsspellbooks.api.spells.CastSource;
import io.redspace.ironsspellbooks.api.spells.SpellRarity;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Optional;

import javax.annotation.Nullable;

import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.OwnableEntity;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;

/**
 * Sonetto's three spells in the Sonetto school, the delayed hits they leave behind, and the hook
 * the Glasfeder casts through.
 * <ul>
 *     <li>{@link Commandment}: a circle forms before the caster, and {@link SonettoFxPacket#COMMAND_STRIKE}
 *     ticks later the order strikes the aimed enemy; ranks III-IV also splash those beside it.</li>
 *     <li>{@link Exhortation}: a rose blooms at the caster's feet and a golden chain reaches every
 *     ally in the circle (players, their pets, islanders), each blessed with Exhortation as the
 *     chain arrives.</li>
 *     <li>{@link Chant}: the Unrestricted Chant gathers for a while, then is released on every
 *     enemy around, the nearest struck first. Cut off if the caster falls or leaves.</li>
 * </ul>
 * The client draws all of it from {@link SonettoFxPacket}; the server keeps the timing here, so
 * the hits land when the visuals say they do.
 */
final class SonettoSpells {
    private SonettoSpells() {}

    /** How far the Commandment reaches for its target. */
    static final double COMMAND_RANGE = 24.0;
    /** Radius of the Commandment's splash at ranks III-IV. */
    static final double SPLASH_RADIUS = 2.5;
    /** Ticks the Chant gathers before it is released. */
    static final int CHANT_GATHER = 50;

    // ---- the spells ---------------------------------------------------------------------------

    /** Commandment V. */
    static final class Commandment extends InkSpell {
        Commandment() {
            super("commandment_v", SonettoSchool.SONETTO, SpellRarity.UNCOMMON, 4, 1.5D);
            this.baseManaCost = 15;
            this.manaCostPerLevel = 3;
            this.baseSpellPower = 6;
            this.spellPowerPerLevel = 3;
        }

        @Override protected boolean tinted() { return false; }

        @Override public Optional<SoundEvent> getCastFinishSound() { return Optional.empty(); }

        @Override
        public List<MutableComponent> getUniqueInfo(int level, LivingEntity caster) {
            return List.of(info("damage", getSpellPower(level, caster)), info("distance", COMMAND_RANGE));
        }

        @Override
        public void onCast(Level level, int spellLevel, LivingEntity entity, CastSource source, MagicData data) {
            // Effects run only on the server. super.onCast still runs on both sides.
            if (level instanceof ServerLevel server) {
                command(server, entity, spellLevel, flags(source), getSpellPower(spellLevel, entity),
                        getDamageSource(entity));
            }
            super.onCast(level, spellLevel, entity, source, data);
        }
    }

    /** Exhortation IX. */
    static final class Exhortation extends InkSpell {
        Exhortation() {
            super("exhortation_ix", SonettoSchool.SONETTO, SpellRarity.RARE, 4, 40.0D);
            this.baseManaCost = 50;
            this.manaCostPerLevel = 10;
            this.baseSpellPower = 1;
            this.spellPowerPerLevel = 1;
        }

        @Override protected boolean tinted() { return false; }

        @Override public Optional<SoundEvent> getCastFinishSound() { return Optional.empty(); }

        /** Radius 8 to 14 over ranks I-IV. */
        static float radius(int level) { return 8f + 2f * (Math.max(1, level) - 1); }

        /** 20 to 35 seconds over ranks I-IV, in ticks. */
        static int duration(int level) { return (20 + 5 * (Math.max(1, level) - 1)) * 20; }

        @Override
        public List<MutableComponent> getUniqueInfo(int level, LivingEntity caster) {
            // Duration is kept in ticks; the tooltip shows seconds.
            return List.of(info("radius", radius(level)), info("effect_length", duration(level) / 20));
        }

        @Override
        public void onCast(Level level, int spellLevel, LivingEntity entity, CastSource source, MagicData data) {
            if (level instanceof ServerLevel server) exhort(server, entity, spellLevel, flags(source));
            super.onCast(level, spellLevel, entity, source, data);
        }
    }

    /** The Unrestricted Chant. */
    static final class Chant extends InkSpell {
        Chant() {
            super("unrestricted_chant", SonettoSchool.SONETTO, SpellRarity.EPIC, 4, 90.0D);
            this.baseManaCost = 300;
            this.manaCostPerLevel = 50;
            this.baseSpellPower = 16;
            this.spellPowerPerLevel = 6;
        }

        @Override protected boolean tinted() { return false; }

        @Override public Optional<SoundEvent> getCastFinishSound() { return Optional.empty(); }

        /** Every enemy within 10 to 16 blocks over ranks I-IV. */
        static float radius(int level) { return 10f + 2f * (Math.max(1, level) - 1); }

        @Override
        public List<MutableComponent> getUniqueInfo(int level, LivingEntity caster) {
            return List.of(info("damage", getSpellPower(level, caster)), info("radius", radius(level)));
        }

        @Override
        public void onCast(Level level, int spellLevel, LivingEntity entity, CastSource source, MagicData data) {
            if (level instanceof ServerLevel server) {
                chant(server, entity, spellLevel, flags(source), getSpellPower(spellLevel, entity),
                        getDamageSource(entity));
            }
            super.onCast(level, spellLevel, entity, source, data);
        }
    }

    private static byte flags(CastSource source) {
        // Only scroll and sword casts carry a flag. Every other source sends 0.
        if (source == CastSource.SCROLL) return SonettoFxPacket.FROM_SCROLL;
        // The Glasfeder casts as an imbued weapon does.
        if (source == CastSource.SWORD) return SonettoFxPacket.FROM_PEN;
        return 0;
    }

    // ---- the effects --------------------------------------------------------------------------

    private static void command(ServerLevel level, LivingEntity caster, int rank, byte flags, float damage,
                                DamageSource source) {
        Vec3 eye = caster.m_146892_();
        LivingEntity target = aimed(level, caster);
        // With no target, the circle points 12 blocks ahead (half of COMMAND_RANGE) and no hit is
        // scheduled.
        Vec3 aim = target != null ? target.m_20182_().m_82520_(0, target.m_20206_() * 0.5, 0)
                : eye.m_82549_(caster.m_20154_().m_82490_(COMMAND_RANGE * 0.5));
        int[] ids = target != null ? new int[] {target.m_19879_()} : new int[0];
        ModNetwork.sendToNear(level, caster.m_20183_(), 96.0, new SonettoFxPacket(SonettoFxPacket.COMMAND,
                caster.m_19879_(), rank, flags, eye, aim, 0f, 0, ids, new byte[0]));
        if (target == null) return;
        later(level, SonettoFxPacket.COMMAND_STRIKE, () -> {
            // A target that died or changed level during the delay takes nothing. Damage and
            // source are fixed at cast time.
            if (!target.m_6084_() || target.m_9236_() != level) return;
            target.m_6469_(source, damage);
            if (rank >= 3) {
                // Ranks III-IV splash half the damage on those beside the target.
                for (LivingEntity near : level.m_6443_(LivingEntity.class,
                        target.m_20191_().m_82400_(SPLASH_RADIUS),
                        e -> e != target && e != caster && e.m_6084_() && e instanceof Enemy)) {
                    near.m_6469_(source, damage * 0.5f);
                }
            }
        });
    }

    private static void exhort(ServerLevel level, LivingEntity caster, int rank, byte flags) {
        float radius = Exhortation.radius(rank);
        int ticks = Exhortation.duration(rank);
        // The box is a coarse filter. The squared-distance test trims it to a sphere of the rank's
        // radius.
        List<LivingEntity> allies = new ArrayList<>(level.m_6443_(LivingEntity.class,
                caster.m_20191_().m_82400_(radius),
                e -> e.m_6084_() && e.m_20280_(caster) <= radius * radius && isAlly(caster, e)));
        // Nearest first: the chain reaches them in that order.
        allies.sort(Comparator.comparingDouble(e -> e.m_20280_(caster)));
        // Only the nearest 64 get the chain and the effect.
        if (allies.size() > 64) allies = allies.subList(0, 64);
        int[] ids = new int[allies.size()];
        for (int i = 0; i < ids.length; i++) ids[i] = allies.get(i).m_19879_();
        ModNetwork.sendToNear(level, caster.m_20183_(), 96.0, new SonettoFxPacket(SonettoFxPacket.EXHORT,
                caster.m_19879_(), rank, flags, caster.m_20182_(), caster.m_20182_(), radius, ticks, ids,
                new byte[0]));
        for (int i = 0; i < allies.size(); i++) {
            LivingEntity ally = allies.get(i);
            // Ally i is blessed at EXHORT_ARRIVE + i * EXHORT_STEP, in the same order the client
            // draws the chain.
            later(level, SonettoFxPacket.EXHORT_ARRIVE + i * SonettoFxPacket.EXHORT_STEP, () -> {
                if (ally.m_6084_()) {
                    ally.m_7292_(new MobEffectInstance(SonettoSchool.EXHORTATION.get(), ticks,
                            Math.max(0, rank - 1), false, true, true));
                }
            });
        }
    }

    private static boolean isAlly(LivingEntity caster, LivingEntity e) {
        // Any player counts, as does any owned pet whatever its owner.
        if (e == caster || e instanceof Player) return true;
        if (e instanceof IslandFollower) return true;
        return e instanceof OwnableEntity own && own.m_21805_() != null;
    }

    private static void chant(ServerLevel level, LivingEntity caster, int rank, byte flags, float damage,
                              DamageSource source) {
        ModNetwork.sendToNear(level, caster.m_20183_(), 96.0, new SonettoFxPacket(SonettoFxPacket.CHANT_START,
                caster.m_19879_(), rank, flags, caster.m_20182_(), caster.m_20182_(), 0f, CHANT_GATHER,
                new int[0], new byte[0]));
        // Targets are chosen at release, around where the caster stands then, not at cast time.
        later(level, CHANT_GATHER, () -> {
            // A caster who fell or left while gathering loses the chant.
            if (!caster.m_6084_() || caster.m_213877_() || caster.m_9236_() != level) {
                ModNetwork.sendToNear(level, caster.m_20183_(), 96.0, new SonettoFxPacket(
                        SonettoFxPacket.CHANT_CANCEL, caster.m_19879_(), rank, flags, caster.m_20182_(),
                        caster.m_20182_(), 0f, 0, new int[0], new byte[0]));
                return;
            }
            float radius = Chant.radius(rank);
            Vec3 at = caster.m_20182_();
            List<LivingEntity> targets = new ArrayList<>(level.m_6443_(LivingEntity.class,
                    caster.m_20191_().m_82400_(radius),
                    e -> e != caster && e.m_6084_() && e instanceof Enemy
                            && e.m_20280_(caster) <= radius * radius));
            targets.sort(Comparator.comparingDouble(e -> e.m_20280_(caster)));
            if (targets.size() > 64) targets = targets.subList(0, 64);
            int[] ids = new int[targets.size()];
            byte[] delays = new byte[targets.size()];
            for (int i = 0; i < ids.length; i++) {
                LivingEntity t = targets.get(i);
                ids[i] = t.m_19879_();
                // The same delays go to the client and schedule the hits, so each strike lands
                // when its visual arrives.
                delays[i] = (byte) SonettoFxPacket.chantDelay(Math.sqrt(t.m_20280_(caster)));
            }
            ModNetwork.sendToNear(level, caster.m_20183_(), 96.0, new SonettoFxPacket(
                    SonettoFxPacket.CHANT_RELEASE, caster.m_19879_(), rank, flags, at, at, radius, 0, ids,
                    delays));
            for (int i = 0; i < ids.length; i++) {
                LivingEntity t = targets.get(i);
                later(level, SonettoFxPacket.CHANT_HUSH + delays[i], () -> {
                    // Each hit rechecks its target. A caster who dies after release does not stop
                    // them.
                    if (t.m_6084_() && t.m_9236_() == level) t.m_6469_(source, damage);
                });
            }
        });
    }

    /** The living thing the caster looks at within range, or the enemy nearest the look line. */
    @Nullable
    private static LivingEntity aimed(ServerLevel level, LivingEntity caster) {
        Vec3 eye = caster.m_146892_();
        Vec3 look = caster.m_20154_();
        LivingEntity best = null;
        double bestScore = Double.MAX_VALUE;
        AABB area = caster.m_20191_().m_82400_(COMMAND_RANGE);
        for (LivingEntity e : level.m_6443_(LivingEntity.class, area,
                e -> e != caster && e.m_6084_() && !(e instanceof Player) && !isAlly(caster, e))) {
            // Aims at the middle of the body's height, measured from the caster's eye.
            Vec3 to = e.m_20182_().m_82520_(0, e.m_20206_() * 0.5, 0).m_82546_(eye);
            double along = to.m_82526_(look);
            if (along <= 0 || along > COMMAND_RANGE) continue;
            // Distance from the look line, widened by the target's size.
            double off = to.m_82546_(look.m_82490_(along)).m_82553_() - e.m_20205_();
            if (off > 2.0) continue;
            // Distance off the line weighs 40 times more than range. 1 off at 10 along scores 4.4,
            // and dead on at 20 scores 2.0. Wide bodies can score negative offsets.
            double score = off * 4 + along * 0.1;
            if (score < bestScore) {
                bestScore = score;
                best = e;
            }
        }
        return best;
    }

    // ---- the Glasfeder ------------------------------------------------------------------------

    /** The rank the pen casts at. */
    static final int PEN_RANK = 1;

    /**
     * The Glasfeder's cast: Commandment on a plain swing, Exhortation when {@code charged}
     * (sneaking). Goes through the spell's own cast, so mana and cooldown apply.
     */
    static boolean castFromPen(ServerPlayer caster, ItemStack pen, boolean charged) {
        AbstractSpell spell = SpellRegistry.getSpell(
                new ResourceLocation("seltevan", charged ? "exhortation_ix" : "commandment_v"));
        // An unregistered spell fails the cast. These ids must match the names the spell
        // constructors pass.
        if (spell == null || spell == SpellRegistry.none()) return false;
        return spell.attemptInitiateCast(pen, PEN_RANK, caster.m_9236_(), caster, CastSource.SWORD, true,
                "mainhand");
    }

    // ---- the delayed hits ---------------------------------------------------------------------

    private record Pending(ServerLevel level, long due, Runnable action) {}

    /**
     * Guarded by the class lock. later() is static synchronized and so locks the same
     * SonettoSpells.class as the blocks below.
     */
    private static final List<Pending> PENDING = new ArrayList<>();

    private static synchronized void later(ServerLevel level, int ticks, Runnable action) {
        // Negative delays become 0. The due time is on this level's clock, which serverTick reads
        // again for the same level.
        PENDING.add(new Pending(level, level.m_46467_() + Math.max(0, ticks), action));
    }

    /** Runs the hits that are due; on the Forge bus. */
    static void serverTick(TickEvent.ServerTickEvent event) {
        // Only the END phase runs, so each entry is checked once per server tick.
        if (event.phase != TickEvent.Phase.END) return;
        // Due entries are moved out first. An action that schedules another adds it to PENDING,
        // and that one waits at least until the next tick.
        List<Pending> due = new ArrayList<>();
        synchronized (SonettoSpells.class) {
            Iterator<Pending> it = PENDING.iterator();
            while (it.hasNext()) {
                Pending p = it.next();
                if (p.level().m_46467_() >= p.due()) {
                    due.add(p);
                    it.remove();
                }
            }
        }
        // Run outside the lock: an action may schedule another.
        for (Pending p : due) p.action().run();
    }

    /** Drops every pending hit when the server stops; on the Forge bus. */
    static void serverStopped(ServerStoppedEvent event) {
        synchronized (SonettoSpells.class) {
            // Entries hold levels from the stopped server. Clearing them keeps a later server in
            // the same process from running them.
            PENDING.clear();
        }
    }
}
