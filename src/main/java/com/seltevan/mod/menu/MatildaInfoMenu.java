/*
 * Opens Matilda's codex screen and handles its single roll button. The server takes a snapshot of
 * the aura ordinal, the seen-color count and the ego flag. It hands them to the server-side
 * constructor directly and also writes them into the open-screen buffer, which the client
 * constructor reads back. On the server the button checks for an Aura of Arcanum and rolls a new
 * color. It takes one item unless the player is in creative, plays the roll effects and opens
 * AuraRollMenu.
 */
package com.seltevan.mod.menu;

import com.seltevan.mod.arcanist.ArcanistData;
import com.seltevan.mod.arcanist.AuraColor;
import com.seltevan.mod.arcanist.AuraRollFx;
import com.seltevan.mod.entity.MatildaEntity;
import com.seltevan.mod.item.ModItems;

import javax.annotation.Nullable;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.common.extensions.IForgeMenuType;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.network.NetworkHooks;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/**
 * Matilda's color codex screen. It carries the player's current aura, seen-colors
 * count and ego flag so the screen can render them. Its one button burns an
 * {@link ModItems#AURA_OF_ARCANUM Aura of Arcanum} from the inventory (unless in
 * creative) and opens {@link AuraRollMenu} on the fresh roll.
 */
public class MatildaInfoMenu extends AbstractContainerMenu {

    /**
     * register must hand this register to the mod event bus before MATILDA_INFO.get() is used,
     * because both constructors call it.
     */
    public static final DeferredRegister<MenuType<?>> MENUS =
            DeferredRegister.create(ForgeRegistries.MENU_TYPES, "seltevan");

    public static final RegistryObject<MenuType<MatildaInfoMenu>> MATILDA_INFO =
            MENUS.register("matilda_info", () -> IForgeMenuType.create(MatildaInfoMenu::new));

    /**
     * Kept as a raw ordinal. getCurrent resolves it through AuraColor.byOrdinalSafe instead of
     * indexing the enum directly.
     */
    private final int currentOrdinal;
    private final int seenColors;
    private final boolean egoUnlocked;

    public static final int ROLL_AURA = 0;

    /**
     * Client-side constructor. It reads the ordinal, then the seen count, then the ego flag, the
     * same order open writes them. Changing either side alone misreads every field after the
     * change.
     */
    public MatildaInfoMenu(int id, Inventory inv, FriendlyByteBuf buf) {
        super(MATILDA_INFO.get(), id);
        this.currentOrdinal = buf.m_130242_();
        this.seenColors = buf.m_130242_();
        this.egoUnlocked = buf.readBoolean();
    }

    /**
     * Server-side constructor, built from the values open has already computed, so the server
     * never reads a buffer.
     */
    public MatildaInfoMenu(int id, Inventory inv, int currentOrdinal, int seenColors, boolean egoUnlocked) {
        super(MATILDA_INFO.get(), id);
        this.currentOrdinal = currentOrdinal;
        this.seenColors = seenColors;
        this.egoUnlocked = egoUnlocked;
    }

    public int getSeenColors() {
        return seenColors;
    }

    public boolean isEgoUnlocked() {
        return egoUnlocked;
    }

    public static void register(IEventBus bus) {
        MENUS.register(bus);
    }

    public AuraColor getCurrent() {
        return AuraColor.byOrdinalSafe(currentOrdinal);
    }

    /** Opens the codex menu for {@code player}, snapshotting their current aura. */
    public static void open(ServerPlayer player, AuraColor current) {
        // These are captured once into finals, so the menu supplier and the buffer writer send the
        // same snapshot.
        final int ord = current.ordinal();
        final int seen = ArcanistData.seenColorCount(player);
        final boolean ego = ArcanistData.hasEgo(player);
        NetworkHooks.openScreen(player,
                new SimpleMenuProvider((id, inv, p) -> new MatildaInfoMenu(id, inv, ord, seen, ego),
                        Component.m_237113_("§dMatilda — Color Codex")),
                b -> {
                    b.m_130130_(ord);
                    b.m_130130_(seen);
                    b.writeBoolean(ego);
                });
    }

    @Override
    public boolean m_6366_(Player player, int buttonId) {
        // Only a server player gets past this check. Otherwise the roll, item use and chat message
        // could run on the client as well.
        if (player.m_9236_().m_5776_() || !(player instanceof ServerPlayer sp)) return false;
        // Any button id other than ROLL_AURA (0) is ignored.
        if (buttonId != ROLL_AURA) return false;

        ItemStack aura = findAura(sp);
        if (aura == null) {
            sp.m_5661_(Component.m_237113_(
                    "§d[Matilda] §7You'll need an §fAura of Arcanum §7for that."), true);
            return false;
        }

        AuraColor rolled = ArcanistData.rollAuraColor(sp);
        if (!sp.m_150110_().f_35937_) {
            // The stack returned by findAura lives in the inventory, so shrinking it removes one
            // item from that slot directly.
            aura.m_41774_(1);
        }
        AuraRollFx.play(sp, rolled);
        AuraRollMenu.open(sp, rolled);
        sp.m_5661_(Component.m_237113_(
                "§d[Matilda] §7Your aura is now §f" + rolled.displayName), true);
        return true;
    }

    @Nullable
    private static ItemStack findAura(ServerPlayer sp) {
        // Scans slots from 0 upward and returns the first matching stack itself, not a copy. It
        // returns null when no slot holds one.
        Inventory inv = sp.m_150109_();
        for (int i = 0; i < inv.m_6643_(); i++) {
            ItemStack st = inv.m_8020_(i);
            if (st.m_150930_(ModItems.AURA_OF_ARCANUM.get())) return st;
        }
        return null;
    }

    @Override
    public boolean m_6875_(Player player) {
        // Keep the menu open while Matilda is within 8 blocks.
        return !player.m_9236_().m_45976_(MatildaEntity.class,
                player.m_20191_().m_82400_(8.0)).isEmpty();
    }

    @Override
    public ItemStack m_7648_(Player player, int index) {
        // The menu has no slots, so shift-clicking moves nothing.
        return ItemStack.f_41583_;
    }
}
