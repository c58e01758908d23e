package com.seltevan.mod.stormmod;

import com.mojang.brigadier.CommandDispatcher;
import com.seltevan.mod.SelteVanMod;
import com.seltevan.mod.arcanist.ArcanistData;
import com.seltevan.mod.arcanist.IslandNpcData;
import com.seltevan.mod.block.DimensionPortalBlock;
import com.seltevan.mod.config.SelteVanCommonConfig;
import com.seltevan.mod.entity.ManusArrival;
import com.seltevan.mod.event.NpcSpeech;
import com.seltevan.mod.event.ProgressData;
import com.seltevan.mod.item.ModItems;
import com.seltevan.mod.network.HofmannProtectPacket;
import com.seltevan.mod.network.ModNetwork;
import com.seltevan.mod.network.StormCountdownPacket;
import com.seltevan.mod.network.StormStatePacket;
import com.seltevan.mod.network.YearPacket;
import com.seltevan.mod.year.YearData;

import java.util.UUID;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.server.ServerAboutToStartEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.server.ServerLifecycleHooks;

public class StormMod {

    // =====================================================================
    //  WORLD DATA — persists storm state to disk (survives restarts)
    // =====================================================================
    public static class StormData extends SavedData {
        private boolean isStormActive = false;
        private int stormTick = 0;
        private int stormCooldown = 0;
        // Pre-storm warning: ticks remaining until The Storm actually hits.
        // Public announcement happens the moment this is set; effects begin at 0.
        private int warningTick = 0;

        public boolean isStormActive() { return isStormActive; }
        public void setStormActive(boolean active) { this.isStormActive = active; m_77762_(); }

        public int getStormTick() { return stormTick; }
        public void setStormTick(int tick) { this.stormTick = tick; m_77762_(); }

        public int getStormCooldown() { return stormCooldown; }
        public void setStormCooldown(int cooldown) { this.stormCooldown = Math.max(0, cooldown); m_77762_(); }

        public int getWarningTick() { return warningTick; }
        public void setWarningTick(int warningTick) { this.warningTick = Math.max(0, warningTick); m_77762_(); }

        /** Blocks lifted by the storm, waiting to be restored. */
        private final java.util.List<StormLiftManager.LiftedBlock> lifted = new java.util.ArrayList<>();

        /**
         * Records a block the updraft picked up, so it can be restored later.
         */
        public void recordLift(BlockPos pos, BlockState state) {
            // The position is copied to an immutable BlockPos, so a mutable cursor reused by the
            // caller cannot alter the recorded entry later.
            lifted.add(new StormLiftManager.LiftedBlock(pos.m_7949_(), state));
            m_77762_();
        }

        /**
         * Puts a block back at the front of the restore queue.
         */
        public void requeueLift(StormLiftManager.LiftedBlock block) {
            // Index 0 is the far end from pollLastLift, which takes from the tail; a block that
            // failed to restore goes to the back of the line rather than being retried at once.
            lifted.add(0, block);
            m_77762_();
        }

        /** The next lifted block to drop back, or {@code null} when none remain. */
        public StormLiftManager.LiftedBlock pollLastLift() {
            if (lifted.isEmpty()) return null;
            // Marked dirty before the removal; the list is non-empty here, so the save always
            // reflects a real change.
            m_77762_();
            // Removes from the tail, so the last recorded lift is restored first (LIFO).
            // requeueLift inserts at index 0, so a requeued block is retried only after every
            // other pending lift has been polled.
            return lifted.remove(lifted.size() - 1);
        }

        public boolean hasPendingLifts() { return !lifted.isEmpty(); }

        /**
         * Raw compound tags kept for other code, saved under "unmade".
         */
        private final net.minecraft.nbt.ListTag unmade = new net.minecraft.nbt.ListTag();

        public net.minecraft.nbt.ListTag unmade() { return unmade; }

        public void markChanged() { m_77762_(); }

        /** Number of lifted blocks still waiting to be restored. */
        public int pendingLiftCount() { return lifted.size(); }

        @Override
        public CompoundTag m_7176_(CompoundTag tag) {
            tag.m_128379_("isStormActive", isStormActive);
            tag.m_128405_("stormTick", stormTick);
            tag.m_128405_("stormCooldown", stormCooldown);
            tag.m_128405_("warningTick", warningTick);
            saveLifted(tag);
            // Written only when non-empty, so a world that never used the list carries no "unmade"
            // key; load then reads an empty list for the missing key.
            if (!unmade.isEmpty()) tag.m_128365_("unmade", unmade.m_6426_());
            return tag;
        }

