// Plain stand-in for Forge: a packet channel; sending encodes into a FriendlyByteBuf, decodes and runs the handler in this JVM.
package net.minecraftforge.network.simple;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Supplier;

import io.netty.buffer.Unpooled;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.NetworkHooks;
import net.minecraftforge.network.PacketDistributor;

public class SimpleChannel {
    private static final class Entry<M> {
        final int index;
        final Class<M> type;
        final BiConsumer<M, FriendlyByteBuf> encoder;
        final Function<FriendlyByteBuf, M> decoder;
        final BiConsumer<M, Supplier<NetworkEvent.Context>> consumer;

        Entry(int index, Class<M> type, BiConsumer<M, FriendlyByteBuf> encoder, Function<FriendlyByteBuf, M> decoder,
              BiConsumer<M, Supplier<NetworkEvent.Context>> consumer) {
            this.index = index;
            this.type = type;
            this.encoder = encoder;
            this.decoder = decoder;
            this.consumer = consumer;
        }
    }

    private final ResourceLocation name;
    private final Map<Class<?>, Entry<?>> byType = new HashMap<>();
    private final Map<Integer, Entry<?>> byIndex = new HashMap<>();

    public SimpleChannel(ResourceLocation name) {
        this.name = name;
    }

    public <MSG> void registerMessage(int index, Class<MSG> messageType, BiConsumer<MSG, FriendlyByteBuf> encoder,
                                      Function<FriendlyByteBuf, MSG> decoder, BiConsumer<MSG, Supplier<NetworkEvent.Context>> messageConsumer) {
        if (byIndex.containsKey(index)) throw new IllegalArgumentException("Duplicate packet index " + index + " on channel " + name);
        if (byType.containsKey(messageType)) throw new IllegalArgumentException("Packet " + messageType.getName() + " already registered on " + name);
        Entry<MSG> e = new Entry<>(index, messageType, encoder, decoder, messageConsumer);
        byIndex.put(index, e);
        byType.put(messageType, e);
    }

    // Client to server: the sender seen by the handler is the server player of this JVM's client.
    public <MSG> void sendToServer(MSG message) {
        // Unlike Forge, where the packet crosses the network and is handled later on a network
        // thread, this encodes, decodes and runs the handler on the caller's thread before
        // sendToServer returns.
        deliver(message, NetworkDirection.PLAY_TO_SERVER, NetworkHooks.getClientPlayer());
    }

    // Server to clients: only this JVM's client exists, so the packet arrives if the target includes its player.
    public <MSG> void send(PacketDistributor.PacketTarget target, MSG message) {
        ServerPlayer client = NetworkHooks.getClientPlayer();
        List<ServerPlayer> connected = new ArrayList<>();
        if (client != null) connected.add(client);
        List<ServerPlayer> reached = target.select(connected);
        if (reached.isEmpty()) {
            encode(message); // still checks that the message is registered and encodes
            return;
        }
        FriendlyByteBuf buf = encode(message); // encoded when sent, handled when the client's turn comes
        NetworkHooks.toClient(() -> handle(buf, NetworkDirection.PLAY_TO_CLIENT, null));
    }

    @SuppressWarnings("unchecked")
    private <MSG> Entry<MSG> entryFor(MSG message) {
        Entry<MSG> e = (Entry<MSG>) byType.get(message.getClass());
        if (e == null) throw new IllegalArgumentException("Unregistered packet " + message.getClass().getName() + " on channel " + name);
        return e;
    }

    private <MSG> FriendlyByteBuf encode(MSG message) {
        Entry<MSG> e = entryFor(message);
        FriendlyByteBuf buf = new FriendlyByteBuf(Unpooled.buffer());
        buf.m_130130_(e.index);
        e.encoder.accept(message, buf);
        return buf;
    }

    private <MSG> void deliver(MSG message, NetworkDirection direction, ServerPlayer sender) {
        handle(encode(message), direction, sender);
    }

    @SuppressWarnings("unchecked")
    private void handle(FriendlyByteBuf buf, NetworkDirection direction, ServerPlayer sender) {
        Entry<Object> e = (Entry<Object>) byIndex.get(buf.m_130242_());
        Object decoded = e.decoder.apply(buf);
        NetworkEvent.Context ctx = new NetworkEvent.Context(direction, sender);
        // Forge runs handlers on the network thread; here the handler runs on whichever thread
        // called send or sendToServer, or wherever the host's client delivery runs it.
        e.consumer.accept(decoded, () -> ctx);
    }
}
