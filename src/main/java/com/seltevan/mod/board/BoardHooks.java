package com.seltevan.mod.board;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Counts progress toward board quests as the player kills mobs, gathers items and visits
 * structures, keyed by the dimension the player is in.
 */
@Mod.EventBusSubscriber(modid = "seltevan", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class BoardHooks {

	/** How often, in ticks, raid quests are checked. */
	private static final int RAID_INTERVAL = 20;

	private BoardHooks() {}

	/**
	 * Runs last so handlers that cancel the death get the chance before a kill is counted.
	 */
	@SubscribeEvent(priority = EventPriority.LOWEST)
	public static void onKill(LivingDeathEvent event) {
		LivingEntity died = event.getEntity();
		if (died instanceof Player) {
			return; // players are never hunt targets
		}

		// only kills made by a player count
		if (!(event.getSource().m_7639_() instanceof ServerPlayer killer)) {
			return;
		}

		ResourceLocation id = ForgeRegistries.ENTITY_TYPES.getKey(died.m_6095_());
		if (id == null) {
			return;
		}

		credit(killer, BoardQuestType.HUNT, id.toString(), 1);
	}

	@SubscribeEvent
	public static void onPickup(PlayerEvent.ItemPickupEvent event) {
		if (!(event.getEntity() instanceof ServerPlayer player)) {
			return;
		}

		// only items without an owner count as gathered
		if (event.getOriginalEntity().m_19749_() != null) {
			return;
		}

		// Posted once the items are in the inventory, with only what was taken, so a touch that
		// picks up nothing credits nothing.
		countItem(player, event.getStack());
	}

	@SubscribeEvent
	public static void onCrafted(PlayerEvent.ItemCraftedEvent event) {
		if (event.getEntity() instanceof ServerPlayer player) {
			countItem(player, event.getCrafting());
		}
	}

	@SubscribeEvent
	public static void onSmelted(PlayerEvent.ItemSmeltedEvent event) {
		if (event.getEntity() instanceof ServerPlayer player) {
			countItem(player, event.getSmelting());
		}
	}

	private static void countItem(ServerPlayer player, ItemStack stack) {
		if (stack.m_41619_()) {
			return;
		}

		ResourceLocation id = ForgeRegistries.ITEMS.getKey(stack.m_41720_());
		if (id == null) {
			return;
		}

		// Stacks from crafting and smelting count their full size, just like pickups.
		credit(player, BoardQuestType.GATHER, id.toString(), stack.m_41613_());
	}

	/**
	 * Standing inside a structure is what a raid is. Every unfinished raid posting for the
	 * current dimension is checked against the player's position once per interval.
	 */
	@SubscribeEvent
	public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
		if (event.phase != TickEvent.Phase.END) {
			return;
		}
		if (!(event.player instanceof ServerPlayer player)) {
			return;
		}
		if (!(player.m_9236_() instanceof ServerLevel level)) {
			return;
		}
		// Uses the player's own tick counter, so checks for different players are spread across
		// ticks.
		if ((player.f_19797_ % RAID_INTERVAL) != 0) {
			return;
		}

		// Raids are only checked for the dimension the player stands in, matching the dimension
		// part of the quest key.
		String here = level.m_46472_().m_135782_().toString();

		List<BoardQuest> board = BoardService.board(player);
		BlockPos pos = player.m_20183_();

		for (BoardQuest q : board) {
			if (q.type() != BoardQuestType.RAID || !q.dimension().equals(here)) {
				continue;
			}
			// Finished raids are skipped so repeat visits don't pile up progress.
			if (BoardProgress.count(player, q) >= q.amount()) {
				continue;
			}

			// Gives null for a malformed target string, so that posting is skipped instead of
			// throwing.
			ResourceLocation id = ResourceLocation.m_135820_(q.target());
			if (id == null) {
				continue;
			}

			ResourceKey<Structure> key = ResourceKey.m_135785_(Registries.f_256944_, id);

			// True only when the position lies inside a placed piece of that structure, not only
			// within its outer bounds.
			if (level.m_215010_().m_220488_(pos, key).m_73603_()) {
				credit(player, BoardQuestType.RAID, q.target(), 1);
			}
		}
	}

	private static void credit(ServerPlayer player, BoardQuestType type, String target, int amount) {
		// Progress is keyed by the player's current dimension, so a kill or item of the right kind
		// in another dimension goes to a different key.
		String dimension = player.m_9236_().m_46472_().m_135782_().toString();
		BoardProgress.add(player, BoardQuest.key(type, dimension, target), amount);
	}
}
