/*
 * Declares the mod's blocks in one deferred register under the "seltevan" namespace. Each entry
 * pairs a name with a supplier that builds the block and its properties: map colour, destroy time
 * and resistance, sound set, light level and push reaction. The suppliers are not run when the
 * class loads. They run when the register, attached to the mod event bus by register, receives the
 * block registration event. So register must be called during mod setup, before any entry's get is
 * used.
 */
package com.seltevan.mod.block;

import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.material.PushReaction;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/**
 * Holds only static registry entries and no per-instance state.
 */
public class ModBlocks {
	/**
	 * Every entry below is queued here, so the name "quest_board" becomes the id
	 * seltevan:quest_board.
	 */
	public static final DeferredRegister<Block> BLOCKS = DeferredRegister.create(ForgeRegistries.BLOCKS, "seltevan");

	/**
	 * Custom sound set used by the dimension portal.
	 */
	public static final SoundType MAGIC_SUITCASE_SOUND = new SoundType(
			1.0f, 1.0f,
			SoundEvents.f_12630_,
			SoundEvents.f_12638_,
			SoundEvents.f_12200_,
			SoundEvents.f_12634_,
			SoundEvents.f_12633_);

	/**
	 * Destroy time 1.5 and resistance 3.0, with no light function. It shares its sound set with
	 * EXIT_DOOR, SPINNING_WHEEL, SPINNING_WHEEL_PART and CRITTER_CRATE.
	 */
	public static final RegistryObject<Block> QUEST_BOARD = BLOCKS.register("quest_board",
			() -> new QuestBoardBlock(BlockBehaviour.Properties.m_284310_()
					.m_284180_(MapColor.f_283825_)
					.m_60913_(1.5f, 3.0f)
					.m_60918_(SoundType.f_56736_)
					.m_60955_()
			));

	/**
	 * Lit only while open.
	 */
	public static final RegistryObject<Block> DIMENSION_PORTAL = BLOCKS.register("dimension_portal",
			() -> new DimensionPortalBlock(BlockBehaviour.Properties.m_284310_()
					.m_284180_(MapColor.f_283889_)
					.m_60913_(0.5f, 3.0f)
					.m_222994_()
					.m_60918_(MAGIC_SUITCASE_SOUND)
					.m_60953_(state -> state.m_61143_(DimensionPortalBlock.OPEN) ? 15 : 0)
					.m_60955_()
			));

	/**
	 * Destroy time 50 and resistance 1200 make this the slowest block to break here, apart from
	 * NPC_ANCHOR, which cannot be mined at all. Its light is a constant 4 whatever its state.
	 */
	public static final RegistryObject<Block> COMPUTER_SUITCASE = BLOCKS.register("computer_suitcase",
			() -> new ComputerSuitcaseBlock(BlockBehaviour.Properties.m_284310_()
					.m_284180_(MapColor.f_283927_)
					.m_60913_(50.0f, 1200.0f)
					.m_60999_()
					.m_60918_(SoundType.f_56743_)
					.m_60953_(state -> 4)
					.m_222994_()
					.m_60955_()
			));

	/**
	 * The single-float call gives destroy time and resistance the same value, 1.0. It is the only
	 * entry that also calls m_60910_, and it has no light function.
	 */
	public static final RegistryObject<Block> THE_DRAGON_HEAD = BLOCKS.register("the_dragon_head",
			() -> new DragonHeadBlock(BlockBehaviour.Properties.m_284310_()
					.m_284180_(MapColor.f_283927_)
					.m_60978_(1.0f)
					.m_60918_(SoundType.f_56745_)
					.m_60955_()
					.m_60910_()
			));

	/**
	 * Lit only while active.
	 */
	public static final RegistryObject<Block> SUITCASE_WARP_PAD = BLOCKS.register("suitcase_warp_pad",
			() -> new SuitcaseWarpPadBlock(BlockBehaviour.Properties.m_284310_()
					.m_284180_(MapColor.f_283869_)
					.m_60913_(1.5f, 6.0f)
					.m_60918_(SoundType.f_154654_)
					.m_60953_(state -> state.m_61143_(SuitcaseWarpPadBlock.ACTIVE) ? 9 : 0)
					.m_60955_()
			));

	// ============================================================
	// ISLAND EXIT DOOR
	// ============================================================

	/**
	 * The island's way out; it can wear the face of another door. See
	 * {@link ExitDoorBlock}.
	 */
	public static final RegistryObject<Block> EXIT_DOOR = BLOCKS.register("exit_door",
			() -> new ExitDoorBlock(BlockBehaviour.Properties.m_284310_()
					.m_284180_(MapColor.f_283748_)
					.m_60913_(2.0f, 6.0f)
					.m_60918_(SoundType.f_56736_)
					.m_60953_(state -> 10)
					.m_60955_()
					.m_278166_(PushReaction.DESTROY)
			));


