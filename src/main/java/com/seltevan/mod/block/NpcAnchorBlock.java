package com.seltevan.mod.block;

import com.seltevan.mod.block.entity.ModBlockEntities;
import com.seltevan.mod.block.entity.NpcAnchorBlockEntity;
import com.seltevan.mod.menu.NpcAnchorMenu;
import com.seltevan.mod.npc.NpcAnchorIndex;
import com.seltevan.mod.npc.NpcAnchors;
import com.seltevan.mod.npc.NpcPresence;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.StringRepresentable;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraftforge.network.NetworkHooks;

public class NpcAnchorBlock extends BaseEntityBlock {

	/**
	 * Adding, removing or reordering entries changes the saved block states already in worlds.
	 */
	public static final EnumProperty<Npc> NPC = EnumProperty.m_61587_("npc", Npc.class);
	public static final EnumProperty<Status> STATUS = EnumProperty.m_61587_("status", Status.class);

	/**
	 * One state per villager the anchor can point at.
	 */
	public enum Npc implements StringRepresentable {
		VERTIN("vertin"),
		SONETTO("sonetto"),
		MATILDA("matilda"),
		DRUVIS("druvis"),
		REGULUS("regulus"),
		LILYA("lilya"),
		SOTHEBY("sotheby"),
		NEWBABEL("newbabel");

		private final String id;

		private Npc(String id) {
			this.id = id;
		}

		/** The id this villager is indexed under, e.g. "vertin". */
		public String id() {
			return id;
		}

		/** The next villager in the list, wrapping from the last back to the first. */
		public Npc next() {
			Npc[] all = values();
			// For example, from NEWBABEL, ordinal 7 of 8, it wraps to (7+1)%8 = 0, VERTIN.
			return all[(ordinal() + 1) % all.length];
		}

		/**
		 * Looks a villager up by id. An id that is not in the list falls back to
		 * VERTIN instead of throwing.
		 */
		public static Npc of(String id) {
			for (Npc n : values()) {
				if (n.id.equals(id)) return n;
			}
			// An unknown id is quietly read as VERTIN, so a bad id shows up as the wrong villager
			// rather than an error.
			return VERTIN;
		}

		@Override
		public String m_7912_() {
			return id;
		}
	}

	/**
	 * The anchor's display status, taken from the villager's safety reading.
	 */
	public enum Status implements StringRepresentable {
		READY("ready"),
		PRESENT("present"),
		BLOCKED("blocked");

		private final String name;

		private Status(String name) {
			this.name = name;
		}

		public static Status of(NpcAnchors.Safety s) {
			// Any safety value other than PRESENT or BLOCKED shows as READY.
			return switch (s) {
				case PRESENT -> PRESENT;
				case BLOCKED -> BLOCKED;
				default -> READY;
			};
		}

		@Override
		public String m_7912_() {
			return name;
		}
	}

	public NpcAnchorBlock(BlockBehaviour.Properties properties) {
		super(properties);
		m_49959_(f_49792_.m_61090_()
				.m_61124_(NPC, Npc.VERTIN)
				.m_61124_(STATUS, Status.READY));
	}

	@Override
	protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
		// No super call: BaseEntityBlock adds no properties of its own.
		builder.m_61104_(NPC, STATUS);
	}

	@Override
	public RenderShape m_7514_(BlockState state) {
		return RenderShape.MODEL;
	}

	@Nullable
	@Override
	public BlockEntity m_142194_(BlockPos pos, BlockState state) {
		return new NpcAnchorBlockEntity(pos, state);
	}

	/**
	 * Ticks on the server only.
	 */
	@Nullable
	@Override
	public <T extends BlockEntity> BlockEntityTicker<T> m_142354_(
			Level level, BlockState state, BlockEntityType<T> type) {
		// Returns null on the client, so nothing ticks there.
		return level.m_5776_() ? null
				: m_152132_(type, ModBlockEntities.NPC_ANCHOR.get(),
				(l, p, s, be) -> NpcAnchorBlockEntity.serverTick(l, p, s, be));
	}

	/**
	 * Right-click opens the anchor's menu, sending the block position along.
	 */
	@SuppressWarnings("deprecation")
	@Override
	public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos,
									 Player player, InteractionHand hand, BlockHitResult hit) {
		if (level.m_5776_()) return InteractionResult.SUCCESS;
		if (player instanceof ServerPlayer sp && level instanceof ServerLevel server) {
			// The position goes into the open packet so the client menu can find the same block.
			NetworkHooks.openScreen(sp,
					new SimpleMenuProvider((id, inv, p) -> new NpcAnchorMenu(id, server, pos),
							Component.m_237115_("block.seltevan.npc_anchor")),
					buf -> buf.m_130064_(pos));
		}
		return InteractionResult.CONSUME;
	}

	/**
	 * Points this anchor at another villager and records it in the index.
	 */
	public static void retarget(ServerLevel level, BlockPos pos, Npc chosen) {
		BlockState state = level.m_8055_(pos);
		// A stale position (block since replaced) is ignored.
		if (!(state.m_60734_() instanceof NpcAnchorBlock)) return;
		// The state is set before the index entry, so an index reader sees a block that already
		// points at the chosen villager.
		level.m_7731_(pos, state.m_61124_(NPC, chosen), 3);
		NpcAnchorIndex.of(level).set(chosen.id(), pos);
		if (level.m_7702_(pos) instanceof NpcAnchorBlockEntity be) {
			be.refresh(level); // update the reading for the new villager
		}
	}

	/**
	 * Registers the anchor in the index when it is placed.
	 */
	@Override public void m_6807_(BlockState state, Level level, BlockPos pos, BlockState old, boolean moving) {
		super.m_6807_(state, level, pos, old, moving);
		// Only a fresh placement registers; a state change from retarget keeps the same block and
		// is skipped here.
		if (level instanceof ServerLevel server && !old.m_60713_(this)) {
			NpcAnchorIndex.of(server).set(state.m_61143_(NPC).id(), pos);
		}
	}

	/** Removes the anchor from the index when it is replaced by another block. */
	@Override public void m_6810_(BlockState state, Level level, BlockPos pos, BlockState next, boolean moving) {
		// A state change to the same block keeps the index entry; only a real replacement removes
		// it.
		if (level instanceof ServerLevel server && !next.m_60713_(this)) {
			NpcAnchorIndex.of(server).forgetAt(pos);
		}
		// The index is cleared before super removes the block entity.
		super.m_6810_(state, level, pos, next, moving);
	}

	/** The villager ids known to NpcPresence. */
	public static List<String> roster() {
		return NpcPresence.IDS;
	}
}