        /**
         * Writes the lifted blocks as parallel arrays keyed against a small
         * palette, so the tag scales with the number of block *kinds* and
         * not the number lifted.
         */
        private void saveLifted(CompoundTag tag) {
            // With nothing lifted no keys are written; loadLifted checks for "liftedPositions" and
            // returns early, so an empty list round-trips as empty.
            if (lifted.isEmpty()) return;
            java.util.List<BlockState> palette = new java.util.ArrayList<>();
            java.util.Map<BlockState, Integer> seen = new java.util.HashMap<>();
            long[] positions = new long[lifted.size()];
            int[] indices = new int[lifted.size()];

            for (int i = 0; i < lifted.size(); i++) {
                StormLiftManager.LiftedBlock block = lifted.get(i);
                // Positions are packed into one long each, kept in step with indices[i]; the two
                // arrays must stay the same length and order.
                positions[i] = block.pos().m_121878_();
                // The first time a state is seen it is appended to the palette and given the next
                // index. Example: lifts of stone, dirt, stone give palette [stone, dirt] and
                // indices [0, 1, 0].
                indices[i] = seen.computeIfAbsent(block.state(), state -> {
                    palette.add(state);
                    return palette.size() - 1;
                });
            }

            net.minecraft.nbt.ListTag paletteTag = new net.minecraft.nbt.ListTag();
            for (BlockState state : palette) {
                paletteTag.add(net.minecraft.nbt.NbtUtils.m_129202_(state));
            }

            tag.m_128365_("liftedPalette", paletteTag);
            tag.m_128388_("liftedPositions", positions);
            tag.m_128385_("liftedIndices", indices);
        }

        private void loadLifted(CompoundTag tag) {
            if (!tag.m_128441_("liftedPositions")) return;

            // Type 10 is the compound tag type; entries of any other type are not returned.
            net.minecraft.nbt.ListTag paletteTag = tag.m_128437_("liftedPalette", 10);
            java.util.List<BlockState> palette = new java.util.ArrayList<>(paletteTag.size());
            for (int i = 0; i < paletteTag.size(); i++) {
                // Each palette entry is read back against the block registry, so the indices stay
                // aligned with the saved palette order.
                palette.add(net.minecraft.nbt.NbtUtils.m_247651_(
                        net.minecraft.core.registries.BuiltInRegistries.f_256975_.m_255303_(),
                        paletteTag.m_128728_(i)));
            }

            long[] positions = tag.m_128467_("liftedPositions");
            int[] indices = tag.m_128465_("liftedIndices");

            // Stops at the shorter array, so a mismatched positions/indices pair loses only its
            // trailing entries instead of throwing.
            for (int i = 0; i < positions.length && i < indices.length; i++) {
                int index = indices[i];
                // Indices outside the palette are skipped rather than failing the whole load.
                if (index < 0 || index >= palette.size()) continue;
                BlockState state = palette.get(index);
                // Air entries are dropped, so no air block is queued for restoration.
                if (state.m_60795_()) continue;
                lifted.add(new StormLiftManager.LiftedBlock(BlockPos.m_122022_(positions[i]), state));
            }
        }

        public static StormData load(CompoundTag tag) {
            StormData data = new StormData();
            data.isStormActive = tag.m_128471_("isStormActive");
            data.stormTick = tag.m_128451_("stormTick");
            data.stormCooldown = tag.m_128451_("stormCooldown");
            data.warningTick = tag.m_128451_("warningTick");
            data.loadLifted(tag);
            // Type 10 again: only compound entries of "unmade" are kept.
            data.unmade.addAll(tag.m_128437_("unmade", 10));
            return data;
        }

        public static StormData get(ServerLevel level) {
            // The data is per level under the key "seltevan_storm"; callers pass the overworld,
            // so there is one storm record per world.
            return level.m_8895_().m_164861_(StormData::load, StormData::new, "seltevan_storm");
        }
    }

    // =====================================================================
    //  WORLD TICK HANDLER — ticks ONLY in the Overworld, ONCE per tick
    // =====================================================================
    @Mod.EventBusSubscriber(modid = "seltevan", bus = Mod.EventBusSubscriber.Bus.FORGE)
    public static class StormWeatherHandler {
        // --- Hofmann protection -------------------------------------------
        // Players shielded by a hofmann. Cleared when the storm ends or is
        // calmed, and on a new server session.
        private static final java.util.Set<java.util.UUID> protectedPlayers = new java.util.HashSet<>();
        public static final String STORM_MOB_TAG = "seltevan.stormMob";
        /**
         * 36000 ticks is 30 minutes at 20 ticks per second before another daily roll can fire.
         */
        private static final int STORM_COOLDOWN_TICKS = 36000;
        // Dedupe for the storm countdown packet: last broadcast mode (0=none,1=warning,2=active).
        private static int lastCountdownMode = 0;
        // 2 minutes between the unmissable warning and the storm arriving.
        private static final int WARNING_TICKS = 2400;

        // Storm length is read live from config.
        private static int stormDuration() {
            return SelteVanCommonConfig.STORM_DURATION_TICKS.get();
        }

        /** True when a storm is actually raging in the overworld. */
        public static boolean isStormActive(ServerLevel level) {
            if (level == null) return false;
            StormData data = StormData.get(level);
            return data != null && data.isStormActive();
        }

        public static boolean isPlayerProtected(ServerPlayer player) {
            return player != null && protectedPlayers.contains(player.m_20148_());
        }

        /**
         * True while this player is in the overworld inside a chunk that a
         * Dove has sheltered.
         */
        public static boolean isUnderDove(ServerPlayer player) {
            if (player == null) return false;
            // Doves shelter overworld chunks only; the chunk position of a player in another
            // dimension must not be tested against them.
            if (!Level.f_46428_.equals(player.m_9236_().m_46472_())) return false;
            return ChunkRevertState.isDoveSheltered(player.m_146902_());
        }

