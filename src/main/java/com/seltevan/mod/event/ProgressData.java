package com.seltevan.mod.event;

import com.seltevan.mod.arcanist.ArcanistData;
import com.seltevan.mod.item.ModItems;
import com.seltevan.mod.network.ModNetwork;
import com.seltevan.mod.network.ProgressSyncPacket;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.advancements.Advancement;
import net.minecraft.advancements.AdvancementProgress;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.RecordItem;
import net.minecraft.world.item.SpawnEggItem;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Discovery progress — mod items found + NPCs met, persisted in the player's
 * PersistentData. Entities are counted against every id in NPC_IDS.
 *
 * <p>Also carries challenge detection (worn sets / level cap), milestone
 * advancements and the progress sync packet.
 */
public final class ProgressData {

    private ProgressData() {}

    /** Every NPC id the mod recognises. */
    public static final String[] NPC_IDS = {
            "vertin", "sonetto", "matilda", "druvis", "regulus",
            "carbunclew", "lilya", "sotheby", "newbabel"
    };
    /** The five islander NPC ids. */
    public static final String[] ISLANDERS = { "vertin", "sonetto", "matilda", "druvis", "regulus" };

    public static int totalItems() {
        int n = 0;
        for (Item it : ForgeRegistries.ITEMS) {
            ResourceLocation id = ForgeRegistries.ITEMS.getKey(it);
            // Only this mod's namespace counts; this total is rescanned from the registry on every
            // call.
            if (id == null || !id.m_135827_().equals("seltevan")) continue;
            // Excluded from the collectible count: spawn eggs, music discs and the
            // NPC anchor.
            if (it instanceof SpawnEggItem || it instanceof RecordItem) continue;
            // The NPC anchor is excluded from the total, and discoverItem excludes it as well.
            if (it == ModItems.NPC_ANCHOR.get()) continue;
            n++;
        }
        return n;
    }

    public static int totalEntities() { return NPC_IDS.length; }

    // --- discovered sets (persisted lists) ---
    private static final String K_ITEMS = "seltevan.discItems";
    private static final String K_MOBS  = "seltevan.discMobs";

    private static Set<String> read(ServerPlayer p, String key) {
        Set<String> set = new HashSet<>();
        ListTag list = p.getPersistentData().m_128437_(key, 8);
        for (int i = 0; i < list.size(); i++) set.add(list.m_128778_(i));
        return set;
    }

    private static void write(ServerPlayer p, String key, Set<String> set) {
        ListTag list = new ListTag();
        for (String s : set) list.add(StringTag.m_129297_(s));
        p.getPersistentData().m_128365_(key, list);
    }

    public static int itemsFound(ServerPlayer p) { return read(p, K_ITEMS).size(); }
    public static int entitiesFound(ServerPlayer p) { return read(p, K_MOBS).size(); }

    /** Found fraction — (items + entities found) / (items + entities total). */
    public static float fraction(ServerPlayer p) {
        int total = totalItems() + totalEntities();
        // An empty total counts as fully complete rather than dividing by zero.
        if (total <= 0) return 1f;
        return (itemsFound(p) + entitiesFound(p)) / (float) total;
    }

    /** Item discovery: registers once and grants the per-item advancement. */
    public static boolean discoverItem(ServerPlayer p, Item item) {
        ResourceLocation id = ForgeRegistries.ITEMS.getKey(item);
        if (id == null || !id.m_135827_().equals("seltevan")) return false;
        if (item instanceof SpawnEggItem || item instanceof RecordItem) return false;
        if (item == ModItems.NPC_ANCHOR.get()) return false;
        Set<String> set = read(p, K_ITEMS);
        // A repeat discovery returns false before writing, so the advancement is granted once per
        // item id.
        if (!set.add(id.m_135815_())) return false;
        write(p, K_ITEMS, set);
        grant(p, "items/" + id.m_135815_());
        return true;
    }

    /** Entity discovery — each NPC id counts once. */
    public static boolean discoverEntity(ServerPlayer p, String npcId) {
        Set<String> set = read(p, K_MOBS);
        // The id is not checked against NPC_IDS, so unknown ids still count toward entitiesFound.
        if (!set.add(npcId)) return false;
        write(p, K_MOBS, set);
        grant(p, "npc/meet_" + npcId);
        return true;
    }

    // ===== Journal sync + event-driven advancement checks =====

    public static void sync(ServerPlayer p) {
        // Milestone advancements are checked on every sync.
        float frac = fraction(p);
        // Both checks run on every sync; grant skips advancements that are already done.
        if (frac >= .5f) grant(p, "milestones/halfway");
        if (frac >= 1f) grant(p, "milestones/complete");
        ModNetwork.sendToPlayer(p, new ProgressSyncPacket(
                itemsFound(p), totalItems(), entitiesFound(p), totalEntities()));
    }

    /** Full worn set → challenge/the_arcanist; level cap → challenge/eon_mastery. */
    public static void checkChallenges(ServerPlayer p) {
        boolean wearsAll = worn(p, ModItems.ARCANIST_HELMET.get())
                && worn(p, ModItems.ARCANIST_CHESTPLATE.get())
                && worn(p, ModItems.ARCANIST_LEGGINGS.get())
                && worn(p, ModItems.ARCANIST_BOOTS.get());
        if (wearsAll) grant(p, "challenge/the_arcanist");
        if (ArcanistData.getLevel(p) >= ArcanistData.MAX_LEVEL) grant(p, "challenge/eon_mastery");
    }

    private static boolean worn(ServerPlayer p, net.minecraft.world.item.Item item) {
        // Worn pieces are checked by item type across the armor slots only.
        for (ItemStack stack : p.m_6168_()) {
            if (stack.m_150930_(item)) return true;
        }
        return false;
    }

    /** Idempotent grant through vanilla's advancement system, by path under seltevan:. */
    public static void grant(ServerPlayer p, String path) {
        // Without a server, e.g. on a detached player, nothing is granted.
        if (p.f_8924_ == null) return;
        Advancement adv = p.f_8924_.m_129889_().m_136041_(
                new ResourceLocation("seltevan", path));
        if (adv == null) return;
        AdvancementProgress prog = p.m_8960_().m_135996_(adv);
        // Awarding every remaining criterion completes the advancement however many criteria it
        // defines.
        if (prog.m_8193_()) return;
        for (String criterion : prog.m_8219_()) {
            p.m_8960_().m_135988_(adv, criterion);
        }
    }
}
