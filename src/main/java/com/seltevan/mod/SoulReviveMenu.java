/*
 * Builds a list of revive targets on the server and acts on a button index chosen from that list.
 * The targets are other players who pass a status check and any of five NPC types missing from the
 * island level. The server constructor computes the list itself, while the client constructor
 * reads it from a buffer in the layout writeOptions produces. When a button is pressed, the server
 * checks the index, the held Soul Hourglass and the island level, then dispatches to revivePlayer
 * or reviveNpc. One hourglass is consumed only when that call returns true, and the menu stays
 * valid only while an hourglass is held.
 */
package com.seltevan.mod;

import com.seltevan.mod.block.DimensionPortalBlock;
import com.seltevan.mod.entity.DruvisEntity;
import com.seltevan.mod.entity.MatildaEntity;
import com.seltevan.mod.entity.ModEntities;
import com.seltevan.mod.entity.RegulusEntity;
import com.seltevan.mod.entity.SonettoEntity;
import com.seltevan.mod.entity.VertinEntity;
import com.seltevan.mod.item.ModItems;
import com.seltevan.mod.util.FixedPosTeleporter;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.common.extensions.IForgeMenuType;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/**
 * Soul-Revive selection menu. The player clicks a name button to resurrect
 * that player (into the island) or NPC. A Soul Hourglass held in either hand
 * is required and is consumed on a successful revive.
 *
 * The options list is computed on the server when the menu opens and read
 * back from the buffer on the client.
 */
public class SoulReviveMenu extends AbstractContainerMenu {

	public static final DeferredRegister<MenuType<?>> MENUS =
			DeferredRegister.create(ForgeRegistries.MENU_TYPES, "seltevan");

	/**
	 * The factory takes the buffer constructor, so the client gets its menu rows from the options
	 * sent by the server instead of computing them.
	 */
	public static final RegistryObject<MenuType<SoulReviveMenu>> SOUL_REVIVE = MENUS.register("soul_revive",
			() -> IForgeMenuType.create(SoulReviveMenu::new));

	/**
	 * These codes are both the stored npcType values and the values written to the wire. reviveNpc
	 * maps each code through three switches whose default is Sonetto, so an unlisted code such as
	 * 7 revives Sonetto.
	 */
	public static final int NPC_VERTIN = 0;
	public static final int NPC_SONETTO = 1;
	public static final int NPC_MATILDA = 2;
	public static final int NPC_DRUVIS = 3;
	public static final int NPC_REGULUS = 4;

	// Spawn spot for revived NPCs.
	private static final double NPC_X = 67.5, NPC_Y = 171, NPC_Z = 57.5;
	// Arrival spot for revived players within the island.
	private static final double PLAYER_X = 42.5, PLAYER_Y = 171, PLAYER_Z = 59.5;

	/**
	 * One row of the revive menu.
	 * <ul>
	 *   <li>If {@code isPlayer}: {@code playerId} is the target player's UUID and
	 *       {@code npcType} is -1.</li>
	 *   <li>If {@code !isPlayer}: {@code npcType} holds one of {@link #NPC_VERTIN} etc.
	 *       and {@code playerId} is null.</li>
	 * </ul>
	 */
	public record ReviveOption(boolean isPlayer, UUID playerId, int npcType, String label) {
	}

	private final Player player;
	/**
	 * A row's position in this list is its button id. The server and client lists must therefore
	 * have the same order for a click to address the same row.
	 */
	private final List<ReviveOption> options;

	/** Client-side constructor for Forge's menu-type deserialisation. */
	public SoulReviveMenu(int id, Inventory inv, FriendlyByteBuf buf) {
		super(SOUL_REVIVE.get(), id);
		this.player = inv.f_35978_;
		this.options = readOptions(buf);
	}

	/** Server-side constructor; computes the options for the opening player. */
	public SoulReviveMenu(int id, Inventory inv) {
		super(SOUL_REVIVE.get(), id);
		this.player = inv.f_35978_;
		// The cast assumes this constructor is only reached with a server player's inventory; any
		// other player type throws ClassCastException here.
		this.options = computeOptions((ServerPlayer) inv.f_35978_);
	}

	public static void register(IEventBus bus) {
		MENUS.register(bus);
	}

	public List<ReviveOption> getOptions() {
		return options;
	}

