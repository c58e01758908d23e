package com.seltevan.mod.guiding;

import com.seltevan.mod.entity.GuidingCreationEntity;
import com.seltevan.mod.entity.ModEntities;
import com.seltevan.mod.event.BestiaryData;
import com.seltevan.mod.item.ModItems;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.BossEvent;
import net.minecraft.world.entity.ExperienceOrb;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;

/**
 * Drives the Guiding One's Creation boss fight:
 *   - the fight starts once her arrival is over, scaled by the players nearby,
 *   - each phase raises fonts that heal her while they stand; every font broken costs her health,
 *   - at 2/3 and 1/3 of her health she staggers, then the next phase begins,
 *   - when no player is near for long enough she recedes.
 */
public final class GuidingFight {
	public static final int WAITING = 0;
	public static final int FIGHTING = 1;
	public static final int STAGGER = 2;
	public static final int DYING = 3;
	public static final int RECEDING = 4;

	public static final float HEALTH = 800f;
	/** Below these HP fractions she descends; the last is her defeat. */
	public static final float[] PHASE_ENDS = {2f / 3f, 1f / 3f, 0f};
	/** Fonts raised per phase for a single player; each extra player adds one more. */
	private static final int[] BASE_FONTS = {4, 5, 6};
	public static final float FONT_HEALTH = 60f;
	private static final int MAX_STANDING = 8;
	private static final float HEAL_PER_FONT = 1.5f; // per standing font, applied at half rate every half-second
	private static final float FONT_BREAK_LOSS = 24f; // HP torn off per anchor pulled down
	private static final int RISE_EVERY = 12;
	private static final int GOLD_MIN = 1;
	private static final int GOLD_MAX = 3;
	private static final int EXPERIENCE = 1500;
	private static final int HUM_EVERY = 90;
	private static final float HORN_BEFORE = 0.05f;
	public static final int SHUDDER_TICKS = 30;
	public static final int DYING_TICKS = 200;
	public static final int RECEDING_TICKS = 120;
	/** Players within this range when the fight starts scale its difficulty. */
	private static final double JOIN_RANGE = 64;
	/** Without a player this close for ABANDON_TICKS she recedes. */
	private static final double KEEP_RANGE = 96;
	private static final int ABANDON_TICKS = 1200;
	private static final double BAR_RANGE = 128;
	// Ring around her in which fonts are raised, and the least distance between two fonts.
	private static final double FONT_MIN = 30;
	private static final double FONT_MAX = 70;
	private static final double FONT_SPACING = 14;

	private final GuidingCreationEntity her;
	private final GuidingAttacks attacks;
	private final ServerBossEvent bar = new ServerBossEvent(
			Component.m_237115_("entity.seltevan.guiding_ones_creation"),
			BossEvent.BossBarColor.PURPLE, BossEvent.BossBarOverlay.PROGRESS);

	private int phase;
	private boolean hornSounded;
	private final int[] planned = new int[3];
	private float fontHealth = FONT_HEALTH;
	private float toughness = 1f;

	private int toRise;
	private int riseCooldown;
	private int abandoned;
	private int lastStanding = -1;

	public GuidingFight(GuidingCreationEntity her) {
		this.her = her;
		this.attacks = new GuidingAttacks(her);
		this.bar.m_8321_(false);
	}

	public ServerBossEvent bar() {
		return this.bar;
	}

	public GuidingAttacks attacks() {
		return this.attacks;
	}

	public int phase() {
		return this.phase;
	}

	/** Health at which the current phase ends; full health before the fight has started. */
	public float phaseEnd() {
		return this.phase < 1 ? this.her.m_21233_() : PHASE_ENDS[this.phase - 1] * this.her.m_21233_();
	}

	/** Health at which the current phase began; healing stops there. */
	private float phaseTop() {
		return this.phase <= 1 ? this.her.m_21233_() : PHASE_ENDS[this.phase - 2] * this.her.m_21233_();
	}

