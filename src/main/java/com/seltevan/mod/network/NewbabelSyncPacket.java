/*
 * Builds, on the server, a snapshot of one player's shop state and applies it on the client. of()
 * gathers the lodge stays, the owned pets within 16 blocks of the shopkeeper, pet counts and caps,
 * the market year and day, and the bought counts. encode() and decode() carry these over the
 * buffer field by field in one fixed order, and the two pet lists go through writePets/readPets,
 * which share the MAX_ROWS bound. handle() passes the decoded object to NewbabelClientData on the
 * client's main thread.
 */
package com.seltevan.mod.network;

import com.seltevan.mod.client.newbabel.NewbabelClientData;
import com.seltevan.mod.critter.CritterLodge;
import com.seltevan.mod.critter.CritterRoster;
import com.seltevan.mod.critter.CritterSquad;
import com.seltevan.mod.entity.CarbunclewEntity;
import com.seltevan.mod.entity.NewbabelEntity;
import com.seltevan.mod.menu.NewbabelMenu;
import com.seltevan.mod.money.NewbabelWares;
import com.seltevan.mod.money.SothebyDesk;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.Supplier;

import javax.annotation.Nullable;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/**
 * Server -> client snapshot for the Newbabel shop: the lodge boarders, the owned pets near the
 * shopkeeper, the 20-pet lodge cap, the market year/day, and the per-wares bought counts. Pet facts
 * are snapshotted as primitives here, not derived on the client.
 */
public class NewbabelSyncPacket {

    /**
     * Upper bound on rows per pet list, applied by both writePets and readPets; a list of 70 pets
     * goes out as its first 64.
     */
    private static final int MAX_ROWS = 64;

    /** One pet row. */
    public record Pet(UUID id, String name, int level, float health, float maxHealth,
                      int artifact) {}

    public final int year, day;
    public final int lodgeCapacity, petCount, petCap;
    /**
     * Both lists are held as passed, with no copy; of() builds fresh ArrayLists and decode()
     * builds them from the buffer.
     */
    public final List<Pet> boarded;
    public final List<Pet> nearby;
    public final int[] bought;

    public NewbabelSyncPacket(int year, int day, int lodgeCapacity, int petCount, int petCap,
                              List<Pet> boarded, List<Pet> nearby, int[] bought) {
        this.year = year;
        this.day = day;
        this.lodgeCapacity = lodgeCapacity;
        this.petCount = petCount;
        this.petCap = petCap;
        this.boarded = boarded;
        this.nearby = nearby;
        this.bought = bought;
    }

    /** Builds a snapshot for this player, with the pets around the given shopkeeper. */
    public static NewbabelSyncPacket of(ServerPlayer player, @Nullable NewbabelEntity npc) {
        // The year is read once and reused for the bought counts below, so both refer to the same
        // market year.
        int year = SothebyDesk.year(player);
        List<Pet> boarded = new ArrayList<>();
        // Each lodge stay under this player's UUID becomes one row, copied field by field into a
        // Pet.
        for (CritterLodge.Stay s : CritterLodge.of(player.m_20194_()).stays(player.m_20148_())) {
            boarded.add(new Pet(s.id(), s.name(), s.level(), s.health(), s.maxHealth(), s.artifact()));
        }
        List<Pet> nearby = new ArrayList<>();
        // Without a shopkeeper the nearby list stays empty and the snapshot is still built.
        if (npc != null) {
            double r = 16.0d;
            // The query box is the shopkeeper's bounds grown by r. The filter then keeps only pets
            // owned by this player that pass the entity-state checks and whose distance, compared
            // as a squared value against r * r (256), is within 16 blocks, so the box corners are
            // trimmed off.
            for (CarbunclewEntity c : npc.m_9236_().m_6443_(CarbunclewEntity.class,
                    npc.m_20191_().m_82400_(r),
                    c -> c.m_6084_() && c.isOwnedBy(player)
                            && c.m_20280_(npc) <= r * r && !c.m_20159_() && !c.m_20160_())) {
                // A pet with no artifact kind is sent as -1, otherwise as the enum ordinal, so the
                // client must read it against the same enum order.
                nearby.add(new Pet(c.m_20148_(), CritterSquad.nameOf(c), c.critterLevel(),
                        c.m_21223_(), c.m_21233_(),
                        c.artifactKind() == null ? -1 : c.artifactKind().ordinal()));
            }
        }
        // The pet count comes from the roster, not from the two lists above, so it need not match
        // their sizes.
        int count = CritterRoster.of(player.m_284548_()).entries(player.m_20148_()).size();
        // The market day is narrowed to int; the lodge capacity is the fixed 20, while the pet cap
        // comes from CritterSquad.capacity().
        return new NewbabelSyncPacket(year, (int) SothebyDesk.marketDay(player), 20,
                count, CritterSquad.capacity(), boarded, nearby, NewbabelMenu.bought(player, year));
    }

    /**
     * Field order here is the wire format; decode() must read the same fields in the same order,
     * or every later field shifts.
     */
    public void encode(FriendlyByteBuf buf) {
        buf.m_130130_(year);
        buf.m_130130_(day);
        buf.m_130130_(lodgeCapacity);
        buf.m_130130_(petCount);
        buf.m_130130_(petCap);
        writePets(buf, boarded);
        writePets(buf, nearby);
        buf.m_130089_(bought);
    }

    public static NewbabelSyncPacket decode(FriendlyByteBuf buf) {
        int year = buf.m_130242_();
        int day = buf.m_130242_();
        int cap = buf.m_130242_();
        int count = buf.m_130242_();
        int petCap = buf.m_130242_();
        List<Pet> boarded = readPets(buf);
        List<Pet> nearby = readPets(buf);
        int[] bought = buf.m_130116_(NewbabelWares.count());
        return new NewbabelSyncPacket(year, day, cap, count, petCap, boarded, nearby, bought);
    }

    /**
     * Writes the row count first, then the rows; rows past MAX_ROWS are dropped, so the count
     * written matches the rows that follow.
     */
    private static void writePets(FriendlyByteBuf buf, List<Pet> pets) {
        int n = Math.min(pets.size(), MAX_ROWS);
        buf.m_130130_(n);
        for (int i = 0; i < n; i++) {
            Pet p = pets.get(i);
            buf.m_130077_(p.id());
            // Names longer than 64 characters make the write fail; 64 holds any name an anvil
            // gives (50), as in the critter roster.
            buf.m_130072_(p.name(), 64);
            // Level and artifact each go out as one byte and come back through readByte, so an
            // artifact of -1 survives the trip.
            buf.writeByte(p.level());
            buf.writeFloat(p.health());
            buf.writeFloat(p.maxHealth());
            buf.writeByte(p.artifact());
        }
    }

    /**
     * Reads the count written by writePets and builds that many rows, stopping at MAX_ROWS; Java
     * evaluates the Pet arguments left to right, matching the write order.
     */
    private static List<Pet> readPets(FriendlyByteBuf buf) {
        int n = buf.m_130242_();
        List<Pet> out = new ArrayList<>();
        for (int i = 0; i < n && i < MAX_ROWS; i++) {
            out.add(new Pet(buf.m_130259_(), buf.m_130136_(64), buf.readByte(),
                    buf.readFloat(), buf.readFloat(), buf.readByte()));
        }
        return out;
    }

    /**
     * enqueueWork moves the update onto the main thread, and DistExecutor runs it only on the
     * client dist, so a dedicated server never touches NewbabelClientData.
     */
    public void handle(Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                () -> () -> NewbabelClientData.accept(this)));
        ctx.get().setPacketHandled(true);
    }
}