        /** True if the Equilibrium umbrella, hofmann protection or a Dove keeps the player safe. */
        public static boolean isSheltered(ServerPlayer player) {
            return isHoldingEquilibriumUmbrella(player) || isPlayerProtected(player) || isUnderDove(player);
        }

        /** Grants hofmann protection and tells every client. */
        public static void activateProtection(ServerPlayer player) {
            if (player == null) return;
            protectedPlayers.add(player.m_20148_());
            // Tell every client about the new protection.
            ModNetwork.sendToAll(new HofmannProtectPacket(player.m_20148_(), true));
        }

        /**
         * Sends protection flags for already-shielded players to one client,
         * so a freshly connected client reflects them.
         */
        public static void syncProtectionTo(ServerPlayer joining) {
            // Sent to the joining client only; the set itself is not changed.
            for (java.util.UUID id : protectedPlayers) {
                ModNetwork.sendToPlayer(joining, new HofmannProtectPacket(id, true));
            }
        }

        @net.minecraftforge.eventbus.api.SubscribeEvent
        public static void onCommand(net.minecraftforge.event.CommandEvent event) {
            // Catch `/weather clear` to cleanly end an active storm.
            // Wrapped so a command-parsing failure never propagates.
            try {
                String cmd = event.getParseResults().getReader().getString().trim();
                // Only matches when the command text starts with weather (optionally namespaced)
                // followed by clear; other weather commands pass through untouched.
                if (!cmd.matches("(?:minecraft:)?weather\\s+clear.*")) return;
                CommandSourceStack source = event.getParseResults().getContext().build(cmd).getSource();
                // Checked here because this listener sees the command before vanilla permission
                // checks decide anything.
                if (!source.m_6761_(2)) return; // same permission level vanilla requires
                net.minecraft.server.MinecraftServer server = source.m_81377_();
                if (server == null) return;
                ServerLevel overworld = server.m_129880_(Level.f_46428_);
                if (overworld == null) return;

                StormData data = StormData.get(overworld);
                if (data.isStormActive()) {
                    // Runs the full end-of-storm reset (new year, mob purge, world revert) but
                    // grants no survival rewards; those are given only when the storm runs its
                    // full length.
                    executeWorldReset(overworld, data);
                    // The second argument broadcasts the message to other operators as well.
                    source.m_288197_(() -> Component.m_237113_("§d[The Storm] §rCleared by command."), true);
                }
            } catch (Throwable t) {
                // Never let a command-parsing failure take down the server.
            }
        }

        @net.minecraftforge.eventbus.api.SubscribeEvent
        public static void onServerAboutToStart(ServerAboutToStartEvent event) {
            // Hofmann protection is scoped to a single server session.
            protectedPlayers.clear();
            lastCountdownMode = 0;
        }

        @net.minecraftforge.eventbus.api.SubscribeEvent
        public static void onRegisterCommands(RegisterCommandsEvent event) {
            CommandDispatcher<CommandSourceStack> dispatcher = event.getDispatcher();
            dispatcher.register(Commands.m_82127_("weather")
                    .then(Commands.m_82127_("storm")
                            .requires(source -> source.m_6761_(2))
                            .executes(context -> {
                                ServerLevel level = context.getSource().m_81372_();
                                // Storm state lives on the overworld only, so the command does
                                // nothing, silently, from other dimensions.
                                if (level.m_46472_() == Level.f_46428_) {
                                    StormData data = StormData.get(level);
                                    if (!data.isStormActive()) {
                                        // The clear duration is 0 and the rain/thunder duration
                                        // matches the storm length, so vanilla weather stays
                                        // stormy for the whole run.
                                        level.m_8606_(0, stormDuration(), true, true);
                                        // Skips the warning period entirely.
                                        startTheStorm(level, data);
                                        context.getSource().m_288197_(() -> Component.m_237113_("§d[The Storm has arrived...]§r"), true);
                                    } else {
                                        context.getSource().m_81352_(Component.m_237113_("§cAlready active!§r"));
                                    }
                                }
                                return 1;
                            })));
        }

