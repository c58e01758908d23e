// Plain stand-in for Minecraft's client: the client's level.
package net.minecraft.client.multiplayer;

import net.minecraft.client.renderer.DimensionSpecialEffects;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

public class ClientLevel extends Level {
    private final DimensionSpecialEffects effects;

    /** Plumbing for the host launcher: a client-side level of the given dimension. */
    public ClientLevel(ResourceKey<Level> dimension) {
        super(dimension, true);
        this.effects = new DimensionSpecialEffects(dimension.equals(Level.f_46428_) ? 192.0F : Float.NaN);
    }

    public DimensionSpecialEffects m_104583_() { return effects; }

    public Iterable<Entity> m_104735_() { return allEntities(); }

    /** Plumbing for the host: the client's entity tick for its own player (the copies follow the server's packets);
     *  a riding player ticks as its vehicle's passenger, so the vehicle places it. */
    public void tickPlayer(Entity player) {
        if (player.m_20202_() != null) tickPassenger(player.m_20202_(), player);
        else tickNonPassenger(player);
    }

    /** Plumbing for the host: the set-time packet, the server level's game and day time. */
    public void setTimes(long gameTime, long dayTime) {
        this.gameTime = gameTime;
        this.dayTime = dayTime;
    }

    /** Plumbing for the host: the remove-entities packet, the copy is discarded and leaves this level. */
    public void removeCopy(Entity copy) {
        copy.m_142687_(Entity.RemovalReason.DISCARDED);
        entities.remove(copy);
    }
}
