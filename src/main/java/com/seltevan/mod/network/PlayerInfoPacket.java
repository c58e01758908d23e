/*
 * Server-to-client snapshot of one player, built by of(): display name, the attributes that differ
 * from baseline with their non-zero modifiers, formatted effect lines and selected bonds. send()
 * applies the mayRead rule before building and sending. encode and decode must walk the same
 * order: name, self flag, attributes with nested modifiers, effects, then bonds. Each list is
 * preceded by its size. On the client, handle passes the decoded fields to
 * PlayerInfoClientData.set.
 */
package com.seltevan.mod.network;

import com.seltevan.mod.client.data.PlayerInfoClientData;
import com.seltevan.mod.event.PassiveData;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * S→C : a read of one player's attributes, effects and bonds, shown either on
 * their own sheet or to a nearby viewer.
 *
 * Everything is snapshotted at send time.
 *
 * Only attributes that carry non-zero modifiers or whose base differs from the
 * attribute's default are sent.
 */
public class PlayerInfoPacket {

    /** Read radius for a viewer, in blocks. */
    public static final double RANGE = 12.0D;

    /** One modifier: source name, raw amount, operation value. */
    public record Mod(String source, double amount, int op) {}

    /** Only attributes that are actually off baseline are carried. */
    public record Attr(String id, double base, double value, List<Mod> mods) {}

    private final String name;
    private final List<Attr> attrs;
    private final List<String> effects;
    private final List<String> passives;
    /**
     * True when the viewer and the target were the same player at send time.
     */
    private final boolean self;

    public PlayerInfoPacket(final String name, final List<Attr> attrs,
            final List<String> effects, final List<String> passives, final boolean self) {
        this.name = name;
        this.attrs = attrs;
        this.effects = effects;
        this.passives = passives;
        this.self = self;
    }

    /**
     * The field order here must match decode exactly, because nothing else on the wire marks where
     * one field ends.
     */
    public void encode(final FriendlyByteBuf buf) {
        buf.m_130070_(this.name);
        buf.writeBoolean(this.self);
        buf.m_130130_(this.attrs.size());
        for (Attr a : this.attrs) {
            buf.m_130070_(a.id());
            buf.writeDouble(a.base());
            buf.writeDouble(a.value());
            buf.m_130130_(a.mods().size());
            for (Mod m : a.mods()) {
                buf.m_130070_(m.source());
                buf.writeDouble(m.amount());
                buf.m_130130_(m.op());
            }
        }
        buf.m_130130_(this.effects.size());
        for (String e : this.effects) buf.m_130070_(e);
        buf.m_130130_(this.passives.size());
        for (String p : this.passives) buf.m_130070_(p);
    }

    public static PlayerInfoPacket decode(final FriendlyByteBuf buf) {
        final String name = buf.m_130277_();
        final boolean self = buf.readBoolean();
        // Each list's size is read first and used as the initial capacity before its elements are
        // read.
        final int an = buf.m_130242_();
        final List<Attr> attrs = new ArrayList<>(an);
        for (int i = 0; i < an; i++) {
            final String id = buf.m_130277_();
            final double base = buf.readDouble();
            final double value = buf.readDouble();
            final int mn = buf.m_130242_();
            final List<Mod> mods = new ArrayList<>(mn);
            // Java evaluates arguments left to right, so source, amount and op are read in the
            // same order encode wrote them.
            for (int j = 0; j < mn; j++) mods.add(new Mod(buf.m_130277_(), buf.readDouble(), buf.m_130242_()));
            attrs.add(new Attr(id, base, value, mods));
        }
        final int en = buf.m_130242_();
        final List<String> effects = new ArrayList<>(en);
        for (int i = 0; i < en; i++) effects.add(buf.m_130277_());
        final int pn = buf.m_130242_();
        final List<String> passives = new ArrayList<>(pn);
        for (int i = 0; i < pn; i++) passives.add(buf.m_130277_());
        return new PlayerInfoPacket(name, attrs, effects, passives, self);
    }

    public static PlayerInfoPacket of(final Player target, final boolean self) {
        final List<Attr> attrs = new ArrayList<>();
        // Every registered attribute is tried. Attributes the target has no instance of are
        // skipped.
        for (Attribute a : ForgeRegistries.ATTRIBUTES) {
            final AttributeInstance inst = target.m_21051_(a);
            if (inst == null) continue;
            final List<Mod> mods = new ArrayList<>();
            for (AttributeModifier m : inst.m_22122_()) {
                if (m.m_22218_() == 0.0D) continue;   // a zero modifier carries nothing
                mods.add(new Mod(m.m_22214_(), m.m_22218_(), m.m_22217_().m_22235_()));
            }
            // A bare baseline is not a modification — exclude it.
            if (mods.isEmpty() && inst.m_22115_() == a.m_22082_()) continue;
            // If the registry has no key for the attribute, the string from a.m_22087_() is sent
            // as the id instead.
            final ResourceLocation id = ForgeRegistries.ATTRIBUTES.getKey(a);
            attrs.add(new Attr(id == null ? a.m_22087_() : id.toString(),
                    inst.m_22115_(), inst.m_22135_(), mods));
        }
        final List<String> effects = new ArrayList<>();
        // Each effect becomes the translated name, a space, a one-based number (0 shows as 1), a
        // pipe and a second number. For example, 0 and 200 give "Name 1|200".
        for (MobEffectInstance e : target.m_21220_()) {
            effects.add(Component.m_237115_(e.m_19576_()).getString()
                    + " " + (e.m_19564_() + 1) + "|" + e.m_19557_());
        }
        // The bonds are copied into a new list, so the packet holds its own snapshot.
        final List<String> passives = new ArrayList<>(
                PassiveData.selected(target));
        return new PlayerInfoPacket(target.m_7755_().getString(), attrs, effects, passives, self);
    }

    public void handle(final Supplier<NetworkEvent.Context> ctx) {
        // DistExecutor runs the store only on the client distribution, so a server never loads the
        // client data class.
        ctx.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                () -> () -> PlayerInfoClientData.set(
                        this.name, this.attrs, this.effects, this.passives, this.self)));
        ctx.get().setPacketHandled(true);
    }

    /** The single rule deciding whether a read may be served. */
    public static boolean mayRead(final ServerPlayer viewer, final Player target) {
        // Reading your own sheet is always allowed, whatever the level or distance.
        if (viewer == target) return true;                       // your own sheet
        // Players in different levels are never readable.
        if (target.m_9236_() != viewer.m_9236_()) return false;
        // Squared distance is compared with RANGE squared, 144, so a target exactly 12 blocks away
        // still passes.
        if (viewer.m_20280_(target) > RANGE * RANGE) return false;
        // The last rule refuses the read whenever target.m_20177_(viewer) returns true.
        return !target.m_20177_(viewer);
    }

    /**
     * Snapshot and send {@code target} to {@code viewer}, self-view allowed.
     * @return whether the read was permitted (and therefore sent)
     */
    public static boolean send(final ServerPlayer viewer, final Player target) {
        if (!mayRead(viewer, target)) return false;
        // The self flag is decided by identity, the same test mayRead uses for the self case.
        ModNetwork.sendToPlayer(viewer, of(target, viewer == target));
        return true;
    }
}
