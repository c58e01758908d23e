package com.seltevan.mod.event;

import com.seltevan.mod.critter.CritterLodge;
import com.seltevan.mod.critter.CritterSquad;

import java.util.UUID;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Affinity-tiered passives for MS. NEWBABEL, the critter leader.
 *
 * <p><b>Second Helping</b> — her feeding sometimes doesn't use up the food.
 * <b>Lodge Rescue</b> — once per cooldown she saves a dying tamed critter by
 * carrying it to the lodge.
 */
@Mod.EventBusSubscriber(modid = "seltevan", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class NewbabelBondEvents {
	private NewbabelBondEvents() {}

	public static final double PRESENCE_XP_BONUS = 0.25;

	/** 30% chance the food isn't consumed. */
	public static final float SECOND_HELPING_CHANCE = 0.30f;

	/**
	 * Second Helping: returns true when this feeding does NOT consume the food.
	 */
	public static boolean secondHelping(Player player) {
		if (!PassiveData.isActive(player, "newbabel_400")) return false;
		// Only a draw below 0.30 saves the food. Anything at or above it consumes the food as
		// normal.
		if (player.m_217043_().m_188501_() >= SECOND_HELPING_CHANCE) return false;
		if (player.m_9236_() instanceof ServerLevel sl) {
			sl.m_8767_(ParticleTypes.f_123748_, player.m_20185_(), player.m_20186_() + 1.0,
					player.m_20189_(), 5, 0.3, 0.3, 0.3, 0.0);
			sl.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
					SoundEvents.f_144243_, SoundSource.PLAYERS, 0.5F, 1.6F);
		}
		player.m_5661_(Component.m_237113_("§dSecond Helping §7-- the food wasn't used up"), true);
		return true;
	}

	// ---- Lodge Rescue ----------------------------------------------------------

	/** Cooldown between rescues: one in-game day. */
	public static final int RESCUE_COOLDOWN = 24000;

	/**
	 * Lodge Rescue: when one of the owner's tamed critters is about to die, the
	 * death is cancelled and the critter is boarded into the owner's lodge, as
	 * long as the lodge has room and the rescue is off cooldown.
	 */
	@SubscribeEvent(priority = EventPriority.HIGHEST)
	public static void onCritterDeath(LivingDeathEvent event) {
		// HIGHEST priority lets the cancel happen before lower-priority listeners handle the
		// death.
		if (!(event.getEntity() instanceof com.seltevan.mod.entity.CarbunclewEntity c)) return;
		if (!c.isTamed()) return;
		if (!(c.m_9236_() instanceof ServerLevel sl)) return;
		UUID ownerId = c.getOwnerUUID();
		ServerPlayer owner = ownerId == null ? null : sl.m_7654_().m_6846_().m_11259_(ownerId);
		// The owner must be found in the server's player list. If not, the critter dies.
		if (owner == null) return;
		long now = sl.m_46467_();
		if (!PassiveData.isActive(owner, "newbabel_800") || !PassiveData.cdReady(owner, "newbabel_800", now, RESCUE_COOLDOWN)) return;

		// Lodge full? Let it die.
		CritterLodge lodge = CritterLodge.of(owner.m_20194_());
		// A full lodge lets the death go ahead, and the cooldown is not spent.
		if (lodge.full(owner.m_20148_())) return;

		// Carry it to safety: cancel the death, leave it at 1 health, put out
		// any fire and clear all effects.
		event.setCanceled(true);
		c.m_21153_(1.0F);
		c.m_20095_();
		c.m_21219_();
		// The cooldown is marked before boarding. If boarding then fails, the cooldown is still
		// spent and the critter is left alive at 1 health.
		PassiveData.markCd(owner, "newbabel_800", now);
		c.m_8127_();
		c.m_20153_();
		// The position is read before boarding, so the effects play where the critter was rescued.
		double x = c.m_20185_(), y = c.m_20186_(), z = c.m_20189_();

		String name = CritterSquad.nameOf(c);
		if (!lodge.board(owner, c)) {
			owner.m_213846_(Component.m_237113_("§d[Ms. NewBabel] §r" + name
					+ " is hanging on by a thread -- I couldn't carry them. Get them somewhere safe!"));
			return;
		}
		sl.m_8767_(ParticleTypes.f_123796_, x, y + 0.5, z, 24, 0.3, 0.3, 0.3, 0.02);
		sl.m_8767_(ParticleTypes.f_123750_, x, y + 0.8, z, 6, 0.3, 0.2, 0.3, 0.0);
		sl.m_6263_(null, x, y, z, SoundEvents.f_11752_, SoundSource.NEUTRAL, 0.8F, 1.3F);
		sl.m_6263_(null, x, y, z, SoundEvents.f_144243_, SoundSource.NEUTRAL, 0.7F, 0.9F);
		owner.m_213846_(Component.m_237113_("§d[Ms. NewBabel] §r" + name
				+ " was hurt badly -- I've taken them to the lodge. §8(Lodge Rescue)"));
	}
}