	public float damageTaken(float amount) {
		return amount; // the phase barrier lives in her health, not in a multiplier
	}

	public void tick(ServerLevel level) {
		int state = this.her.fightState();
		long age = level.m_46467_() - this.her.stateTime();
		if (state == WAITING) {
			if (!GuidingArrival.isArriving(this.her)) {
				this.start(level);
			}
			return;
		}
		if (state == DYING || state == RECEDING) {
			// While dying the bar shows empty; while receding it holds its last value.
			this.bar.m_142711_(state == DYING ? 0f : this.bar.m_142717_());
			if (age % 40L == 0L) {
				level.m_5594_(null, this.her.m_20183_(), SoundEvents.f_11776_, SoundSource.HOSTILE, 6f, 0.35f);
			}
			if (state == DYING && age % 25L == 0L) {
				level.m_6263_(null, this.her.m_20185_(), this.her.m_20186_() + 20, this.her.m_20189_(), SoundEvents.f_11968_, SoundSource.HOSTILE, 6f, 0.3f);
			}
			// Dying lasts DYING_TICKS, receding RECEDING_TICKS, counted from when the state was
			// set.
			if (age >= (state == DYING ? DYING_TICKS : RECEDING_TICKS)) {
				this.end(level, state == DYING);
			}
			return;
		}

		// Bestiary sync runs every 40 ticks by world time, not per fight tick.
		if (level.m_46467_() % 40L == 0L) {
			this.markFought(level);
		}
		if (this.nearestPlayer(level, KEEP_RANGE) == null) {
			// Counts consecutive ticks with no living non-spectator within KEEP_RANGE; one nearby
			// player resets it.
			if (++this.abandoned >= ABANDON_TICKS) {
				this.recede(level);
				return;
			}
		} else {
			this.abandoned = 0;
		}

		List<GuidingFontEntity> standing = this.standingFonts(level);

		// Every font lost since the last tick is noted, and costs her health while she fights.
		if (this.lastStanding >= 0 && standing.size() < this.lastStanding) {
			this.her.markFontBroken(level.m_46467_());
			if (state == FIGHTING) {
				// Fonts broken during a stagger are still marked but take no health, so the next
				// phase is not shortened by them.
				this.loseHealth(level, FONT_BREAK_LOSS * this.toughness * (this.lastStanding - standing.size()));
			}
		}
		this.lastStanding = standing.size();

		// The health lost above may already have ended the fight.
		if (this.her.fightState() != FIGHTING && this.her.fightState() != STAGGER) {
			return;
		}
		this.voice(level);

		if (this.her.fightState() == FIGHTING) {
			if (this.toRise > 0 && --this.riseCooldown <= 0) {
				// Only the first font of a phase (toRise still equals the planned count) gets the
				// in-front placement; lastStanding is raised too so the new font is not read as a
				// loss on the next tick.
				if (standing.size() < MAX_STANDING && this.raiseFont(level, standing, this.toRise == this.planned[this.phase - 1])) {
					this.toRise--;
					this.lastStanding++;
				}
				// The cooldown resets whether or not a font was raised, so a failed placement or a
				// full field waits RISE_EVERY ticks before trying again.
				this.riseCooldown = RISE_EVERY;
			}
			this.attacks.tickFighting(level, this.phase, standing.size());
			// Standing fonts heal her every half-second, up to where this phase began.
			if (level.m_46467_() % 10L == 0L && !standing.isEmpty()) {
				// Healing stops at the top of the current phase, so fonts never undo a phase
				// already passed; e.g. at 800 max in phase 2 she heals no higher than 533.3.
				float room = this.phaseTop() - this.her.m_21223_();
				if (room > 0) {
					// Half of HEAL_PER_FONT per font every 10 ticks: with toughness 1 and 4 fonts
					// that is 3 HP per half-second, 6 HP per second.
					this.her.m_5634_(Math.min(room, HEAL_PER_FONT * this.toughness / 2f * standing.size()));
				}
			}
		} else {
			this.attacks.tickDescent(level, this.phase, (int) age);
			// Stagger length comes from the phase; after it the next phase begins with a fresh
			// font count.
			if (age >= GuidingAttacks.staggerTicks(this.phase)) {
				this.beginPhase(level, this.phase + 1);
			}
		}
		this.bar.m_142711_(Mth.m_14036_(this.her.m_21223_() / this.her.m_21233_(), 0f, 1f));
	}

