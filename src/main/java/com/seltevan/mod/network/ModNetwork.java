/*
 * Holds one SimpleChannel named seltevan:main and the static helpers that put messages on it.
 * register() gives each packet class an id by counting up from 0 in the order of its calls,
 * binding the class to its encode, decode and handle methods. The send helpers then choose a
 * PacketDistributor target for each message. register() has to run before anything is sent. Client
 * and server must register the same classes in the same order, because a message travels as its id
 * and is decoded by whichever class holds that id on the receiving side.
 */
package com.seltevan.mod.network;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.network.simple.SimpleChannel;

/**
 * The mod's one network channel, {@code seltevan:main}, and the send helpers every sender goes
 * through. Packets are registered in a fixed order so their ids agree on both sides.
 */
public final class ModNetwork {

    /**
     * Both sides report this string and accept a peer only when its string equals it exactly.
     * Changing it makes mismatched client and server refuse each other instead of reading packets
     * under shifted ids.
     */
    private static final String PROTOCOL = "1";

    /**
     * After the name come the version this side announces and the checks applied to the client's
     * and the server's versions; both checks are PROTOCOL::equals, so only an identical "1"
     * connects.
     */
    public static final SimpleChannel CHANNEL = NetworkRegistry.newSimpleChannel(
            new ResourceLocation("seltevan", "main"),
            () -> PROTOCOL, PROTOCOL::equals, PROTOCOL::equals);

    /**
     * Set by the first register() call so later calls return at once instead of registering every
     * packet again from id 0; it is a plain static field with no synchronization, so it guards
     * repeat calls only from the same thread.
     */
    private static boolean registered = false;

    private ModNetwork() {}

