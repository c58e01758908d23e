package com.seltevan.mod.menu;

import com.seltevan.mod.arcanist.ArcanistData;
import com.seltevan.mod.config.SelteVanCommonConfig;
import com.seltevan.mod.event.AffinityData;
import com.seltevan.mod.item.ModItems;
import com.seltevan.mod.item.WishingOrbItem;
import com.seltevan.mod.stormmod.StormMod;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.particles.ItemParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import net.minecraftforge.common.extensions.IForgeMenuType;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.network.NetworkHooks;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/**
 * The wishing orb's chooser: four wishes, each open or shut for the holder depending on the state
 * of the world at that moment — an aura already ready has nothing to call back; with no Storm
 * coming there is nothing to calm; the Year does not turn while a Storm has it.
 * Availability is answered in {@link #reasonUnavailable} and nowhere else — computed server-side
 * on open, shipped with the menu, and re-checked server-side when a button is pressed, so the
 * wishes that are refused are refused for everyone, not only in the buttons' tooltips.
 */
public class WishingOrbMenu extends AbstractContainerMenu {

    /**
     * Menu types are registered under the "seltevan" namespace; the register must be attached to
     * the mod bus through register(bus) before WISHING_ORB.get() is called.
     */
    public static final DeferredRegister<MenuType<?>> MENUS = DeferredRegister.create(
            ForgeRegistries.MENU_TYPES, "seltevan");
    /**
     * IForgeMenuType.create wires the buffer-reading constructor, so the client builds its menu
     * from the offers written by writeOffers.
     */
    public static final RegistryObject<MenuType<WishingOrbMenu>> WISHING_ORB =
            MENUS.register("wishing_orb", () -> IForgeMenuType.create(WishingOrbMenu::new));

    /** The four wishes, in button-id order. Titles as the orb whispers them. */
    public enum Wish {
        AURA("Let the aura come again",
                "The wait ends. The Arcanist Aura is ready.", 0x9B59D0),
        STORM("Let the storm pass me by",
                "The Storm ends. The year does not turn.", 0x4FB3C8),
        YEAR("Show me another year",
                "The reel turns, and the world turns with it.", 0xD8A23A),
        REGARD("Let them think well of me",
                "The island remembers you kindly.", 0xD46A8C);

        public final String title;
        public final String blurb;
        /** 0xRRGGBB accent for the button. */
        public final int accent;

        Wish(String title, String blurb, int accent) {
            this.title = title;
            this.blurb = blurb;
            this.accent = accent;
        }

        /**
         * Out-of-range ordinals from the wire fall back to AURA rather than throwing; for example,
         * 7 or -1 both give AURA.
         */
        public static Wish byOrdinalSafe(int ordinal) {
            Wish[] v = values();
            return ordinal >= 0 && ordinal < v.length ? v[ordinal] : AURA;
        }
    }

    /** One wish and whether it is open now, plus the line the orb gives for why not. */
    public record Offer(Wish wish, boolean available, String reason) {
    }

    /** List index = button id = {@link Wish#ordinal()}. Filled on the matching side. */
    private final List<Offer> offers;

    /**
     * Client-side constructor: the offers come from the open packet, in the same order writeOffers
     * put them.
     */
    public WishingOrbMenu(int id, Inventory inv, FriendlyByteBuf buf) {
        super(WISHING_ORB.get(), id);
        this.offers = readOffers(buf);
    }

    /** Server-side open: compute locally. */
    public WishingOrbMenu(int id, Inventory inv) {
        super(WISHING_ORB.get(), id);
        // This cast assumes the constructor only runs on the server, where the inventory's player
        // is a ServerPlayer.
        this.offers = compute((ServerPlayer) inv.f_35978_);
    }

    public static void register(IEventBus bus) {
        MENUS.register(bus);
    }

    public List<Offer> getOffers() {
        return offers;
    }

    // ---------- availability (the single source of truth) ----------

    /** All four wishes with their current status. */
    public static List<Offer> compute(ServerPlayer p) {
        // One offer per wish in ordinal order, so list index, button id and ordinal agree.
        List<Offer> list = new ArrayList<>(Wish.values().length);
        for (Wish w : Wish.values()) {
            String why = reasonUnavailable(p, w);
            // An open wish carries an empty reason rather than null, because writeOffers sends the
            // reason as a string.
            list.add(new Offer(w, why == null, why == null ? "" : why));
        }
        return list;
    }

