package com.seltevan.mod.menu;

import com.seltevan.mod.board.BoardLedgerSync;
import com.seltevan.mod.board.BoardProgress;
import com.seltevan.mod.board.BoardQuest;
import com.seltevan.mod.board.BoardSeen;
import com.seltevan.mod.board.BoardService;
import com.seltevan.mod.event.ArcanistArmorEvents;
import com.seltevan.mod.money.Sharpodonty;

import java.util.List;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.inventory.SimpleContainerData;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.common.extensions.IForgeMenuType;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.network.NetworkHooks;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/**
 * The quest board screen.
 *
 * <p>The client rebuilds the board through {@link BoardService#board} from
 * the synced year, dimension mask and share count; per-quest progress and a
 * claimed bitset also ride the container data. {@code m_6366_} re-derives
 * the quest server-side and re-checks completion and prior claims before
 * anything is paid.
 */
public class QuestBoardMenu extends AbstractContainerMenu {
    public static final DeferredRegister<MenuType<?>> MENUS =
            DeferredRegister.create(ForgeRegistries.MENU_TYPES, "seltevan");

    public static final RegistryObject<MenuType<QuestBoardMenu>> QUEST_BOARD =
            MENUS.register("quest_board", () -> IForgeMenuType.create(QuestBoardMenu::new));

    public static void register(IEventBus bus) {
        MENUS.register(bus);
    }

    /** Button id {@code CLAIM_BASE + i} claims board index {@code i}. */
    public static final int CLAIM_BASE = 0;

    public static final int DATA_YEAR = 0;
    public static final int DATA_DIMS = 1;
    public static final int DATA_PLAYERS = 2;
    /** Bits per claimed word: container data syncs as 16-bit values, so
     *  15 bits per word keeps every packed value intact. */
    private static final int CLAIM_BITS_PER_SLOT = 15;
    /** Claimed bitset words; bit {@code i % 15} of word {@code i / 15}
     *  marks board slot {@code i} as already paid. */
    public static final int DATA_CLAIMED = 3;
    /**
     * Two 15-bit words cover 30 board slots, matching the 30 progress slots.
     */
    public static final int CLAIMED_SLOTS = 2;
    /** Live counts: board slot {@code i} has its progress at {@code DATA_PROGRESS + i}. */
    public static final int DATA_PROGRESS = DATA_CLAIMED + CLAIMED_SLOTS;
    public static final int DATA_SIZE = DATA_PROGRESS + 30;

    private final Player player;
    private final ContainerData data;

    public QuestBoardMenu(int containerId, Inventory inventory, FriendlyByteBuf buf) {
        // Client side: the menu is bound to the local player and its data is filled by sync.
        this(containerId, inventory.f_35978_, new SimpleContainerData(DATA_SIZE));
    }

    public QuestBoardMenu(int containerId, Player player) {
        this(containerId, player, liveData(player));
        // Only the server records a view; a client-built menu never marks the board seen.
        if (player instanceof ServerPlayer sp) {
            // opening the board counts as having seen this year's board
            BoardSeen.markSeen(sp, BoardService.year(player));
        }
    }

    private QuestBoardMenu(int containerId, Player player, ContainerData data) {
        super(QUEST_BOARD.get(), containerId);
        this.player = player;
        this.data = data;
        m_38884_(data);
    }

    /** Live server-side state, re-read whenever the menu broadcasts changes. */
    private static ContainerData liveData(Player player) {
        return new ContainerData() {
            @Override
            public int m_6413_(int index) {
                if (index == DATA_YEAR) {
                    return BoardService.year(player);
                }
                if (index == DATA_DIMS) {
                    return BoardService.dimensionMask(player);
                }
                if (index == DATA_PLAYERS) {
                    return BoardService.shares(player);
                }
                // The board is rebuilt per read of every claimed or progress index, so it reflects
                // current state at each broadcast.
                List<BoardQuest> board = BoardService.board(player);
                if (index >= DATA_CLAIMED && index < DATA_PROGRESS) {
                    int year = BoardService.year(player);
                    int bits = 0;
                    int base = (index - DATA_CLAIMED) * CLAIM_BITS_PER_SLOT;
                    for (int b = 0; b < CLAIM_BITS_PER_SLOT; b++) {
                        int i = base + b;
                        // Slots past 30 are ignored even if the board is longer; they have no
                        // synced progress either.
                        if (i >= board.size() || i >= 30) {
                            break;
                        }
                        if (BoardProgress.isClaimed(player, year, board.get(i))) {
                            bits |= 1 << b;
                        }
                    }
                    return bits;
                }
                int slot = index - DATA_PROGRESS;
                if (slot >= 0 && slot < board.size()) {
                    BoardQuest q = board.get(slot);
                    // Capped at the quest amount so the count stays small enough for a 16-bit
                    // synced value.
                    return Math.min(q.amount(), BoardProgress.count(player, q));
                }
                return 0;
            }

            @Override
            public void m_8050_(int index, int value) {
                // server-side state; clients only read
            }

            @Override
            public int m_6499_() {
                return DATA_SIZE;
            }
        };
    }

