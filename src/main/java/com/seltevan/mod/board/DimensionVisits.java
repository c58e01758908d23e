package com.seltevan.mod.board;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Records which dimensions a player has visited, for use by {@link BoardCatalog}.
 *
 * <p>Stored in the player's persistent NBT (like {@code BoardSeen}). Visits are
 * recorded on dimension change and on login.
 *
 * <p>{@code minecraft:overworld} is always included.
 */
@Mod.EventBusSubscriber(modid = "seltevan", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class DimensionVisits {

    private static final String KEY = "seltevan.dims_seen";

    private DimensionVisits() {}

    /** Dimension ids this player has visited, always including the Overworld. */
    public static List<String> seen(Player player) {
        List<String> out = new ArrayList<>();
        // The Overworld is added first, so it is present even with no stored visits and is never
        // listed twice.
        out.add("minecraft:overworld");
        // 8 = string tag type
        ListTag list = player.getPersistentData().m_128437_(KEY, 8);
        for (int i = 0; i < list.size(); i++) {
            String id = list.m_128778_(i);
            // Order of first appearance is kept and duplicates in stored data are dropped.
            if (!out.contains(id)) out.add(id);
        }
        return out;
    }

    public static boolean hasSeen(Player player, String dimension) {
        return seen(player).contains(dimension);
    }

    /** Returns whether this is a new visit. */
    public static boolean record(Player player, String dimension) {
        // Null or empty ids are ignored and never stored.
        if (dimension == null || dimension.isEmpty()) return false;
        ListTag list = player.getPersistentData().m_128437_(KEY, 8);
        for (int i = 0; i < list.size(); i++) {
            // Linear scan; the stored list is expected to stay small, one entry per dimension.
            if (list.m_128778_(i).equals(dimension)) return false;
        }
        list.add(StringTag.m_129297_(dimension));
        // The list is put back under the key so a freshly created empty list is actually attached
        // to the persistent data.
        player.getPersistentData().m_128365_(KEY, list);
        return true;
    }

    @SubscribeEvent
    public static void onChangedDimension(PlayerEvent.PlayerChangedDimensionEvent event) {
        if (event.getEntity() instanceof ServerPlayer sp) {
            // Records the destination dimension id, e.g. "minecraft:the_nether".
            record(sp, event.getTo().m_135782_().toString());
        }
    }

    @SubscribeEvent
    public static void onLogin(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer sp) {
            // Login records the dimension the player is standing in, covering players who joined
            // before this tracking existed.
            record(sp, sp.m_9236_().m_46472_().m_135782_().toString());
        }
    }
}
