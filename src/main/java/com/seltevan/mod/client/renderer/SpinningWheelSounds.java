package com.seltevan.mod.client.renderer;

import com.seltevan.mod.block.entity.SpinningWheelBlockEntity;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;

import software.bernie.geckolib.core.keyframe.event.SoundKeyframeEvent;

/**
 * Plays the spinning wheel's sound keyframes ({@code creak} and
 * {@code water}) at the wheel's position.
 */
public final class SpinningWheelSounds {

	private static final float CREAK_VOLUME = 0.55f;
	/** Water strokes sit quieter than the creaks. */
	private static final float WATER_VOLUME = 0.30f;

	private SpinningWheelSounds() {
	}

	public static void play(SoundKeyframeEvent<SpinningWheelBlockEntity> event) {
		Minecraft mc = Minecraft.m_91087_();
		// Sound keyframes can fire with no client level loaded, for example in previews; there is
		// nowhere to play then.
		if (mc.f_91073_ == null) {
			return;
		}
		SpinningWheelBlockEntity wheel = event.getAnimatable();
		BlockPos pos = wheel.m_58899_();
		float volume;
		float pitch;
		SoundEvent sound;
		switch (event.getKeyframeData().getSound()) {
			case "creak" -> {
				// Low 0.52–0.60 pitch band with slight per-strike variation.
				sound = SoundEvents.f_12629_;
				volume = CREAK_VOLUME;
				// Random source is the client level's, so each strike picks a pitch from 0.52 to
				// 0.60.
				pitch = 0.52f + mc.f_91073_.f_46441_.m_188501_() * 0.08f;
			}
			case "water" -> {
				// Slightly wider pitch variation than the creaks.
				sound = SoundEvents.f_11774_;
				volume = WATER_VOLUME;
				pitch = 0.85f + mc.f_91073_.f_46441_.m_188501_() * 0.20f;
			}
			// Any other keyframe sound name is ignored silently.
			default -> {
				return;
			}
		}
		// Played above the block centre, near the hub.
		mc.f_91073_.m_7785_(pos.m_123341_() + 0.5d, pos.m_123342_() + 2.25d, pos.m_123343_() + 0.5d,
				sound, SoundSource.BLOCKS, volume, pitch, false);
	}
}
