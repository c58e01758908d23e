package com.seltevan.mod.network;

import com.seltevan.mod.block.entity.ComputerSuitcaseBlockEntity;
import com.seltevan.mod.craft.CookJob;
import com.seltevan.mod.craft.CookQueue;
import com.seltevan.mod.craft.CraftFeature;
import com.seltevan.mod.craft.CraftProcess;
import com.seltevan.mod.craft.CraftStations;
import com.seltevan.mod.craft.NetworkCrafter;
import com.seltevan.mod.craft.RecipeRunner;
import com.seltevan.mod.item.SuitcaseNetworkOps;
import com.seltevan.mod.menu.SuitcaseTerminalMenu;

import java.util.Set;
import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraftforge.network.NetworkEvent;

/**
 * Client asks the server to run a {@link CraftProcess} from the tablet for a number of
 * batches. The client only names the process id and the batch count; access, the linked
 * stations and the recipe are all re-checked here before anything is taken from the
 * network.
 */
public class CraftRequestPacket {

    /** Batches per request. */
    public static final int MAX_BATCHES = 64;

    /**
     * Only an id crosses the wire; the process itself is looked up again on the server in handle.
     */
    private final ResourceLocation processId;
    private final int batches;

    public CraftRequestPacket(ResourceLocation processId, int batches) {
        this.processId = processId;
        this.batches = batches;
    }

    public void encode(FriendlyByteBuf buf) {
        buf.m_130085_(processId);
        buf.m_130130_(batches);
    }

    public static CraftRequestPacket decode(FriendlyByteBuf buf) {
        return new CraftRequestPacket(buf.m_130281_(), buf.m_130242_());
    }

    public void handle(Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            ServerPlayer player = ctx.get().getSender();
            if (player == null || !(player.m_9236_() instanceof ServerLevel level)) return;
            if (!(player.f_36096_ instanceof SuitcaseTerminalMenu sc)) return;
            // A switched-off pack kills the menu button; a stale one must not still craft.
            if (!CraftFeature.enabled()) {
                player.m_5661_(Component.m_237113_("\u00A7b[Tablet] \u00A77Crafting is switched off in this pack."), true);
                return;
            }

            BlockPos computer = sc.computer();
            if (computer == null || !SuitcaseNetworkOps.mayAccess(player, computer)) return;
            BlockEntity blockEntity = level.m_7702_(computer);
            if (!(blockEntity instanceof ComputerSuitcaseBlockEntity cse)) return;

            Set<BlockPos> boxes = SuitcaseNetworkOps.boxesOf(player, computer);

            // Re-derived here, never trusted from the packet: the client only names a
            // process id, and that has to be one these stations actually offer.
            CraftProcess process = CraftStations.byId(processId);
            if (process == null) return;
            if (CraftStations.unlocked(level, SuitcaseNetworkOps.stationsOf(player, computer))
                    .stream().noneMatch(p -> p.id().equals(process.id()))) {
                player.m_5661_(Component.m_237113_("\u00A7b[Tablet] \u00A77That process needs a linked station."), true);
                return;
            }
            // A quarantined machine is refused outright, and said so rather than
            // silently finding nothing.
            if (RecipeRunner.isQuarantined(process)) {
                player.m_5661_(Component.m_237113_("\u00A7b[Tablet] \u00A77This machine's recipes can't be run from the tablet."), true);
                return;
            }

            // Copy the pattern onto the input grid, slot by slot.
            Container inputs = RecipeRunner.newInputs(process, sc);
            for (int s = 0; s < process.size() && s < inputs.m_6643_(); s++) {
                inputs.m_6836_(s, sc.patternAt(s).m_41777_());
            }

            // Resolve the recipe once.
            Recipe<Container> recipe = RecipeRunner.find(level, process, inputs);
            if (recipe == null) {
                player.m_5661_(Component.m_237113_("\u00A7b[Tablet] \u00A77No recipe matches that pattern."), true);
                return;
            }
            // Clamps the client's count into 1..MAX_BATCHES, so 0 or a negative value still runs
            // one batch and 1000 runs 64.
            int wanted = Math.max(1, Math.min(MAX_BATCHES, batches));

            // ---- Cooked recipes -----------------------------------------------------
            // Anything with a cook time is paid for now and handed to the suitcase's queue.
            int cook = CookQueue.cookTime(recipe);
            if (cook > 0) {
                // Inputs are paid batch by batch, so a network that runs dry partway queues only
                // the batches already paid for.
                int queued = 0;
                for (int i = 0; i < wanted; i++) {
                    if (!NetworkCrafter.consumeOnly(level, cse, boxes, recipe, player)) break;
                    queued++;
                }
                if (queued == 0) {
                    player.m_5661_(Component.m_237113_("\u00A7b[Tablet] \u00A77Not enough materials in the network."), true);
                    return;
                }
                // The refund and the job both use a copy of the first pattern slot, so this path
                // assumes a single-input cooked recipe.
                ItemStack input = sc.patternAt(0).m_41777_();
                boolean accepted = cse.enqueue(new CookJob(process.id(), recipe.m_6423_(),
                        queued, cook, cook, input, boxes));
                if (!accepted) {
                    // Queue full: return the paid inputs to the network, or to the player
                    // when the network has no room.
                    for (int i = 0; i < queued; i++) {
                        // One input per queued batch goes back; whatever the network cannot hold
                        // is dropped at the player.
                        ItemStack back = SuitcaseNetworkOps.deposit(level, boxes, input.m_41777_(), player, 2);
                        if (!back.m_41619_()) player.m_36176_(back, false);
                    }
                    player.m_5661_(Component.m_237113_("\u00A7b[Tablet] \u00A77The furnace queue is full."), true);
                    return;
                }
                // Cook time is in ticks at 20 per second, so a cook time of 200 shows as "10s
                // each"; the division truncates.
                player.m_5661_(Component.m_237113_("\u00A7b[Tablet] \u00A76Cooking \u00A7e" + queued
                        + "\u00A77x \u00A78(" + (cook / 20) + "s each)"), true);
                SuitcaseNetworkOps.sendContents(player, level, computer);
                return;
            }

            int made = 0;
            for (int i = 0; i < wanted; i++) {
                // An empty result means the materials ran out, and it ends the loop without an
                // error as long as one batch was made.
                ItemStack result = NetworkCrafter.craft(level, cse, boxes, process, recipe, inputs, player);
                if (result.m_41619_()) break; // out of material - stop
                // Fill before overflow: a full player inventory must not delete the item.
                ItemStack rest = SuitcaseNetworkOps.deposit(level, boxes, result, player, 2);
                // Inventory add is tried before dropping, so a full inventory drops the rest
                // instead of losing it.
                if (!rest.m_41619_() && !player.m_150109_().m_36054_(rest)) {
                    player.m_36176_(rest, false);
                }
                made++;

                // Put the pattern back onto the grid for the next batch.
                for (int s = 0; s < process.size() && s < inputs.m_6643_(); s++) {
                    inputs.m_6836_(s, sc.patternAt(s).m_41777_());
                }
            }

            if (made == 0) {
                player.m_5661_(Component.m_237113_("\u00A7b[Tablet] \u00A77Not enough materials in the network."), true);
                return;
            }

            player.m_5661_(Component.m_237113_("\u00A7b[Tablet] \u00A7aCrafted \u00A7e" + made + "\u00A77x"), true);
            SuitcaseNetworkOps.sendContents(player, level, computer);
        });
        // Marked handled at once; the queued work runs later on the server thread.
        ctx.get().setPacketHandled(true);
    }
}