    public static void open(ServerPlayer player) {
        NetworkHooks.openScreen(player, new SimpleMenuProvider(
                (id, inv, p) -> new QuestBoardMenu(id, p),
                Component.m_237115_("block.seltevan.quest_board")),
                buf -> { /* no extra payload — the container is the player */ });
        BoardLedgerSync.send(player);
    }

    // ---- synced reads (what the client screen reads) ----

    /** The synced board year, never below 1900. */
    public int year() {
        // The 1900 floor covers the menu before the first sync, when the year is still 0.
        return Math.max(1900, this.data.m_6413_(DATA_YEAR));
    }

    /** The synced dimension mask. */
    public int dimensionMask() {
        return this.data.m_6413_(DATA_DIMS);
    }

    /** The synced share count, at least 1. */
    public int shares() {
        // A floor of 1 keeps the rebuilt board from being divided over zero shares before sync.
        return Math.max(1, this.data.m_6413_(DATA_PLAYERS));
    }

    /** The board rebuilt from the synced state. */
    public List<BoardQuest> board() {
        return BoardService.board(year(), dimensionMask(), shares(), player);
    }

    public int balance() {
        return Sharpodonty.get(player);
    }

    /** The server-stamped live count for board slot {@code index}. */
    public int progress(int index) {
        if (index < 0 || index >= 30) {
            return 0;
        }
        return Math.max(0, this.data.m_6413_(DATA_PROGRESS + index));
    }

    /** Whether slot {@code index} has already been paid, per the synced
     *  bitset; the server re-checks at click time regardless. */
    public boolean claimed(int index) {
        if (index < 0 || index >= 30) {
            return false;
        }
        int slot = index / CLAIM_BITS_PER_SLOT;
        int bit = index % CLAIM_BITS_PER_SLOT;
        return (this.data.m_6413_(DATA_CLAIMED + slot) & (1 << bit)) != 0;
    }

    /** Complete by synced progress and not yet claimed. */
    public boolean claimable(int index, BoardQuest q) {
        return !claimed(index) && progress(index) >= q.amount();
    }

    @Override
    public boolean m_6366_(Player who, int buttonId) {
        // Clicks are acted on only on the server; the client's local answer is false.
        if (who.m_9236_().m_5776_()) {
            return false;
        }
        if (who instanceof ServerPlayer sp) {
            // Server is source of truth: re-derive the click's quest, the
            // button id is only ever an index into it.
            List<BoardQuest> board = BoardService.board(sp);
            int index = buttonId - CLAIM_BASE;
            if (index >= 0 && index < board.size()) {
                BoardQuest q = board.get(index);
                int year = BoardService.year(sp);
                // re-check at click time, whatever the synced screen showed
                if (BoardProgress.isClaimed(sp, year, q)) {
                    return false; // already paid — never twice
                }
                if (!BoardProgress.isComplete(sp, q)) {
                    return false;
                }
                // The claim is recorded before paying, so a second click reaching here finds it
                // already claimed.
                BoardProgress.markClaimed(sp, year, q);
                // The reward paid passes through passDuty first, so the amount added can differ
                // from the listed reward shown in the chat line.
                Sharpodonty.add(sp, ArcanistArmorEvents.passDuty(sp, q.reward()));
                BoardLedgerSync.note(sp, q);
                sp.m_213846_(Component.m_237113_(
                        "§8[§eQuest Board§8] §a✔ §r" + q.type().id() + " §7" + q.target()
                                + " §8→ §6" + q.reward() + " §7Sharpodonty"));
                m_38946_(); // ship the updated claimed bitset now
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean m_6875_(Player who) {
        // Always valid: the board is not tied to a block or distance, and every claim re-derives
        // from the player.
        return true;
    }

    @Override
    public ItemStack m_7648_(Player who, int index) {
        return ItemStack.f_41583_;
    }
}
