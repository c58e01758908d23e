// Plain stand-in for Forge: opens menus for players and knows which server player this JVM's client plays.
package net.minecraftforge.network;

import java.util.function.Consumer;

import io.netty.buffer.Unpooled;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerContainerEvent;

public class NetworkHooks {
    // Plumbing: called when a menu opens on the server so the client side can show its screen.
    @FunctionalInterface
    public interface ScreenOpener {
        void open(AbstractContainerMenu serverMenu, int windowId, Component title, FriendlyByteBuf extraData);
    }

    private static volatile ServerPlayer clientPlayer;
    private static volatile ScreenOpener screenOpener;
    private static volatile Consumer<Runnable> clientDelivery = Runnable::run;
    private static int windowCounter;

    // Plumbing for the host: the server player whose client runs in this JVM (packet sender / receiver).
    public static void setClientPlayer(ServerPlayer player) {
        clientPlayer = player;
    }

    public static ServerPlayer getClientPlayer() {
        return clientPlayer;
    }

    // Plumbing for the host / client stand-in: receives menus opened through openScreen, with their extra data.
    public static void setScreenOpener(ScreenOpener opener) {
        screenOpener = opener;
    }

    // Plumbing for the host: how client-bound packets reach the client (in order, behind a screen still to open).
    public static void setClientDelivery(Consumer<Runnable> delivery) {
        clientDelivery = delivery;
    }

    // Plumbing for the channel: hands a client-bound packet's handling to the client.
    public static void toClient(Runnable handling) {
        clientDelivery.accept(handling);
    }

    public static Packet<ClientGamePacketListener> getEntitySpawningPacket(Entity entity) {
        // Always null here; Forge builds a packet that spawns the entity on clients.
        return null;
    }

    public static void openScreen(ServerPlayer player, MenuProvider containerSupplier) {
        openScreen(player, containerSupplier, buf -> { });
    }

    public static void openScreen(ServerPlayer player, MenuProvider containerSupplier, BlockPos pos) {
        openScreen(player, containerSupplier, buf -> buf.m_130064_(pos));
    }

    public static void openScreen(ServerPlayer player, MenuProvider containerSupplier, Consumer<FriendlyByteBuf> extraDataWriter) {
        // As Forge does, a menu still open is closed before the new one opens.
        if (player.f_36096_ != player.f_36095_) player.m_6915_();
        FriendlyByteBuf extraData = new FriendlyByteBuf(Unpooled.buffer());
        extraDataWriter.accept(extraData);
        int windowId;
        synchronized (NetworkHooks.class) {
            // One counter shared by all players, cycling 1 to 100; Forge uses each player's own
            // counter.
            windowCounter = windowCounter % 100 + 1;
            windowId = windowCounter;
        }
        AbstractContainerMenu menu = containerSupplier.m_7208_(windowId, player.m_150109_(), player);
        if (menu == null) return;
        player.f_36096_ = menu;
        MinecraftForge.EVENT_BUS.post(new PlayerContainerEvent.Open(player, menu));
        ScreenOpener opener = screenOpener;
        if (opener != null && player == clientPlayer) {
            opener.open(menu, windowId, containerSupplier.m_5446_(), extraData);
        }
    }
}
