package com.seltevan.mod.event;

import com.seltevan.mod.entity.CarbunclewEntity;
import com.seltevan.mod.network.BestiaryStatsPacket;
import com.seltevan.mod.network.ModNetwork;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * The Bestiary's per-player ledger, kept in the player's persistent data.
 *
 * <p>Only {@code seltevan:}-namespaced entity types are indexed. A foe is marked as
 * <i>seen</i> when it comes close to the player, and as <i>defeated</i> when a player — or a
 * player's tamed Carbunclew — lands the killing blow. Kill and bond counts and the best
 * roll and level of a bonded Carbunclew are kept per type.</p>
 */
@Mod.EventBusSubscriber(modid = "seltevan")
public final class BestiaryData {
    private BestiaryData() {}

    /**
     * Persistent-data key the whole ledger lives under; renaming it orphans every saved ledger.
     */
    private static final String KEY = "seltevan.bestiary";

    /** How close a foe must come before it is marked seen. */
    private static final double SEEN_RADIUS = 20.0;
    /** Proximity scan cadence (once per two seconds). */
    private static final int SCAN_TICKS = 40;

    /** One ledger row, value form, as synced to the client. */
    public record Entry(String id, boolean seen, int kills, int bonded, int bestRoll, int bestLevel) {}

    // ---- storage --------------------------------------------------------------------

    /** The ledger root, created on first touch. */
    private static net.minecraft.nbt.CompoundTag root(ServerPlayer p) {
        var data = p.getPersistentData();
        // Tag type 10 is a compound, so a missing key or one holding any other tag type is
        // replaced by an empty ledger.
        if (!data.m_128425_(KEY, 10)) data.m_128365_(KEY, new CompoundTag());
        return data.m_128469_(KEY);
    }

    /** One foe's entry, created on first touch. */
    private static net.minecraft.nbt.CompoundTag entry(ServerPlayer p, String id) {
        var root = root(p);
        if (!root.m_128425_(id, 10)) {
            var e = new CompoundTag();
            // A new entry starts at -1 so "no roll recorded" differs from a real roll of 0; raise
            // only ever lifts it with max.
            e.m_128405_("BestRoll", -1);
            root.m_128365_(id, e);
        }
        return root.m_128469_(id);
    }

    /** The ledger id for an entity, or {@code null} if its type is not from this mod. */
    public static String idOf(Entity e) {
        ResourceLocation key = EntityType.m_20613_(e.m_6095_());
        // Only the "seltevan" namespace counts, so vanilla and other mods' mobs never reach the
        // ledger.
        return key != null && "seltevan".equals(key.m_135827_()) ? key.toString() : null;
    }

    // ---- marks ----------------------------------------------------------------------

    /** Marks a foe as known. Returns {@code true} if that is a first sighting. */
    public static boolean seen(ServerPlayer p, String id) {
        var e = entry(p, id);
        // Returns false on every later call, so the proximity scan only syncs on first sightings.
        if (e.m_128471_("Seen")) return false;
        e.m_128379_("Seen", true);
        return true;
    }

    /** Banks a defeat. */
    public static void defeated(ServerPlayer p, String id) {
        var e = entry(p, id);
        // A kill also counts as a sighting, even if the proximity scan never caught the foe.
        e.m_128379_("Seen", true);
        e.m_128405_("Kills", e.m_128451_("Kills") + 1);
        sync(p);
    }

    /** Banks a successful bonding, folding the critter's record into the entry. */
    public static void bonded(ServerPlayer p, CarbunclewEntity critter) {
        var id = idOf(critter);
        if (id == null) return;
        var e = entry(p, id);
        e.m_128379_("Seen", true);
        e.m_128405_("Bonded", e.m_128451_("Bonded") + 1);
        raise(e, critter);
        sync(p);
    }

