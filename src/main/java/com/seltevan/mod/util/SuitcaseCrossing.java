package com.seltevan.mod.util;

import com.seltevan.mod.block.DimensionPortalBlock;
import com.seltevan.mod.entity.CarbunclewEntity;
import com.seltevan.mod.entity.IslandFollower;
import com.seltevan.mod.event.ModEvents;
import com.seltevan.mod.event.VisitorLogData;
import com.seltevan.mod.network.SuitcaseFxPacket;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.TagKey;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.OwnableEntity;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.Tags;

/**
 * The core swap behind the Suitcase Scroll. One call moves the reader and the gathered company
 * to the other dimension, keeping their relative placement (pulled close around the arrival spot).
 *
 * <p>Party rule: only entities inside the circle are considered. Owned entities come along only
 * if their owner is the reader or a player standing inside the circle; unowned entities inside
 * the circle come along too.
 *
 * <p>Where you land:
 * <ul>
 *   <li>heading to the Island - the scrollReturn anchor is written, the visitor log records the
 *       entry and the island arrival teleporter places you.</li>
 *   <li>leaving the Island - the anchor (if present and valid) is consumed and you return to the
 *       stored position; otherwise the island-exit landing by the portal is used.</li>
 * </ul>
 */
public final class SuitcaseCrossing {
    private SuitcaseCrossing() {}

    /** Entity types that are never swept up by the circle. Datapack-extendable via this tag. */
    public static final TagKey<EntityType<?>> STAYS_OUT = TagKey.m_203882_(Registries.f_256939_,
            new ResourceLocation("seltevan", "stays_out_of_the_suitcase"));

    /** Persistent-data key holding the position to return to when leaving the Island. */
    private static final String RETURN_MARKER = "seltevan.scrollReturn";

    public static final String PASSAGE_SPELL = "seltevan:suitcase_passage";
    public static final int PASSAGE_CAST_TICKS = 100;

    /** Gathering circle radius by scroll level. */
    public static float passageRadius(int level) {
        // Level 1 and below both give a radius of 4 blocks; level 3 gives 6. Levels under 1 are
        // raised to 1, so the circle is never smaller than 4.
        return 3f + Math.max(1, level);
    }

    /** Leaving the Island is always possible; going there needs the island dimension to exist. */
    public static boolean canCross(ServerPlayer player) {
        // A player on the Island may always cross back, even when the lookup below would fail.
        if (player.m_9236_().m_46472_().equals(DimensionPortalBlock.ISLAND_DIM)) return true;
        if (player.f_8924_.m_129880_(DimensionPortalBlock.ISLAND_DIM) != null) return true;
        // Shown on the action bar (overlay flag true), so it does not flood chat.
        player.m_5661_(Component.m_237115_("message.seltevan.suitcase_scroll.no_island"), true);
        return false;
    }

    /** The party within {@code radius} horizontal blocks of the reader; owned entities only
     * qualify when their owner is the reader or a player inside the circle. */
    public static List<LivingEntity> circle(ServerPlayer reader, double radius) {
        ServerLevel level = reader.m_284548_();
        List<LivingEntity> found = new ArrayList<>();
        // box search, then a manual circle check
        for (LivingEntity e : level.m_45976_(LivingEntity.class,
                reader.m_20191_().m_82377_(radius, 2.5, radius))) {
            // Dead and spectating entities are skipped before the distance check, and so is the
            // reader, who travels by a separate path.
            if (e == reader || !e.m_6084_() || e.m_5833_()) continue;
            double dx = e.m_20185_() - reader.m_20185_();
            double dz = e.m_20189_() - reader.m_20189_();
            // The box search gives a square footprint; this trims its corners so only the true
            // horizontal circle counts. Comparing squared values avoids a square root.
            if (dx * dx + dz * dz > radius * radius) continue;
            if (e instanceof ArmorStand) continue;
            if (e instanceof IslandFollower) continue;
            if (e.m_6095_().m_204039_(Tags.EntityTypes.BOSSES)) continue;
            if (e.m_6095_().m_204039_(STAYS_OUT)) continue;
            // Entities whose check is false here never join the party, even inside the circle.
            if (!e.m_6072_()) continue;
            found.add(e);
        }
        // The set of present players is built only after the whole circle is scanned. That way a
        // pet qualifies when its owner stands anywhere inside, whatever order the list comes in.
        Set<UUID> present = new HashSet<>();
        present.add(reader.m_20148_());
        for (LivingEntity e : found) {
            if (e instanceof ServerPlayer) present.add(e.m_20148_());
        }
        List<LivingEntity> out = new ArrayList<>();
        for (LivingEntity e : found) {
            UUID owner = ownerOf(e);
            // Unowned entities always join. An owned entity whose owner is absent or offline stays
            // behind.
            if (owner == null || present.contains(owner)) out.add(e);
        }
        return out;
    }

