package com.seltevan.mod.arcanist;

import com.mojang.logging.LogUtils;
import com.seltevan.mod.entity.ModEntities;
import com.seltevan.mod.npc.NpcAnchors;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Who stands on the island when it is first seeded.
 *
 * Vertin always arrives if he isn't there yet; of the other islanders, one or
 * two are picked at random. Each islander is rolled only once per island; those
 * left out wait for a Soul Hourglass.
 */
public final class IslandRollCall {

    private IslandRollCall() {}

    // Position of the island pad.
    public static final double PAD_X = 67.5;
    public static final double PAD_Y = 171.0;
    public static final double PAD_Z = 57.5;

    // Region covering the island.
    public static final AABB BOUNDS = new AABB(-820, -64, -820, 820, 320, 820);

    public record Islander(String id, EntityType<?> type, boolean present) {}

    public static final String ANCHOR = "vertin";

    // How many of the other islanders may join on one arrival.
    public static final int MIN_COMPANIONS = 1;
    public static final int MAX_COMPANIONS = 2;

    /**
     * Spawn the arriving NPCs. {@code data.seeded} carries who was already
     * rolled for this island, so each islander is rolled only once.
     *
     * @return how many were spawned now
     */
    public static int seed(ServerLevel island, IslandNpcData data, Islander... roster) {
        // Who from this call has never been rolled for before.
        List<Islander> fresh = new ArrayList<>();
        // Ids are recorded as seeded before anything is spawned, so a failed or skipped spawn is
        // never rolled again.
        for (Islander who : roster) {
            if (!data.seeded.contains(who.id())) {
                fresh.add(who);
                data.seeded.add(who.id());
            }
        }
        // With nothing new to roll, the saved data is left unchanged and not marked dirty.
        if (fresh.isEmpty()) return 0;
        // Marks the data dirty so the new seeded ids are saved even if nobody ends up spawned.
        data.m_77762_();

        // Anyone already present doesn't need spawning.
        List<Islander> absent = new ArrayList<>();
        for (Islander who : fresh) if (!who.present()) absent.add(who);
        // Fresh islanders who are already present are still recorded as seeded, so they are never
        // rolled later.
        if (absent.isEmpty()) return 0;

        RandomSource rng = island.m_213780_();

        // Vertin arrives without a roll; everyone else goes into the pool.
        List<Islander> arriving = new ArrayList<>();
        List<Islander> others = new ArrayList<>();
        for (Islander who : absent) {
            (who.id().equals(ANCHOR) ? arriving : others).add(who);
        }

        // Fisher-Yates shuffle, then take the first N.
        for (int i = others.size() - 1; i > 0; i--) {
            // j is drawn from 0 to i inclusive, which keeps every ordering equally likely.
            int j = rng.m_188503_(i + 1);
            Collections.swap(others, i, j);
        }
        // Draws 1 or 2 companions, capped by the pool size; an empty pool gives 0.
        int companions = Math.min(others.size(), MIN_COMPANIONS + rng.m_188503_(MAX_COMPANIONS - MIN_COMPANIONS + 1));
        arriving.addAll(others.subList(0, companions));

        int spawned = 0;
        for (int i = 0; i < arriving.size(); i++) {
            Islander who = arriving.get(i);
            Entity e = who.type().m_20615_(island);
            if (e == null) {
                // An entity that can't be created is logged and skipped.
                LogUtils.getLogger()
                        .warn("[SelteVan] could not create island NPC \"{}\"", who.id());
                continue;
            }
            Vec3 at = NpcAnchors.spawnFor(island, who.id());
            // Anchored NPCs stand on their spawn spot; the others are spread
            // on a small ring around it.
            boolean anchored = NpcAnchors.anchorFor(island, who.id()) != null;
            // Arrivals are spread evenly by index; for example, 3 arrivals stand 120 degrees
            // apart, facing along their angle.
            double angle = i * (Math.PI * 2 / Math.max(1, arriving.size()));
            // Unanchored NPCs stand 1.5 blocks out from their spawn point so they do not stack.
            double radius = anchored ? 0.0 : 1.5;
            e.m_7678_(at.f_82479_ + Math.cos(angle) * radius,
                    at.f_82480_,
                    at.f_82481_ + Math.sin(angle) * radius,
                    (float) Math.toDegrees(angle), 0f);
            island.m_7967_(e);
            spawned++;
        }

        // Those rolled but not picked wait for a Soul Hourglass.
        List<String> held = new ArrayList<>();
        // The unpicked others stay marked as seeded, so only a Soul Hourglass can bring them
        // later.
        for (Islander who : others.subList(companions, others.size())) {
            held.add(who.id());
        }
        LogUtils.getLogger()
                .info("[SelteVan] island arrivals: {}. Waiting on a Soul Hourglass: {}",
                        arriving.stream().map(Islander::id).toList(),
                        held.isEmpty() ? "nobody" : held);
        return spawned;
    }

    /**
     * The full roster of islanders, each with whether they are already present.
     */
    public static Islander[] roster(boolean vertinOut, boolean sonettoOut,
                                    boolean matildaOut, boolean druvisOut,
                                    boolean regulusOut, boolean lilyaOut,
                                    boolean sothebyOut, boolean newbabelOut) {
        // Each present flag is the matching argument, and ids must match the keys the seeded set
        // stores.
        return new Islander[] {
                new Islander("vertin",  ModEntities.VERTIN.get(),  vertinOut),
                new Islander("sonetto", ModEntities.SONETTO.get(), sonettoOut),
                new Islander("matilda", ModEntities.MATILDA.get(), matildaOut),
                new Islander("druvis",  ModEntities.DRUVIS.get(),  druvisOut),
                new Islander("regulus", ModEntities.REGULUS.get(), regulusOut),
                new Islander("lilya",   ModEntities.LILYA.get(),   lilyaOut),
                new Islander("sotheby", ModEntities.SOTHEBY.get(), sothebyOut),
                new Islander("newbabel",ModEntities.NEWBABEL.get(),newbabelOut),
        };
    }
}
