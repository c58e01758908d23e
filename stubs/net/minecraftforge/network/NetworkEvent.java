// Plain stand-in for Forge: network events; Context is what a packet handler gets.
package net.minecraftforge.network;

import java.util.concurrent.CompletableFuture;

import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.eventbus.api.Event;

public class NetworkEvent extends Event {
    public static class Context {
        private final ServerPlayer sender;
        // Plumbing: made by SimpleChannel when it delivers a packet.
        public Context(NetworkDirection direction, ServerPlayer sender) {
            // The direction is dropped, so there is no getDirection as in Forge.
            this.sender = sender;
        }

        public ServerPlayer getSender() {
            return sender;
        }

        // Handled-ness is only bookkeeping in Forge; nothing here depends on it.
        public void setPacketHandled(boolean packetHandled) {
        }

        // Client and server share this thread here, so the work runs right away.
        public CompletableFuture<Void> enqueueWork(Runnable runnable) {
            runnable.run();
            return CompletableFuture.completedFuture(null);
        }
    }
}