    /** What is wrong with this wish right now — in the orb's voice — or null when it is open. */
    private static String reasonUnavailable(ServerPlayer p, Wish w) {
        MinecraftServer server = p.m_20194_();
        // Every wish is refused while the player has no server.
        if (server == null) return "The world is not listening.";
        ServerLevel overworld = server.m_129783_();
        switch (w) {
            case AURA:
                if (!ArcanistData.isAuraUnlocked(p)) return "You have no aura to call back.";
                // AURA is open only while a cooldown remains; a ready aura has nothing to clear.
                return ArcanistData.getCooldownTicksLeft(p) > 0
                        ? null : "The aura is already ready.";
            case STORM:
                return stormRunning(overworld) ? null : "No Storm is coming.";
            case YEAR:
                if (!SelteVanCommonConfig.YEAR_ENABLED.get())
                    return "The years do not turn in this world.";
                // YEAR and STORM are exact opposites while the year is enabled: a running Storm
                // opens STORM and shuts YEAR.
                return stormRunning(overworld) ? "The Storm already has the year." : null;
            case REGARD:
                return null; // always a kind word to be had
            default:
                return null;
        }
    }

    /** A Storm building or already here. */
    private static boolean stormRunning(ServerLevel overworld) {
        return StormMod.StormWeatherHandler.stormComingOrHere(overworld);
    }

    // ---------- sync ----------

    public static void writeOffers(FriendlyByteBuf buf, List<Offer> offers) {
        // Wire layout: a count, then per offer the ordinal varint, the availability flag and the
        // reason; readOffers must read in this same order.
        buf.m_130130_(offers.size());
        for (Offer o : offers) {
            buf.m_130130_(o.wish().ordinal());
            buf.writeBoolean(o.available());
            buf.m_130070_(o.reason());
        }
    }

    private static List<Offer> readOffers(FriendlyByteBuf buf) {
        // The count comes from the buffer, so an empty list gives zero offers and every button is
        // rejected.
        int n = buf.m_130242_();
        List<Offer> list = new ArrayList<>(n);
        for (int i = 0; i < n; i++) {
            Wish w = Wish.byOrdinalSafe(buf.m_130242_());
            boolean ok = buf.readBoolean();
            list.add(new Offer(w, ok, buf.m_130277_()));
        }
        return list;
    }

    // ---------- the wishes themselves ----------

    @Override
    public boolean m_6366_(Player who, int buttonId) {
        // Wishes are granted only on the server; the client's click returns false there.
        if (who.m_9236_().m_5776_() || !(who instanceof ServerPlayer p)) return false;
        // The id is bounded by the offers snapshot, not by Wish.values(), so a short list also
        // caps the buttons.
        if (buttonId < 0 || buttonId >= offers.size()) return false;

        // Re-check the vessel: this packet references no item, so a held-slot swap or a contraband
        // button from the client must not get a wish for an orb that is no longer in the hand.
        if (!WishingOrbItem.holds(p)) {
            p.m_213846_(Component.m_237113_("§c§l✗ §7The orb is no longer in your hands."));
            return false;
        }
        // The orb's own cooldown is checked before availability, so a cold orb reports its wait
        // first.
        int cd = WishingOrbItem.cooldownTicksLeft(p);
        if (cd > 0) {
            p.m_213846_(Component.m_237113_(
                    "§c§l✗ §7The glass is still cold. §e" + WishingOrbItem.fmt(cd) + " §7left."));
            return false;
        }

        Wish wish = offers.get(buttonId).wish();
        // Re-run the true availability check rather than trust the snapshot: a wish that is no
        // longer open (the Storm resolved or the Year turned between the open and the click)
        // refuses here.
        String why = reasonUnavailable(p, wish);
        if (why != null) {
            p.m_213846_(Component.m_237113_("§c§l✗ §7" + why));
            return false;
        }

        // The switch is exhaustive over Wish, so adding a wish requires a matching grant method.
        boolean granted = switch (wish) {
            case AURA -> grantAura(p);
            case STORM -> grantStorm(p);
            case YEAR -> grantYear(p);
            case REGARD -> grantRegard(p);
        };
        // A failed grant keeps the orb; it is only consumed and the menu closed after a grant
        // succeeds.
        if (!granted) return false;

        WishingOrbItem.consumeAndShatter(p);
        p.m_6915_();
        return true;
    }

