package com.seltevan.mod.critter;

import com.seltevan.mod.config.SelteVanCommonConfig;
import com.seltevan.mod.entity.CarbunclewEntity;
import com.seltevan.mod.entity.ModEntities;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.function.Function;

import javax.annotation.Nullable;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.entity.EntityTypeTest;
import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.common.util.ITeleporter;

/**
 * Helpers around tamed critters: how many you may bond, roster bookkeeping,
 * whistle orders, and taking critters along into another dimension.
 */
public final class CritterSquad {

    private CritterSquad() {
    }

    // --- balance, read from the config ---

    /** How many critters one player may bond. */
    public static int capacity() {
        return CritterRoster.capacity();
    }

    /** Taming chances, from the config. */
    public static double tameChanceDust() {
        return read(SelteVanCommonConfig.CRITTER_TAME_DUST, 0.03);
    }

    public static double tameChanceCan() {
        return read(SelteVanCommonConfig.CRITTER_TAME_CAN, 0.10);
    }

    /** Leash radius in blocks. */
    public static double leashRadius() {
        try {
            return SelteVanCommonConfig.CRITTER_LEASH_RADIUS.get();
        } catch (IllegalStateException notLoadedYet) {
            return 48.0;
        }
    }

    public static boolean atCap(CarbunclewEntity critter, Player player) {
        // On the client side this is always false and bond is a no-op; roster data exists only on
        // the server.
        return critter.m_9236_() instanceof ServerLevel level && CritterRoster.of(level).atCap(player.m_20148_());
    }

    /** How many critters the player's roster holds, wherever they are. */
    public static int count(CarbunclewEntity critter, Player player) {
        // Counts roster entries, which include critters that are lodged or unloaded, not only live
        // ones.
        return critter.m_9236_() instanceof ServerLevel level ? CritterRoster.of(level).count(player.m_20148_()) : 0;
    }
    public static void bond(CarbunclewEntity critter, Player player) {
        if (critter.m_9236_() instanceof ServerLevel level) {
            CritterRoster.of(level).bond(player.m_20148_(), critter.m_20148_(),
                    nameOf(critter), critter.m_9236_().m_46472_().m_135782_().toString(),
                    critter.speciesId());
        }
    }

    /** Removes the critter from the roster. */
    public static void forget(CarbunclewEntity critter) {
        if (critter.m_9236_() instanceof ServerLevel level) {
            CritterRoster.of(level).release(critter.m_20148_());
        }
    }

    /** Refreshes the roster's record of this critter's name and dimension. */
    public static void touch(CarbunclewEntity critter) {
        // Untamed or ownerless critters are left off the roster.
        UUID owner = critter.getOwnerUUID();
        if (owner != null && critter.m_9236_() instanceof ServerLevel level) {
            CritterRoster.of(level).bond(owner, critter.m_20148_(),
                    nameOf(critter), critter.m_9236_().m_46472_().m_135782_().toString(),
                    critter.speciesId());
        }
    }

    public static String nameOf(CarbunclewEntity critter) {
        // Unnamed critters are listed as "Critter", so names need not be unique.
        return critter.m_8077_() && critter.m_7770_() != null
                ? critter.m_7770_().getString() : "Critter";
    }

    // --- the critters currently loaded for a player, in every dimension ---

    /**
     * Every tamed critter of {@code owner} that is loaded in any level on the
     * server.
     */
    public static List<CarbunclewEntity> loadedOwned(MinecraftServer server, UUID owner) {
        List<CarbunclewEntity> found = new ArrayList<>();
        // Scans every loaded level; unloaded or lodged critters are not found, so orders reach
        // only loaded ones.
        for (ServerLevel level : server.m_129785_()) {
            level.m_260813_(EntityTypeTest.m_156916_(CarbunclewEntity.class),
                    c -> c.isTamed() && owner.equals(c.getOwnerUUID()), found);
        }
        return found;
    }

    @Nullable
    public static CarbunclewEntity findOwned(MinecraftServer server, UUID owner, UUID critter) {
        for (CarbunclewEntity c : loadedOwned(server, owner)) {
            if (c.m_20148_().equals(critter)) {
                return c;
            }
        }
        return null;
    }

    // --- orders ---

    /**
     * Set the mode on every loaded critter of {@code player} — or, if
     * {@code only} is present, on that one. Returns how many heard it.
     */
    public static int order(ServerPlayer player, CritterMode mode, @Nullable UUID only,
                            @Nullable LivingEntity target) {
        MinecraftServer server = player.m_20194_();
        if (server == null) {
            return 0;
        }
        int heard = 0;
        for (CarbunclewEntity critter : loadedOwned(server, player.m_20148_())) {
            if (only != null && !critter.m_20148_().equals(only)) {
                continue;
            }
            critter.setMode(mode);
            // The target is set only for ATTACK, and only if it is still alive; the mode changes
            // regardless.
            if (mode == CritterMode.ATTACK && target != null && target.m_6084_()) {
                critter.m_6710_(target);
            }
            // Also refreshes the roster's name and dimension for each critter that heard the
            // order.
            touch(critter);
            heard++;
        }
        return heard;
    }

