package com.seltevan.mod.block;

import com.seltevan.mod.block.entity.ExitDoorBlockEntity;
import com.seltevan.mod.event.ModEvents;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockSetType;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.DoorHingeSide;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.phys.BlockHitResult;

/**
 * The island's way out.
 *
 * <ul>
 *   <li>Right-click while holding <b>another door</b> to take on that door's
 *       face. The block remembers the face you gave it.</li>
 *   <li>An empty-handed crouch-right-click strips the disguise.</li>
 *   <li>Any other right-click <b>on the island</b> opens the way home.</li>
 * </ul>
 *
 * <p>A disguised door does not render its own model; the block entity holds
 * the disguise instead.
 */
public class ExitDoorBlock extends DoorBlock implements EntityBlock {
	/**
	 * Stored in the block state as well as the block entity, so rendering and the strip check can
	 * read it without a block entity lookup.
	 */
	public static final BooleanProperty DISGUISED = BooleanProperty.m_61465_("disguised");

	public ExitDoorBlock(BlockBehaviour.Properties properties) {
		super(properties, BlockSetType.f_271132_);
		// Every property added in createBlockStateDefinition needs a default here, DISGUISED
		// included, or the default state would be incomplete.
		this.m_49959_(this.f_49792_.m_61090_()
				.m_61124_(f_52726_, Direction.NORTH)
				.m_61124_(f_52727_, false)
				.m_61124_(f_52728_, DoorHingeSide.LEFT)
				.m_61124_(f_52729_, false)
				.m_61124_(f_52730_, DoubleBlockHalf.LOWER)
				.m_61124_(DISGUISED, false));
	}