        @net.minecraftforge.eventbus.api.SubscribeEvent
        public static void onServerTick(TickEvent.ServerTickEvent event) {
            // Catch-all around the whole tick body, so an unexpected throw is
            // logged instead of escaping into the event bus.
            try {
            // Forge fires the tick in START and END phases; handling only END keeps every counter
            // advancing once per server tick.
            if (event.phase != TickEvent.Phase.END) return;
            MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
            if (server == null) return;
            // Resolve the overworld directly so the tick never runs twice
            ServerLevel level = server.m_129880_(Level.f_46428_);
            if (level == null) return;
            // The overworld is fetched by key, so this check only guards the once-per-tick rule.
            if (level.m_46472_() != Level.f_46428_) return;

            StormData data = StormData.get(level);

            // Runs before the state changes below, so clients receive the state as it stood at the
            // start of this tick.
            broadcastCountdown(level, data);

            // Restoring lifted blocks runs every tick, whether or not a storm
            // is active.
            StormLiftManager.tickRestore(level, data);

            if (data.isStormActive()) {
                // The tick is incremented before use, so the first active tick is 1 and every
                // modulo beat below first fires at its own period, not at tick 0.
                int tick = data.getStormTick() + 1;
                data.setStormTick(tick);

                int fxPhase = getStormPhase(tick);

                // Keep the overworld thundering while the storm lasts.
                if (tick % 20 == 0) {
                    // Refreshes 300 ticks of thunder once a second, so the weather cannot lapse
                    // while the storm lasts, even after a manual weather change.
                    level.m_8606_(0, 300, true, true);
                }

                // Every 10 ticks: debris around players not under a Dove,
                // then the lift pass.
                if (tick % 10 == 0) {
                    // Overworld players get debris here, and again in showStormTo on the same
                    // tick, since both run on tick % 10 == 0.
                    for (ServerPlayer p : level.m_6907_()) {
                        if (isUnderDove(p)) continue;
                        spawnFloatingDebris(level, p);
                    }

                    StormLiftManager.tickLift(level, data, fxPhase);
                }

                showStormTo(server, level, tick, fxPhase);

                // Storm exposure EXP every 40 ticks. The base amount is scaled
                // by the aura, Vertin's hat, the gold aura and shelter.
                if (tick % 40 == 0) {
                    for (ServerPlayer p : level.m_6907_()) {
                        // Creative and spectator players never gain storm exposure EXP.
                        if (p.m_7500_() || p.m_5833_()) continue;
                        boolean sheltered = isSheltered(p);
                        int expGain = SelteVanCommonConfig.EXP_STORM_HIT.get();
                        // With an active aura the gain can scale with the
                        // storm's current phase (Phase III grows you hardest).
                        if (SelteVanCommonConfig.EXP_STORM_PHASE_SCALES.get()
                                && ArcanistData.isAuraActive(p)) {
                            // Phase 1 leaves the base unchanged; phases 2 and 3 double or triple
                            // it before the other multipliers apply.
                            expGain *= getStormPhase(tick);
                        }
                        if (ArcanistData.hasVertinHatNearby(p)) {
                            // Multipliers apply in this order: phase, hat, gold aura, shelter.
                            // Rounding after each step means the order changes the result.
                            // Example: base 5 with hat 1.5 and shelter 0.5 gives round(7.5)=8,
                            // then round(4.0)=4.
                            expGain = Math.round(expGain * SelteVanCommonConfig.EXP_VERTIN_HAT_MULT.get().floatValue());
                        }
                        // Gold aura adds its configured bonus, at least 1 EXP.
                        if (ArcanistData.isGoldAuraActive(p)) {
                            // The floor of 1 applies only at this step; a later shelter multiplier
                            // of 0 can still bring the total back to 0, and then no EXP is added.
                            expGain = Math.max(1, Math.round(expGain * (1.0f + SelteVanCommonConfig.EXP_GOLD_AURA_BONUS.get().floatValue())));
                        }
                        // Sheltered players get the shelter multiplier.
                        if (sheltered) {
                            expGain = Math.round(expGain * SelteVanCommonConfig.EXP_SHELTER_MULT.get().floatValue());
                        }
                        // Zero and negative gains never reach addExp.
                        if (expGain > 0) ArcanistData.addExp(p, expGain);
                    }
                }

                // Storm mob spawning — phase-scaled and gated by the storm
                // mobs game rule.
                int phase = getStormPhase(tick);
                boolean stormMobs = level.m_46469_().m_46207_(ModGameRules.STORM_MOBS);
                // First mob type from phase 2.
                if (stormMobs && phase >= 2 && tick % 120 == 0) {
                    for (ServerPlayer p : level.m_6907_()) {
                        if (p.m_7500_() || p.m_5833_()) continue;
                        spawnStormMob(level, p, EntityType.f_20524_);
                    }
                }
                // Phase 3 adds a second mob type on a faster beat.
                if (stormMobs && phase >= 3 && tick % 80 == 0) {
                    for (ServerPlayer p : level.m_6907_()) {
                        if (p.m_7500_() || p.m_5833_()) continue;
                        spawnStormMob(level, p, EntityType.f_20501_);
                    }
                }

                // Manus raids follow the storm tick.
                ManusRaid.onStormTick(level, tick);

                // Manus's arrival, paced by the configured phase ticks.
                if (stormMobs) {
                    ManusArrival.tick(level, tick,
                            SelteVanCommonConfig.STORM_PHASE2_TICK.get(),
                            SelteVanCommonConfig.STORM_PHASE3_TICK.get());
                }

                // Storm survived: reward every non-spectator, grant the
                // storm_survivor advancement, then reset the world.
                if (tick >= stormDuration()) {
                    int surviveExp = SelteVanCommonConfig.EXP_STORM_SURVIVE.get();
                    for (ServerPlayer p : level.m_6907_()) {
                        if (p.m_5833_()) continue;
                        if (surviveExp > 0) ArcanistData.addExp(p, surviveExp);
                        ProgressData.grant(p, "challenge/storm_survivor");
                    }

                    // Reset before executeWorldReset, so the next storm starts its count from
                    // zero.
                    data.setStormTick(0);
                    // Spectators got no reward above but are still affected by the reset.
                    executeWorldReset(level, data);
                }

            } else if (data.getWarningTick() > 0) {
                // Pre-storm warning is in effect — public, server-wide.
                int wt = data.getWarningTick() - 1;
                // Kept at or above 0 by setWarningTick, so the branch cannot count into negatives.
                data.setWarningTick(wt);

                // Periodic ambient reminders so players who walked away got it.
                if (wt > 0 && wt % 600 == 0) {
                    for (ServerPlayer p : level.m_6907_()) {
                        p.m_213846_(Component.m_237113_("§8The world feels thinner. §5The Storm draws near."));
                    }
                }

                // startTheStorm clears warningTick, so next tick the active branch takes over.
                if (wt <= 0) {
                    // Warning expired — The Storm begins.
                    level.m_8606_(0, stormDuration(), true, true);
                    startTheStorm(level, data);
                    for (ServerPlayer p : level.m_6907_()) {
                        p.m_213846_(Component.m_237113_("§5§l⚡ THE STORM IS HERE. §r§7Everything begins to Reverse."));
                    }
                    // Strike the unsheltered as the storm arrives.
                    strikeTheUnsheltered(level);
                }

            } else {
                // Storm and warning both inactive — tick down cooldown, and
                // roll a daily chance to fire the warning once the cooldown
                // is exhausted. This ticks only in the Overworld so the roll
                // happens once per world tick (not once per dimension).
                if (data.getStormCooldown() > 0) data.setStormCooldown(data.getStormCooldown() - 1);

                if (data.getStormCooldown() <= 0 && level.m_46469_().m_46207_(ModGameRules.DO_STORM_SPAWN)) {
                    // The day time wraps every 24000 ticks; an exact equality means the roll fires
                    // only on a tick where the time lands on 13000. If the clock skips that value
                    // (for example /time set past it), no roll happens that day.
                    long tod = level.m_46468_() % 24000L;
                    // Roll once per day, at day time 13000.
                    if (tod == 13000L) {
                        float chance = SelteVanCommonConfig.STORM_DAILY_CHANCE.get().floatValue();
                        // Vertin on the Island adds a configured bonus to the chance.
                        if (level.m_7654_() != null
                                && IslandNpcData.vertinOnIsland(level.m_7654_())) {
                            // The bonus is added to the probability, so the chance can exceed 1,
                            // which makes the roll always succeed.
                            chance += SelteVanCommonConfig.STORM_VERTIN_BONUS.get().floatValue();
                        }
                        // nextFloat returns a value in [0, 1), so a chance of 0 never fires and 1
                        // or more always fires.
                        if (level.f_46441_.m_188501_() < chance) {
                            beginWarning(level);
                        }
                    }
                }
            }
            } catch (Throwable t) {
                // Never let a tick exception escape; log it so the failure is visible.
                SelteVanMod.LOGGER.error("[SelteVan] Exception in StormWeatherHandler.onWorldTick", t);
            }
        }

