package com.seltevan.mod.item;

import com.seltevan.mod.block.DimensionPortalBlock;
import com.seltevan.mod.compat.CuriosTablet;
import com.seltevan.mod.craft.CraftStations;
import com.seltevan.mod.event.ProgressData;
import com.seltevan.mod.menu.SuitcaseTerminalMenu;
import com.seltevan.mod.suitcase.BoxAuditLog;

import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/** Finds Suitcase Tablets a player carries: in either hand first, then in the Curios slot. */
public final class SuitcaseTabletAccess {
    private SuitcaseTabletAccess() {}

    /**
     * Checks the main hand, then the off hand, in enum order, and only then the Curios slot, so a
     * held tablet always wins over an equipped one. A null player yields the empty stack, never
     * null.
     */
    private static ItemStack first(Player p, Predicate<ItemStack> ok) {
        if (p == null) return ItemStack.f_41583_;
        for (InteractionHand h : InteractionHand.values()) {
            ItemStack s = p.m_21120_(h);
            if (s.m_41720_() instanceof SuitcaseTabletItem && ok.test(s)) return s;
        }
        ItemStack cur = CuriosTablet.equipped(p);
        if (cur.m_41720_() instanceof SuitcaseTabletItem && ok.test(cur)) return cur;
        return ItemStack.f_41583_;
    }

    /** Any tablet the player is carrying (hand or curio), installed or not. */
    public static ItemStack any(Player p) { return first(p, s -> true); }
    /** A tablet that is fully installed. */
    public static ItemStack installed(Player p) {
        // The install check runs against the player's own level, so on the server a finished timer
        // also gets its done flag written here.
        return first(p, s -> SuitcaseTabletItem.isInstalled(s, p.m_9236_()));
    }
    /** An installed tablet bound to {@code computer}, or empty if there is none. */
    public static ItemStack boundTo(Player p, BlockPos computer) {
        // A null position would never equal a bound computer, so this returns empty before
        // scanning at all.
        if (computer == null) return ItemStack.f_41583_;
        return first(p, s -> SuitcaseTabletItem.isInstalled(s, p.m_9236_())
                && computer.equals(SuitcaseTabletItem.getBoundComputer(s)));
    }

    /** A tablet held in either hand; the Curios slot is not checked. */
    public static ItemStack inHand(Player p) {
        if (p == null) return ItemStack.f_41583_;
        for (InteractionHand h : InteractionHand.values()) {
            ItemStack s = p.m_21120_(h);
            if (s.m_41720_() instanceof SuitcaseTabletItem) return s;
        }
        return ItemStack.f_41583_;
    }

    /**
     * Both checks lean on the empty stack rather than null, so they are safe to call with a null
     * player.
     */
    public static boolean hasAny(Player p) { return !any(p).m_41619_(); }
    public static boolean hasInstalled(Player p) { return !installed(p).m_41619_(); }

    /**
     * Open the terminal with the player's installed tablet, or with any carried tablet if none is
     * installed yet.
     **/
    public static boolean open(ServerPlayer sp) {
        // An installed tablet is preferred; an uninstalled one still opens the terminal so the
        // player can watch or speed up the install.
        ItemStack t = installed(sp);
        if (t.m_41619_()) t = any(sp);
        return !t.m_41619_() && open(sp, t);
    }

    /** Open the terminal bound to the given tablet. */
    public static boolean open(ServerPlayer sp, ItemStack t) {
        // Outside the island the terminal stays sealed until the Tome reaches 80%.
        boolean onIsland = sp.m_9236_().m_46472_().equals(DimensionPortalBlock.ISLAND_DIM);
        // The seal only applies off the island; on the island the Tome fraction is never read
        // against the limit. The percent shown truncates, e.g. 0.799 shows 79%.
        float tome = ProgressData.fraction(sp);
        if (!onIsland && tome < 0.80f) {
            sp.m_5661_(Component.m_237113_("§a[Tablet] §7Sealed outside the island until your Tome "
                    + "reaches §e80%§7 (now §e" + (int) (tome * 100f) + "%§7)."), true);
            return false;
        }
        BlockPos comp = SuitcaseTabletItem.getBoundComputer(t);
        // Make sure the audit log tracks every box linked through this tablet.
        if (sp.m_9236_() instanceof ServerLevel sl) {
            // Each open re-tracks every linked box, so boxes linked before the log existed are
            // picked up too. This only runs on a server level.
            BoxAuditLog log = BoxAuditLog.get(sl);
            var cse = SuitcaseNetworkOps.cseAt(sl, comp);
            for (BlockPos p : TabletNetwork.boxes(t, cse)) log.track(p);
        }
        // The terminal opens even when the tablet has no bound computer, with a null position
        // passed through.
        SuitcaseTerminalMenu.openFor(sp, comp);
        CraftStations.sync(sp, comp);  // refresh the crafting panel
        return true;
    }
}
