package com.seltevan.mod.event;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.event.entity.living.MobEffectEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Affinity-tiered passives for LILYA, the pilot of the Broom Jet.
 *
 * <ul>
 *   <li><b>Mastery I:</b> a boost sometimes doesn't consume fuel.</li>
 *   <li><b>Mastery II:</b> crash damage while riding the Broom Jet is fully
 *       cancelled, and all other incoming damage is reduced by 5%.</li>
 *   <li><b>On the island:</b> effects added to a player run longer: +30s while
 *       riding the Broom Jet, and +20% while Lilya's presence is active.</li>
 * </ul>
 */
@Mod.EventBusSubscriber(modid = "seltevan", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class LilyaBondEvents {
	private LilyaBondEvents() {}

	public static final String NPC = "lilya";

	/** Chance, in percent, that a boost doesn't consume fuel. */
	private static final int FUEL_SAVE_PERCENT = 25;

	/** Movement-speed bonus while riding the Broom Jet — +10%. */
	public static final double SPEED_BONUS = 0.1;
	/** Flat incoming-damage reduction from Mastery II — −5%. */
	public static final double DEFENCE_BONUS = 0.05;
	/** Extra effect duration while riding the Broom Jet (30s). */
	private static final int POTION_BONUS_TICKS = 600;

	/** Extra effect duration, as a fraction, while Lilya's presence is active. */
	public static final double PRESENCE_POTION_BONUS = 0.20;

	public static boolean hasMasteryI(Player p) {
		return AffinityData.get(p, NPC) >= AffinityData.tier1();
	}

	public static boolean hasMasteryII(Player p) {
		return AffinityData.get(p, NPC) >= AffinityData.tier2();
	}

	// ---- Mastery I: boost-fuel save -------------------------------------------

	/** True if a boost should NOT consume fuel for this rider right now. */
	public static boolean savesFuel(ServerPlayer rider, net.minecraft.util.RandomSource random) {
		return hasMasteryI(rider) && random.m_188503_(100) < FUEL_SAVE_PERCENT;
	}

	// ---- Mastery II: defence ----------------------------------------------------

	@SubscribeEvent
	public static void onDamaged(LivingDamageEvent event) {
		// Only players get this passive.
		if (!(event.getEntity() instanceof Player p)) {
			return;
		}
		if (!hasMasteryII(p)) {
			return;
		}
		boolean riding = p.m_20202_() instanceof com.seltevan.mod.entity.BroomJetEntity;
		// The crash check needs both Mastery II and the Broom Jet as the entity from m_20202_. It
		// returns before the 5% cut, so the two never stack.
		if (riding && isCrash(event)) {
			event.setCanceled(true); // crash damage → full negate while at the helm
			return;
		}
		// The 5% cut applies to every other hit. For example, 10 damage becomes 9.5.
		event.setAmount(event.getAmount() * 0.95F);
	}

	/** True if the hit is a crash/impact kind. */
	private static boolean isCrash(LivingDamageEvent event) {
		net.minecraft.world.damagesource.DamageSource src = event.getSource();
		// True when the source matches any one of these four damage types.
		return src.m_276093_(net.minecraft.world.damagesource.DamageTypes.f_268671_)
				|| src.m_276093_(net.minecraft.world.damagesource.DamageTypes.f_268576_)
				|| src.m_276093_(net.minecraft.world.damagesource.DamageTypes.f_268613_)
				|| src.m_276093_(net.minecraft.world.damagesource.DamageTypes.f_268612_);
	}

	// ---- Effect duration extension ----------------------------------------------

	/** Guard against re-entrance while we re-apply an extended effect. */
	private static final ThreadLocal<Boolean> EXTENDING = ThreadLocal.withInitial(() -> false);

	@SubscribeEvent(priority = EventPriority.LOW)
	public static void onEffectAdded(MobEffectEvent.Added event) {
		if (!(event.getEntity() instanceof ServerPlayer sp)) {
			return;
		}
		// Island-gated: this passive only works on the reverse island.
		if (sp.m_9236_().m_46472_() != com.seltevan.mod.block.DimensionPortalBlock.ISLAND_DIM) {
			return;
		}
		MobEffectInstance inst = event.getEffectInstance();
		// A null instance, one where m_267577_ is true, or a non-positive duration is left exactly
		// as added.
		if (inst == null || inst.m_267577_() || inst.m_19557_() <= 0) {
			return;
		}
		int extra = extraTicks(sp, inst.m_19557_());
		// With no bonus, the event is left untouched and no second add happens.
		if (extra <= 0) {
			return;
		}
		// The copy keeps every other field of the original and only the duration grows. Example: a
		// 200-tick effect added while riding with presence active becomes 200 + 600 + 40 = 840
		// ticks.
		MobEffectInstance longer = new MobEffectInstance(inst.m_19544_(), inst.m_19557_() + extra,
				inst.m_19564_(), inst.m_19571_(), inst.m_19572_(), inst.m_19575_());
		// The added instance itself takes the longer duration through m_19558_, so the add that
		// fired this event stores the extended effect. While the flag is set, any nested call
		// returns here, so the bonus is not added a second time. The flag is per thread.
		if (EXTENDING.get()) {
			return; // avoid recursion
		}
		EXTENDING.set(true);
		try {
			inst.m_19558_(longer);
		} finally {
			EXTENDING.set(false);
		}
	}

	/** Extra ticks the added effect should run for this player. */
	private static int extraTicks(ServerPlayer sp, int baseTicks) {
		int extra = 0;
		// Riding the Broom Jet: +30s.
		if (sp.m_20202_() instanceof com.seltevan.mod.entity.BroomJetEntity) {
			extra += POTION_BONUS_TICKS;
		}
		// Lilya's presence active: +20%.
		if (sp.m_20194_() != null
				&& IslandPresence.activeFor(sp, NPC)) {
			// The cast truncates. 7 base ticks give 1.4, so 1 extra tick, and anything under 5
			// base ticks gets no presence bonus at all.
			extra += (int) (baseTicks * PRESENCE_POTION_BONUS);
		}
		return extra;
	}
	// =====================================================================
	//   Broom interest — Lilya greets a player who is holding or flying
	//   the Broom Jet with a broom-aware line.
	// =====================================================================

	/** Player NBT key for last broom-interest greeting (tick). */
	private static final String NBT_BROOM_SEEN = "seltevan.lilyaBroomSeen";

	/** True if the given player is showing off the Broom Jet (held or flying). */
	public static boolean showingBroom(net.minecraft.world.entity.player.Player p) {
		if (p.m_20202_() instanceof com.seltevan.mod.entity.BroomJetEntity) return true;
		// The item in either hand counts.
		return p.m_21205_().m_150930_(com.seltevan.mod.item.ModItems.BROOM_JET.get())
			|| p.m_21206_().m_150930_(com.seltevan.mod.item.ModItems.BROOM_JET.get());
	}

	/**
	 * Called when Lilya greets the given player. Returns the opener to use when
	 * the player is showing off her broom (held or flying), or null otherwise.
	 * Grants a small affinity gain at most once per cooldown.
	 */
	public static String onGreetedWithBroom(ServerPlayer sp, net.minecraft.world.entity.Mob lilya) {
		// Null tells the caller to fall back to its normal opener.
		if (!com.seltevan.mod.config.SelteVanCommonConfig.LILYA_BROOM_INTEREST.get()) return null;
		if (!showingBroom(sp)) return null;
		long now = sp.m_9236_().m_46467_();
		long last = sp.getPersistentData().m_128454_(NBT_BROOM_SEEN);
		int cd = com.seltevan.mod.config.SelteVanCommonConfig.LILYA_BROOM_COOLDOWN_TICKS.get();
		// With no stored key, last reads as 0, so the first greeting is fresh once game time
		// reaches cd. A cd of zero or less makes every greeting fresh.
		boolean fresh = now - last >= cd;
		if (fresh) {
			// The timestamp is written even when the configured gain is 0, so the cooldown still
			// restarts.
			sp.getPersistentData().m_128356_(NBT_BROOM_SEEN, now);
			int gain = com.seltevan.mod.config.SelteVanCommonConfig.LILYA_BROOM_AFFINITY.get();
			if (gain > 0) {
				AffinityData.add(sp, NPC, gain);
				AffinityData.sync(sp);
			}
		}
		// The broom-aware line is returned whether or not the cooldown allowed a gain.
		return (sp.m_20202_() instanceof com.seltevan.mod.entity.BroomJetEntity)
			? "§bYou flew that here? Let me look at the intake before you park it."
			: "§bIs that one of mine? Hold still, I want to see the fittings.";
	}
}
