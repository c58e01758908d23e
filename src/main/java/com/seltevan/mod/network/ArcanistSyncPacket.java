/*
 * Sends the client a fixed snapshot of arcanist progress: four integers (level, exp, and the
 * damage and mana percentages) followed by nine boolean flags. encode writes the fields in
 * declaration order, and decode reads them back in that same order into the constructor. handle
 * passes all thirteen values unchanged to ArcanistClientData.set on the client's main thread.
 * Adding or moving a field means changing the constructor, encode, decode and handle together so
 * that the positions still line up.
 */
package com.seltevan.mod.network;

import com.seltevan.mod.client.data.ArcanistClientData;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/**
 * S→C: snapshot of the arcanist level, exp, percentages and passive/unlock
 * flags for the client.
 */
public class ArcanistSyncPacket {

    private final int level;
    private final int exp;
    private final int damagePercent;
    private final int manaPercent;
    private final boolean vertinPassive;
    private final boolean sonettoPassive;
    private final boolean matildaPassive;
    private final boolean druvisPassive;
    private final boolean regulusPassive;
    private final boolean auraUnlocked;
    private final boolean vertinHat;
    private final boolean arcanistId;
    private final boolean lilyaPassive;

    public ArcanistSyncPacket(int level, int exp, int damagePercent, int manaPercent,
                              boolean vertinPassive, boolean sonettoPassive,
                              boolean matildaPassive, boolean druvisPassive,
                              boolean regulusPassive, boolean auraUnlocked,
                              boolean vertinHat, boolean arcanistId, boolean lilyaPassive) {
        this.level = level;
        this.exp = exp;
        this.damagePercent = damagePercent;
        this.manaPercent = manaPercent;
        this.vertinPassive = vertinPassive;
        this.sonettoPassive = sonettoPassive;
        this.matildaPassive = matildaPassive;
        this.druvisPassive = druvisPassive;
        this.regulusPassive = regulusPassive;
        this.auraUnlocked = auraUnlocked;
        this.vertinHat = vertinHat;
        this.arcanistId = arcanistId;
        this.lilyaPassive = lilyaPassive;
    }

    public void encode(FriendlyByteBuf buf) {
        // The wire order here is the contract: decode has no field tags, so each value is
        // identified only by its position.
        buf.m_130130_(level);
        buf.m_130130_(exp);
        buf.m_130130_(damagePercent);
        buf.m_130130_(manaPercent);
        buf.writeBoolean(vertinPassive);
        buf.writeBoolean(sonettoPassive);
        buf.writeBoolean(matildaPassive);
        buf.writeBoolean(druvisPassive);
        buf.writeBoolean(regulusPassive);
        buf.writeBoolean(auraUnlocked);
        buf.writeBoolean(vertinHat);
        buf.writeBoolean(arcanistId);
        buf.writeBoolean(lilyaPassive);
    }

    public static ArcanistSyncPacket decode(FriendlyByteBuf buf) {
        // Java evaluates arguments left to right, so the reads fill the constructor parameters in
        // order. The first four reads become level, exp, damagePercent and manaPercent, and the
        // next nine booleans become vertinPassive through lilyaPassive.
        return new ArcanistSyncPacket(
                buf.m_130242_(), buf.m_130242_(), buf.m_130242_(), buf.m_130242_(),
                buf.readBoolean(), buf.readBoolean(), buf.readBoolean(), buf.readBoolean(),
                buf.readBoolean(), buf.readBoolean(), buf.readBoolean(), buf.readBoolean(),
                buf.readBoolean());
    }

    public void handle(Supplier<NetworkEvent.Context> ctx) {
        // enqueueWork defers the update to the main thread, and unsafeRunWhenOn runs it only on
        // the client dist.
        ctx.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(
                Dist.CLIENT, () -> () -> ArcanistClientData.set(
                        level, exp, damagePercent, manaPercent,
                        vertinPassive, sonettoPassive, matildaPassive, druvisPassive,
                        regulusPassive, auraUnlocked, vertinHat, arcanistId, lilyaPassive)));
        ctx.get().setPacketHandled(true);
    }
}