    /** Plays the whistle sounds and note particles; the pitch depends on the mode. */
    public static void blow(ServerLevel level, Player player, CritterMode mode) {
        // The switch covers every constant, so adding a mode requires adding a pitch here.
        float pitch = switch (mode) {
            case SIT -> 0.7f;
            case STAND -> 0.9f;
            case FOLLOW -> 1.1f;
            case ROAM -> 1.3f;
            case GUARD -> 1.5f;
            case ATTACK -> 1.9f;
        };
        level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                SoundEvents.f_12212_.m_203334_(), SoundSource.PLAYERS, 0.9f, pitch);
        level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                SoundEvents.f_12211_.m_203334_(), SoundSource.PLAYERS, 0.35f, pitch * 0.5f);
        level.m_8767_(ParticleTypes.f_123758_, player.m_20185_(), player.m_20188_() + 0.2, player.m_20189_(),
                8, 0.4, 0.2, 0.4, 0.0);
    }

    /**
     * Takes the player's travelling critters along to {@code to}. Only
     * critters in the source level whose mode travels are moved.
     */
    public static void travelWith(ServerPlayer player, ServerLevel from, ServerLevel to) {
        MinecraftServer server = player.m_20194_();
        // The same level on both sides means no dimension change, so nothing moves.
        if (server == null || from == to) {
            return;
        }
        for (CarbunclewEntity critter : loadedOwned(server, player.m_20148_())) {
            if (critter.m_9236_() != from || !critter.mode().travels()) {
                continue;
            }
            // The player's position is captured now and used inside placeEntity, after the critter
            // has changed dimension.
            double x = player.m_20185_();
            double y = player.m_20186_();
            double z = player.m_20189_();
            Entity moved = critter.changeDimension(to, new ITeleporter() {
                @Override
                public Entity placeEntity(Entity entity, ServerLevel current, ServerLevel dest,
                                          float yaw, Function<Boolean, Entity> reposition) {
                    // Passing false to reposition asks for no portal search; the critter is then
                    // placed at the player's coordinates.
                    Entity placed = reposition.apply(false);
                    placed.m_6021_(x, y, z);
                    return placed;
                }
            });
            // Anything other than an arrival as a CarbunclewEntity, including null, leaves the old
            // roster entry as it was.
            if (moved instanceof CarbunclewEntity arrived) {
                // Move the roster entry over to the arrived entity and its new dimension.
                CritterRoster roster = CritterRoster.of(to);
                // The old id is released before bonding the arrived id, in case the entity came
                // back with a different UUID; with the same UUID this re-adds it with the new
                // dimension.
                roster.release(critter.m_20148_());
                roster.bond(player.m_20148_(), arrived.m_20148_(), nameOf(arrived),
                        to.m_46472_().m_135782_().toString(), arrived.speciesId());
                to.m_6269_(null, arrived, SoundEvents.f_144243_,
                        SoundSource.NEUTRAL, 0.6f, 1.4f);
            }
        }
    }

    /** One chat line about how many critters heard the whistle. */
    public static Component report(int heard, CritterMode mode) {
        if (heard == 0) {
            return Component.m_237113_("\u00a77[Whistle] \u00a7rNo critter of yours is awake to hear it.");
        }
        return Component.m_237113_("\u00a7b[Whistle] \u00a7r" + heard
                + (heard == 1 ? " critter" : " critters") + " \u00a77-> \u00a7f" + mode.label().toLowerCase(Locale.ROOT));
    }

    /** Readable name for a dimension id. */
    public static String shortDimension(String id) {
        if (id.equals(Level.f_46428_.m_135782_().toString())) {
            return "Overworld";
        }
        if (id.equals(Level.f_46429_.m_135782_().toString())) {
            return "Nether";
        }
        if (id.equals(Level.f_46430_.m_135782_().toString())) {
            return "End";
        }
        // For ids outside the vanilla levels, the namespace is dropped and underscores become
        // spaces, e.g. "mymod:deep_caves" becomes "deep caves".
        int colon = id.indexOf(':');
        String path = colon >= 0 ? id.substring(colon + 1) : id;
        return path.replace('_', ' ');
    }

    private static double read(ForgeConfigSpec.DoubleValue value, double fallback) {
        try {
            return value.get();
        } catch (IllegalStateException notLoadedYet) {
            return fallback;
        }
    }

    public static EntityType<CarbunclewEntity> type() {
        return ModEntities.CARBUNCLEW.get();
    }
}
