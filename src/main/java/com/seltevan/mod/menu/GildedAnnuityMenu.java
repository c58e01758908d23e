/*
 * Runs the screen of a gilded annuity block. The client only reads fourteen synced integers, while
 * button clicks reach the server, which acts on the block entity at the stored position. Each
 * click is checked for a server-side player, for reach and for the block entity. It is then sent
 * to unlock, collect or one of three upgrade tracks. Each action pays or charges through
 * Sharpodonty, changes the clicking player's ledger by UUID, runs the block's effect and reports
 * on the action bar.
 */
package com.seltevan.mod.menu;

import com.seltevan.mod.block.ModBlocks;
import com.seltevan.mod.block.entity.GildedAnnuityBlockEntity;
import com.seltevan.mod.event.ProgressData;
import com.seltevan.mod.item.ModItems;
import com.seltevan.mod.money.Sharpodonty;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.inventory.SimpleContainerData;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.common.extensions.IForgeMenuType;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/**
 * Menu for the gilded annuity: unlock a personal ledger, collect from it, and
 * upgrade its yield, speed or capacity.
 */
public class GildedAnnuityMenu extends AbstractContainerMenu {
    /**
     * Menu types are registered under "seltevan"; register must attach this to the mod bus before
     * GILDED_ANNUITY.get() in the constructor can resolve.
     */
    public static final DeferredRegister<MenuType<?>> MENUS =
            DeferredRegister.create(ForgeRegistries.MENU_TYPES, "seltevan");

    /**
     * The factory uses the buffer constructor, so opening this screen from the server has to write
     * the block position into the extra data.
     */
    public static final RegistryObject<MenuType<GildedAnnuityMenu>> GILDED_ANNUITY = MENUS.register("gilded_annuity",
            () -> IForgeMenuType.create(GildedAnnuityMenu::new));

    /**
     * These are the button ids the screen sends; any id outside 0–4 falls to the default branch of
     * the button handler and is refused.
     */
    public static final int BUTTON_UNLOCK = 0;
    public static final int BUTTON_COLLECT = 1;
    // 2 + track: yield, speed, cap.
    public static final int BUTTON_UPGRADE_YIELD = 2;
    public static final int BUTTON_UPGRADE_SPEED = 3;
    public static final int BUTTON_UPGRADE_CAP = 4;

    /**
     * Data layout: 0 unlocked flag, 1 stored, 2 cap, 3–5 levels, 6 progress, 7 cycle seconds, 8–9
     * yield range, 10 unlock cost, 11–13 upgrade prices per track.
     */
    public static final int DATA_SIZE = 14;

    /**
     * Only the position is held; validity and every action look the block and its entity up again
     * here.
     */
    private final BlockPos pos;
    private final ContainerData data;

    /** Client side. */
    public GildedAnnuityMenu(final int id, final Inventory inventory, final FriendlyByteBuf buffer) {
        // Reads the position the server wrote on opening; the data starts as fourteen zeros until
        // the server's values arrive through the data slots.
        this(id, buffer.m_130135_(), new SimpleContainerData(DATA_SIZE));
    }

    /** Server side. */
    public GildedAnnuityMenu(final int id, final BlockPos pos, final ContainerData data) {
        super(GILDED_ANNUITY.get(), id);
        this.pos = pos;
        this.data = data;
        // Registers the data as synced slots, so values the server changes are sent to the
        // client's copy.
        this.m_38884_(data);
    }

    public static void register(final IEventBus modBus) {
        MENUS.register(modBus);
    }

    public BlockPos pos() {
        return pos;
    }

    public boolean unlocked() {
        // Only the value 1 counts as unlocked; 0 or any other number reads as locked.
        return data.m_6413_(0) == 1;
    }

    public int stored() {
        return data.m_6413_(1);
    }

    public int cap() {
        return data.m_6413_(2);
    }

    public int yieldLevel() {
        return data.m_6413_(3);
    }