        // =================================================================
        //  STORM COUNTDOWN BROADCAST
        // =================================================================

        /**
         * Keeps every client in step with the storm: sends the countdown at
         * once whenever the mode changes, and once a second while a warning
         * or storm is running. Calm days send nothing.
         */
        private static void broadcastCountdown(ServerLevel level, StormData data) {
            int mode;
            int ticks;
            if (data.isStormActive()) {
                mode = 2;
                ticks = Math.max(0, stormDuration() - data.getStormTick());
            } else if (data.getWarningTick() > 0) {
                mode = 1;
                ticks = data.getWarningTick();
            } else {
                mode = 0;
                ticks = 0;
            }

            // lastCountdownMode is shared static state; it is reset on server start so the first
            // tick of a session always sends.
            boolean changed = mode != lastCountdownMode;
            // Calm weather sends only once, on the change into mode 0, and is silent after that.
            if (!changed && mode == 0) return;

            // Broadcast immediately on any mode change; otherwise only on the
            // once-a-second resync.
            if (!changed && level.m_46467_() % 20 != 0) return;
            lastCountdownMode = mode;

            int phase = data.isStormActive() ? getStormPhase(data.getStormTick()) : 0;
            int elapsed = data.isStormActive() ? data.getStormTick() : 0;
            ModNetwork.sendToAll(new StormCountdownPacket(mode, ticks, visualIntensity(data), phase, elapsed));
        }

