/*
 * Server-to-client quest list. forPlayer builds one row per registered quest: id, icon id,
 * translation keys, reward and the quest state's ordinal for that player. It also counts the storm
 * fragments in the player's inventory. encode and decode mirror each other row by row, and the
 * client handler passes both rows and count to QuestClientData.accept. QuestClaimPacket sends one
 * of these after every claim.
 */
package com.seltevan.mod.network;

import com.seltevan.mod.client.data.QuestClientData;
import com.seltevan.mod.item.ModItems;
import com.seltevan.mod.quest.Quest;
import com.seltevan.mod.quest.QuestData;
import com.seltevan.mod.quest.QuestRegistry;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * S→C: the whole quest list plus the player's storm fragment count.
 *
 * Titles and hints are sent as translation keys, so each client shows them in its
 * own language.
 */
public class QuestSyncPacket {

    /** One quest row, in list order. {@code state} is the quest state's ordinal. */
    public record Row(ResourceLocation id, ResourceLocation icon,
                      String titleKey, String hintKey, int reward, int state) {}

    private final List<Row> rows;
    private final int fragments;

    public QuestSyncPacket(final List<Row> rows, final int fragments) {
        this.rows = rows;
        this.fragments = fragments;
    }

    public static QuestSyncPacket forPlayer(final ServerPlayer player) {
        // The claimed set is read once and reused for each quest's state, rather than looked up
        // again per quest.
        final Set<String> claimed = QuestData.claimed(player);
        final List<Row> rows = new ArrayList<>();
        for (final Quest q : QuestRegistry.all()) {
            // An icon item with no registry key is sent as the paper item's id instead.
            final ResourceLocation icon = ForgeRegistries.ITEMS.getKey(q.icon());
            rows.add(new Row(
                    q.id(),
                    icon == null ? new ResourceLocation("minecraft:paper") : icon,
                    q.titleKey(),
                    q.hintKey(),
                    q.rewardFragments(),
                    QuestData.state(player, q, claimed).ordinal()));
        }
        // The fragment total is the inventory count of the storm fragment item at build time.
        return new QuestSyncPacket(rows,
                player.m_150109_().m_18947_(ModItems.STORM_FRAGMENT.get()));
    }

    /**
     * Read-only accessors for the decoded rows and fragment count.
     */
    public List<Row> rows()    { return this.rows; }
    public int     fragments() { return this.fragments; }

    public void encode(final FriendlyByteBuf buf) {
        buf.m_130130_(this.rows.size());
        for (final Row r : this.rows) {
            buf.m_130085_(r.id());
            buf.m_130085_(r.icon());
            // Both keys are written with a 128 limit, and decode reads them with the same limit,
            // so the two numbers must stay equal.
            buf.m_130072_(r.titleKey(), 128);
            buf.m_130072_(r.hintKey(), 128);
            buf.m_130130_(r.reward());
            // The state ordinal goes over the wire as a single byte and is read back with
            // readByte.
            buf.writeByte(r.state());
        }
        buf.m_130130_(this.fragments);
    }

    public static QuestSyncPacket decode(final FriendlyByteBuf buf) {
        final int n = buf.m_130242_();
        // The initial capacity is capped at 256, so a large count does not preallocate a huge
        // list. With n = 1000 the list starts at 256 and grows while all 1000 rows are still read.
        final List<Row> rows = new ArrayList<>(Math.min(n, 256));
        for (int i = 0; i < n; i++) {
            // Arguments are read left to right in the order encode wrote them: id, icon, title
            // key, hint key, reward, state.
            rows.add(new Row(buf.m_130281_(), buf.m_130281_(),
                    buf.m_130136_(128), buf.m_130136_(128), buf.m_130242_(), buf.readByte()));
        }
        return new QuestSyncPacket(rows, buf.m_130242_());
    }

    public void handle(final Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() ->
                DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                        () -> () -> QuestClientData.accept(this.rows, this.fragments)));
        ctx.get().setPacketHandled(true);
    }
}