	private void start(ServerLevel level) {
		int players = level.m_6443_(Player.class,
				this.her.m_20191_().m_82400_(JOIN_RANGE), p -> p.m_6084_() && !p.m_5833_()).size();
		// A lone player counts as zero extra; each further player within JOIN_RANGE adds one font
		// per phase and half again to font health, toughness and her max health.
		int extra = Math.max(0, players - 1);
		for (int i = 0; i < 3; i++) {
			this.planned[i] = BASE_FONTS[i] + extra;
		}
		// Two players give extra 1: fonts with 90 health, toughness 1.5, her max health 1200.
		this.fontHealth = FONT_HEALTH * (1f + 0.5f * extra);
		this.toughness = 1f + 0.5f * extra;
		AttributeInstance attribute = this.her.m_21051_(Attributes.f_22276_);
		if (attribute != null) {
			attribute.m_22100_(HEALTH * this.toughness);
		}
		// Max health was just raised, so current health is set to match or she would start the
		// fight short.
		this.her.m_21153_(this.her.m_21233_());
		this.bar.m_8321_(true);
		this.beginPhase(level, 1);
	}

	private void beginPhase(ServerLevel level, int next) {
		this.phase = next;
		this.her.setPhase(next);
		this.toRise = this.planned[next - 1];
		this.hornSounded = false;
		this.riseCooldown = 10;
		this.attacks.phaseStarted();
		this.setState(level, FIGHTING);
	}

	public void afterHurt(ServerLevel level) {
		// The 0.01 margin catches float rounding when health lands exactly on a phase boundary;
		// the last phase never staggers, it ends in death.
		if (this.her.fightState() == FIGHTING && this.phase < 3 && this.her.m_21223_() <= this.phaseEnd() + 0.01f) {
			this.stagger(level);
		}
	}

	/**
	 * Takes health from her without a damage source. Before the last phase it never drops
	 * below the end of the current phase; reaching that end staggers her.
	 */
	private void loseHealth(ServerLevel level, float amount) {
		// Before the last phase health can fall only to the phase end, so a burst of font breaks
		// staggers her instead of skipping a phase.
		float floor = this.phase < 3 ? this.phaseEnd() : 0f;
		float next = Math.max(floor, this.her.m_21223_() - amount);
		// Only reachable in the last phase, where the floor is 0.
		if (next <= 0f) {
			this.die(level);
			return;
		}
		this.her.m_21153_(next);
		this.afterHurt(level);
	}

	/** Her periodic hum, and a horn call once a phase nears its end. */
	private void voice(ServerLevel level) {
		long t = level.m_46467_();
		if (t % HUM_EVERY == 0L) {
			level.m_6263_(null, this.her.m_20185_(), this.her.m_20186_() + 45, this.her.m_20189_(),
					SoundEvents.f_11878_, SoundSource.HOSTILE, 8f, 0.45f);
			level.m_6263_(null, this.her.m_20185_(), this.her.m_20186_() + 30, this.her.m_20189_(),
					SoundEvents.f_11737_, SoundSource.HOSTILE, 8f, 0.5f);
		}
		if (this.her.fightState() == FIGHTING && this.phase < 3 && !this.hornSounded
				&& this.her.m_21223_() <= this.phaseEnd() + HORN_BEFORE * this.her.m_21233_()) {
			this.hornSounded = true;
			level.m_6263_(null, this.her.m_20185_(), this.her.m_20186_() + 40, this.her.m_20189_(),
					SoundEvents.f_12355_.get(), SoundSource.HOSTILE, 64f, 0.55f);
			level.m_6263_(null, this.her.m_20185_(), this.her.m_20186_() + 40, this.her.m_20189_(),
					SoundEvents.f_215772_, SoundSource.HOSTILE, 8f, 0.4f);
		}
	}

