package com.seltevan.mod.quest;

import com.seltevan.mod.craft.CraftStationLoader;

import net.minecraftforge.event.AddReloadListenerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** Registers the quest and crafting-station loaders with the data reload. */
@Mod.EventBusSubscriber(modid = "seltevan", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class QuestReloadEvents {

    private QuestReloadEvents() {}

    @SubscribeEvent
    public static void onAddReloadListener(AddReloadListenerEvent event) {
        // A new instance each reload is fine, since all quest state is static.
        event.addListener(new QuestRegistry());
        // Data-driven crafting stations.
        event.addListener(new CraftStationLoader());
    }
}