    public int speedLevel() {
        return data.m_6413_(4);
    }

    public int capLevel() {
        return data.m_6413_(5);
    }

    /** The meter, in tenths of a percent. */
    public int progressPermille() {
        return data.m_6413_(6);
    }

    public int cycleSeconds() {
        return data.m_6413_(7);
    }

    public int yieldMin() {
        return data.m_6413_(8);
    }

    public int yieldMax() {
        return data.m_6413_(9);
    }

    public int unlockCost() {
        return data.m_6413_(10);
    }

    public int upgradePrice(final int track) {
        // The track is clamped to 0–2 before adding 11, so track 1 reads index 12, while -1 falls
        // back to 11 and 7 to 13, never past the last slot.
        return data.m_6413_(11 + Math.max(0, Math.min(2, track)));
    }

    public int level(final int track) {
        // Any track other than 0 or 1, negatives included, reports the cap level, in line with the
        // clamping in upgradePrice.
        return switch (track) {
            case 0 -> yieldLevel();
            case 1 -> speedLevel();
            default -> capLevel();
        };
    }

    @Override
    public boolean m_6366_(final Player player, final int id) {
        // Acts only on the server; on the client the click returns false and changes nothing.
        if (!(player instanceof ServerPlayer agent)) {
            return false;
        }
        // The id comes from the client, so reach and block presence are checked again before
        // anything is charged.
        if (!m_6875_(player)) {
            return false;
        }
        // The block entity is fetched fresh for each click; if anything else now sits at the
        // position, the click is refused.
        if (!(player.m_9236_().m_7702_(pos) instanceof GildedAnnuityBlockEntity annuity)) {
            return false;
        }

        return switch (id) {
            case BUTTON_UNLOCK -> doUnlock(agent, annuity);
            case BUTTON_COLLECT -> doCollect(agent, annuity);
            case BUTTON_UPGRADE_YIELD, BUTTON_UPGRADE_SPEED, BUTTON_UPGRADE_CAP ->
                    doUpgrade(agent, annuity, id - BUTTON_UPGRADE_YIELD);
            default -> false;
        };
    }

    private boolean doUnlock(final ServerPlayer agent, final GildedAnnuityBlockEntity annuity) {
        // Unlocking happens once per player UUID; a repeat click is refused before any charge.
        if (annuity.unlocked(agent.m_20148_())) {
            return false;
        }
        // The ledger is opened only after spend returns true; on false the player sees the price
        // and nothing is unlocked.
        if (!Sharpodonty.spend(agent, GildedAnnuityBlockEntity.unlockCost())) {
            say(agent, ChatFormatting.RED, "The cage stays shut. It wants "
                    + GildedAnnuityBlockEntity.unlockCost() + "c.");
            return false;
        }
        annuity.unlock(agent.m_20148_());
        annuity.effectUnlock();
        say(agent, ChatFormatting.GOLD, "The cage opens a ledger in your name. It pays in "
                + GildedAnnuityBlockEntity.CYCLE_SECONDS_BASE + " seconds.");
        return true;
    }

    private boolean doCollect(final ServerPlayer agent, final GildedAnnuityBlockEntity annuity) {
        // Every call passes this player's UUID, so only the clicking player's own ledger is
        // collected.
        if (!annuity.unlocked(agent.m_20148_())) {
            return false;
        }
        final GildedAnnuityBlockEntity.Ledger mine = annuity.ledger(agent.m_20148_());
        // Cap and fullness are read before collect runs, so they describe the ledger as it stood
        // before the payout; a missing ledger gives cap 0 and not full.
        final int capBefore = mine == null ? 0 : mine.cap();
        final boolean wasFull = mine != null && mine.stored >= mine.cap();

        final int taken = annuity.collect(agent.m_20148_());
        // A result of zero or less pays nothing and ends the click with false.
        if (taken <= 0) {
            say(agent, ChatFormatting.GRAY, "Nothing has settled yet.");
            return false;
        }
        // The challenge is granted only when the ledger was full before collecting.
        Sharpodonty.add(agent, taken);
        annuity.effectCollect(taken, capBefore, wasFull);

        if (wasFull) {
            say(agent, ChatFormatting.GOLD, "Collected " + taken + "c - it was brim full.");
            ProgressData.grant(agent, "challenge/full_annuity");
        } else {
            say(agent, ChatFormatting.GOLD, "Collected " + taken + "c.");
        }
        return true;
    }