	/**
	 * Players come first, in the server's list order, followed by NPCs in code order. For example,
	 * one qualifying player plus a missing Vertin and Druvis gives index 0 for the player, 1 for
	 * Vertin and 2 for Druvis. A null server returns an empty list.
	 */
	public static List<ReviveOption> computeOptions(ServerPlayer user) {
		List<ReviveOption> list = new ArrayList<>();
		MinecraftServer server = user.m_20194_();
		if (server == null) return list;

		// Other connected players currently in spectator mode.
		for (ServerPlayer target : server.m_6846_().m_11314_()) {
			// Comparing UUIDs keeps the opening user out of their own list.
			if (target.m_20148_().equals(user.m_20148_())) continue; // skip self
			if (!target.m_5833_()) continue;
			list.add(new ReviveOption(true, target.m_20148_(), -1, target.m_7755_().getString()));
		}

		// Missing NPCs, in fixed order.
		ServerLevel island = server.m_129880_(DimensionPortalBlock.ISLAND_DIM);
		// If the island level cannot be obtained, no NPC rows are offered, and only player rows
		// remain.
		if (island != null) {
			if (!npcPresent(island, VertinEntity.class)) list.add(new ReviveOption(false, null, NPC_VERTIN, "Vertin (NPC)"));
			if (!npcPresent(island, SonettoEntity.class)) list.add(new ReviveOption(false, null, NPC_SONETTO, "Sonetto (NPC)"));
			if (!npcPresent(island, MatildaEntity.class)) list.add(new ReviveOption(false, null, NPC_MATILDA, "Matilda (NPC)"));
			if (!npcPresent(island, DruvisEntity.class)) list.add(new ReviveOption(false, null, NPC_DRUVIS, "Druvis (NPC)"));
			if (!npcPresent(island, RegulusEntity.class)) list.add(new ReviveOption(false, null, NPC_REGULUS, "Regulus (NPC)"));
		}
		return list;
	}

	/** Large box covering the island area, searched for existing NPCs. */
	private static final AABB ISLAND_BOUNDS = new AABB(-820, -64, -820, 820, 320, 820);

	private static boolean npcPresent(ServerLevel island, Class<? extends Entity> cls) {
		return !island.m_45976_(cls, ISLAND_BOUNDS).isEmpty();
	}

	/** Writes the options for the client; {@link #readOptions} reads them back. */
	public static void writeOptions(FriendlyByteBuf buf, List<ReviveOption> options) {
		// The layout is the row count, then for each row a boolean, then either a UUID or an int
		// depending on that boolean, then the label. readOptions must consume the fields in
		// exactly this order.
		buf.m_130130_(options.size());
		for (ReviveOption o : options) {
			buf.writeBoolean(o.isPlayer());
			if (o.isPlayer()) {
				buf.m_130077_(o.playerId());
			} else {
				buf.m_130130_(o.npcType());
			}
			buf.m_130070_(o.label());
		}
	}

	private static List<ReviveOption> readOptions(FriendlyByteBuf buf) {
		// A count of zero produces an empty list, so the menu has no buttons.
		int n = buf.m_130242_();
		List<ReviveOption> list = new ArrayList<>(n);
		for (int i = 0; i < n; i++) {
			boolean isPlayer = buf.readBoolean();
			UUID id = null;
			// These defaults keep the record's rule: player rows carry npcType -1 and NPC rows
			// carry a null playerId.
			int npc = -1;
			if (isPlayer) {
				id = buf.m_130259_();
			} else {
				npc = buf.m_130242_();
			}
			String label = buf.m_130277_();
			list.add(new ReviveOption(isPlayer, id, npc, label));
		}
		return list;
	}

	@Override
	public boolean m_6366_(Player p, int buttonId) {
		// The handler works only on the server side with a ServerPlayer; in every other case it
		// returns false.
		if (p.m_9236_().m_5776_() || !(p instanceof ServerPlayer user)) return false;
		// This rejects stale or forged ids, for example id 3 when there are only 3 options.
		if (buttonId < 0 || buttonId >= options.size()) return false;
		// The hourglass is checked before any revive work, so a refusal changes nothing in the
		// world.
		if (!holdsHourglass(user)) {
			user.m_213846_(Component.m_237113_("§c§l✗ §7You need a Soul Hourglass."));
			return false;
		}
		MinecraftServer server = user.m_20194_();
		if (server == null) return false;
		ServerLevel island = server.m_129880_(DimensionPortalBlock.ISLAND_DIM);
		if (island == null) return false;
		// The option is a snapshot taken when the menu opened. Both revive methods re-check the
		// live state before acting.
		ReviveOption opt = options.get(buttonId);
		boolean ok = opt.isPlayer()
				? revivePlayer(user, server, island, opt.playerId())
				: reviveNpc(user, island, opt.npcType());
		// The hourglass is consumed only after a revive reports success, so failed attempts cost
		// nothing.
		if (ok) {
			consumeHourglass(user);
			user.m_6915_();
		}
		return ok;
	}