    /** Folds a Carbunclew's current record into its species entry.
     *  Only syncs when something actually rose. */
    public static void improved(ServerPlayer p, CarbunclewEntity critter) {
        var id = idOf(critter);
        if (id == null) return;
        var e = entry(p, id);
        // The old bests are read before raise so the comparison can tell whether anything rose and
        // skip a needless packet.
        int roll = e.m_128451_("BestRoll"), level = e.m_128451_("BestLevel");
        raise(e, critter);
        if (e.m_128451_("BestRoll") != roll || e.m_128451_("BestLevel") != level) sync(p);
    }

    /** Raises the entry's best record to the critter's, where higher. */
    private static void raise(net.minecraft.nbt.CompoundTag e, CarbunclewEntity critter) {
        double q = critter.rollQuality();
        // A negative quality means no roll and is skipped; otherwise it is stored as a percentage,
        // e.g. 0.873 becomes 87.
        if (q >= 0) e.m_128405_("BestRoll", Math.max(e.m_128451_("BestRoll"), (int) Math.round(q * 100)));
        e.m_128405_("BestLevel", Math.max(e.m_128451_("BestLevel"), critter.critterLevel()));
    }

    /** Every ledger row. */
    public static List<Entry> entries(ServerPlayer p) {
        var root = root(p);
        var out = new ArrayList<Entry>();
        for (String id : root.m_128431_()) {
            var e = root.m_128469_(id);
            out.add(new Entry(id, e.m_128471_("Seen"), e.m_128451_("Kills"), e.m_128451_("Bonded"),
                    e.m_128441_("BestRoll") ? e.m_128451_("BestRoll") : -1, e.m_128451_("BestLevel")));
        }
        return out;
    }

    /** Pushes the ledger to the client. */
    public static void sync(ServerPlayer p) {
        ModNetwork.sendToPlayer(p, new BestiaryStatsPacket(entries(p)));
    }

    // ---- events ---------------------------------------------------------------------

    @SubscribeEvent
    public static void onLogin(PlayerEvent.PlayerLoggedInEvent event) {
        // The client holds no ledger of its own, so it is resent on login and respawn.
        if (event.getEntity() instanceof ServerPlayer sp) sync(sp);
    }

    @SubscribeEvent
    public static void onRespawn(PlayerEvent.PlayerRespawnEvent event) {
        if (event.getEntity() instanceof ServerPlayer sp) sync(sp);
    }

    /** Every few seconds, marks each mod entity within range of a non-spectating player as
     *  seen, and syncs if any of them was a first sighting. */
    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        if (event.phase != TickEvent.Phase.END || !(event.player instanceof ServerPlayer sp)) return;
        // Adding the entity id staggers players across the 40-tick cycle, e.g. id 7 scans when
        // tickCount % 40 == 33, so not everyone scans on the same tick.
        if ((sp.f_19797_ + sp.m_19879_()) % SCAN_TICKS != 0 || sp.m_5833_()) return;
        boolean changed = false;
        // The box is only a coarse cut; the filter below makes the range a true 20-block sphere by
        // squared distance.
        AABB box = sp.m_20191_().m_82400_(SEEN_RADIUS);
        for (LivingEntity e : sp.m_9236_().m_6443_(LivingEntity.class, box,
                le -> le != sp && le.m_20280_(sp) <= SEEN_RADIUS * SEEN_RADIUS)) {
            String id = idOf(e);
            if (id != null && seen(sp, id)) changed = true;
        }
        if (changed) sync(sp);
    }

    /** A player or a player's tamed companion landing the killing blow banks the defeat.
     *  Runs at lowest priority. */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onDeath(LivingDeathEvent event) {
        var dead = event.getEntity();
        // Client-side deaths are ignored; the ledger lives only on the server.
        if (dead.m_9236_().m_5776_()) return;
        String id = idOf(dead);
        if (id == null) return;
        Entity killer = event.getSource().m_7639_();
        ServerPlayer keeper = null;
        if (killer instanceof ServerPlayer sp) keeper = sp;
        else if (killer instanceof CarbunclewEntity critter && critter.isTamed()
                && critter.getOwnerPlayer() instanceof ServerPlayer owner) keeper = owner;
        if (keeper != null) defeated(keeper, id);
    }
}