        /**
         * The Storm's current intensity on a 0–1 scale. During the warning it
         * climbs up to 0.25; once the Storm is active it climbs through its
         * three phases; and it is 0 in calm weather.
         */
        private static float visualIntensity(StormData data) {
            if (data.isStormActive()) {
                int tick = data.getStormTick();
                int p2 = SelteVanCommonConfig.STORM_PHASE2_TICK.get();
                // Phase ticks are forced into strict order so the divisions below never see zero.
                // Example: p2=100 and p3=80 gives p3=101.
                int p3 = Math.max(p2 + 1, SelteVanCommonConfig.STORM_PHASE3_TICK.get());
                int end = Math.max(p3 + 1, stormDuration());
                // Phase 1 climbs from 0.25 to 0.65, so intensity starts where the warning left
                // off.
                if (tick < p2) return 0.25f + 0.40f * tick / Math.max(1, p2);
                if (tick < p3) return 0.65f + 0.20f * (tick - p2) / (p3 - p2);
                // Capped at 1.0 for ticks past the configured end.
                return 0.85f + 0.15f * Math.min(1f, (float) (tick - p3) / (end - p3));
            }
            if (data.getWarningTick() > 0) {
                // Rises from 0 at the start of the 2400-tick warning to 0.25 as it runs out.
                // Example: 600 ticks left gives 0.25*(1-0.25)=0.1875.
                return 0.25f * (1f - Math.min(1f, data.getWarningTick() / (float) WARNING_TICKS));
            }
            return 0f;
        }

        // =================================================================
        //  ARRIVAL STRIKE
        // =================================================================

        /**
         * The instant the storm breaks, every exposed player is struck.
         * Players who are sheltered are never struck. Needs the arrival
         * strike config and the storm damage game rule, and a positive
         * duration in seconds.
         */
        private static void strikeTheUnsheltered(ServerLevel level) {
            // Three gates in order: the config switch, the storm damage game rule, then a positive
            // duration.
            if (!SelteVanCommonConfig.STORM_ARRIVAL_STRIKE.get()) return;
            // The arrival strike is storm damage in every way — it must
            // respect the master kill-switch as well as its own duration knob.
            if (!level.m_46469_().m_46207_(ModGameRules.STORM_DAMAGE)) return;
            int seconds = SelteVanCommonConfig.STORM_ARRIVAL_STRIKE_SECONDS.get();
            if (seconds <= 0) return;

            // Caught players are collected first, so the notice loop below can exclude them after
            // the strikes.
            java.util.List<ServerPlayer> caught = new java.util.ArrayList<>();
            for (ServerPlayer p : level.m_6907_()) {
                if (p.m_7500_() || p.m_5833_()) continue;
                if (isSheltered(p)) continue;
                caught.add(p);
            }
            // A sound at each caught player, then the strike.
            for (ServerPlayer p : caught) {
                level.m_5594_(null, p.m_20183_(), net.minecraft.sounds.SoundEvents.f_11738_,
                        net.minecraft.sounds.SoundSource.WEATHER, 1.0f, 0.6f);
                StormSyndrome.strike(p, seconds);
            }
            // Tell everyone else that the storm passed over them.
            for (ServerPlayer p : level.m_6907_()) {
                // Creative and spectator players get neither the strike nor the notice.
                if (caught.contains(p) || p.m_7500_() || p.m_5833_()) continue;
                p.m_5661_(Component.m_237113_("§8[§5The Storm§8] §7It passes over you."), true);
            }
        }

        /**
         * Maps the current storm tick onto its 1-3 phase using the configured
         * phase ticks.
         */
        private static int getStormPhase(int tick) {
            // Unlike visualIntensity, no ordering is enforced here; if the phase 3 tick is at or
            // below phase 2's, phase 2 is skipped and the storm jumps from 1 to 3.
            if (tick < SelteVanCommonConfig.STORM_PHASE2_TICK.get()) return 1;
            if (tick < SelteVanCommonConfig.STORM_PHASE3_TICK.get()) return 2;
            return 3;
        }

        /**
         * The Island dimension, which also gets the storm's atmosphere;
         * {@code null} when it is not available.
         */
        private static net.minecraft.server.level.ServerLevel stormFxIsland(net.minecraft.server.MinecraftServer server) {
            if (server == null) return null;
            return server.m_129880_(DimensionPortalBlock.ISLAND_DIM);
        }

        /** Feeds the storm to the overworld's and the Island's players. */
        private static void showStormTo(net.minecraft.server.MinecraftServer server, ServerLevel overworld,
                                        int tick, int phase) {
            for (ServerPlayer player : overworld.m_6907_()) {
                spawnStormAtmosphere(overworld, player, tick, phase);
            }

            net.minecraft.server.level.ServerLevel island = stormFxIsland(server);
            if (island == null) return;
            for (ServerPlayer player : island.m_6907_()) {
                spawnStormAtmosphere(island, player, tick, phase);
            }
        }

        private static void spawnStormAtmosphere(ServerLevel level, ServerPlayer player, int tick, int phase) {
            // Floor debris every 10 ticks, skipped under a Dove.
            if (tick % 10 == 0 && !isUnderDove(player)) {
                spawnFloatingDebris(level, player);
            }
        }

