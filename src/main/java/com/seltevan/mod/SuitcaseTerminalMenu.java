package com.seltevan.mod;

import com.seltevan.mod.block.entity.ComputerSuitcaseBlockEntity;
import com.seltevan.mod.item.SuitcaseNetworkOps;
import com.seltevan.mod.item.SuitcaseTabletAccess;

import java.util.Arrays;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraftforge.common.extensions.IForgeMenuType;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.network.NetworkHooks;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/**
 * Server-authoritative menu for the Computer Suitcase terminal.
 * <ul>
 *   <li>The menu stays valid only while the player has the suitcase tablet
 *       installed.</li>
 *   <li>The player inventory is exposed as slots, so shift-clicking an item
 *       deposits it straight into the linked computer's storage.</li>
 * </ul>
 * The input pattern and the active process id are kept on the menu.
 */
public class SuitcaseTerminalMenu extends AbstractContainerMenu {

	public static final DeferredRegister<MenuType<?>> MENUS =
			DeferredRegister.create(ForgeRegistries.MENU_TYPES, "seltevan");

	public static final RegistryObject<MenuType<SuitcaseTerminalMenu>> SUITCASE_TERMINAL =
			MENUS.register("suitcase_terminal", () -> IForgeMenuType.create(SuitcaseTerminalMenu::new));

	public static void register(IEventBus bus) {
		MENUS.register(bus);
	}

	// --- Player-inventory grid geometry ---
	public static final int INV_COLS = 9;
	public static final int INV_ROWS = 3;
	public static final int PLAYER_SLOTS = 36; // 27 main + 9 hotbar

	private static final int SLOT_PX = 18;
	private static final int SLOT_X0 = 32;
	private static final int SLOT_Y0 = 161;
	private static final int HOTBAR_Y = 219;

	/** When false, all player-inventory slots (main rows and hotbar) are inactive. */
	public boolean invVisible = true;

	private final Player player;
	@Nullable
	private final BlockPos computer;

	public SuitcaseTerminalMenu(int id, Inventory inv, FriendlyByteBuf buf) {
		// A leading boolean marks whether a position follows; openFor writes the same layout, so a
		// missing computer arrives as null.
		this(id, inv, buf.readBoolean() ? buf.m_130135_() : null);
	}

	public SuitcaseTerminalMenu(int id, Inventory inv, @Nullable BlockPos computer) {
		super(SUITCASE_TERMINAL.get(), id);
		this.player = inv.f_35978_;
		this.computer = computer;

		for (int row = 0; row < INV_ROWS; row++) {
			for (int col = 0; col < INV_COLS; col++) {
				// Inventory indexes 9–35 are the main rows and 0–8 the hotbar. Menu slots 0–26 are
				// therefore main rows and 27–35 the hotbar, 36 in all.
				m_38897_(invSlot(inv, 9 + col + row * 9, SLOT_X0 + col * SLOT_PX, SLOT_Y0 + row * SLOT_PX)); // rows 1–3
			}
		}
		for (int col = 0; col < INV_COLS; col++) {
			m_38897_(invSlot(inv, col, SLOT_X0 + col * SLOT_PX, HOTBAR_Y)); // hotbar row
		}
	}

	private Slot invSlot(Inventory inv, int index, int x, int y) {
		return new Slot(inv, index, x, y) {
			@Override
			public boolean m_6659_() {
				// Hidden slots report inactive, so they neither draw nor take clicks while
				// invVisible is false.
				return invVisible;
			}
		};
	}

	@Nullable
	public BlockPos computer() {
		return computer;
	}

	/** Server-side: opens the terminal for the player, linked to the given computer (may be null). */
	public static void openFor(ServerPlayer player, BlockPos computer) {
		NetworkHooks.openScreen(player,
				new SimpleMenuProvider((id, inv, p) -> new SuitcaseTerminalMenu(id, inv, computer),
						Component.m_237115_("item.seltevan.suitcase_tablet")),
				buf -> {
					buf.writeBoolean(computer != null);
					// The position is written only when present, which keeps the buffer in step
					// with the constructor's read.
					if (computer != null) buf.m_130064_(computer);
				});
	}

	@Override
	public boolean m_6875_(Player p) {
		return SuitcaseTabletAccess.hasInstalled(p);
	}

	/* ============================= craft state ============================= */

	/** Input-tab pattern slots. */
	private final ItemStack[] pattern = new ItemStack[9];

	// Id of the running process, null = no active process.
	@Nullable
	private ResourceLocation activeProcess;

	public ItemStack patternAt(int i) {
		if (i < 0 || i >= pattern.length) return ItemStack.f_41583_;
		ItemStack current = pattern[i];
		// Unset entries are null until clearPattern or setPattern runs, so reads turn them into
		// the empty stack.
		return current == null ? ItemStack.f_41583_ : current;
	}

	/**
	 * Sets a pattern slot to a single-item copy of the given stack (or empty);
	 * the stack itself is not taken from anywhere.
	 */
	public void setPattern(int i, ItemStack stack) {
		if (i < 0 || i >= pattern.length) return;
		// Only a one-item template is stored, whatever the input count; e.g. a stack of 64 becomes
		// a copy of size 1.
		pattern[i] = stack.m_41619_() ? ItemStack.f_41583_ : stack.m_255036_(1);
	}

	public void clearPattern() {
		Arrays.fill(pattern, ItemStack.f_41583_);
	}

	@Nullable
	public ResourceLocation getActiveProcess() {
		return activeProcess;
	}

	public void setActiveProcess(@Nullable ResourceLocation id) {
		this.activeProcess = id;
	}

	/* ============================= shift-click transport ============================= */

	@Override
	public ItemStack m_7648_(Player p, int index) {
		Slot slot = (Slot) this.f_38839_.get(index);
		if (!slot.m_6657_()) return ItemStack.f_41583_;
		ItemStack inSlot = slot.m_7993_();
		ItemStack before = inSlot.m_41777_();
		// Deposits happen only on the server and only when a computer is linked; the client
		// returns empty and waits for the slot sync.
		if (computer == null || p.m_9236_().f_46443_) return ItemStack.f_41583_;

		// Player-inventory slot -> into the storage. (All slots in this menu
		// are player-inventory slots.)
		if (!(p instanceof ServerPlayer sp && SuitcaseNetworkOps.mayAccess(sp, computer))) return ItemStack.f_41583_;
		BlockEntity be = p.m_9236_().m_7702_(computer);
		if (!(be instanceof ComputerSuitcaseBlockEntity cse)) return ItemStack.f_41583_;
		// A copy is deposited so the storage never holds the slot's own stack; only the amount
		// accepted is then taken from the slot. For example, 64 offered and 10 left over means 54
		// are removed.
		ItemStack leftover = SuitcaseNetworkOps.deposit(p.m_9236_(), cse, inSlot.m_41777_());
		int moved = inSlot.m_41613_() - leftover.m_41613_();
		// Nothing is accepted, so the empty stack is returned and the shift-click loop stops.
		if (moved <= 0) return ItemStack.f_41583_;
		inSlot.m_41774_(moved);
		slot.m_6654_();
		slot.m_142406_(p, before);
		SuitcaseNetworkOps.sendContents(sp, (ServerLevel) p.m_9236_(), cse);
		// The pre-move copy is returned so the caller sees what was in the slot before the
		// transfer.
		return before;
	}
}
