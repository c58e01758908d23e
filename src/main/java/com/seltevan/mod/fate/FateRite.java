package com.seltevan.mod.fate;

import com.seltevan.mod.block.DimensionPortalBlock;
import com.seltevan.mod.client.sound.ModSounds;
import com.seltevan.mod.item.ModItems;
import com.seltevan.mod.menu.SoulReviveMenu;
import com.seltevan.mod.menu.ThreadRiteMenu;
import com.seltevan.mod.network.FateFxPacket;
import com.seltevan.mod.network.ModNetwork;

import java.util.List;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkHooks;

import org.jetbrains.annotations.Nullable;

/**
 * <h3>The Thread of Return</h3>
 *
 * A wish that brings a lost soul back, made either by spell or at a
 * placed spinning wheel. A failed pull leaves a lasting max-health
 * debt; dying clears it.
 */
public final class FateRite {
    private FateRite() {}

    // ── Sizing ───────────────────────────────────────────────────
    /** Half-width of the spell's band; widens with spell level. */
    public static float spellBandHalf(int use) {
        // Level 1 gives 0.110; each level adds 0.015, so level 3 gives 0.140. Levels below 1 count
        // as 1.
        return 0.110f + 0.015f * (Math.max(1, use) - 1);
    }

    /** Real time between wishes: two hours. */
    public static final long COOLDOWN_MS = 120L * 60_000L;
    /** Max health forfeited to a failed wish, in health points. */
    public static final float DEBT_PER_FAILURE = 1f;
    /** Debt never drags you below one heart — debt is scar, not grave. */
    public static final float MIN_MAX_HEALTH = 2f;
    /** Shortest pull, in ticks. */
    public static final int MIN_PULL_TICKS = 80;
    /** Longest pull, in ticks. */
    public static final int PULL_LIMIT_TICKS = 500;

    static final String READY_AT = "seltevan.fate.readyAt";
    static final String DEBT = "seltevan.fate.debt";
    private static final UUID DEBT_ID = UUID.fromString("7a3b1f2e-9c4d-4e8a-b1f6-3d2c5e8f9a01");
    /** How far ahead of the caster the return point lies. */
    public static final double THREAD_REACH = 2.3;

    // ── Queries ──────────────────────────────────────────────────

    /** Milliseconds until another wish may be made. */
    public static long msLeft(Player p) {
        // A missing stamp reads as zero, which is always in the past, so the wish is ready.
        return Math.max(0L, p.getPersistentData().m_128454_(READY_AT) - System.currentTimeMillis());
    }

    public static String format(long ms) {
        // Rounds up so one millisecond left shows as 1s rather than 0s; 3,661,000 ms shows as "1h
        // 1m".
        long s = (ms + 999L) / 1000L;
        long h = s / 3600L;
        long m = (s % 3600L) / 60L;
        if (h > 0) return h + "h " + m + "m";
        if (m > 0) return m + "m";
        return s + "s";
    }

    /** Refusal reason, or null if the thread will take hold. */
    @Nullable
    public static Component refusal(ServerPlayer p) {
        long left = msLeft(p);
        if (left > 0) return Component.m_237110_("message.seltevan.fate.cooldown", format(left));
        // A player already inside a rite menu cannot open a second one.
        if (p.f_36096_ instanceof ThreadRiteMenu) return Component.m_237115_("message.seltevan.fate.busy");
        if (spellOptions(p).isEmpty()) return Component.m_237115_("message.seltevan.fate.no_souls");
        return null;
    }

    /** The spell's options: players only. */
    public static List<SoulReviveMenu.ReviveOption> spellOptions(ServerPlayer p) {
        return SoulReviveMenu.computeOptions(p).stream().filter(SoulReviveMenu.ReviveOption::isPlayer).toList();
    }

    // ── Begin / outcome ──────────────────────────────────────────

    /** A point THREAD_REACH blocks ahead of the caster if it is clear and has a floor, else the caster's own position. */
    public static Vec3 returnPoint(ServerPlayer p) {
        float yaw = p.m_146908_() * ((float) Math.PI / 180f);
        // Minecraft yaw measures from +Z toward −X, hence the negated sine for the X offset.
        Vec3 at = p.m_20182_().m_82520_(-Math.sin(yaw) * THREAD_REACH, 0, Math.cos(yaw) * THREAD_REACH);
        AABB body = new AABB(
                at.f_82479_ - 0.3, at.f_82480_ + 0.01, at.f_82481_ - 0.3,
                at.f_82479_ + 0.3, at.f_82480_ + 1.8, at.f_82481_ + 0.3);
        // Half a block under the point checks the block the body would stand on.
        BlockPos below = BlockPos.m_274561_(at.f_82479_, at.f_82480_ - 0.5, at.f_82481_);
        boolean floor = !p.m_9236_().m_8055_(below).m_60812_(p.m_9236_(), below).m_83281_();
        return (p.m_9236_().m_45772_(body) && floor) ? at : p.m_20182_();
    }