        /** Drops a storm mob at a random offset from the player and tags it as a storm mob. */
        private static void spawnStormMob(ServerLevel level, ServerPlayer player,
                                          EntityType<? extends Monster> type) {
            double angle = level.f_46441_.m_188500_() * Math.PI * 2.0;
            // Spawns 12 to 20 blocks from the player, on a random bearing.
            double dist = 12.0 + level.f_46441_.m_188500_() * 8.0;
            double x = player.m_20185_() + Math.cos(angle) * dist;
            double z = player.m_20189_() + Math.sin(angle) * dist;
            // Y is the motion-blocking surface, so mobs land on top of whatever is there,
            // including leaves or roofs.
            int y = level.m_6924_(Heightmap.Types.MOTION_BLOCKING, (int) Math.floor(x), (int) Math.floor(z));

            Monster mob = type.m_20615_(level);
            if (mob == null) return;
            mob.m_7678_(x, y, z, level.f_46441_.m_188501_() * 360.0f, 0.0f);
            mob.m_6518_(level, level.m_6436_(mob.m_20183_()), net.minecraft.world.entity.MobSpawnType.TRIGGERED, null, null);
            // The tag marks the mob as spawned by the storm, separate from natural monsters.
            mob.getPersistentData().m_128379_(STORM_MOB_TAG, true);
            level.m_7967_(mob);
        }

        /**
         * Counts how many of the four Arcanist armor pieces a player is wearing.
         */
        static int countArcanistArmorPieces(ServerPlayer player) {
            int count = 0;
            if (player.m_6844_(EquipmentSlot.HEAD).m_150930_(ModItems.ARCANIST_HELMET.get())) count++;
            if (player.m_6844_(EquipmentSlot.CHEST).m_150930_(ModItems.ARCANIST_CHESTPLATE.get())) count++;
            if (player.m_6844_(EquipmentSlot.LEGS).m_150930_(ModItems.ARCANIST_LEGGINGS.get())) count++;
            if (player.m_6844_(EquipmentSlot.FEET).m_150930_(ModItems.ARCANIST_BOOTS.get())) count++;
            return count;
        }


        /** Sends block particles upward from random ground blocks around the player. */
        private static void spawnFloatingDebris(ServerLevel level, ServerPlayer player) {
            double px = player.m_20185_();
            double pz = player.m_20189_();
            int radius = 10;

            for (int i = 0; i < 5; i++) {
                double x = px + (level.f_46441_.m_188500_() - 0.5) * radius * 2;
                double z = pz + (level.f_46441_.m_188500_() - 0.5) * radius * 2;
                int groundY = level.m_6924_(Heightmap.Types.MOTION_BLOCKING, (int) Math.floor(x), (int) Math.floor(z));
                // Skips columns whose surface is at or below y 0.
                if (groundY <= 0) continue;
                BlockPos debrisPos = new BlockPos((int) Math.floor(x), groundY - 1, (int) Math.floor(z));
                // Unloaded positions are skipped, so the debris pass never reads blocks outside
                // loaded chunks.
                if (!level.m_46749_(debrisPos)) continue;
                BlockState state = level.m_8055_(debrisPos);
                // Air, the excluded block and any fluid-filled state yield no debris.
                if (state.m_60795_() || state.m_60713_(Blocks.f_50752_)
                        || !state.m_60819_().m_76178_()) continue;

                double vx = (level.f_46441_.m_188500_() - 0.5) * 0.12;
                double vz = (level.f_46441_.m_188500_() - 0.5) * 0.12;
                // A count of 0 makes the particle use vx, 1.0, vz as a direction with speed 0.13,
                // so the debris drifts mostly upward.
                level.m_8767_(
                        new net.minecraft.core.particles.BlockParticleOption(net.minecraft.core.particles.ParticleTypes.f_123794_, state),
                        x, groundY + 0.2, z, 0, vx, 1.0, vz, 0.13);
            }
        }

        /**
         * Public announcement + warning period. No storm effects yet; does
         * nothing if a storm is already active or coming.
         */
        public static void beginWarning(ServerLevel level) {
            StormData data = StormData.get(level);
            // A second call during a warning or storm does not restart the 2400-tick countdown.
            if (data.isStormActive() || data.getWarningTick() > 0) return;
            data.setWarningTick(WARNING_TICKS);
            for (ServerPlayer p : level.m_6907_()) {
                p.m_213846_(Component.m_237113_("§5⚡ §7The rain begins to fall §o§5upward§r§7... §5The Storm is coming."));
            }
        }

        /**
         * True while a storm is on the horizon OR currently raging.
         */
        public static boolean stormComingOrHere(net.minecraft.server.level.ServerLevel level) {
            if (level == null) return false;
            StormData d = StormData.get(level);
            return d.isStormActive() || d.getWarningTick() > 0;
        }

        /** Stands the impending/active Storm down. Returns true if it had risen. */
        public static boolean calmTheStorm(ServerLevel level) {
            if (level == null) return false;
            StormData data = StormData.get(level);
            boolean active = data.isStormActive();
            boolean warning = data.getWarningTick() > 0;
            if (!active && !warning) return false;
            // Cleared in both cases; when only the warning was running, cooldown and protection
            // are left as they were.
            data.setWarningTick(0);
            if (active) {
                data.setStormActive(false);
                data.setStormTick(0);
                // Calming an active storm still starts the full cooldown, but unlike a natural end
                // it rolls no year, purges no mobs and reverts nothing.
                data.setStormCooldown(STORM_COOLDOWN_TICKS);
                ModNetwork.sendToAll(new StormStatePacket(false));
                for (java.util.UUID id : protectedPlayers) {
                    ModNetwork.sendToAll(
                            new HofmannProtectPacket(id, false));
                }
                protectedPlayers.clear();
            }
            // 6000 ticks, or 5 minutes, of clear weather.
            level.m_8606_(6000, 0, false, false);
            for (ServerPlayer p : level.m_6907_()) {
                p.m_213846_(Component.m_237113_(
                        "§b☼ §7The clouds unwind and the rain falls the right way again. §bThe year holds."));
            }
            return true;
        }

