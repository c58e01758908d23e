package com.seltevan.mod.critter;

import com.seltevan.mod.entity.CarbunclewEntity;
import com.seltevan.mod.entity.ModEntities;
import com.seltevan.mod.event.BestiaryData;
import com.seltevan.mod.item.ModItems;

import java.util.List;
import java.util.function.Supplier;

import javax.annotation.Nullable;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/**
 * The second rung of a critter line: a critter of high enough level can be brought a catalyst to
 * become a different entity entirely.
 *
 * <ul>
 *   <li>the old body is snapshotted to NBT and removed, and the snapshot is loaded into a new entity
 *       of the evolved species; if the new body cannot be placed, an equivalent old body is put
 *       back;</li>
 *   <li>the critter must be owned by the catalysing player, and the catalyst is consumed only after
 *       the new body has been placed.</li>
 * </ul>
 */
public final class CritterEvolution {

    private CritterEvolution() {}

    /**
     * A single evolution: which species becomes which, the catalyst item that triggers it, the
     * level it needs, and the display names for messages.
     */
    public record Path(
            /** Source species id. */
            String from,
            /** Target entity type, supplied lazily. */
            Supplier<? extends EntityType<? extends CarbunclewEntity>> into,
            /** Catalyst item. */
            Supplier<Item> catalyst,
            /** Minimum level; below it the interaction is simply refused. */
            int level,
            /** Display name of the source species, for flavour messages. */
            String fromName,
            /** Display name of the target entity, for the success message. */
            String intoName) {}

    /** Minimum level a Mushroom-Lion needs before it will take a Mycelium Heart. */
    public static final int MYCELIUM_KING_LEVEL = 8;

    private static final List<Path> PATHS = List.of(new Path(
            "mushroom_lion",
            ModEntities.MYCELIUM_KING,
            ModItems.MYCELIUM_HEART,
            MYCELIUM_KING_LEVEL,
            "Mushroom-Lion",
            "Mycelium King"));

    /** The evolution a critter of {@code species} follows, or {@code null} if it has none. */
    @Nullable
    public static Path from(String species) {
        for (Path p : PATHS)
            if (p.from().equals(species))
                return p;
        return null;
    }

    /** The path triggered by holding {@code item}, whatever the species — for the "wrong critter"
     *  flavour message. {@code null} if {@code item} is not a catalyst at all. */
    @Nullable
    public static Path byCatalyst(Item item) {
        for (Path p : PATHS)
            if (p.catalyst().get() == item)
                return p;
        return null;
    }

    /**
     * Attempt the evolution triggered by holding a catalyst. Returns {@code true} if it claimed the
     * interaction (wrong catalyst for this critter, wrong owner, or too low a level — each with an
     * explanatory message), {@code false} if the held item is not a catalyst and the normal
     * interaction should proceed.
     */
    public static boolean tryEvolve(CarbunclewEntity critter, Player player, ItemStack held) {
        // Decides up front whether this interaction is ours; an item that is not a catalyst falls
        // through to normal handling.
        Path any = byCatalyst(held.m_41720_());
        if (any == null)
            return false; // not a catalyst

        // Once the item is a catalyst the interaction is claimed even on the client, so the client
        // never falls through to another use.
        if (!(critter.m_9236_() instanceof ServerLevel level) || !(player instanceof ServerPlayer sp))
            return true;

        Path path = from(critter.speciesId());
        // Reached for a critter with no path, or one whose path wants a different catalyst; the
        // message names the species this item is for.
        if (path == null || path.catalyst().get() != held.m_41720_()) {
            sp.m_213846_(Component.m_237113_("\u00A77[Critter] \u00A7rThe " + held.m_41786_().getString() + " is for a "
                    + any.fromName() + '.'));
            return true;
        }

        if (!critter.isOwnedBy(player)) {
            sp.m_213846_(Component.m_237113_("\u00A77[Critter] \u00A7rOnly its keeper can do that."));
            return true;
        }
        if (critter.critterLevel() < path.level()) {
            sp.m_213846_(Component.m_237113_("\u00A77[Critter] \u00A7r" + CritterSquad.nameOf(critter)
                    + " must reach level " + path.level() + " first \u00A78(now " + critter.critterLevel() + ')'));
            return true;
        }

        CarbunclewEntity next = path.into().get().m_20615_(level);
        // Fails before the old body is touched, so nothing is lost.
        if (next == null)
            return true; // nothing changed

        // Snapshot the old body's NBT, remove it, and load the snapshot into the evolved body.
        CompoundTag data = critter.m_20240_(new CompoundTag());
        // Marked before removal, since the critter is removed and not killed.
        critter.markEvolving();
        critter.m_146870_();
        // The snapshot carries the whole old body, including ownership and level, into the new
        // entity.
        next.m_20258_(data);
        next.inheritRoll(critter);
        // The catalyst has not been consumed yet, so a failed placement costs the player nothing.
        if (!level.m_7967_(next)) {
            // Could not place the new body: put an equivalent one back rather than lose the critter.
            CarbunclewEntity back = (CarbunclewEntity) critter.m_6095_().m_20615_(level);
            if (back != null) {
                back.m_20258_(data);
                level.m_7967_(back);
            }
            return true;
        }
        CritterSquad.touch(next);
        BestiaryData.improved(sp, next);
        BestiaryData.seen(sp, BestiaryData.idOf(next));
        BestiaryData.sync(sp);

        // Accepted — only now consume the catalyst.
        if (!player.m_150110_().f_35937_)
            held.m_41774_(1);

        // Celebrate: a burst, a bright chime, and a message.
        level.m_8767_(ParticleTypes.f_175833_, next.m_20185_(), next.m_20186_() + 0.8, next.m_20189_(), 120,
                0.9, 0.9, 0.9, 0.04);
        level.m_8767_(ParticleTypes.f_175827_, next.m_20185_(), next.m_20186_() + 1.0, next.m_20189_(), 40,
                0.7, 0.8, 0.7, 0.02);
        level.m_5594_(null, next.m_20183_(), SoundEvents.f_276532_, SoundSource.NEUTRAL, 1.2F, 0.7F);
        level.m_5594_(null, next.m_20183_(), SoundEvents.f_12363_, SoundSource.NEUTRAL, 0.6F, 1.3F);
        sp.m_213846_(Component.m_237113_("\u00A76[Critter] \u00A7r" + CritterSquad.nameOf(next) + " has become a \u00A7d"
                + path.intoName() + "\u00A7r!"));
        return true;
    }
}