    private static boolean grantAura(ServerPlayer p) {
        int had = ArcanistData.clearAuraCooldown(p);
        p.m_213846_(Component.m_237113_(
                "§d§l✦ §7The wait falls away — §d" + WishingOrbItem.fmt(had)
                        + " §7of it. The aura is ready."));
        return true;
    }

    private static boolean grantStorm(ServerPlayer p) {
        MinecraftServer server = p.m_20194_();
        if (server == null) return false;
        ServerLevel overworld = server.m_129783_();
        // The message is sent only when calmTheStorm reports success; otherwise the orb is not
        // spent.
        if (!StormMod.StormWeatherHandler.calmTheStorm(overworld)) return false;
        p.m_213846_(Component.m_237113_(
                "§b§l✦ §7The sky lets go. §bThe year stays where it is."));
        return true;
    }

    private static boolean grantYear(ServerPlayer p) {
        MinecraftServer server = p.m_20194_();
        if (server == null) return false;
        ServerLevel overworld = server.m_129783_();
        StormMod.StormWeatherHandler.rollTheYear(overworld);
        return true;
    }

    /** The regard the island keeps of you — every NPC, a little warmer. */
    private static boolean grantRegard(ServerPlayer p) {
        int amount = SelteVanCommonConfig.WISH_REGARD_AMOUNT.get();
        int total = 0;
        for (String id : AffinityData.ALL_NPCS) {
            // The total adds whatever AffinityData.add returns for each NPC, which can differ from
            // amount times the NPC count.
            total += AffinityData.add(p, id, amount);
        }
        p.m_213846_(Component.m_237113_("§d§l✦ §7The island thinks of you — §d+" + amount
                + " §7with each of them §8(" + total + " in all)§7."));
        return true;
    }

    // ---------- the breaking ----------

    /** The glass giving way: the orb's own particles and two sounds. */
    public static void shatterFx(ServerPlayer p) {
        if (!(p.m_9236_() instanceof ServerLevel level)) return;
        // The particles and sounds are spawned 1.1 blocks above the feet, roughly chest height.
        level.m_8767_(new ItemParticleOption(ParticleTypes.f_123752_,
                        new ItemStack((ItemLike) ModItems.WISHING_ORB.get())),
                p.m_20185_(), p.m_20186_() + 1.1, p.m_20189_(), 40, 0.35, 0.45, 0.35, 0.08);
        level.m_8767_(ParticleTypes.f_123810_, p.m_20185_(), p.m_20186_() + 1.1, p.m_20189_(),
                24, 0.3, 0.4, 0.3, 0.04);
        level.m_5594_(null, p.m_20183_(), SoundEvents.f_11983_,
                SoundSource.PLAYERS, 0.9f, 0.8f);
        level.m_5594_(null, p.m_20183_(), SoundEvents.f_144243_,
                SoundSource.PLAYERS, 0.8f, 0.7f);
    }

    // ---------- opening ----------

    /** Open the chooser for the orb in their hand. Availability is computed now, server-side. */
    public static void open(ServerPlayer p) {
        // Offers are computed once before the screen opens and captured for the buffer writer; the
        // server menu computes its own copy again.
        List<Offer> offers = compute(p);
        NetworkHooks.openScreen(p, new SimpleMenuProvider(
                        (id, inv, who) -> new WishingOrbMenu(id, inv),
                        Component.m_237113_("§dWishing Orb")),
                buf -> writeOffers(buf, offers));
    }

    /**
     * The menu stays valid only while the player still holds an orb.
     */
    @Override
    public boolean m_6875_(Player p) {
        return WishingOrbItem.holds(p);
    }

    /**
     * There are no slots, so shift-click moving always yields an empty stack.
     */
    @Override
    public ItemStack m_7648_(Player p, int index) {
        return ItemStack.f_41583_;
    }
}