    // Owner of ownable entities and camp critters; null for everything else.
    private static UUID ownerOf(LivingEntity e) {
        if (e instanceof OwnableEntity own) return own.m_21805_();
        if (e instanceof CarbunclewEntity critter) return critter.getOwnerUUID();
        return null;
    }

    /** Perform the swap. Returns true if the reader actually changed dimension. */
    public static boolean cross(ServerPlayer reader, List<LivingEntity> company, float radius) {
        ServerLevel from = reader.m_284548_();
        Vec3 left = reader.m_20182_();
        boolean leaving = from.m_46472_().equals(DimensionPortalBlock.ISLAND_DIM);

        // The reader is dismounted before the move so that a mount does not travel with them or
        // stay attached across the dimension change.
        if (reader.m_20159_()) reader.m_8127_();

        if (leaving) {
            // return to the stored anchor, else land by the portal
            if (!goBack(reader)) {
                ServerLevel overworld = reader.f_8924_.m_129783_();
                ModEvents.handleIslandExitToPortal(reader, from, overworld);
            }
        } else {
            // going to the Island: record the return anchor, then arrive
            ServerLevel island = reader.f_8924_.m_129880_(DimensionPortalBlock.ISLAND_DIM);
            // The Island can vanish between canCross and this call; returning here leaves no
            // anchor and no log entry behind.
            if (island == null) return false;
            CompoundTag anchor = new CompoundTag();
            anchor.m_128359_("dim", from.m_46472_().m_135782_().toString());
            anchor.m_128347_("x", left.f_82479_);
            anchor.m_128347_("y", left.f_82480_);
            anchor.m_128347_("z", left.f_82481_);
            // The anchor is stored before changeDimension, so it exists by the time the player
            // lands. It is overwritten on every crossing, so only the latest departure point is
            // kept.
            reader.getPersistentData().m_128365_(RETURN_MARKER, anchor);
            VisitorLogData.get(island).addEntry(reader.m_7755_().getString(), "ENTERED", island.m_46468_());
            reader.changeDimension(island, IslandArrival.teleporter(reader, island));
        }

        // Success is judged by comparing the level after the move. Any cancelled or refused
        // teleport shows up here and skips both companions and effects.
        if (reader.m_284548_() == from) return false; // the move did not happen
        ServerLevel to = reader.m_284548_();
        Vec3 came = reader.m_20182_();
        steady(reader);

        // companions: same relative offset, landing at the reader's destination
        for (LivingEntity e : company) {
            // The offset is taken from each companion's position before it moves, relative to
            // where the reader stood. Example: a wolf 4 blocks east lands 2.5 blocks east of the
            // arrival point.
            bring(e, to, came, e.m_20182_().m_82546_(left));
        }

        // fx + sound on both ends
        SuitcaseFxPacket.send(from, (byte) 3, left, radius);
        SuitcaseFxPacket.send(to, (byte) 4, came, radius);
        from.m_6263_(null, left.f_82479_, left.f_82480_, left.f_82481_,
                SoundEvents.f_11852_, SoundSource.PLAYERS, 0.8f, 0.6f);
        from.m_6263_(null, left.f_82479_, left.f_82480_, left.f_82481_,
                SoundEvents.f_144243_, SoundSource.PLAYERS, 1.0f, 0.6f);
        to.m_6263_(null, came.f_82479_, came.f_82480_, came.f_82481_,
                SoundEvents.f_144243_, SoundSource.PLAYERS, 1.0f, 1.2f);
        return true;
    }

