// Plain stand-in for Minecraft (common side): only what the seltevan mod calls.
package net.minecraft.server.level;

import java.util.function.Function;

import com.mojang.authlib.GameProfile;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.PlayerAdvancements;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.common.util.ITeleporter;
import net.minecraftforge.event.entity.player.PlayerContainerEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;

public class ServerPlayer extends Player {
    public final MinecraftServer f_8924_;
    /** Connection-free: packets sent through it are only kept (see ServerGamePacketListenerImpl). */
    public ServerGamePacketListenerImpl f_8906_;
    private GameType gameType = GameType.SURVIVAL;
    private BlockPos respawnPosition;
    private ResourceKey<Level> respawnDimension = Level.f_46428_;
    private PlayerAdvancements advancements;
    /** The integrated server's owner may use every command. */
    private final int permissionLevel = 4;

    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile profile) {
        super(level, level.m_220360_(), 0f, profile);
        this.f_8924_ = server;
        this.f_8906_ = new ServerGamePacketListenerImpl(server, null, this);
    }

    public ServerLevel m_284548_() { return (ServerLevel) m_9236_(); }

    public boolean m_143403_(GameType type) {
        if (type == gameType) return false;
        gameType = type;
        // Only the instabuild and mayBuild flags follow the mode here; the game also sets mayfly,
        // flying and invulnerable for the new mode and sends the change to the client.
        m_150110_().f_35937_ = type == GameType.CREATIVE;
        m_150110_().f_35938_ = type != GameType.ADVENTURE && type != GameType.SPECTATOR;
        return true;
    }

    @Override
    public boolean m_7500_() { return gameType == GameType.CREATIVE; }

    @Override
    public boolean m_5833_() { return gameType == GameType.SPECTATOR; }

    /**
     * Every player in this stub passes any check up to level 4 from a fixed field, whereas the
     * game asks the server for the level of the player's profile.
     */
    @Override
    public boolean m_20310_(int level) { return permissionLevel >= level; }

    /** Closes the open menu (not the player's own inventory menu): removed, then Forge's PlayerContainerEvent.Close. */
    @Override
    public void m_6915_() {
        AbstractContainerMenu open = f_36096_;
        if (open != f_36095_) {
            open.m_6877_(this);
            MinecraftForge.EVENT_BUS.post(new PlayerContainerEvent.Close(this, open));
        }
        super.m_6915_();
    }

    /**
     * The empty body means no sound reaches anyone, whereas the game sends this player a sound
     * packet over its connection.
     */
    public void m_6330_(SoundEvent sound, SoundSource source, float volume, float pitch) {}

    public BlockPos m_8961_() { return respawnPosition; }
    public ResourceKey<Level> m_8963_() { return respawnDimension; }

    /** Respawn plumbing, as the game's restoreFrom: the new player takes the old one's game mode and respawn point
     *  (its pack and experience too if keepInventory or keepEverything), Forge copies the PlayerPersisted data and
     *  posts PlayerEvent.Clone. */
    public void m_9015_(ServerPlayer that, boolean keepEverything) {
        m_143403_(that.gameType);
        respawnPosition = that.respawnPosition;
        respawnDimension = that.respawnDimension;
        if (keepEverything || m_9236_().m_46469_().m_46207_(net.minecraft.world.level.GameRules.f_46133_) || that.m_5833_()) {
            for (int i = 0; i < that.m_150109_().m_6643_(); i++) m_150109_().m_6836_(i, that.m_150109_().m_8020_(i).m_41777_());
            f_36078_ = that.f_36078_;
            f_36079_ = that.f_36079_;
            f_36080_ = that.f_36080_;
        }
        if (that.getPersistentData().m_128441_(PERSISTED_NBT_TAG))
            getPersistentData().m_128365_(PERSISTED_NBT_TAG, that.getPersistentData().m_128423_(PERSISTED_NBT_TAG));
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.Clone(this, that, !keepEverything));
    }

    public PlayerAdvancements m_8960_() {
        if (advancements == null) advancements = new PlayerAdvancements(this);
        return advancements;
    }

    public void m_8999_(ServerLevel level, double x, double y, double z, float yRot, float xRot) {
        if (level != m_9236_()) {
            changeDimension(level, new ITeleporter() {
                @Override
                public Entity placeEntity(Entity entity, ServerLevel from, ServerLevel to, float yaw,
                        Function<Boolean, Entity> reposition) {
                    return reposition.apply(false);
                }
            });
        }
        m_7678_(x, y, z, yRot, xRot);
    }

    /** Forge: the player itself moves to the destination level, then PlayerChangedDimensionEvent is posted. */
    @Override
    public Entity changeDimension(ServerLevel destination, ITeleporter teleporter) {
        ServerLevel from = m_284548_();
        Entity moved = teleporter.placeEntity(this, from, destination, m_146908_(), spawnPortal -> {
            m_284535_(destination);
            destination.m_7967_(this);
            return this;
        });
        if (moved != null && from != destination)
            MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerChangedDimensionEvent(this, from.m_46472_(), destination.m_46472_()));
        return moved;
    }
}