    /**
     * An upgrade costs coins and one Kern Madam from the player's inventory.
     */
    private boolean doUpgrade(final ServerPlayer agent, final GildedAnnuityBlockEntity annuity,
            final int track) {
        // A player without a ledger cannot upgrade.
        final GildedAnnuityBlockEntity.Ledger mine = annuity.ledger(agent.m_20148_());
        if (mine == null) {
            return false;
        }
        // The maxed track and the Kern Madam are both checked before spend, so either refusal
        // comes before any coins are asked for.
        if (mine.maxed(track)) {
            say(agent, ChatFormatting.GRAY, "That is as far as yours goes.");
            return false;
        }

        final int slot = findKernMadam(agent);
        if (slot < 0) {
            say(agent, ChatFormatting.RED, "It wants a Kern Madam, and there is none on you.");
            return false;
        }
        // The price comes from the block entity, not the synced data, so the server charges its
        // own figure whatever the screen shows.
        final int price = GildedAnnuityBlockEntity.upgradeCostScaled(track);
        if (!Sharpodonty.spend(agent, price)) {
            say(agent, ChatFormatting.RED, "Not enough. That one is " + price + "c and one Kern Madam.");
            return false;
        }
        // One item is removed from the slot found earlier, and only after payment succeeded, so a
        // failed payment keeps the Kern Madam.
        agent.m_150109_().m_7407_(slot, 1);

        annuity.upgrade(agent.m_20148_(), track);
        annuity.effectUpgrade();

        final String line = switch (track) {
            case 0 -> "Yours pays " + mine.yieldMin() + "-" + mine.yieldMax() + "c now.";
            case 1 -> "Yours pays every " + mine.cycleSeconds() + " seconds now.";
            default -> "Yours holds " + mine.cap() + "c now.";
        };
        say(agent, ChatFormatting.GOLD, line);
        return true;
    }

    /**
     * Scans the player's inventory in slot order and returns the first slot holding a Kern Madam,
     * or -1 when there is none.
     */
    private static int findKernMadam(final ServerPlayer agent) {
        for (int i = 0; i < agent.m_150109_().m_6643_(); i++) {
            if (agent.m_150109_().m_8020_(i).m_150930_(ModItems.KERN_MADAM.get())) {
                return i;
            }
        }
        return -1;
    }

    private static void say(final ServerPlayer agent, final ChatFormatting colour, final String text) {
        // Passing true shows the text on the action bar rather than in chat.
        agent.m_5661_(Component.m_237113_(text).m_130940_(colour), true);
    }

    @Override
    public ItemStack m_7648_(final Player player, final int index) {
        // The menu has no item slots, so shift-clicking moves nothing.
        return ItemStack.f_41583_;
    }

    @Override
    public boolean m_6875_(final Player player) {
        // The client copy always counts as valid; the server alone decides when the screen closes.
        if (player.m_9236_().f_46443_) {
            return true;
        }
        // Valid while the block is still a gilded annuity and the player is within 8 blocks of its
        // centre: 64 is the squared distance, and the 0.5 offsets measure to the middle of the
        // block.
        return player.m_9236_().m_8055_(pos).m_60713_(ModBlocks.GILDED_ANNUITY.get())
                && player.m_20275_(pos.m_123341_() + 0.5, pos.m_123342_() + 0.5, pos.m_123343_() + 0.5) <= 64.0;
    }
}