    /** Consume the return anchor and teleport back to it.
     * False if no usable anchor exists (the caller falls back to the exit landing). */
    private static boolean goBack(ServerPlayer reader) {
        CompoundTag data = reader.getPersistentData();
        if (!data.m_128441_(RETURN_MARKER)) return false;
        CompoundTag marker = data.m_128469_(RETURN_MARKER);
        // The anchor is removed before it is checked, so a bad anchor is dropped instead of being
        // retried on every exit.
        data.m_128473_(RETURN_MARKER); // consume
        ResourceLocation dimId = ResourceLocation.m_135820_(marker.m_128461_("dim"));
        if (dimId == null) return false;
        ServerLevel target = reader.f_8924_.m_129880_(
                ResourceKey.m_135785_(Registries.f_256858_, dimId));
        // An anchor pointing into the Island itself is refused, so leaving always moves the player
        // out of the Island.
        if (target == null || target.m_46472_().equals(DimensionPortalBlock.ISLAND_DIM)) return false;
        ServerLevel island = reader.m_284548_();
        VisitorLogData.get(island).addEntry(reader.m_7755_().getString(), "EXITED", island.m_46468_());
        reader.changeDimension(target, new FixedPosTeleporter(
                marker.m_128459_("x"), marker.m_128459_("y"), marker.m_128459_("z")));
        return true;
    }

    /** Move one entity to {@code to}, keeping its direction from the reader's departure point but
     * pulled within 2.5 blocks horizontally. Players are teleported directly; other entities in
     * the same level are moved in place, the rest go through changeDimension. */
    private static void bring(LivingEntity e, ServerLevel to, Vec3 at, Vec3 offset) {
        double flat = Math.sqrt(offset.f_82479_ * offset.f_82479_ + offset.f_82481_ * offset.f_82481_);
        // clamp the horizontal offset to 2.5 blocks, keeping its direction
        double k = flat > 2.5 ? 2.5 / flat : 1.0;
        double x = at.f_82479_ + offset.f_82479_ * k;
        double y = at.f_82480_ + 0.05;
        double z = at.f_82481_ + offset.f_82481_ * k;
        if (e.m_20159_()) e.m_8127_();
        // Passengers riding this entity are ejected, so each party member travels alone.
        e.m_20153_();
        if (e instanceof ServerPlayer p) {
            p.m_8999_(to, x, y, z, p.m_146908_(), p.m_146909_());
            steady(p);
        } else if (e.m_9236_() == to) {
            e.m_6021_(x, y, z);
            e.f_19789_ = 0.0f;
        } else {
            Entity moved = e.changeDimension(to, new FixedPosTeleporter(x, y, z));
            // changeDimension can return null when the move is refused; the entity then stays
            // where it was.
            if (moved != null) moved.f_19789_ = 0.0f;
        }
    }

    /** Arrival comfort: clears fall distance and grants 3s of slow falling. */
    private static void steady(ServerPlayer p) {
        p.f_19789_ = 0.0f;
        // 60 ticks is 3 seconds, at amplifier 0, with no particles and no icon.
        p.m_7292_(new MobEffectInstance(MobEffects.f_19591_, 60, 0, false, false));
    }

    /** True inside the Island. */
    public static boolean onIsland(Level level) {
        return level.m_46472_().equals(DimensionPortalBlock.ISLAND_DIM);
    }
}
