/*
 * Implements the Suitcase Tablet item, keeping all of its state in the stack's NBT: the bound
 * Computer position, the install start tick, a completion flag, and the NPC zone-marking mode with
 * its first corner. Installing is time-based. beginInstall records a start tick, isInstalled and
 * installProgress compare it with the world time, and speedUp moves that start tick earlier. Block
 * clicks go, in order, to zone marking, to terminal opening through SuitcaseTabletAccess.open, or
 * to sneak-linking of stations and boxes through TabletNetwork against the bound
 * ComputerSuitcaseBlockEntity, with a BoxSyncPacket pushing the new lists to the client.
 * Sneak-clicking another player sends their profile, and the tooltip reports the install state.
 */
package com.seltevan.mod.item;

import com.seltevan.mod.block.DimensionPortalBlock;
import com.seltevan.mod.block.entity.ComputerSuitcaseBlockEntity;
import com.seltevan.mod.config.SelteVanCommonConfig;
import com.seltevan.mod.craft.CraftFeature;
import com.seltevan.mod.craft.CraftProcess;
import com.seltevan.mod.craft.CraftStations;
import com.seltevan.mod.event.NpcZoneData;
import com.seltevan.mod.network.BoxSyncPacket;
import com.seltevan.mod.network.ModNetwork;
import com.seltevan.mod.network.PlayerInfoPacket;
import com.seltevan.mod.suitcase.BoxAuditLog;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.Container;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.common.capabilities.ForgeCapabilities;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * The Suitcase Tablet. It is installed from a Computer Suitcase over a timed progress bar; once
 * installed it opens the storage terminal, links chests and crafting stations into the bound
 * Computer's network (sneak + right-click, island only), reads other players' profiles, and marks
 * NPC walk zones.
 */
public class SuitcaseTabletItem extends Item {
    /**
     * Written only by beginInstall; while the key is absent, getBoundComputer returns null and the
     * click handler reports a missing Computer.
     */
    private static final String K_COMP = "BoundComputer";   // bound Computer Suitcase position (long)
    private static final String K_START = "InstallStart";   // world-tick when install began
    private static final String K_DONE = "Installed";       // becomes true once the bar fills
    /**
     * An empty or absent value means zone marking is off: getZoneMode returns "" for a stack with
     * no tag, and the click handler skips zone marking on an empty name.
     */
    private static final String K_ZONE = "ZoneMode";       // NPC name being zoned, or ""
    /**
     * Removed every time the mode is set and after a zone is completed, so a corner from one
     * marking never carries into the next.
     */
    private static final String K_ZC1 = "ZoneCorner1";     // first corner BlockPos long

    /** Install time in ticks, from Common config. 0 = instant. */
    public static int installTicks() { return SelteVanCommonConfig.SUITCASE_INSTALL_MINUTES.get() * 60 * 20; }
    /** Ticks shaved off install time per SPEED-UP press, from Common config. */
    public static int speedupTicks() { return SelteVanCommonConfig.SUITCASE_SPEEDUP_SECONDS.get() * 20; }

    public SuitcaseTabletItem(Properties props) { super(props); }

    /** The bound Computer Suitcase position, or null if the tablet was never installed. */
    @Nullable
    public static BlockPos getBoundComputer(ItemStack stack) {
        CompoundTag tag = stack.m_41783_();
        // The position is stored packed into a long and unpacked here; a tag without the key gives
        // null rather than an origin position.
        return tag != null && tag.m_128441_(K_COMP) ? BlockPos.m_122022_(tag.m_128454_(K_COMP)) : null;
    }

    /** A tablet is INSTALLED once its install timer has run out (the flag is then stored server-side). */
    public static boolean isInstalled(ItemStack stack, @Nullable Level level) {
        CompoundTag tag = stack.m_41783_();
        if (tag == null) return false;
        if (tag.m_128471_(K_DONE)) return true;
        // With a zero install time the elapsed ticks are always at least 0, so the tablet
        // completes on the first check. With a null level only the stored flag can report
        // completion.
        if (tag.m_128441_(K_START) && level != null && level.m_46467_() - tag.m_128454_(K_START) >= installTicks()) {
            // Persists the flag on the server side only, so later checks short-circuit on the
            // flag; on the client this path just returns true.
            if (!level.f_46443_) stack.m_41784_().m_128379_(K_DONE, true);
            return true;
        }
        return false;
    }

    public static boolean isInstalling(ItemStack stack, @Nullable Level level) {
        CompoundTag tag = stack.m_41783_();
        // True only while a start tick exists and the timer has not yet run out; a never-bound
        // tablet has no start tick and is neither installing nor installed.
        return tag != null && tag.m_128441_(K_START) && !isInstalled(stack, level);
    }