        /** Starts the storm at once, unless one is already active. */
        public static boolean tryStartStorm(ServerLevel level) {
            StormData data = StormData.get(level);
            if (data.isStormActive()) return false;
            // Sets vanilla weather first so it rains for the whole storm length.
            level.m_8606_(0, stormDuration(), true, true);
            startTheStorm(level, data);
            return true;
        }

        private static void startTheStorm(ServerLevel level, StormData data) {
            data.setStormActive(true);
            data.setStormTick(0);
            // Cleared so a storm started early by command or tryStartStorm does not leave a
            // warning running behind it.
            data.setWarningTick(0);
            ModNetwork.sendToAll(new StormStatePacket(true));
            // The server-wide player list, so auras are snuffed in every dimension, not just the
            // overworld.
            for (ServerPlayer p : level.m_7654_().m_6846_().m_11314_()) {
                if (ArcanistData.isAuraActive(p)) {
                    ArcanistData.forceDeactivateAura(p);
                    p.m_5661_(Component.m_237113_("§8[§9The Storm§8] §7Your aura is snuffed out."), true);
                }
            }

            // Let the NPCs near each player react.
            for (ServerPlayer p : level.m_7654_().m_6846_().m_11314_()) {
                NpcSpeech.speakAllNear(p);
            }
        }

        private static boolean isHoldingEquilibriumUmbrella(ServerPlayer player) {
            return player.m_21120_(InteractionHand.MAIN_HAND).m_150930_(ModItems.EQUILIBRIUM_UMBRELLA.get())
                    || player.m_21120_(InteractionHand.OFF_HAND).m_150930_(ModItems.EQUILIBRIUM_UMBRELLA.get());
        }

        /**
         * Rolls the world into a new year and announces it.
         */
        public static void rollTheYear(ServerLevel level) {
            net.minecraft.server.MinecraftServer server = level.m_7654_();
            if (server == null) return;
            // Skipped when years are disabled in config.
            if (!SelteVanCommonConfig.YEAR_ENABLED.get()) return;

            YearData yd = YearData.get(server);
            int from = yd.year();
            // Rolls with the level's random source; the announcement uses the years before and
            // after.
            int to = yd.roll(level.m_213780_());
            YearPacket.announce(server, from, to, true);
        }

        private static void executeWorldReset(ServerLevel level, StormData data) {
            if (level == null || data == null) return;
            net.minecraft.server.MinecraftServer server = level.m_7654_();
            if (server == null) return;

            // Cleared first, so the storm is already inactive during the announcements and the
            // revert below.
            data.setStormActive(false);

            // A new year, announced before the rest of the reset.
            rollTheYear(level);

            data.setStormCooldown(STORM_COOLDOWN_TICKS);
            ModNetwork.sendToAll(new StormStatePacket(false));

            // Let the NPCs near each player react.
            for (ServerPlayer p : level.m_7654_().m_6846_().m_11314_()) {
                NpcSpeech.speakAllNear(p);
            }

            // Each protection is withdrawn on every client before the set is cleared; the effects
            // play only for players who are still online.
            for (UUID playerUuid : protectedPlayers) {
                ModNetwork.sendToAll(new HofmannProtectPacket(playerUuid, false));
                ServerPlayer p = level.m_7654_().m_6846_().m_11259_(playerUuid);
                if (p != null && p.m_9236_() instanceof ServerLevel pl) {
                    net.minecraft.core.particles.ItemParticleOption hof =
                            new net.minecraft.core.particles.ItemParticleOption(net.minecraft.core.particles.ParticleTypes.f_123752_,
                                    new net.minecraft.world.item.ItemStack(ModItems.HOFMANN_KNOT.get()));
                    pl.m_8767_(hof, p.m_20185_(), p.m_20186_() + 1.0, p.m_20189_(), 28, 0.4, 0.5, 0.4, 0.06);
                    pl.m_8767_(net.minecraft.core.particles.ParticleTypes.f_123810_,
                            p.m_20185_(), p.m_20186_() + 1.0, p.m_20189_(), 14, 0.3, 0.4, 0.3, 0.02);
                    pl.m_5594_(null, p.m_20183_(), net.minecraft.sounds.SoundEvents.f_144242_,
                            net.minecraft.sounds.SoundSource.PLAYERS, 0.6f, 1.3f);
                }
            }
            protectedPlayers.clear();

            // Discard every hostile mob in the overworld.
            java.util.List<Entity> toDiscard = new java.util.ArrayList<>();
            // Every Monster present is removed, not only those tagged as storm mobs.
            level.m_8583_().forEach(e -> {
                if (e instanceof Monster) toDiscard.add(e);
            });
            toDiscard.forEach(Entity::m_146870_);

            level.m_8606_(6000, 0, false, false);

            // Revert the world's changes.
            WorldRevertManager.revertWorld(level.m_7654_());
        }

    }
}