	@Override
	protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
		// The door's own properties must stay registered; only DISGUISED is added on top.
		super.m_7926_(builder);
		builder.m_61104_(DISGUISED);
	}

	@Override
	public BlockEntity m_142194_(BlockPos pos, BlockState state) {
		return new ExitDoorBlockEntity(pos, state);
	}

	/**
	 * Invisible when dressed; undressed it renders its own model.
	 */
	@Override
	public RenderShape m_7514_(BlockState state) {
		return state.m_61143_(DISGUISED) ? RenderShape.INVISIBLE : RenderShape.MODEL;
	}

	//  - Right-click with another door item: take on its face.
	//  - Sneak + right-click empty-handed on a disguised door: strip the disguise.
	//  - Any other right-click on the ISLAND: head home.
	//  - Anywhere else: explain where the door works and refuse.
	@Override
	public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player,
			InteractionHand hand, BlockHitResult hit) {
		ItemStack held = player.m_21120_(hand);
		// Checked before the sneak check, so a player crouching with a door in hand re-dresses
		// rather than strips.
		BlockState facing = doorStateFrom(held);
		if (facing != null) {
			// The client only reports success; the state change, item use and message happen once,
			// on the server.
			if (level.m_5776_()) return InteractionResult.SUCCESS;
			applyDisguise(level, pos, state, facing);
			// Creative players keep the door item.
			if (!player.m_150110_().f_35937_) held.m_41774_(1);
			level.m_5594_(null, pos, SoundEvents.f_12013_, SoundSource.BLOCKS, 0.8f, 1.1f);
			player.m_5661_(Component
					.m_237113_("§5[Timekeeper] §rThe door takes a new face. §8It still glows."), true);
			return InteractionResult.CONSUME;
		}
		// Needs an empty hand and an already disguised door; a crouch-click with any other item
		// falls through to the exit path.
		if (player.m_36341_() && held.m_41619_() && state.m_61143_(DISGUISED)) {
			if (level.m_5776_()) return InteractionResult.SUCCESS;
			clearDisguise(level, pos, state);
			level.m_5594_(null, pos, SoundEvents.f_12016_, SoundSource.BLOCKS, 0.8f, 0.9f);
			return InteractionResult.CONSUME;
		}
		if (level.m_5776_()) return InteractionResult.SUCCESS;
		// Non-server players or levels pass so other handlers can act.
		if (!(player instanceof ServerPlayer sp) || !(level instanceof ServerLevel islandLevel)) {
			return InteractionResult.PASS;
		}
		// Outside the island the door only tells the player where it works.
		if (!level.m_46472_().equals(DimensionPortalBlock.ISLAND_DIM)) {
			sp.m_213846_(Component.m_237113_(
				"§5[Timekeeper] §rThis door only opens from inside the island. §8"
				+ "Right-click it with another door to change how it looks."));
			return InteractionResult.FAIL;
		}
		var server = sp.m_20194_();
		// Each lookup can come back empty, and the exit needs the overworld as its target, so it
		// refuses rather than half-running.
		if (server == null) return InteractionResult.FAIL;
		ServerLevel overworld = server.m_129880_(Level.f_46428_);
		if (overworld == null) return InteractionResult.FAIL;
		level.m_5594_(null, pos, SoundEvents.f_12627_, SoundSource.BLOCKS, 0.9f, 0.9f);
		// 24 particles centred on the block, one block up, spread 0.3 by 0.6 by 0.3.
		islandLevel.m_8767_(ParticleTypes.f_123760_,
			pos.m_123341_() + 0.5, pos.m_123342_() + 1.0, pos.m_123343_() + 0.5,
			24, 0.3, 0.6, 0.3, 0.05);
		// The exit itself is handled in ModEvents.
		ModEvents.handleIslandExitToPortal(sp, islandLevel, overworld);
		// Consumes after the hand-off so no second hand acts on the same click.
		return InteractionResult.CONSUME;
	}

	/** The block state a held item would disguise us as, or null if it is not a door we can wear. */
	@SuppressWarnings("deprecation")
	private static BlockState doorStateFrom(ItemStack stack) {
		// Only placeable items can be doors; anything else means no disguise.
		if (!(stack.m_41720_() instanceof BlockItem bi)) return null;
		Block b = bi.m_40614_();
		// An exit door cannot disguise as itself, which would nest the disguise.
		if (!(b instanceof DoorBlock) || b instanceof ExitDoorBlock) return null;
		// Takes the default state; facing, half, hinge and open are copied in later by matchTo.
		return b.m_49966_();
	}

	/**
	 * Dress both halves, whichever half the player happened to click.
	 */
	private void applyDisguise(Level level, BlockPos pos, BlockState state, BlockState disguise) {
		// Works from the lower half so the loop covers both halves whichever was clicked.
		BlockPos lower = state.m_61143_(f_52730_) == DoubleBlockHalf.LOWER ? pos : pos.m_7495_();
		for (DoubleBlockHalf half : DoubleBlockHalf.values()) {
			BlockPos p = half == DoubleBlockHalf.LOWER ? lower : lower.m_7494_();
			BlockState here = level.m_8055_(p);
			// A half that is missing or already replaced is skipped, so a broken door never
			// throws.
			if (!(here.m_60734_() instanceof ExitDoorBlock)) continue;
			// Flag 3 updates neighbours and syncs to clients, which is what hides the model on
			// their side.
			level.m_7731_(p, here.m_61124_(DISGUISED, true), 3);
			if (level.m_7702_(p) instanceof ExitDoorBlockEntity be) {
				// Each half gets the disguise matched to its own state, so the upper half wears an
				// upper-half face.
				be.setDisguise(matchTo(disguise, here));
			}
		}
	}

	private void clearDisguise(Level level, BlockPos pos, BlockState state) {
		// Mirrors applyDisguise: both halves, starting from the lower one.
		BlockPos lower = state.m_61143_(f_52730_) == DoubleBlockHalf.LOWER ? pos : pos.m_7495_();
		for (DoubleBlockHalf half : DoubleBlockHalf.values()) {
			BlockPos p = half == DoubleBlockHalf.LOWER ? lower : lower.m_7494_();
			BlockState here = level.m_8055_(p);
			if (!(here.m_60734_() instanceof ExitDoorBlock)) continue;
			level.m_7731_(p, here.m_61124_(DISGUISED, false), 3);
			if (level.m_7702_(p) instanceof ExitDoorBlockEntity be) be.setDisguise(null);
		}
	}

	/**
	 * Copy our facing, half, hinge and open state onto the disguise, wherever
	 * the disguise has those properties.
	 */
	public static BlockState matchTo(BlockState disguise, BlockState ours) {
		// Only properties the disguise has are copied, so a door block lacking one of them keeps
		// its default instead of throwing.
		BlockState out = disguise;
		if (out.m_61138_(f_52726_)) out = out.m_61124_(f_52726_, ours.m_61143_(f_52726_));
		if (out.m_61138_(f_52730_)) out = out.m_61124_(f_52730_, ours.m_61143_(f_52730_));
		if (out.m_61138_(f_52728_)) out = out.m_61124_(f_52728_, ours.m_61143_(f_52728_));
		if (out.m_61138_(f_52727_)) out = out.m_61124_(f_52727_, ours.m_61143_(f_52727_));
		return out;
	}

	/**
	 * After the door reacts to a neighbour, keep the block entity's disguise
	 * lined up with the current state.
	 */
	@Override
	public void m_6861_(BlockState state, Level level, BlockPos pos, Block neighborBlock,
			BlockPos neighborPos, boolean movedByPiston) {
		// Super may open, close or break the door first; the state is then read back fresh rather
		// than using the stale argument.
		super.m_6861_(state, level, pos, neighborBlock, neighborPos, movedByPiston);
		if (level.m_5776_()) return;
		BlockState now = level.m_8055_(pos);
		// The door may have been removed by the neighbour change; then there is nothing to line
		// up.
		if (!(now.m_60734_() instanceof ExitDoorBlock)) return;
		if (level.m_7702_(pos) instanceof ExitDoorBlockEntity be) be.reorient(now);
	}

	// Full brightness: no ambient-occlusion darkening.
	public float m_7749_(BlockState state, BlockGetter reader,
			BlockPos pos) {
		return 1.0f;
	}
}