    /** Registers every packet; called once from the mod constructor. */
    public static void register() {
        if (registered) return;
        // Set before any registration, so if a registerMessage call throws, a later register()
        // does not retry.
        registered = true;
        // Ids follow call order: ActivateAuraPacket gets 0, AffinitySyncPacket 1, and so on up to
        // ZoneSyncPacket at 79, 80 packets in all. Inserting or removing a line shifts the id of
        // every packet below it, while appending at the end leaves existing ids unchanged and
        // gives the new packet 80.
        int id = 0;
        // One registration serves both directions; the direction depends only on which send helper
        // the caller uses, and each handler checks its own side: ActivateAuraPacket's reads the
        // sender, while BoardSeenPacket's runs only on Dist.CLIENT.
        CHANNEL.registerMessage(id++, ActivateAuraPacket.class, ActivateAuraPacket::encode, ActivateAuraPacket::decode, ActivateAuraPacket::handle);
        CHANNEL.registerMessage(id++, AffinitySyncPacket.class, AffinitySyncPacket::encode, AffinitySyncPacket::decode, AffinitySyncPacket::handle);
        CHANNEL.registerMessage(id++, ArcanistSyncPacket.class, ArcanistSyncPacket::encode, ArcanistSyncPacket::decode, ArcanistSyncPacket::handle);
        // AuraStatePacket is id 3; its decode must read the UUID, boolean, string and long in the
        // order encode wrote them, because nothing on the wire marks where one field ends.
        CHANNEL.registerMessage(id++, AuraStatePacket.class, AuraStatePacket::encode, AuraStatePacket::decode, AuraStatePacket::handle);
        CHANNEL.registerMessage(id++, BestiaryStatsPacket.class, BestiaryStatsPacket::encode, BestiaryStatsPacket::decode, BestiaryStatsPacket::handle);
        CHANNEL.registerMessage(id++, BoardLedgerPacket.class, BoardLedgerPacket::encode, BoardLedgerPacket::decode, BoardLedgerPacket::handle);
        CHANNEL.registerMessage(id++, BoardSeenPacket.class, BoardSeenPacket::encode, BoardSeenPacket::decode, BoardSeenPacket::handle);
        CHANNEL.registerMessage(id++, BoxSyncPacket.class, BoxSyncPacket::encode, BoxSyncPacket::decode, BoxSyncPacket::handle);
        CHANNEL.registerMessage(id++, BroomControlPacket.class, BroomControlPacket::encode, BroomControlPacket::decode, BroomControlPacket::handle);
        CHANNEL.registerMessage(id++, BroomCrashPacket.class, BroomCrashPacket::encode, BroomCrashPacket::decode, BroomCrashPacket::handle);
        CHANNEL.registerMessage(id++, BroomModePacket.class, BroomModePacket::encode, BroomModePacket::decode, BroomModePacket::handle);
        CHANNEL.registerMessage(id++, BuddyDismissPacket.class, BuddyDismissPacket::encode, BuddyDismissPacket::decode, BuddyDismissPacket::handle);
        CHANNEL.registerMessage(id++, CraftPatternPacket.class, CraftPatternPacket::encode, CraftPatternPacket::decode, CraftPatternPacket::handle);
        CHANNEL.registerMessage(id++, CraftRequestPacket.class, CraftRequestPacket::encode, CraftRequestPacket::decode, CraftRequestPacket::handle);
        CHANNEL.registerMessage(id++, CraftSyncPacket.class, CraftSyncPacket::encode, CraftSyncPacket::decode, CraftSyncPacket::handle);
        CHANNEL.registerMessage(id++, CritterCommandPacket.class, CritterCommandPacket::encode, CritterCommandPacket::decode, CritterCommandPacket::handle);
        CHANNEL.registerMessage(id++, CritterRadarPacket.class, CritterRadarPacket::encode, CritterRadarPacket::decode, CritterRadarPacket::handle);
        CHANNEL.registerMessage(id++, CritterRosterPacket.class, CritterRosterPacket::encode, CritterRosterPacket::decode, CritterRosterPacket::handle);
        // DepthSyncPacket is id 18 only because of its position here; a receiver with a different
        // list would hand its bytes to another class.
        CHANNEL.registerMessage(id++, DepthSyncPacket.class, DepthSyncPacket::encode, DepthSyncPacket::decode, DepthSyncPacket::handle);
        CHANNEL.registerMessage(id++, DoveArrayActionPacket.class, DoveArrayActionPacket::encode, DoveArrayActionPacket::decode, DoveArrayActionPacket::handle);
        CHANNEL.registerMessage(id++, DoveArrayViewPacket.class, DoveArrayViewPacket::encode, DoveArrayViewPacket::decode, DoveArrayViewPacket::handle);
        CHANNEL.registerMessage(id++, DoveSyncPacket.class, DoveSyncPacket::encode, DoveSyncPacket::decode, DoveSyncPacket::handle);
        CHANNEL.registerMessage(id++, EuphoriaResourcePacket.class, EuphoriaResourcePacket::encode, EuphoriaResourcePacket::decode, EuphoriaResourcePacket::handle);
        CHANNEL.registerMessage(id++, FateFxPacket.class, FateFxPacket::encode, FateFxPacket::decode, FateFxPacket::handle);
        CHANNEL.registerMessage(id++, GrayQuotePacket.class, GrayQuotePacket::encode, GrayQuotePacket::decode, GrayQuotePacket::handle);
        CHANNEL.registerMessage(id++, GuidingArrivalPacket.class, GuidingArrivalPacket::encode, GuidingArrivalPacket::decode, GuidingArrivalPacket::handle);
        CHANNEL.registerMessage(id++, GuidingVfxPacket.class, GuidingVfxPacket::encode, GuidingVfxPacket::decode, GuidingVfxPacket::handle);
        CHANNEL.registerMessage(id++, HofmannProtectPacket.class, HofmannProtectPacket::encode, HofmannProtectPacket::decode, HofmannProtectPacket::handle);
        CHANNEL.registerMessage(id++, InkFxPacket.class, InkFxPacket::encode, InkFxPacket::decode, InkFxPacket::handle);
        CHANNEL.registerMessage(id++, IslandPresenceSyncPacket.class, IslandPresenceSyncPacket::encode, IslandPresenceSyncPacket::decode, IslandPresenceSyncPacket::handle);
        CHANNEL.registerMessage(id++, LanternRevealPacket.class, LanternRevealPacket::encode, LanternRevealPacket::decode, LanternRevealPacket::handle);
        CHANNEL.registerMessage(id++, NewbabelActionPacket.class, NewbabelActionPacket::encode, NewbabelActionPacket::decode, NewbabelActionPacket::handle);
        CHANNEL.registerMessage(id++, NewbabelSyncPacket.class, NewbabelSyncPacket::encode, NewbabelSyncPacket::decode, NewbabelSyncPacket::handle);
        CHANNEL.registerMessage(id++, NpcChatPacket.class, NpcChatPacket::encode, NpcChatPacket::decode, NpcChatPacket::handle);
        CHANNEL.registerMessage(id++, NpcChatReplyPacket.class, NpcChatReplyPacket::encode, NpcChatReplyPacket::decode, NpcChatReplyPacket::handle);
        CHANNEL.registerMessage(id++, NpcDialogueActionPacket.class, NpcDialogueActionPacket::encode, NpcDialogueActionPacket::decode, NpcDialogueActionPacket::handle);
        CHANNEL.registerMessage(id++, NpcEmotePacket.class, NpcEmotePacket::encode, NpcEmotePacket::decode, NpcEmotePacket::handle);
        CHANNEL.registerMessage(id++, NpcGesturePacket.class, NpcGesturePacket::encode, NpcGesturePacket::decode, NpcGesturePacket::handle);
        CHANNEL.registerMessage(id++, NpcSpeechPacket.class, NpcSpeechPacket::encode, NpcSpeechPacket::decode, NpcSpeechPacket::handle);
        // OpenBroomScreenPacket, id 39, carries no fields, yet it still takes an id, so empty
        // packets count toward every later number.
        CHANNEL.registerMessage(id++, OpenBroomScreenPacket.class, OpenBroomScreenPacket::encode, OpenBroomScreenPacket::decode, OpenBroomScreenPacket::handle);
        CHANNEL.registerMessage(id++, OpenDialoguePacket.class, OpenDialoguePacket::encode, OpenDialoguePacket::decode, OpenDialoguePacket::handle);
        CHANNEL.registerMessage(id++, OpenTabletPacket.class, OpenTabletPacket::encode, OpenTabletPacket::decode, OpenTabletPacket::handle);
        CHANNEL.registerMessage(id++, PassiveSyncPacket.class, PassiveSyncPacket::encode, PassiveSyncPacket::decode, PassiveSyncPacket::handle);
        CHANNEL.registerMessage(id++, PassiveTogglePacket.class, PassiveTogglePacket::encode, PassiveTogglePacket::decode, PassiveTogglePacket::handle);
        CHANNEL.registerMessage(id++, PlayerInfoPacket.class, PlayerInfoPacket::encode, PlayerInfoPacket::decode, PlayerInfoPacket::handle);
        CHANNEL.registerMessage(id++, PlayerInfoRequestPacket.class, PlayerInfoRequestPacket::encode, PlayerInfoRequestPacket::decode, PlayerInfoRequestPacket::handle);
        CHANNEL.registerMessage(id++, PresenceTogglePacket.class, PresenceTogglePacket::encode, PresenceTogglePacket::decode, PresenceTogglePacket::handle);
        CHANNEL.registerMessage(id++, ProgressSyncPacket.class, ProgressSyncPacket::encode, ProgressSyncPacket::decode, ProgressSyncPacket::handle);
        CHANNEL.registerMessage(id++, QuestClaimPacket.class, QuestClaimPacket::encode, QuestClaimPacket::decode, QuestClaimPacket::handle);
        CHANNEL.registerMessage(id++, QuestSyncPacket.class, QuestSyncPacket::encode, QuestSyncPacket::decode, QuestSyncPacket::handle);
        CHANNEL.registerMessage(id++, RetiredPacket.class, RetiredPacket::encode, RetiredPacket::decode, RetiredPacket::handle);
        CHANNEL.registerMessage(id++, SharpodontySyncPacket.class, SharpodontySyncPacket::encode, SharpodontySyncPacket::decode, SharpodontySyncPacket::handle);
        CHANNEL.registerMessage(id++, SightPacket.class, SightPacket::encode, SightPacket::decode, SightPacket::handle);
        CHANNEL.registerMessage(id++, SonettoFxPacket.class, SonettoFxPacket::encode, SonettoFxPacket::decode, SonettoFxPacket::handle);
        CHANNEL.registerMessage(id++, StaffCastPacket.class, StaffCastPacket::encode, StaffCastPacket::decode, StaffCastPacket::handle);
        CHANNEL.registerMessage(id++, StormConfirmPacket.class, StormConfirmPacket::encode, StormConfirmPacket::decode, StormConfirmPacket::handle);
        CHANNEL.registerMessage(id++, StormCountdownPacket.class, StormCountdownPacket::encode, StormCountdownPacket::decode, StormCountdownPacket::handle);
        CHANNEL.registerMessage(id++, StormForecastPacket.class, StormForecastPacket::encode, StormForecastPacket::decode, StormForecastPacket::handle);
        CHANNEL.registerMessage(id++, StormLiftPacket.class, StormLiftPacket::encode, StormLiftPacket::decode, StormLiftPacket::handle);
        CHANNEL.registerMessage(id++, StormStatePacket.class, StormStatePacket::encode, StormStatePacket::decode, StormStatePacket::handle);
        CHANNEL.registerMessage(id++, StormSummonPacket.class, StormSummonPacket::encode, StormSummonPacket::decode, StormSummonPacket::handle);
        CHANNEL.registerMessage(id++, StormSyndromePacket.class, StormSyndromePacket::encode, StormSyndromePacket::decode, StormSyndromePacket::handle);
        CHANNEL.registerMessage(id++, StormUnmadePacket.class, StormUnmadePacket::encode, StormUnmadePacket::decode, StormUnmadePacket::handle);
        CHANNEL.registerMessage(id++, SuitcaseFxPacket.class, SuitcaseFxPacket::encode, SuitcaseFxPacket::decode, SuitcaseFxPacket::handle);
        CHANNEL.registerMessage(id++, TabletBoxRequestPacket.class, TabletBoxRequestPacket::encode, TabletBoxRequestPacket::decode, TabletBoxRequestPacket::handle);
        CHANNEL.registerMessage(id++, TabletDepositPacket.class, TabletDepositPacket::encode, TabletDepositPacket::decode, TabletDepositPacket::handle);
        CHANNEL.registerMessage(id++, TabletGridClickPacket.class, TabletGridClickPacket::encode, TabletGridClickPacket::decode, TabletGridClickPacket::handle);
        CHANNEL.registerMessage(id++, TabletHistoryPacket.class, TabletHistoryPacket::encode, TabletHistoryPacket::decode, TabletHistoryPacket::handle);
        CHANNEL.registerMessage(id++, TabletHistoryRequestPacket.class, TabletHistoryRequestPacket::encode, TabletHistoryRequestPacket::decode, TabletHistoryRequestPacket::handle);
        CHANNEL.registerMessage(id++, TabletOpenComputerPacket.class, TabletOpenComputerPacket::encode, TabletOpenComputerPacket::decode, TabletOpenComputerPacket::handle);
        CHANNEL.registerMessage(id++, TabletSummonNpcPacket.class, TabletSummonNpcPacket::encode, TabletSummonNpcPacket::decode, TabletSummonNpcPacket::handle);
        CHANNEL.registerMessage(id++, TabletTerminalContentsPacket.class, TabletTerminalContentsPacket::encode, TabletTerminalContentsPacket::decode, TabletTerminalContentsPacket::handle);
        CHANNEL.registerMessage(id++, TabletTerminalRequestPacket.class, TabletTerminalRequestPacket::encode, TabletTerminalRequestPacket::decode, TabletTerminalRequestPacket::handle);
        CHANNEL.registerMessage(id++, TabletWithdrawPacket.class, TabletWithdrawPacket::encode, TabletWithdrawPacket::decode, TabletWithdrawPacket::handle);
        CHANNEL.registerMessage(id++, TabletZonePacket.class, TabletZonePacket::encode, TabletZonePacket::decode, TabletZonePacket::handle);
        CHANNEL.registerMessage(id++, ThreadRiteResultPacket.class, ThreadRiteResultPacket::encode, ThreadRiteResultPacket::decode, ThreadRiteResultPacket::handle);
        CHANNEL.registerMessage(id++, WheelSitePacket.class, WheelSitePacket::encode, WheelSitePacket::decode, WheelSitePacket::handle);
        CHANNEL.registerMessage(id++, WorldRerollPacket.class, WorldRerollPacket::encode, WorldRerollPacket::decode, WorldRerollPacket::handle);
        CHANNEL.registerMessage(id++, YearPacket.class, YearPacket::encode, YearPacket::decode, YearPacket::handle);
        // Last registration, id 79; anything appended after it gets 80.
        CHANNEL.registerMessage(id++, ZoneSyncPacket.class, ZoneSyncPacket::encode, ZoneSyncPacket::decode, ZoneSyncPacket::handle);
    }