    /** Install progress 0..1; 1 when finished. */
    public static float installProgress(ItemStack stack, @Nullable Level level) {
        CompoundTag tag = stack.m_41783_();
        if (tag == null) return 0f;
        if (tag.m_128471_(K_DONE)) return 1f;
        if (tag.m_128441_(K_START) && level != null) {
            int total = installTicks();
            // Guards against dividing by zero when the config sets zero minutes.
            if (total <= 0) return 1f;  // instant mode
            long done = level.m_46467_() - tag.m_128454_(K_START);
            // Example: started at tick 1000, now tick 4000, total 6000 gives 3000/6000 = 0.5; a
            // start pushed back by speedUp can overshoot and is clamped to 1.
            return Mth.m_14036_((float) done / total, 0f, 1f);
        }
        return 0f;
    }

    /** Bind to the computer and start the install timer — plays a sound + starts the progress bar. */
    public static void beginInstall(ItemStack tablet, BlockPos computer, Level level, Player player) {
        CompoundTag tag = tablet.m_41784_();
        BlockPos cur = getBoundComputer(tablet);
        // Repeat clicks on the same Computer only report status; a click on a different Computer
        // falls through and rebinds.
        if (tag.m_128471_(K_DONE) && computer.equals(cur)) {
            player.m_213846_(Component.m_237113_("§b[Tablet] §7Already installed. §8Right-click to open."));
            return;
        }
        // Reports the live percentage and keeps the original start tick, so clicking again does
        // not restart a running install.
        if (tag.m_128441_(K_START) && computer.equals(cur) && !tag.m_128471_(K_DONE)) {
            int pct = (int) (installProgress(tablet, level) * 100f);
            player.m_213846_(Component.m_237113_("§b[Tablet] §7Installing… §e" + pct + "%§8 (open the tablet to speed it up)."));
            return;
        }
        // Rebinding overwrites the position, resets the start tick to now and clears the flag, so
        // a tablet installed on another Computer becomes uninstalled and must wait again.
        tag.m_128356_(K_COMP, computer.m_121878_());
        tag.m_128356_(K_START, level.m_46467_());
        tag.m_128379_(K_DONE, false);
        level.m_5594_(null, player.m_20183_(), SoundEvents.f_12490_.m_203334_(), SoundSource.PLAYERS, 0.7f, 1.6f);
        int total = installTicks();
        // Example: 5 configured minutes give 6000 ticks, s = 300, and the message shows 5:00.
        int s = total / 20;
        player.m_213846_(Component.m_237113_(String.format(
                "§b[Tablet] §7Installing data… §e%d:%02d§7. Open the tablet to watch progress.", s / 60, s % 60)));
    }

    // ── Walk-zone marking ────────
    public static String getZoneMode(ItemStack stack) {
        CompoundTag tag = stack.m_41783_();
        return tag == null ? "" : tag.m_128461_(K_ZONE);
    }
    @Nullable
    public static BlockPos getZoneCorner1(ItemStack stack) {
        CompoundTag tag = stack.m_41783_();
        return tag != null && tag.m_128441_(K_ZC1) ? BlockPos.m_122022_(tag.m_128454_(K_ZC1)) : null;
    }
    /** Arm zone-marking for an NPC (or clear with ""). */
    public static void setZoneMode(ItemStack stack, String npcName) {
        CompoundTag tag = stack.m_41784_();
        tag.m_128359_(K_ZONE, npcName);
        // Clearing the first corner makes a freshly armed mode always begin at corner 1.
        tag.m_128473_(K_ZC1);
    }
    /** Two-click zone marking: first click = corner 1, second = corner 2 → sets the NPC's walk zone. */
    public static void handleZoneMark(ItemStack stack, BlockPos pos, Level level, Player player, String npcName) {
        if (!level.m_46472_().equals(DimensionPortalBlock.ISLAND_DIM)) {
            player.m_213846_(Component.m_237113_("§b[Tablet] §7Zones can only be marked inside the §disland§7."));
            // Disarms zone mode when marking is attempted off the island.
            stack.m_41784_().m_128473_(K_ZONE);
            return;
        }
        CompoundTag tag = stack.m_41784_();
        // With no stored corner this click is the first one; otherwise it completes the zone.
        if (!tag.m_128441_(K_ZC1)) {
            tag.m_128356_(K_ZC1, pos.m_121878_());
            level.m_5594_(null, player.m_20183_(), SoundEvents.f_12170_.m_203334_(), SoundSource.PLAYERS, 0.7f, 1.2f);
            player.m_213846_(Component.m_237113_("§b[Tablet] §aCorner 1 §7set. Click the §eopposite corner§7."));
        } else {
            BlockPos c1 = BlockPos.m_122022_(tag.m_128454_(K_ZC1));
            // Joins the two single-block boxes into one box spanning both clicked blocks,
            // whichever corner is lower.
            AABB box = new AABB(c1).m_82367_(new AABB(pos));
            if (level instanceof ServerLevel sl) {
                // Zone data is written and broadcast only on a server level; the tablet state
                // below is reset either way.
                NpcZoneData.get(sl).setZone(npcName, box);
                NpcZoneData.syncToAll(sl);
            }
            // Removes both keys, so the next right-click goes back to normal tablet behaviour.
            tag.m_128473_(K_ZONE); tag.m_128473_(K_ZC1);
            level.m_5594_(null, player.m_20183_(), SoundEvents.f_12170_.m_203334_(), SoundSource.PLAYERS, 0.7f, 1.6f);
            player.m_213846_(Component.m_237113_("§b[Tablet] §aWalk zone set §7for §e" + npcName + "§7."));
        }
    }

