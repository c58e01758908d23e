package com.seltevan.mod.buddy;

import com.seltevan.mod.SelteVanMod;
import com.seltevan.mod.entity.AppleBuddyEntity;
import com.seltevan.mod.util.FixedPosTeleporter;

import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * When the player changes dimension, their summoned Buddy follows: it is looked up in
 * the dimension being left and moved to the new one at the player's position.
 */
@Mod.EventBusSubscriber(modid = "seltevan", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class BuddyTravel {
    private BuddyTravel() {}

    @SubscribeEvent
    public static void onChangedDimension(PlayerEvent.PlayerChangedDimensionEvent event) {
        // Only server-side players carry the authoritative persistent data and levels.
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        MinecraftServer server = player.m_20194_();
        if (server == null) return;

        UUID summoned = BuddyData.getSummonedId(player);
        if (summoned == null) return;

        ServerLevel from = server.m_129880_(event.getFrom());
        ServerLevel to = server.m_129880_(event.getTo());
        // Same-level or unresolved dimensions leave the buddy where it is.
        if (from == null || to == null || from == to) return;

        Entity entity = from.m_8791_(summoned);
        // A dead or missing entity, or one of another type, is not moved and its stored id is
        // kept.
        if (!(entity instanceof AppleBuddyEntity buddy) || !buddy.m_6084_()) return;
        // Only a buddy still following this player is taken along.
        if (!player.m_20148_().equals(buddy.getFollowUUID())) return;

        // Lands the buddy at the player's coordinates in the target level.
        Entity moved = buddy.changeDimension(to,
                new FixedPosTeleporter(player.m_20185_(), player.m_20186_(), player.m_20189_()));
        // A null result means the move did not happen; the old id stays stored.
        if (moved == null) {
            SelteVanMod.LOGGER.warn("[Buddy] Mr. Apple could not follow {} to {}",
                    player.m_7755_().getString(), event.getTo().m_135782_());
            return;
        }
        // The moved buddy is a new entity, so remember its id.
        BuddyData.setSummonedId(player, moved.m_20148_());
    }
}
