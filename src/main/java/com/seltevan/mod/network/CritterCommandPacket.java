/*
 * Sends from client to server one of three orders about the player's critters: a mode for all of
 * them, a mode for one critter by UUID, or a nickname for one. The static factories fill scope,
 * mode ordinal, optional UUID and name. encode writes scope byte, mode byte, a UUID flag with the
 * UUID, and a name capped at 32, and decode reads them back in that order. On the server, handle
 * sends renames to rename; other orders resolve the mode, then either refuse, order the one
 * critter through CritterSquad, or blow the held whistle.
 */
package com.seltevan.mod.network;

import com.seltevan.mod.critter.CritterMode;
import com.seltevan.mod.critter.CritterSquad;
import com.seltevan.mod.entity.CarbunclewEntity;
import com.seltevan.mod.item.CritterWhistleItem;
import com.seltevan.mod.item.ModItems;

import java.util.UUID;
import java.util.function.Supplier;

import javax.annotation.Nullable;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.network.NetworkEvent;

/**
 * Client -> server: a mode order for all critters or for one named critter, or a rename
 * of one critter.
 */
public class CritterCommandPacket {

    /**
     * Scopes travel as a single byte and are compared with these constants in handle.
     */
    private static final int SCOPE_ALL    = 0;
    private static final int SCOPE_ONE    = 1;
    /** Nickname write - carries a string while the other two carry none. */
    private static final int SCOPE_RENAME = 2;

    private final int scope;
    private final int mode;

    /**
     * Null for SCOPE_ALL orders; rename does nothing without it.
     */
    @Nullable
    private final UUID critter;
    /**
     * Empty for mode orders, since the factories pass "" then.
     */
    private final String name;

    private CritterCommandPacket(int scope, int mode, @Nullable UUID critter, String name) {
        this.scope = scope;
        this.mode = mode;
        this.critter = critter;
        this.name = name;
    }

    public static CritterCommandPacket all(CritterMode mode) {
        // The mode is sent as its ordinal in one byte; writeByte keeps the low eight bits and
        // readByte sign-extends, so only ordinals up to 127 round-trip.
        return new CritterCommandPacket(SCOPE_ALL, mode.ordinal(), null, "");
    }

    public static CritterCommandPacket one(UUID critter, CritterMode mode) {
        return new CritterCommandPacket(SCOPE_ONE, mode.ordinal(), critter, "");
    }

    /**
     * Set or clear the nickname of the given critter; a blank name clears it.
     */
    public static CritterCommandPacket rename(UUID critter, String name) {
        // The mode is not read for renames, because handle returns through rename before resolving
        // it.
        return new CritterCommandPacket(SCOPE_RENAME, 0, critter, name);
    }

    public void encode(FriendlyByteBuf buf) {
        buf.writeByte(scope);
        buf.writeByte(mode);
        buf.writeBoolean(critter != null);
        if (critter != null) {
            buf.m_130077_(critter);
        }
        // The 32-character cap matches the one decode reads with.
        buf.m_130072_(name, 32);
    }

    public static CritterCommandPacket decode(FriendlyByteBuf buf) {
        int scope = buf.readByte();
        int mode = buf.readByte();
        // Flag then UUID mirrors encode, so an absent critter decodes as null.
        UUID id = buf.readBoolean() ? buf.m_130259_() : null;
        String name = buf.m_130136_(32);
        return new CritterCommandPacket(scope, mode, id, name);
    }

    public void handle(Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            ServerPlayer player = ctx.get().getSender();
            if (player == null) {
                return;
            }
            if (scope == SCOPE_RENAME) {
                rename(player);
                return;
            }
            CritterMode want = CritterMode.of(mode);
            ItemStack whistle = whistleOf(player);
            // A missing whistle only stops orders to everyone; single-critter orders fall through
            // to the next branch.
            if (whistle.m_41619_() && scope == SCOPE_ALL) {
                player.m_213846_(Component.m_237113_("\u00A7c[Whistle] \u00A7rYou are not holding a whistle."));
                return;
            }
            // A single named critter can be ordered without holding a whistle.
            if (scope == SCOPE_ONE && whistle.m_41619_()) {
                // heard counts the critters that took the order; only a count of 0 sends the
                // player a message.
                int heard = CritterSquad.order(player, want, critter, null);
                if (heard == 0) {
                    player.m_213846_(Component.m_237113_("\u00A77[Critter] \u00A7rThat one is not awake to hear you."));
                }
                return;
            }
            // With a whistle in hand both scopes go through blow; the critter is passed only for
            // SCOPE_ONE, and null there means every critter.
            CritterWhistleItem.blow(player, whistle, want, scope == SCOPE_ONE ? critter : null);
        });
        ctx.get().setPacketHandled(true);
    }

    private void rename(ServerPlayer player) {
        if (critter == null || player.m_20194_() == null) {
            return;
        }
        // The lookup is keyed on the sender's own UUID, so a rename only reaches a critter found
        // for that player.
        CarbunclewEntity found = CritterSquad.findOwned(player.m_20194_(), player.m_20148_(), critter);
        if (found == null) {
            return;
        }
        // Trimming first makes an all-space name count as blank and clear the nickname; "  Bob "
        // is stored as "Bob".
        String trimmed = name.trim();
        if (trimmed.isEmpty()) {
            // Clearing also turns the tag display off again, the inverse of the set branch below.
            found.m_6593_((Component) null);
            found.m_20340_(false);
        } else {
            found.m_6593_(Component.m_237113_(trimmed));
            // Show the name tag as soon as it is set.
            found.m_20340_(true);
        }
        CritterSquad.touch(found);
    }

    private static ItemStack whistleOf(ServerPlayer player) {
        // values() yields the main hand before the off hand, so a whistle in the main hand wins
        // when both hold one.
        for (InteractionHand hand : InteractionHand.values()) {
            ItemStack held = player.m_21120_(hand);
            if (held.m_150930_(ModItems.CRITTER_WHISTLE.get())) {
                return held;
            }
        }
        // Returns the empty stack rather than null, so callers test it with the empty check.
        return ItemStack.f_41583_;
    }
}