	private boolean revivePlayer(ServerPlayer user, MinecraftServer server, ServerLevel island, UUID id) {
		ServerPlayer target = server.m_6846_().m_11259_(id);
		// The target may have logged out, or its state may have changed, since the list was built;
		// either case is refused.
		if (target == null || !target.m_5833_()) {
			user.m_213846_(Component.m_237113_("§c§l✗ §7That player can no longer be revived."));
			return false;
		}
		// The target is moved first so that the state resets below apply in the island level, at
		// the fixed arrival spot.
		target.changeDimension(island, new FixedPosTeleporter(PLAYER_X, PLAYER_Y, PLAYER_Z));
		target.m_143403_(GameType.SURVIVAL);
		target.m_21153_(10f);
		target.m_36324_().m_38705_(20);
		target.f_19789_ = 0f;
		target.m_20334_(0, 0, 0);
		target.m_7292_(new MobEffectInstance(MobEffects.f_19605_, 200, 1));
		target.m_7292_(new MobEffectInstance(MobEffects.f_19606_, 100, 1));
		target.m_7292_(new MobEffectInstance(MobEffects.f_19604_, 200, 0));
		user.m_213846_(Component.m_237113_("§6§l✦ §aRevived §e" + target.m_7755_().getString() + " §ainto the island! §6§l✦"));
		target.m_213846_(Component.m_237113_("§6§l✦ §aYou were summoned and revived by §e" + user.m_7755_().getString() + "§a! §6§l✦"));

		// The effects play at the target's position after the move.
		spawnFx(island, target.m_20185_(), target.m_20186_(), target.m_20189_());
		return true;
	}

	private boolean reviveNpc(ServerPlayer user, ServerLevel island, int npcType) {
		// This switch and the two below must stay in sync. Each has a default that covers
		// NPC_SONETTO and any unknown code.
		Class<? extends Entity> cls = switch (npcType) {
			case NPC_VERTIN -> VertinEntity.class;
			case NPC_MATILDA -> MatildaEntity.class;
			case NPC_DRUVIS -> DruvisEntity.class;
			case NPC_REGULUS -> RegulusEntity.class;
			default -> SonettoEntity.class;
		};
		// Another player may have revived the NPC after this menu opened, so presence is checked
		// again here to avoid duplicates.
		if (npcPresent(island, cls)) {
			user.m_213846_(Component.m_237113_("§c§l✗ §7That NPC already exists in the island."));
			return false;
		}
		EntityType<?> npcEntityType = switch (npcType) {
			case NPC_VERTIN -> ModEntities.VERTIN.get();
			case NPC_MATILDA -> ModEntities.MATILDA.get();
			case NPC_DRUVIS -> ModEntities.DRUVIS.get();
			case NPC_REGULUS -> ModEntities.REGULUS.get();
			default -> ModEntities.SONETTO.get();
		};
		Entity npc = npcEntityType.m_20615_(island);
		// If the entity cannot be created, the method returns false and no hourglass is consumed.
		if (npc == null) return false;
		// The NPC faces the user's yaw, with pitch set to 0.
		npc.m_7678_(NPC_X, NPC_Y, NPC_Z, user.m_146908_(), 0f);
		island.m_7967_(npc);
		String name = switch (npcType) {
			case NPC_VERTIN -> "Vertin";
			case NPC_MATILDA -> "Matilda";
			case NPC_DRUVIS -> "Druvis";
			case NPC_REGULUS -> "Regulus";
			default -> "Sonetto";
		};
		user.m_213846_(Component.m_237113_("§6§l✦ §aRevived §d" + name + " §ainto the island! §6§l✦"));
		spawnFx(island, NPC_X, NPC_Y, NPC_Z);
		return true;
	}

	private static void spawnFx(ServerLevel island, double x, double y, double z) {
		// There are two particle bursts of 200 and 100 particles, centred one block above the
		// given point, followed by a single sound.
		island.m_8767_(ParticleTypes.f_123799_, x, y + 1.0, z, 200, 0.8, 1.2, 0.8, 0.05);
		island.m_8767_(ParticleTypes.f_123810_, x, y + 1.0, z, 100, 1.0, 1.5, 1.0, 0.1);
		island.m_6263_(null, x, y, z, SoundEvents.f_12513_, SoundSource.PLAYERS, 1.0f, 1.0f);
	}

	private static boolean holdsHourglass(Player p) {
		return p.m_21205_().m_150930_((Item) ModItems.SOUL_HOURGLASS.get())
				|| p.m_21206_().m_150930_((Item) ModItems.SOUL_HOURGLASS.get());
	}

	private static void consumeHourglass(Player p) {
		// The main hand is checked first. If both hands hold hourglasses, only the main-hand stack
		// shrinks by one.
		if (p.m_21205_().m_150930_((Item) ModItems.SOUL_HOURGLASS.get())) {
			p.m_21205_().m_41774_(1);
		} else if (p.m_21206_().m_150930_((Item) ModItems.SOUL_HOURGLASS.get())) {
			p.m_21206_().m_41774_(1);
		}
	}

	@Override
	public boolean m_6875_(Player p) {
		// This uses the same hand check as the revive path, so it fails once the last hourglass is
		// consumed.
		return holdsHourglass(p);
	}

	@Override
	public ItemStack m_7648_(Player p, int index) {
		// This class adds no slots, so there is never anything to transfer and the empty stack is
		// returned.
		return ItemStack.f_41583_;
	}
}