    /** Fill the install bar instantly. */
    public static void forceComplete(ItemStack tablet) { tablet.m_41784_().m_128379_(K_DONE, true); }

    /** Shave {@link #speedupTicks} off a running install. */
    public static void speedUp(ItemStack tablet, Level level) {
        CompoundTag tag = tablet.m_41783_();
        if (tag != null && tag.m_128441_(K_START) && !tag.m_128471_(K_DONE)) {
            // Moving the start tick earlier raises the elapsed time. Example: start 1000 with a
            // 30-second speed-up (600 ticks) becomes start 400.
            tag.m_128356_(K_START, tag.m_128454_(K_START) - speedupTicks());
            // Called for its side effect: if the new elapsed time reaches the install time, the
            // completion flag is stored now.
            isInstalled(tablet, level);   // completes if it just filled
        }
    }

    @Override
    public InteractionResult m_6225_(UseOnContext ctx) {
        Level level = ctx.m_43725_();
        Player player = ctx.m_43723_();
        if (player == null) return InteractionResult.PASS;
        // The client reports success without acting; all tablet state is changed on the server.
        if (level.f_46443_) return InteractionResult.SUCCESS;

        ItemStack stack = ctx.m_43722_();
        BlockPos clicked = ctx.m_8083_();

        // ── Walk-zone marking mode takes priority (two-click corners) ─────────
        String zoneNpc = getZoneMode(stack);
        // An armed zone mode takes every block click, even clicks on a Computer Suitcase or a
        // chest, until the second corner is set.
        if (!zoneNpc.isEmpty()) { handleZoneMark(stack, clicked, level, player, zoneNpc); return InteractionResult.CONSUME; }

        BlockEntity be = level.m_7702_(clicked);

        // Let the Computer Suitcase handle clicks on itself.
        if (be instanceof ComputerSuitcaseBlockEntity) {
            // PASS lets the click reach the Computer Suitcase block itself instead of being
            // handled by the tablet.
            return InteractionResult.PASS;
        }

        // Without sneaking, right-clicking any block opens the terminal.
        if (!player.m_36341_()) {
            if (player instanceof ServerPlayer sp) {
                // open refuses outside the island while the Tome is under 80%, and the click then
                // reports FAIL.
                if (!SuitcaseTabletAccess.open(sp, stack)) return InteractionResult.FAIL;   // sealed until 80% Tome
            }
            return InteractionResult.CONSUME;
        }

        // Sneaking: link or unlink a crafting station or a storage block.
        boolean station = CraftStations.isStation(level.m_8055_(clicked));
        // A block counts as storage only if it is linkable and its entity is either a Container or
        // exposes an item-handler capability; stations are checked first, so a block is never
        // both.
        boolean container = !station && be != null && CraftStations.isLinkableStorage(level.m_8055_(clicked))
                && (be instanceof Container
                    || be.getCapability(ForgeCapabilities.ITEM_HANDLER).isPresent());

        // Plain blocks are handled before the install check, so an uninstalled tablet still lets
        // ordinary sneak-clicks behave normally.
        if (!station && !container) {
            // Tell the player how a block that could be a station gets declared as one.
            if (CraftStations.couldBeStation(level.m_8055_(clicked))) {
                ResourceLocation id = ForgeRegistries.BLOCKS.getKey(level.m_8055_(clicked).m_60734_());
                player.m_213846_(Component.m_237113_("§b[Tablet] §7This isn't a crafting station. §8Packs can declare one in §7data/<pack>/craft_stations/§8 — this block is §7" + id + "§8."));
                return InteractionResult.CONSUME;
            }
            return InteractionResult.PASS;   // plain block — behave normally
        }
        // The install check comes before the dimension check, so an uninstalled tablet gets the
        // install hint in any dimension.
        if (!isInstalled(stack, level)) {
            player.m_213846_(Component.m_237113_("§b[Tablet] §7Install it from a §eComputer Suitcase §7first."));
            return InteractionResult.CONSUME;
        }
        // Linking only works inside the island dimension.
        if (!level.m_46472_().equals(DimensionPortalBlock.ISLAND_DIM)) {
            player.m_213846_(Component.m_237113_("§b[Tablet] §7Boxes can only be linked inside the §disland§7."));
            return InteractionResult.CONSUME;
        }

        BlockPos comp = getBoundComputer(stack);
        // The stored position must still hold a Computer Suitcase entity; a broken or replaced
        // Computer leads to the re-install message.
        if (comp != null && level.m_7702_(comp) instanceof ComputerSuitcaseBlockEntity csc) {
            if (station && !CraftFeature.enabled()) {
                player.m_213846_(Component.m_237113_("§b[Tablet] §7Crafting is switched off — set §ecraftingEnabled = true §7in §8config/seltevan-common.toml§7."));
                return InteractionResult.CONSUME;
            }
            if (station) {
                // a crafting-station block → link/unlink it into the bench panel
                if (TabletNetwork.stations(stack, csc).contains(clicked)) {
                    TabletNetwork.removeStation(stack, csc, clicked);
                    level.m_5594_(null, clicked, SoundEvents.f_12170_.m_203334_(), SoundSource.BLOCKS, 0.7f, 0.8f);
                    player.m_213846_(Component.m_237113_("§b[Tablet] §cUnlinked §7station §8(" + TabletNetwork.stationCount(stack, csc) + " linked)"));
                } else {
                    TabletNetwork.addStation(stack, csc, clicked);
                    level.m_5594_(null, clicked, SoundEvents.f_12170_.m_203334_(), SoundSource.BLOCKS, 0.7f, 1.5f);
                    // a single block can host several processes; list them all.
                    StringBuilder kinds = new StringBuilder();
                    for (CraftProcess p : CraftStations.processesFor(level.m_8055_(clicked))) {
                        if (kinds.length() > 0) kinds.append("§8, §e");
                        kinds.append(p.title().getString());
                    }
                    player.m_213846_(Component.m_237113_("§b[Tablet] §aLinked §7station §8- §e" + kinds + " §8(" + TabletNetwork.stationCount(stack, csc) + " linked)"));
                    // A hint only; linking still succeeds without a bench.
                    if (!CraftStations.hasBench(level, TabletNetwork.stations(stack, csc)))
                        player.m_213846_(Component.m_237113_("§b[Tablet] §8Link a §7Crafting Table §8to open the craft panel."));
                }
                if (player instanceof ServerPlayer sp) {
                    CraftStations.sync(sp, comp);   // refresh the craft panel
                    // Both the box and station lists are copied into the packet so the client view
                    // matches the tablet after the change.
                    ModNetwork.sendToPlayer(sp, new BoxSyncPacket(
                            new ArrayList<>(TabletNetwork.boxes(stack, csc)), new ArrayList<>(TabletNetwork.stations(stack, csc))));
                }
                return InteractionResult.CONSUME;
            }
            // a storage box → link/unlink it, up to the Computer's box cap
            int cap = csc.getBoxCap();
            // Unlinking is checked before the cap, so a full network can still drop boxes.
            java.util.Set<BlockPos> nb = TabletNetwork.boxes(stack, csc);
            if (nb.contains(clicked)) {
                TabletNetwork.removeBox(stack, csc, clicked);
                level.m_5594_(null, clicked, SoundEvents.f_12170_.m_203334_(), SoundSource.BLOCKS, 0.7f, 0.8f);
                player.m_213846_(Component.m_237113_("§b[Tablet] §cUnlinked §7box §8(" + TabletNetwork.boxCount(stack, csc) + "/" + cap + ")"));
            } else if (TabletNetwork.isFull(stack, csc)) {
                player.m_213846_(Component.m_237113_("§b[Tablet] §7Box cap reached §8(" + TabletNetwork.boxCount(stack, csc) + "/" + cap + ")§7. Insert a §eMaster Card §7into the Computer to raise it."));
            } else {
                // Only new links are registered with the audit log here; SuitcaseTabletAccess.open
                // re-tracks all linked boxes each time the terminal opens.
                TabletNetwork.addBox(stack, csc, clicked);
                // Register the newly linked box with the audit log.
                if (level instanceof ServerLevel sl)
                    BoxAuditLog.get(sl).track(clicked);
                level.m_5594_(null, clicked, SoundEvents.f_12170_.m_203334_(), SoundSource.BLOCKS, 0.7f, 1.5f);
                player.m_213846_(Component.m_237113_("§b[Tablet] §aLinked §7box §8(" + TabletNetwork.boxCount(stack, csc) + "/" + cap + ")"));
            }
            // push the updated box and station lists to the client
            if (player instanceof ServerPlayer sp)
                ModNetwork.sendToPlayer(sp, new BoxSyncPacket(
                        new ArrayList<>(TabletNetwork.boxes(stack, csc)), new ArrayList<>(TabletNetwork.stations(stack, csc))));
            // Returned for link, unlink and cap-reached alike, so the block's own use never runs
            // on a sneak-click of storage.
            return InteractionResult.CONSUME;
        }
        // Reached when no Computer is bound or its block entity is gone.
        player.m_213846_(Component.m_237113_("§b[Tablet] §7The bound Computer Suitcase is missing. §8Re-install it."));
        return InteractionResult.CONSUME;
    }

