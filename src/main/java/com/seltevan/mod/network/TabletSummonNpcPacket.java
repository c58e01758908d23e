/*
 * Carries an NPC id string from client to server. On the server thread it moves the nearest live
 * entity of the matching type to two blocks in front of the sender. The handler checks, in order,
 * for a sender in a server level, an installed tablet, the island dimension, the summon game rule,
 * the per-player cooldown and a known id. Only the dimension, rule, cooldown and no-match failures
 * send a chat message; the others stop silently. The cooldown timestamp is written only after a
 * successful teleport, so refused calls never start the cooldown.
 */
package com.seltevan.mod.network;

import com.seltevan.mod.block.DimensionPortalBlock;
import com.seltevan.mod.config.SelteVanCommonConfig;
import com.seltevan.mod.entity.ModEntities;
import com.seltevan.mod.item.SuitcaseTabletAccess;
import com.seltevan.mod.stormmod.ModGameRules;

import java.util.List;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraftforge.network.NetworkEvent;

/** Server-side "call the companion" request. Teleports the nearest matching NPC next to the caller.
 *  Requires the installed tablet, the island dimension, the summon game rule, and a simple cooldown. */
public class TabletSummonNpcPacket {

    private final String npcId;

    public TabletSummonNpcPacket(String npcId) {
        this.npcId = npcId;
    }

    /**
     * Encode and decode must stay symmetric: exactly one string, written and read in the same
     * position.
     */
    public void encode(FriendlyByteBuf buf) {
        buf.m_130070_(npcId);
    }

    public static TabletSummonNpcPacket decode(FriendlyByteBuf buf) {
        return new TabletSummonNpcPacket(buf.m_130277_());
    }

    private static boolean holdsInstalledTablet(ServerPlayer player) {
        return SuitcaseTabletAccess.hasInstalled(player);
    }

    public void handle(Supplier<NetworkEvent.Context> ctx) {
        // The checks and the teleport run later on the server's main thread, where touching the
        // level and entities is expected. The packet is marked handled straight after queuing.
        ctx.get().enqueueWork(() -> {
            ServerPlayer player = ctx.get().getSender();
            if (player == null || !(player.m_9236_() instanceof ServerLevel level)) return;
            if (!holdsInstalledTablet(player)) return;

            if (!level.m_46472_().equals(DimensionPortalBlock.ISLAND_DIM)) {
                player.m_213846_(Component.m_237113_("§b[Tablet] §7NPCs can only be called inside the §disland§7."));
                return;
            }
            if (!level.m_46469_().m_46207_(ModGameRules.TABLET_SUMMON)) {
                player.m_213846_(Component.m_237113_("§b[Tablet] §7NPC summoning is disabled here."));
                return;
            }
            // The config value is in seconds and becomes ticks at 20 per second; for example, 30 s
            // becomes 600 ticks. A value of 0 or less disables the cooldown check.
            int cdTicks = SelteVanCommonConfig.SUITCASE_SUMMON_COOLDOWN_SECONDS.get() * 20;
            long now = level.m_46467_();
            // A missing key reads as 0, and the check below treats 0 as "never summoned".
            long last = player.getPersistentData().m_128454_("seltevan.lastTabletSummon");
            if (cdTicks > 0 && last != 0L && now - last < cdTicks) {
                // Remaining whole seconds, plus one. Example: cdTicks 600, last 1000, now 1250
                // gives 250 elapsed and 350 left; 350 / 20 = 17, so 18 s is shown.
                long remSec = ((cdTicks - (now - last)) / 20) + 1;
                player.m_213846_(Component.m_237113_("§b[Tablet] §7Summon on cooldown — §e" + remSec + "s§7 left."));
                return;
            }

            EntityType<?> type = byId(npcId);
            // An unrecognised id ends the request without any message to the player.
            if (type == null) return;

            // Find living NPCs of that type within 256 blocks of the caller.
            var area = player.m_20191_().m_82400_(256.0D);
            // The search box is the player's bounding box grown by 256 blocks on every side.
            // Matches need the exact entity type and must be alive.
            List<Entity> found = level.m_6249_((Entity) null, area, e -> e.m_6095_() == type && e.m_6084_());
            if (found.isEmpty()) {
                player.m_213846_(Component.m_237113_("§b[Tablet] §7No §e" + label(npcId) + " §7is nearby in the island."));
                return;
            }
            Entity nearest = found.get(0);
            double best = nearest.m_20280_(player);
            // A linear scan keeps the smallest squared distance; on a tie, the entity found first
            // wins.
            for (Entity e : found) { double d = e.m_20280_(player); if (d < best) { best = d; nearest = e; } }

            // Beam them in just in front of the caller.
            double yaw = Math.toRadians(player.m_146908_());
            // Yaw is in degrees, with 0 facing +Z. Subtracting the sine and adding the cosine
            // gives the point two blocks ahead. For example, yaw 0 gives (x, z+2) and yaw 90 gives
            // (x−2, z). The NPC keeps the caller's feet height.
            double tx = player.m_20185_() - Math.sin(yaw) * 2.0;
            double tz = player.m_20189_() + Math.cos(yaw) * 2.0;
            nearest.m_6021_(tx, player.m_20186_(), tz);
            player.getPersistentData().m_128356_("seltevan.lastTabletSummon", now);
            // The sound plays at the caller's block position at volume 0.7 and pitch 1.4.
            level.m_5594_(null, player.m_20183_(), SoundEvents.f_11852_, SoundSource.PLAYERS, 0.7F, 1.4F);
            player.m_213846_(Component.m_237113_("§b[Tablet] §a" + label(npcId) + " §7answers your call."));
        });
        ctx.get().setPacketHandled(true);
    }

    /**
     * Maps the six accepted ids to their registered entity types and returns null for anything
     * else. The handler relies on that null to reject the request.
     */
    private static EntityType<?> byId(String id) {
        return switch (id) {
            case "vertin"     -> ModEntities.VERTIN.get();
            case "sonetto"    -> ModEntities.SONETTO.get();
            case "matilda"    -> ModEntities.MATILDA.get();
            case "druvis"     -> ModEntities.DRUVIS.get();
            case "regulus"    -> ModEntities.REGULUS.get();
            case "carbunclew" -> ModEntities.CARBUNCLEW.get();
            default -> null;
        };
    }

    /**
     * Turns an id into its display name, returning any other id unchanged. In this handler it is
     * only called once byId has accepted the id.
     */
    private static String label(String id) {
        return switch (id) {
            case "vertin" -> "Vertin";
            case "sonetto" -> "Sonetto";
            case "matilda" -> "Matilda";
            case "druvis" -> "Druvis";
            case "regulus" -> "Regulus";
            case "carbunclew" -> "Carbunclew";
            default -> id;
        };
    }
}