	private void stagger(ServerLevel level) {
		// Health is pinned at the phase end, never below 1, so overshoot from a big hit does not
		// carry into the next phase.
		this.her.m_21153_(Math.max(1f, this.phaseEnd()));
		this.setState(level, STAGGER);
		this.attacks.staggered(level);
		level.m_6263_(null, this.her.m_20185_(), this.her.m_20186_() + 40, this.her.m_20189_(),
				SoundEvents.f_215769_, SoundSource.HOSTILE, 6f, 0.4f);
		level.m_6263_(null, this.her.m_20185_(), this.her.m_20186_() + 55, this.her.m_20189_(),
				SoundEvents.f_276532_, SoundSource.HOSTILE, 6f, 0.5f);
	}

	public void die(ServerLevel level) {
		// Guards against a second death restarting the dying timer or bursting fonts twice.
		if (this.her.fightState() == DYING) {
			return;
		}
		// Kept at 1 HP during the dying animation so she stays alive until end removes her.
		this.her.m_21153_(1f);
		this.setState(level, DYING);
		this.attacks.stop();
		for (GuidingFontEntity f : this.standingFonts(level)) {
			f.burst(level);
		}
		level.m_6263_(null, this.her.m_20185_(), this.her.m_20186_() + 40, this.her.m_20189_(),
				SoundEvents.f_215779_, SoundSource.HOSTILE, 8f, 0.5f);
		level.m_6263_(null, this.her.m_20185_(), this.her.m_20186_() + 55, this.her.m_20189_(),
				SoundEvents.f_144242_, SoundSource.HOSTILE, 8f, 0.5f);
	}

	private void recede(ServerLevel level) {
		for (GuidingFontEntity f : this.standingFonts(level)) {
			f.burst(level);
		}
		this.setState(level, RECEDING);
		this.attacks.stop();
		level.m_5594_(null, this.her.m_20183_(), SoundEvents.f_11776_, SoundSource.HOSTILE, 6f, 0.4f);
	}

	/**
	 * Ends the fight: the boss bar is cleared, loot and experience drop if she was slain,
	 * she is removed and a puddle is placed where she stood.
	 */
	private void end(ServerLevel level, boolean slain) {
		this.bar.m_7706_();
		this.bar.m_8321_(false);
		BlockPos spot = this.her.m_20183_();
		if (slain) {
			// The loot lands a little way in front of where she faced.
			double yaw = Math.toRadians(this.her.m_146908_());
			// Yaw is in degrees; -sin/cos of it gives her facing on the XZ plane, so with yaw 0
			// the loot lands 22 blocks toward +Z.
			double dropX = this.her.m_20185_() - Math.sin(yaw) * 22;
			double dropZ = this.her.m_20189_() + Math.cos(yaw) * 22;
			double y = this.her.m_20186_() + 1.5;
			// Gold falls between GOLD_MIN and GOLD_MAX inclusive, 1 to 3.
			int gold = GOLD_MIN + this.her.m_217043_().m_188503_(GOLD_MAX - GOLD_MIN + 1);
			RandomSource r = this.her.m_217043_();
			drop(level, dropX, y, dropZ, ModItems.GUIDING_GOLD.get(), gold);
			drop(level, dropX, y, dropZ, ModItems.KEY_OF_THOUGHT.get(), 1 + r.m_188503_(2));
			drop(level, dropX, y, dropZ, ModItems.ARCANIST_SHARD_ESSENCE.get(), 1 + r.m_188503_(2));
			drop(level, dropX, y, dropZ, ModItems.ARCANIST_INGOT.get(), 2 + r.m_188503_(3));
			drop(level, dropX, y, dropZ, ModItems.UNCLAIMED_PARCEL.get(), 1);
			drop(level, dropX, y, dropZ, ModItems.STORM_FRAGMENT.get(), 6 + r.m_188503_(7));
			ExperienceOrb.m_147082_(level, new Vec3(dropX, y, dropZ), EXPERIENCE);
			level.m_6263_(null, dropX, y, dropZ, SoundEvents.f_12275_,
					SoundSource.HOSTILE, 3f, 0.7f);
		}
		this.her.m_146870_();
		GuidingSummoning.placePuddle(level, spot);
	}