    /** Opens the spell rite. The cooldown is stamped here, whatever
     * follows; the current debt is written into the open packet. */
    public static void begin(ServerPlayer p, int spellLevel) {
        var options = spellOptions(p);
        if (options.isEmpty()) return;
        // The cooldown is stamped before the menu opens, so closing or failing the rite still
        // costs the full two hours.
        p.getPersistentData().m_128356_(READY_AT, System.currentTimeMillis() + COOLDOWN_MS);
        Vec3 back = returnPoint(p);
        open(p, options, spellLevel, (byte) 1, null, back,
                "screen.seltevan.thread_rite");
        fx(p, (byte) 0, back);
    }

    /** Opens the rite at a placed spinning wheel. */
    public static void openWheel(ServerPlayer p, BlockPos wheelPos) {
        var options = SoulReviveMenu.computeOptions(p);
        if (options.isEmpty()) return;
        open(p, options, 1, (byte) 0, wheelPos, null,
                "screen.seltevan.wheel_rite");
    }

    private static void open(ServerPlayer p, List<SoulReviveMenu.ReviveOption> options, int level, byte mode,
                             @Nullable BlockPos wheelPos, @Nullable Vec3 back, String title) {
        float owed = debt(p);
        NetworkHooks.openScreen(p, new SimpleMenuProvider(
                (id, inv, who) -> new ThreadRiteMenu(id, inv, options, level, mode, wheelPos, back),
                Component.m_237115_(title)),
                buf -> ThreadRiteMenu.write(buf, options, level, mode, wheelPos, owed));
    }

    /** The pull has started: effects at the hub above the wheel and
     * the wheel sound. */
    public static void pullBegins(ServerPlayer p, ThreadRiteMenu menu) {
        menu.wheel().ifPresent(w -> {
            BlockPos at = w.m_58899_();
            // The hub sits 2.7 blocks above the wheel's block, centred on it.
            Vec3 hub = new Vec3(at.m_123341_() + 0.5, at.m_123342_() + 2.6999999999999997, at.m_123343_() + 0.5);
            fx(p, (byte) 3, hub);
            p.m_9236_().m_5594_(null, at,
                    ModSounds.FATE_WHEEL.get(),
                    SoundSource.BLOCKS, 1f, 0.9f);
        });
    }

    /** Clears the wish cooldown. */
    public static void resetCooldown(Player p) {
        p.getPersistentData().m_128473_(READY_AT);
    }

    /**
     * The wish holds: bring the chosen soul back. A spell wish returns
     * a player at the caster's return point in the cast dimension; a
     * wheel wish revives onto the island, spins the wheel hard and
     * spends a soul hourglass.
     */
    public static void succeed(ServerPlayer p, ThreadRiteMenu menu, SoulReviveMenu.ReviveOption opt) {
        var server = p.m_20194_();
        // Without a server neither dimension can be looked up, and the revive counts as failed
        // below.
        ServerLevel island = server == null ? null : server.m_129880_(DimensionPortalBlock.ISLAND_DIM);
        // Spell wishes land in the cast dimension; wheel wishes on the island.
        ServerLevel there = island;
        Vec3 where;
        if (server == null) {
            where = null;
        } else if (menu.mode() == 1) {
            // Mode 1 is the spell; it only revives players, and only with a recorded return point.
            there = server.m_129880_(menu.castLevel());
            where = (opt.isPlayer() && there != null && menu.returnAt() != null)
                    ? SoulReviveMenu.revivePlayerAt(p, server, there, opt.playerId(), menu.returnAt())
                    : null;
        } else {
            where = island == null ? null
                    : (opt.isPlayer()
                            ? SoulReviveMenu.revivePlayer(p, server, island, opt.playerId())
                            : SoulReviveMenu.reviveNpc(p, island, opt.npcType()));
        }
        if (where == null) {
            // The revive could not be carried out.
            fx(p, (byte) 2, p.m_20182_());
            menu.wheel().ifPresent(w -> w.stopSpin());
            return;
        }
        // The hourglass is spent only after a successful wheel revive.
        if (menu.mode() == 0) {
            menu.wheel().ifPresent(w -> w.spinHard());
            spendWheelOfLife(p);
        }
        // When the soul lands in another dimension, its effect and sound
        // are sent there as well.
        boolean here = p.m_9236_() == there;
        fx(p, (byte) 1, here ? where : p.m_20182_());
        p.m_9236_().m_6263_(null, p.m_20185_(), p.m_20186_(), p.m_20189_(),
                ModSounds.FATE_RETURN.get(),
                SoundSource.PLAYERS, 1.2f, 1f);
        if (!here && there != null) {
            ModNetwork.sendToNear(there, BlockPos.m_274446_(where), 96.0,
                    new FateFxPacket((byte) 1, -2 - p.m_19879_(), where));
            there.m_6263_(null, where.f_82479_, where.f_82480_, where.f_82481_,
                    ModSounds.FATE_RETURN.get(),
                    SoundSource.PLAYERS, 1.2f, 1f);
        }
    }