    /** Sneak + right-click another player with an installed tablet to read their profile into the INFO tab. */
    @Override
    public InteractionResult m_6880_(ItemStack stack, Player player, LivingEntity target, InteractionHand hand) {
        // Only sneak-clicks on another player are handled; clicks on mobs, clicks on oneself and
        // plain clicks pass through unchanged.
        if (!player.m_36341_() || !(target instanceof Player them) || them == player) return InteractionResult.PASS;
        if (player.m_9236_().f_46443_) return InteractionResult.m_19078_(true);
        if (!(player instanceof ServerPlayer sp)) return InteractionResult.PASS;

        if (!isInstalled(stack, player.m_9236_())) {
            sp.m_5661_(Component.m_237113_("§a[Tablet] §7Not installed yet."), true);
            return InteractionResult.FAIL;
        }
        // A false result from send means no profile was sent, and the player sees a failure
        // message instead.
        if (!PlayerInfoPacket.send(sp, them)) {
            sp.m_5661_(Component.m_237113_("§a[Tablet] §7No reading on them."), true);
            return InteractionResult.FAIL;
        }
        sp.m_5661_(Component.m_237113_("§a[Tablet] §7Read §e" + them.m_7755_().getString() + "§7 — open the INFO tab."), true);
        return InteractionResult.SUCCESS;
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        // A refused open on the server returns a fail result; the client and successful opens
        // return the normal result.
        if (!level.f_46443_ && player instanceof ServerPlayer sp && !SuitcaseTabletAccess.open(sp, stack)) {
            return InteractionResultHolder.m_19100_(stack);
        }
        return InteractionResultHolder.m_19092_(stack, level.m_5776_());
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tip, TooltipFlag flag) {
        tip.add(Component.m_237113_("§5A slim arcanist slate, paired to a Computer Suitcase.").m_130940_(ChatFormatting.ITALIC));
        tip.add(Component.m_237113_("§8\"The whole island's stores, cradled in one palm.\"").m_130940_(ChatFormatting.ITALIC));
        tip.add(Component.m_237119_());
        // With a null level only the stored flag counts, so a running install shows "Installing…
        // 0%" because progress needs the world time.
        if (isInstalled(stack, level)) {
            tip.add(Component.m_237113_("§dInstalled §8- right-click to open"));
        } else if (isInstalling(stack, level)) {
            tip.add(Component.m_237113_("§eInstalling… §7" + (int) (installProgress(stack, level) * 100f) + "%"));
        } else {
            // Example: 6000 install ticks / 1200 ticks per minute = 5 min; the max keeps the shown
            // value from going below zero.
            int min = Math.max(0, installTicks() / 1200);
            tip.add(Component.m_237113_("§8Right-click a Computer Suitcase to install (" + min + " min)"));
        }
        tip.add(Component.m_237119_());
        tip.add(Component.m_237113_("§8• §7Right-click§8 anything to open the terminal"));
        tip.add(Component.m_237113_("§8• §7Sneak§8 + right-click a chest or Crafting Table to §7link§8 it"));
        tip.add(Component.m_237113_("§7• Then browse / withdraw / deposit them all at once"));
        tip.add(Component.m_237113_("§7• Summon island NPCs and set their walk zones"));
        tip.add(Component.m_237113_("§7• Open the bound Computer Suitcase from the terminal"));
        tip.add(Component.m_237113_("§8• Hold §7Shift §8to outline linked boxes & zones in-world"));
    }
}
