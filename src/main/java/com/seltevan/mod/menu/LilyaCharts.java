package com.seltevan.mod.menu;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.MapItem;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.saveddata.maps.MapDecoration;
import net.minecraft.world.level.saveddata.maps.MapItemSavedData;
import net.minecraftforge.event.entity.EntityTravelToDimensionEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.jetbrains.annotations.Nullable;

/**
 * Lilya's charts: maps that point to the nearest structure of a tag, searched
 * from the player's overworld position.
 */
@Mod.EventBusSubscriber(modid = "seltevan", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class LilyaCharts {
    private LilyaCharts() {
    }

    /** One chart - which structure, what it costs, and what it is good for. */
    public record Chart(String id, TagKey<Structure> where, int price, String note) {
    }

    /** The whole catalog. */
    public static final List<Chart> CHARTS = List.of(
            new Chart("abandoned_house", tag("abandoned_house"), 80,
                    "A cabin nobody lived in. Frostbound Parcels."),
            new Chart("manus_outpost", tag("manus_outpost"), 160,
                    "Where the Manus wait out the calm."),
            new Chart("guiding_camp", tag("guiding_camp"), 280,
                    "Her camp. Bring friends, and light."));

    /** Custom model data for the chart's own look. */
    public static final int MODEL = 1999001;

    /** How far the search reaches, in chunks. */
    private static final int REACH_CHUNKS = 100;

    private static final String LAST_X = "seltevan.lilya.overworldX";
    private static final String LAST_Z = "seltevan.lilya.overworldZ";

    private static TagKey<Structure> tag(final String id) {
        return TagKey.m_203882_(Registries.f_256944_, new ResourceLocation("seltevan", "lilya_chart/" + id));
    }

    /** Record the player's overworld position as they leave it. */
    @SubscribeEvent
    public static void onTravel(final EntityTravelToDimensionEvent event) {
        final Entity entity = event.getEntity();
        if (!(entity instanceof ServerPlayer player)) {
            return;
        }
        // Only trips that leave the overworld are recorded; other trips keep the last overworld
        // position.
        if (player.m_9236_().m_46472_() != Level.f_46428_) {
            return;
        }
        final CompoundTag data = player.getPersistentData();
        data.m_128405_(LAST_X, player.m_146903_());
        data.m_128405_(LAST_Z, player.m_146907_());
    }

    /**
     * The search root: where the player stands in the overworld, else their last
     * recorded overworld position, else the world spawn.
     */
    private static BlockPos origin(final ServerPlayer player, final ServerLevel overworld) {
        if (player.m_9236_().m_46472_() == Level.f_46428_) {
            return player.m_20183_();
        }
        final CompoundTag data = player.getPersistentData();
        if (data.m_128441_(LAST_X)) {
            // Only X and Z are stored; the height 64 is used just as the search origin.
            return new BlockPos(data.m_128451_(LAST_X), 64, data.m_128451_(LAST_Z));
        }
        return overworld.m_220360_();
    }

    /**
     * Draw a chart, or {@code null} if the overworld is missing or no matching
     * structure is found within reach.
     */
    @Nullable
    public static ItemStack draw(final ServerPlayer player, final Chart chart) {
        final ServerLevel overworld = player.f_8924_.m_129880_(Level.f_46428_);
        if (overworld == null) {
            return null;
        }
        final BlockPos found = overworld.m_215011_(chart.where(), origin(player, overworld),
                REACH_CHUNKS, true);
        if (found == null) {
            return null;
        }
        // Map scale 2, centred on the structure, with position and tracking shown.
        final ItemStack map = MapItem.m_42886_(overworld, found.m_123341_(), found.m_123343_(), (byte) 2, true, true);
        // Fills in the map's terrain at once, so the chart is not blank when first opened.
        MapItem.m_42850_(overworld, map);
        MapItemSavedData.m_77925_(map, found, "+", MapDecoration.Type.RED_X);
        map.m_41714_(Component.m_237115_("item.seltevan.lilya_chart." + chart.id()));
        map.m_41784_().m_128405_("CustomModelData", MODEL);
        return map;
    }
}
