/*
 * Handles the calling bell's screen on the server. A button press picks an islander from ISLANDERS
 * by index and must pass a chain of checks: the island dimension, the summon game rule, a
 * per-player cooldown, presence on the island, and a matching living entity within REACH. If all
 * pass, the nearest such entity is teleported beside the bell. The menu holds only the bell's
 * position, which both the validity check and the teleport target use. The time of each successful
 * call is stored in the player's persistent data, and the next click's cooldown check reads it
 * back.
 */
package com.seltevan.mod.menu;

import com.seltevan.mod.block.DimensionPortalBlock;
import com.seltevan.mod.block.ModBlocks;
import com.seltevan.mod.config.SelteVanCommonConfig;
import com.seltevan.mod.entity.ModEntities;
import com.seltevan.mod.event.IslandPresence;
import com.seltevan.mod.stormmod.ModGameRules;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.common.extensions.IForgeMenuType;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public class CallingBellMenu extends AbstractContainerMenu {

    /**
     * Must be attached to the mod bus through register before CALLING_BELL can be resolved.
     */
    public static final DeferredRegister<MenuType<?>> MENUS =
            DeferredRegister.create(ForgeRegistries.MENU_TYPES, "seltevan");

    public static final RegistryObject<MenuType<CallingBellMenu>> CALLING_BELL =
            MENUS.register("calling_bell", () -> IForgeMenuType.create(CallingBellMenu::new));

    /**
     * The call list. Index = button id. { resource id, display name }.
     */
    public static final String[][] ISLANDERS = {
            {"vertin", "Vertin"},
            {"sonetto", "Sonetto"},
            {"matilda", "Matilda"},
            {"druvis", "Druvis"},
            {"regulus", "Regulus"},
            {"lilya", "Lilya"},
            {"sotheby", "Sotheby"},
            {"newbabel", "Ms. NewBabel"},
    };

    /**
     * Button ids equal ISLANDERS indices, so the accepted range is 0 to ISLANDERS.length - 1.
     */
    public static final int BUTTON_FIRST = 0;

    /** How far around the player the bell looks for the called islander. */
    private static final double REACH = 256.0D;

    /**
     * The bell block the screen belongs to: the anchor for the teleport target and for the
     * distance check.
     */
    private final BlockPos pos;

    /**
     * Client-side constructor: the opening side must write the bell's BlockPos first in the
     * buffer.
     */
    public CallingBellMenu(int containerId, Inventory inv, FriendlyByteBuf buf) {
        this(containerId, buf.m_130135_());
    }

    public CallingBellMenu(int containerId, BlockPos pos) {
        // Resolving CALLING_BELL here fails unless MENUS was already registered.
        super(CALLING_BELL.get(), containerId);
        this.pos = pos;
    }

    public static void register(IEventBus modBus) {
        MENUS.register(modBus);
    }

    public BlockPos pos() {
        return pos;
    }

    @Override
    public boolean m_6366_(Player player, int id) {
        // Rejects client-side players and out-of-range ids before anything reads ISLANDERS[id].
        if (!(player instanceof ServerPlayer sp) || id < 0 || id >= ISLANDERS.length) return false;
        // Repeats the validity check so a click is refused once the bell block is gone or the
        // player is more than 8 blocks away.
        if (!m_6875_(player)) return false;
        if (!(sp.m_9236_() instanceof ServerLevel level)) return false;

        // - island only, and the summoning gameRule ------------------------------------------
        if (!level.m_46472_().equals(DimensionPortalBlock.ISLAND_DIM)) {
            say(sp, ChatFormatting.GRAY, "The bell only carries inside the island.");
            return false;
        }
        if (!level.m_46469_().m_46207_(ModGameRules.TABLET_SUMMON)) {
            say(sp, ChatFormatting.GRAY, "Calling islanders is disabled here.");
            return false;
        }

        // - player-side cooldown ------------------------------------------------------------
        int cdTicks = SelteVanCommonConfig.SUITCASE_SUMMON_COOLDOWN_SECONDS.get() * 20;
        // Game time in ticks, the same clock the stored timestamp was taken from.
        long now = level.m_46467_();
        long last = sp.getPersistentData().m_128454_("seltevan.lastTabletSummon");
        // A stored 0 means no call yet, and a cooldown of 0 or less turns the check off.
        if (cdTicks > 0 && last != 0L && now - last < cdTicks) {
            // Remaining seconds round up by integer division plus one, e.g. 30 s = 600 ticks with
            // 450 elapsed leaves 150 ticks, shown as 150/20+1 = 8s.
            say(sp, ChatFormatting.GRAY, "The bell is still ringing - " + ((cdTicks - (now - last)) / 20 + 1) + "s.");
            return false;
        }

        String who = ISLANDERS[id][0];
        EntityType<?> type = typeOf(who);
        // Null only when an ISLANDERS id has no case in typeOf, and the click then fails without a
        // message.
        if (type == null) return false;

        // - must be on the island and within earshot ------------------------------------------
        if (!IslandPresence.onIsland(sp.m_20194_(), who)) {
            say(sp, ChatFormatting.RED, ISLANDERS[id][1] + " is not on the island.");
            return false;
        }
        // The search box is centred on the player, not on the bell.
        Entity nearest = nearest(level, sp, type);
        if (nearest == null) {
            say(sp, ChatFormatting.RED, "No " + ISLANDERS[id][1] + " is within earshot.");
            return false;
        }

        // - they come to THE BELL, not you-----------------------------------------------
        double yaw = Math.toRadians(sp.m_146908_());
        // Places the islander 1.5 blocks from the bell's centre in the player's facing direction,
        // e.g. yaw 0 (facing +Z) gives x+0.5, z+2.0; y is one block above the bell.
        double tx = pos.m_123341_() + 0.5D - Math.sin(yaw) * 1.5D;
        double tz = pos.m_123343_() + 0.5D + Math.cos(yaw) * 1.5D;
        nearest.m_6021_(tx, pos.m_123342_() + 1.0D, tz);

        // Written only after a successful teleport, so failed clicks never start the cooldown.
        sp.getPersistentData().m_128356_("seltevan.lastTabletSummon", now);
        level.m_5594_(null, pos, SoundEvents.f_11699_, SoundSource.BLOCKS, 0.9F, 1.1F);
        level.m_5594_(null, pos, SoundEvents.f_11852_, SoundSource.BLOCKS, 0.6F, 1.4F);
        say(sp, ChatFormatting.GREEN, ISLANDERS[id][1] + " answers the bell.");
        return true;
    }

    /**
     * Searches a box extending REACH blocks on every axis from the player's block, keeps living
     * entities of exactly this type, and returns the one with the smallest squared distance. Ties
     * keep the first found, and an empty search gives null.
     */
    private static Entity nearest(ServerLevel level, ServerPlayer sp, EntityType<?> type) {
        AABB area = new AABB(sp.m_20183_()).m_82400_(REACH);
        List<Entity> found = level.m_6249_((Entity) null, area, e -> e.m_6095_() == type && e.m_6084_());
        Entity best = null;
        double bestDist = Double.MAX_VALUE;
        for (Entity e : found) {
            double d = e.m_20280_(sp);
            if (d < bestDist) { bestDist = d; best = e; }
        }
        return best;
    }

    /**
     * Maps an ISLANDERS resource id to its entity type; unknown ids give null.
     */
    private static EntityType<?> typeOf(String id) {
        return switch (id) {
            case "vertin"   -> ModEntities.VERTIN.get();
            case "sonetto"  -> ModEntities.SONETTO.get();
            case "matilda"  -> ModEntities.MATILDA.get();
            case "druvis"   -> ModEntities.DRUVIS.get();
            case "regulus"  -> ModEntities.REGULUS.get();
            case "lilya"    -> ModEntities.LILYA.get();
            case "sotheby"  -> ModEntities.SOTHEBY.get();
            case "newbabel" -> ModEntities.NEWBABEL.get();
            default -> null;
        };
    }

    /**
     * Shown in the action bar (overlay flag true) rather than in chat.
     */
    private static void say(ServerPlayer sp, ChatFormatting colour, String text) {
        sp.m_5661_(Component.m_237113_(text).m_130940_(colour), true);
    }

    /** No slots to shift-click. */
    @Override
    public ItemStack m_7648_(Player player, int index) {
        return ItemStack.f_41583_;
    }

    @Override
    public boolean m_6875_(Player player) {
        // The client always reports valid; the server checks that the block is still a calling
        // bell and that the player is within 64 squared, i.e. 8 blocks.
        if (player.m_9236_().f_46443_) return true;
        return player.m_9236_().m_8055_(pos).m_60713_(ModBlocks.CALLING_BELL.get())
                && player.m_20275_(pos.m_123341_() + 0.5, pos.m_123342_() + 0.5, pos.m_123343_() + 0.5) <= 64.0;
    }
}