    /** Client to server. */
    public static <MSG> void sendToServer(MSG msg) {
        // Sends over the client's connection to the server, so it is for client-side callers; the
        // server finds the player again through getSender(), as ActivateAuraPacket does.
        CHANNEL.sendToServer(msg);
    }

    /** Server to one player. */
    public static <MSG> void sendToPlayer(ServerPlayer player, MSG msg) {
        // A null player is skipped silently rather than passed to the distributor, so callers may
        // pass a lookup that found nobody.
        if (player == null) return;
        // Only this one player's connection receives the message; the player is given to the
        // distributor through a supplier.
        CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), msg);
    }

    /** Server to every connected player. */
    public static <MSG> void sendToAll(MSG msg) {
        // No filtering by dimension or distance: every connected player receives it.
        CHANNEL.send(PacketDistributor.ALL.noArg(), msg);
    }

    /** Server to every player that tracks {@code entity}. */
    public static <MSG> void sendToTracking(Entity entity, MSG msg) {
        // Reaches players whose clients track the entity; if the entity is itself a player, that
        // player is not included, which is the difference from sendToTrackingAndSelf.
        CHANNEL.send(PacketDistributor.TRACKING_ENTITY.with(() -> entity), msg);
    }

    /** Server to every player that tracks {@code entity}, and to the entity itself if a player. */
    public static <MSG> void sendToTrackingAndSelf(Entity entity, MSG msg) {
        // Same audience as sendToTracking, plus the entity itself when it is a player.
        CHANNEL.send(PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> entity), msg);
    }

    /** Server to every player in {@code level} within {@code radius} blocks of {@code pos}. */
    public static <MSG> void sendToNear(Level level, BlockPos pos, double radius, MSG msg) {
        // Each block coordinate gets 0.5 added to reach the block's centre, e.g. pos (10, 64, -3)
        // becomes (10.5, 64.5, -2.5). Players within radius blocks of that point in the level's
        // own dimension receive the message; players in other dimensions never do, even at the
        // same coordinates.
        CHANNEL.send(PacketDistributor.NEAR.with(() -> new PacketDistributor.TargetPoint(
                pos.m_123341_() + 0.5, pos.m_123342_() + 0.5, pos.m_123343_() + 0.5,
                radius, level.m_46472_())), msg);
    }
}