	/**
	 * Destroy time 1.5, resistance 6.0 and a constant light of 7. Like COMPUTER_SUITCASE, it also
	 * calls m_60999_.
	 */
	public static final RegistryObject<Block> PROTECTION_DOVE = BLOCKS.register("protection_dove",
			() -> new ProtectionDoveBlock(BlockBehaviour.Properties.m_284310_()
					.m_284180_(MapColor.f_283947_)
					.m_60913_(1.5f, 6.0f)
					.m_60999_()
					.m_60918_(SoundType.f_56742_)
					.m_60953_(state -> 7)
					.m_60955_()
			));

	/**
	 * Destroy time 2.5, resistance 8.0 and a constant light of 6. It uses the same sound set as
	 * COMPUTER_SUITCASE and CALLING_BELL.
	 */
	public static final RegistryObject<Block> GILDED_ANNUITY = BLOCKS.register("gilded_annuity",
			() -> new GildedAnnuityBlock(BlockBehaviour.Properties.m_284310_()
					.m_284180_(MapColor.f_283757_)
					.m_60913_(2.5f, 8.0f)
					.m_60918_(SoundType.f_56743_)
					.m_60953_(state -> 6)
					.m_60955_()
			));

	/** Brighter while lit. */
	public static final RegistryObject<Block> SPINNING_WHEEL = BLOCKS.register("spinning_wheel",
			() -> new SpinningWheelBlock(BlockBehaviour.Properties.m_284310_()
					.m_284180_(MapColor.f_283825_)
					.m_60913_(3.0f, 9.0f)
					.m_60918_(SoundType.f_56736_)
					.m_60953_(state -> state.m_61143_(SpinningWheelBlock.LIT) ? 14 : 4)
					.m_60955_()
			));

	/**
	 * Part of the spinning wheel multiblock.
	 */
	public static final RegistryObject<Block> SPINNING_WHEEL_PART = BLOCKS.register("spinning_wheel_part",
		() -> new SpinningWheelPartBlock(
				BlockBehaviour.Properties.m_284310_()
						.m_284180_(MapColor.f_283825_)
						.m_60913_(3.0f, 9.0f)
						.m_60918_(SoundType.f_56736_)
						.m_60955_()
						.m_222994_()
						.m_60971_((state, level, pos) -> false)
						.m_60960_((state, level, pos) -> false)
						.m_278166_(PushReaction.BLOCK)
		)
	);

	/**
	 * Gives a constant light of 15 in every state, hanging or standing. With PushReaction.DESTROY,
	 * a piston push breaks the lantern instead of moving it, as it does for EXIT_DOOR.
	 */
	public static final RegistryObject<Block> MANUS_LANTERN = BLOCKS.register("manus_lantern",
			() -> new ManusLanternBlock(BlockBehaviour.Properties.m_284310_()
					.m_284180_(MapColor.f_283889_)
					.m_60978_(3.5f)
					.m_60918_(SoundType.f_56762_)
					.m_60953_(state -> 15)
					.m_60955_()
					.m_278166_(PushReaction.DESTROY)
			));

	/**
	 * Destroy time 1.5 and resistance 6.0, matching SUITCASE_WARP_PAD and PROTECTION_DOVE, with a
	 * dim constant light of 3.
	 */
	public static final RegistryObject<Block> CALLING_BELL = BLOCKS.register("calling_bell",
			() -> new CallingBellBlock(BlockBehaviour.Properties.m_284310_()
					.m_284180_(MapColor.f_283757_)
					.m_60913_(1.5f, 6.0f)
					.m_60918_(SoundType.f_56743_)
					.m_60953_(state -> 3)
					.m_60955_()
			));

	/**
	 * Unbreakable: a destroy time of -1 cannot be mined.
	 */
		public static final RegistryObject<Block> NPC_ANCHOR = BLOCKS.register("npc_anchor",
			() -> new NpcAnchorBlock(BlockBehaviour.Properties.m_284310_()
					.m_284180_(MapColor.f_283889_)
					.m_60913_(-1.0f, 3_600_000.0f)
					.m_60918_(SoundType.f_154654_)
					.m_60953_(state -> 4)
			));

	/**
	 * The single-float call sets both destroy time and resistance to 1.0. With no light function,
	 * the crate gives off no light.
	 */
	public static final RegistryObject<Block> CRITTER_CRATE = BLOCKS.register("critter_crate",
			() -> new CritterCrateBlock(BlockBehaviour.Properties.m_284310_()
					.m_284180_(MapColor.f_283825_)
					.m_60978_(1.0f)
					.m_60918_(SoundType.f_56736_)
					.m_60955_()
			));

	/**
	 * Hooks BLOCKS onto the given mod bus. Until this runs, none of the suppliers above execute,
	 * and no RegistryObject can resolve its block.
	 */
	public static void register(IEventBus bus) {
		BLOCKS.register(bus);
	}

}
