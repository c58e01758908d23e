package com.seltevan.mod.network;

import com.seltevan.mod.client.renderer.SonettoVfx;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/**
 * S→C: Sonetto's effects, played on the client by {@link SonettoVfx}.
 *
 * {@code kind} selects the effect:
 *   <ul>
 *     <li>{@link #COMMAND}</li>
 *     <li>{@link #EXHORT}</li>
 *     <li>{@link #CHANT_START} / {@link #CHANT_CANCEL} — a chant begins, or ends
 *         without release.</li>
 *     <li>{@link #CHANT_RELEASE} — a chant is released.</li>
 *   </ul>
 * {@code caster} is an entity id, {@code ids} the struck entity ids and
 * {@code delays} a per-target delay in ticks.
 */
public class SonettoFxPacket {

    public static final byte COMMAND = 0;
    public static final byte EXHORT  = 1;

    /** A chant begins. */
    public static final byte CHANT_START = 2;
    /** A chant is cut off. */
    public static final byte CHANT_CANCEL = 3;
    /** A chant is released. */
    public static final byte CHANT_RELEASE = 4;

    /** Flag bits describing how the caster got there. */
    public static final byte FROM_SCROLL = 0x1;
    public static final byte FROM_PEN    = 0x2;

    public static final int COMMAND_STRIKE = 8;

    public static final int EXHORT_ARRIVE = 16;
    public static final int EXHORT_STEP = 2;
    public static final int CHANT_HUSH = 5;

    /**
     * Ticks of chant flight over {@code distance}: 8 plus up to 18 more.
     */
    public static int chantDelay(final double distance) {
        // Example: a distance of 10 gives round(9) = 9, so 17 ticks. Any distance of 20 or more
        // caps at 8 + 18 = 26.
        return 8 + Math.min(18, (int) Math.round(distance * 0.9));
    }

    private final byte kind;
    private final int caster;
    private final byte level;
    private final byte flags;
    private final Vec3 origin;
    private final Vec3 aim;
    private final float radius;
    private final int ticks;
    private final int[] ids;
    private final byte[] delays;

    public SonettoFxPacket(final byte kind, final int caster, final int level, final byte flags,
            final Vec3 origin, final Vec3 aim, final float radius,
            final int ticks, final int[] ids, final byte[] delays) {
        this.kind = kind;
        this.caster = caster;
        // Level is narrowed to a byte, so values outside -128..127 wrap.
        this.level = (byte) level;
        this.flags = flags;
        this.origin = origin;
        this.aim = aim;
        this.radius = radius;
        this.ticks = ticks;
        this.ids = ids;
        this.delays = delays;
    }

    public void encode(final FriendlyByteBuf buf) {
        // The write order here must match decode field for field.
        buf.writeByte(this.kind);
        buf.m_130130_(this.caster);
        buf.writeByte(this.level);
        buf.writeByte(this.flags);
        buf.writeDouble(this.origin.f_82479_);
        buf.writeDouble(this.origin.f_82480_);
        buf.writeDouble(this.origin.f_82481_);
        buf.writeDouble(this.aim.f_82479_);
        buf.writeDouble(this.aim.f_82480_);
        buf.writeDouble(this.aim.f_82481_);
        buf.writeFloat(this.radius);
        buf.m_130130_(this.ticks);
        buf.m_130089_(this.ids);
        buf.m_130087_(this.delays);
    }

    public static SonettoFxPacket decode(final FriendlyByteBuf buf) {
        final byte kind = buf.readByte();
        final int caster = buf.m_130242_();
        // readByte is signed, so a level stored above 127 arrives negative.
        final int level = buf.readByte();
        final byte flags = buf.readByte();
        final Vec3 origin = new Vec3(buf.readDouble(), buf.readDouble(), buf.readDouble());
        final Vec3 aim = new Vec3(buf.readDouble(), buf.readDouble(), buf.readDouble());
        final float radius = buf.readFloat();
        final int ticks = buf.m_130242_();
        // Both arrays are capped at 64 entries on read, so senders must keep ids and delays within
        // that.
        final int[] ids = buf.m_130116_(64);
        final byte[] delays = buf.m_130101_(64);
        return new SonettoFxPacket(kind, caster, level, flags, origin, aim, radius, ticks, ids, delays);
    }

    public void handle(final Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                () -> () -> SonettoVfx.fx(
                        this.kind, this.caster, this.level, this.flags,
                        this.origin, this.aim, this.radius, this.ticks, this.ids, this.delays)));
        ctx.get().setPacketHandled(true);
    }
}