    /** The wish fails: the debt grows and the player is told why. */
    public static void fail(ServerPlayer p, ThreadRiteMenu menu, String verdict) {
        menu.wheel().ifPresent(w -> w.stopSpin());
        var tag = p.getPersistentData();
        // Debt accumulates by DEBT_PER_FAILURE per failure and is reapplied at once.
        tag.m_128350_(DEBT, tag.m_128457_(DEBT) + DEBT_PER_FAILURE);
        applyDebt(p);
        fx(p, (byte) 2, p.m_20182_());
        p.m_9236_().m_6263_(null, p.m_20185_(), p.m_20186_(), p.m_20189_(),
                ModSounds.FATE_SNAP.get(),
                SoundSource.PLAYERS, 1.2f, 1f);
        // Any verdict other than "snapped" is reported as letting go.
        String key = "snapped".equals(verdict)
                ? "message.seltevan.fate.failed.snapped" : "message.seltevan.fate.failed.let_go";
        p.m_213846_(Component.m_237110_(key,
                String.valueOf(debt(p))).m_130940_(ChatFormatting.RED));
    }

    /** Spends one soul hourglass from the main hand, else from the off hand. */
    private static void spendWheelOfLife(Player p) {
        if (p.m_21205_().m_150930_(ModItems.SOUL_HOURGLASS.get())) {
            p.m_21205_().m_41774_(1);
        } else if (p.m_21206_().m_150930_(ModItems.SOUL_HOURGLASS.get())) {
            p.m_21206_().m_41774_(1);
        }
    }

    /** Sends a fate effect of the given kind to the caster and everyone tracking them. */
    private static void fx(ServerPlayer p, byte kind, Vec3 at) {
        ModNetwork.sendToTrackingAndSelf(p, new FateFxPacket(kind, p.m_19879_(), at));
    }

    // ── The lasting effect: lent life ────────────────────────────

    /** Accrued debt: max health points owed to failed wishes. */
    public static float debt(Player p) {
        return p.getPersistentData().m_128457_(DEBT);
    }

    /**
     * (Re)write the debt modifier from the stored total, clamped so
     * max health never falls below {@link #MIN_MAX_HEALTH}. Current
     * health is clamped down to the new max.
     */
    public static void applyDebt(Player p) {
        AttributeInstance max = p.m_21051_(Attributes.f_22276_);
        if (max == null) return;
        // Removing first makes this idempotent, so repeated calls never stack the modifier.
        max.m_22120_(DEBT_ID);
        float owed = debt(p);
        if (owed <= 0) return;
        double without = max.m_22135_(); // max health without the debt
        // The take is capped so max health stays at MIN_MAX_HEALTH: 5 owed on a 4-health base
        // takes only 2.
        double take = Math.min(owed, Math.max(0, without - MIN_MAX_HEALTH));
        if (take <= 0) return;
        max.m_22118_(new AttributeModifier(DEBT_ID, "Thread of Return debt",
                -take, AttributeModifier.Operation.ADDITION));
        // Current health is lowered to the reduced max so it never exceeds it.
        if (p.m_21223_() > p.m_21233_()) p.m_21153_(p.m_21233_());
    }

    /** Death clears the debt. */
    static void forgive(Player p) {
        // Removing the key resets the debt to zero for debt().
        p.getPersistentData().m_128473_(DEBT);
        applyDebt(p); // strip the (now zero-owed) modifier
    }
}