	private static void drop(ServerLevel level, double x, double y, double z, Item item,
			int count) {
		ItemEntity drop = new ItemEntity(level, x, y, z, new ItemStack(item, count));
		// The drops are marked before spawning, then added to the world.
		drop.m_146915_(true);
		drop.m_149678_();
		level.m_7967_(drop);
	}

	private void setState(ServerLevel level, int state) {
		this.her.setFightState(state, level.m_46467_());
	}

	public List<GuidingFontEntity> standingFonts(ServerLevel level) {
		// Fonts are searched in a box 78 blocks out horizontally and 24 vertically, wide enough
		// for the FONT_MAX ring; only living fonts she owns count.
		return level.m_6443_(GuidingFontEntity.class, this.her.m_20191_().m_82377_(78, 24, 78),
				f -> f.m_6084_() && this.her.m_20148_().equals(f.owner()));
	}

	/**
	 * Tries to raise one more font on dry ground near her own height, outside the two areas
	 * kept clear around her and away from the other fonts. The first font of a phase is tried
	 * in front of her before anywhere else in the ring.
	 */
	private boolean raiseFont(ServerLevel level, List<GuidingFontEntity> standing, boolean first) {
		RandomSource random = this.her.m_217043_();
		List<BlockPos> taken = new ArrayList<>();
		for (GuidingFontEntity f : standing) {
			taken.add(f.m_20183_());
		}
		for (int attempt = 0; attempt < 40; attempt++) {
			double lx;
			double lz;
			// For the first font, the first 12 attempts target a patch 24 to 28 blocks ahead of
			// her; later attempts use the full ring.
			if (first && attempt < 12) {
				lx = Mth.m_216263_(random, -10, 10);
				lz = Mth.m_216263_(random, 24, 28);
			} else {
				double a = random.m_188500_() * Math.PI * 2;
				double r = Mth.m_216263_(random, FONT_MIN, FONT_MAX);
				lx = Math.sin(a) * r;
				lz = Math.cos(a) * r;
			}
			// Local coordinates relative to her facing; these two areas stay free of fonts.
			if (Math.abs(lx) < 24 && lz > -36 && lz < 21) {
				continue;
			}
			if (Math.abs(lx) < 16 && lz > 29 && lz < 50) {
				continue;
			}
			double yaw = Math.toRadians(this.her.m_146908_());
			// Rotates the local (lx, lz) offset by her yaw into world space, so the cleared areas
			// and the first-font spot follow her facing.
			double wx = this.her.m_20185_() + lx * Math.cos(yaw) - lz * Math.sin(yaw);
			double wz = this.her.m_20189_() + lx * Math.sin(yaw) + lz * Math.cos(yaw);
			// Only ground within a few blocks of her own height.
			BlockPos column = BlockPos.m_274561_(wx, this.her.m_20186_(), wz);
			int ground = level.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
					column.m_123341_(), column.m_123343_());
			// Columns whose surface is more than 8 blocks above or below her are skipped, keeping
			// fonts off cliffs and out of pits.
			if (Math.abs(ground - this.her.m_20186_()) > 8) {
				continue;
			}
			BlockPos at = new BlockPos(column.m_123341_(), ground, column.m_123343_());
			// The font spot and the block below it must hold no fluid.
			if (!level.m_6425_(at).m_76178_() || !level.m_6425_(at.m_7495_()).m_76178_()) {
				continue;
			}
			boolean crowded = false;
			for (BlockPos t : taken) {
				// Distances are compared squared, so fonts stand at least 14 blocks apart.
				if (t.m_123331_(at) < FONT_SPACING * FONT_SPACING) {
					crowded = true;
					break;
				}
			}
			if (crowded) {
				continue;
			}
			GuidingFontEntity font = ModEntities.GUIDING_FONT.get().m_20615_(level);
			// If the entity cannot be created, further attempts would fail the same way.
			if (font == null) {
				return false;
			}
			font.m_7678_(at.m_123341_() + 0.5, at.m_123342_(), at.m_123343_() + 0.5, random.m_188501_() * 360f, 0f);
			font.setup(this.her, this.fontHealth);
			level.m_7967_(font);
			level.m_5594_(null, at, SoundEvents.f_11775_, SoundSource.HOSTILE, 2.5f, 0.5f);
			level.m_5594_(null, at, SoundEvents.f_215753_, SoundSource.HOSTILE, 2f, 0.5f);
			level.m_8767_(GuidingParticles.INK.get(), at.m_123341_() + 0.5, at.m_123342_() + 0.3, at.m_123343_() + 0.5,
					20, 0.6, 0.2, 0.6, 0.15);
			level.m_8767_(GuidingParticles.INK_SPLAT.get(), at.m_123341_() + 0.5, at.m_123342_() + 0.02, at.m_123343_() + 0.5,
					8, 1.2, 0.0, 1.2, 0.0);
			return true;
		}
		return false;
	}

	public void trackBarPlayers(ServerLevel level) {
		if (!this.bar.m_8323_()) {
			return;
		}
		for (ServerPlayer p : level.m_6907_()) {
			// Players join or leave the bar as they cross BAR_RANGE; nothing happens while it is
			// hidden.
			boolean near = p.m_20280_(this.her) < BAR_RANGE * BAR_RANGE;
			if (near && !this.bar.m_8324_().contains(p)) {
				this.bar.m_6543_(p);
			} else if (!near && this.bar.m_8324_().contains(p)) {
				this.bar.m_6539_(p);
			}
		}
	}

	/** Syncs the bestiary of nearby players who have already seen her. */
	private void markFought(ServerLevel level) {
		String id = BestiaryData.idOf(this.her);
		if (id == null) {
			return;
		}
		for (ServerPlayer p : level.m_6907_()) {
			if (p.m_5833_() || p.m_20280_(this.her) > KEEP_RANGE * KEEP_RANGE) {
				continue;
			}
			if (BestiaryData.seen(p, id)) {
				BestiaryData.sync(p);
			}
		}
	}

	private Player nearestPlayer(ServerLevel level, double range) {
		return level.m_5788_(this.her.m_20185_(), this.her.m_20186_(), this.her.m_20189_(), range,
				p -> p.m_6084_() && !((Player) p).m_5833_());
	}

	public void save(CompoundTag tag) {
		CompoundTag t = new CompoundTag();
		t.m_128405_("Phase", this.phase);
		t.m_128385_("Planned", this.planned.clone());
		t.m_128350_("FontHealth", this.fontHealth);
		t.m_128350_("Toughness", this.toughness);
		t.m_128405_("ToRise", this.toRise);
		tag.m_128365_("Fight", t);
	}

	public void load(CompoundTag tag) {
		if (!tag.m_128441_("Fight")) {
			return;
		}
		CompoundTag t = tag.m_128469_("Fight");
		this.phase = t.m_128451_("Phase");
		int[] p = t.m_128465_("Planned");
		// At most three planned counts are read; a shorter saved array leaves the rest unchanged.
		for (int i = 0; i < Math.min(3, p.length); i++) {
			this.planned[i] = p[i];
		}
		this.fontHealth = t.m_128457_("FontHealth");
		// Toughness never loads below 1, so a missing tag cannot weaken her scaling.
		this.toughness = Math.max(1f, t.m_128457_("Toughness"));
		this.toRise = t.m_128451_("ToRise");
		// Phase 0 means the fight has not started, so the bar stays hidden.
		if (this.phase > 0) {
			this.bar.m_8321_(true);
		}
	}
}
