package com.seltevan.mod.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;
import com.seltevan.mod.block.SpinningWheelBlock;
import com.seltevan.mod.block.entity.SpinningWheelBlockEntity;

import net.minecraft.client.Minecraft;
import net.minecraft.client.ParticleStatus;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;

import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.cache.object.GeoBone;
import software.bernie.geckolib.renderer.GeoBlockRenderer;

/**
 * Renderer for the Spinning Wheel. Besides the GeoModel it draws:
 * <ul>
 *   <li>the strong-mode burst (flat rings plus two upright crossed disks);</li>
 *   <li>the rope from the tether anchor to the hub while a tether is active,
 *       sagging with distance and fading as the tether runs out.</li>
 * </ul>
 * Bones under {@code lamp_glow} get their light raised by the lamp glow.
 */
public class SpinningWheelRenderer extends GeoBlockRenderer<SpinningWheelBlockEntity> {

	private static final ResourceLocation SHOCK =
			new ResourceLocation("seltevan", "textures/aura/wheel_shock.png");
	private static final ResourceLocation ROPE =
			new ResourceLocation("seltevan", "textures/aura/wheel_rope.png");

	/** Hub centre above the block floor, in blocks. */
	private static final float HUB = 2.7f;
	/** Hub centre above the block floor, in blocks. */
	public static final double HUB_BLOCKS = HUB;
	/** Strong-mode wavefront radius at expansion end, blocks. */
	private static final float BURST_REACH = 5.2f;
	/** Expansion rings per strong pulse. */
	private static final int BURST_RINGS = 3;
	/** Wavefront rise above the hub plane, blocks. */
	private static final float RISE = 1.35f;
	/** Upright disks are this fraction of the flat ring radius. */
	private static final float UPRIGHT_SHARE = 0.72f;
	/** Upright disks are dimmer than the flat ring by this factor. */
	private static final float UPRIGHT_ALPHA = 0.62f;

	private static final int ROPE_SEGMENTS = 12;
	/** Sag amplitude at full slack (6+ blocks), blocks. */
	private static final double ROPE_SAG = 0.9d;
	/** Strand half-width (1.2 px). */
	private static final float ROPE_WIDTH = 0.075f;

	public SpinningWheelRenderer() {
		super(new SpinningWheelGeoModel());
	}

	/**
	 * The lamp bone and all of its children are rendered with light raised
	 * by the current lamp glow; the depth counter tracks the recursion scope.
	 */
	private static final String GLOW_BONE = "lamp_glow";
	/**
	 * Counter rather than flag so a nested lamp_glow bone cannot clear the scope early.
	 */
	private int lampDepth;

	@Override
	public void renderRecursively(PoseStack poseStack, SpinningWheelBlockEntity animatable, GeoBone bone,
			RenderType renderType, MultiBufferSource bufferSource, VertexConsumer buffer, boolean isReRender,
			float partialTick, int packedLight, int packedOverlay, float red, float green, float blue,
			float alpha) {
		boolean lamp = GLOW_BONE.equals(bone.getName());
		if (lamp) {
			lampDepth++;
		}
		// Only this call's light is swapped; lampDepth stays above zero while children recurse, so
		// every descendant of lamp_glow is lit too, and it drops back once the subtree returns.
		super.renderRecursively(poseStack, animatable, bone, renderType, bufferSource, buffer,
				isReRender, partialTick,
				lampDepth > 0 ? lampLight(packedLight) : packedLight,
				packedOverlay, red, green, blue, alpha);
		if (lamp) {
			lampDepth--;
		}
	}

	/**
	 * The lamp glows fully while the local player holds the Wheel of Life and
	 * is dim otherwise. The glow eases exponentially toward its target so it
	 * does not snap.
	 */
	private static final float GLOW_DIM = 0.25f;
	private static final float GLOW_EASE = 6.0f;
	private float lampGlow = GLOW_DIM;
	private long lampClock = 0L;

	private void updateGlow(SpinningWheelBlockEntity wheel) {
		float target;
		if (wheel.m_58904_() == null) {
			target = 1.0f; // no level: item/preview rendering
		} else {
			Player player = Minecraft.m_91087_().f_91074_;
			target = player != null
					&& SpinningWheelBlock.holdsWheelOfLife(player) ? 1.0f : GLOW_DIM;
		}
		long now = System.nanoTime();
		// First frame (clock still 0) counts as a full second, so the glow lands on its target at
		// once. Gaps are capped at one second so a long pause cannot overshoot.
		float dt = lampClock == 0L ? 1.0f : Math.min(1.0f, (now - lampClock) / 1.0e9f);
		lampClock = now;
		// Eases by min(1, dt*6) of the remaining gap: at 60 fps dt≈0.0167 gives 10% per frame; any
		// gap of 1/6 s or more jumps straight to the target.
		lampGlow += (target - lampGlow) * Math.min(1.0f, dt * GLOW_EASE);
	}

	/**
	 * Raises the block and sky light of the packed value to at least the
	 * current lamp glow level.
	 */
	private int lampLight(int packedLight) {
		// Glow 0.25 gives round(3.75)=4; full glow gives 15, the maximum light level.
		int glow = Math.round(15.0f * lampGlow);
		int block = Math.max(LightTexture.m_109883_(packedLight), glow);
		int sky = Math.max(LightTexture.m_109894_(packedLight), glow);
		// Taking the max of each channel means the lamp only ever brightens, never darkens, an
		// already lit bone.
		return LightTexture.m_109885_(block, sky);
	}

	/**
	 * The burst and the rope reach well beyond the block's bounds, so the
	 * renderer always draws off-screen.
	 */
	@Override
	public boolean m_5932_(SpinningWheelBlockEntity blockEntity) {
		return true;
	}

	/** View distance in blocks. */
	public int m_142163_() {
		return 160;
	}

	/**
	 * Updates the lamp glow and draws the burst and rope once per frame (not on
	 * re-renders), unless particles are set to minimal, then renders the model.
	 */
	@Override
	public void actuallyRender(PoseStack poseStack, SpinningWheelBlockEntity wheel, BakedGeoModel model,
			RenderType renderType, MultiBufferSource bufferSource, VertexConsumer buffer,
			boolean isReRender, float partialTick, int packedLight, int packedOverlay,
			float red, float green, float blue, float alpha) {
		// Re-renders must not advance the glow clock or draw the effects a second time in the same
		// frame.
		if (!isReRender) {
			updateGlow(wheel);
		}
		// Effects are left out when particles are set to minimal.
		if (!isReRender && Minecraft.m_91087_().f_91066_.m_231929_().m_231551_() != ParticleStatus.MINIMAL) {
			drawBurst(wheel, partialTick, poseStack, bufferSource);
			drawRope(wheel, poseStack, bufferSource);
		}
		super.actuallyRender(poseStack, wheel, model, renderType, bufferSource, buffer, isReRender,
				partialTick, packedLight, packedOverlay, red, green, blue, alpha);
	}

	// ------------------------------------------------------------------
	// Strong-mode expanding centre burst
	// ------------------------------------------------------------------

	/**
	 * Three expanding shockwave rings over the first 30 ticks of strong mode.
	 * Each ring rises above the hub and fades as it grows.
	 */
	private void drawBurst(SpinningWheelBlockEntity wheel, float partialTick, PoseStack poseStack,
			MultiBufferSource bufferSource) {
		if (wheel.m_58904_() == null || wheel.spin() != SpinningWheelBlockEntity.Spin.STRONG) {
			return;
		}
		// Ticks since strong mode began, with partialTick added for smooth motion between ticks.
		float age = (wheel.m_58904_().m_46467_() - wheel.modeStart()) + partialTick;
		if (age < 0f || age > 30.0f) {
			return;
		}
		VertexConsumer vc = bufferSource.m_6299_(AuraRenderType.SIGIL.apply(SHOCK));
		for (int i = 0; i < BURST_RINGS; i++) {
			// Rings are offset by 4 ticks so consecutive wavefronts overlap.
			float t = (age - i * 4.0f) / (30.0f - i * 4.0f);
			if (t <= 0f || t >= 1f) {
				continue;
			}
			// The square root makes the front move fast early and slow late; t=0.25 gives
			// 0.35+5.2*0.5=2.95 blocks.
			float radius = 0.35f + BURST_REACH * (float) Math.sqrt(t);
			// Quadratic fade: t=0.5 gives 215*0.25=53; rings this faint are skipped.
			int alpha = (int) (215.0f * (1.0f - t) * (1.0f - t));
			if (alpha <= 2) {
				continue;
			}
			poseStack.m_85836_();
			// Offset to the hub column centre; the ring climbs up to RISE above the hub as it
			// expands.
			poseStack.m_85837_(0.5d, HUB + RISE * t, 0.5d);
			// Flat horizontal plane: the ring seen from above.
			quad(vc, poseStack.m_85850_().m_252922_(), radius, 255, 214, 128, alpha);
			// Two crossed vertical disks: the wave seen from the side.
			for (int axis = 0; axis < 2; axis++) {
				poseStack.m_85836_();
				// The two rotations stand the flat quad up in two planes at right angles to each
				// other.
				poseStack.m_252781_(axis == 0
						? Axis.f_252529_.m_252977_(90.0f)
						: Axis.f_252403_.m_252977_(90.0f));
				quad(vc, poseStack.m_85850_().m_252922_(), radius * UPRIGHT_SHARE, 255, 226, 160,
						(int) (alpha * UPRIGHT_ALPHA));
				poseStack.m_85849_();
			}
			poseStack.m_85849_();
		}
	}

	// ------------------------------------------------------------------
	// Sigil rope
	// ------------------------------------------------------------------

	/**
	 * Draws the rope from the tether anchor to the hub while the tether is
	 * active: a sagging strand strip whose sag grows with distance up to
	 * 6 blocks and which fades out over the last 12 ticks.
	 */
	private void drawRope(SpinningWheelBlockEntity wheel, PoseStack poseStack, MultiBufferSource bufferSource) {
		Vec3 from = wheel.tetherFrom();
		if (from == null || wheel.m_58904_() == null) {
			return;
		}
		long left = wheel.tetherEnd() - wheel.m_58904_().m_46467_();
		if (left <= 0L) {
			return;
		}
		BlockPos pos = wheel.m_58899_();
		// Anchor moved into block-local space, since the pose stack is rooted at the block origin.
		Vec3 start = from.m_82492_(pos.m_123341_(), pos.m_123342_(), pos.m_123343_());
		Vec3 end = new Vec3(0.5d, HUB, 0.5d);
		double span = start.m_82554_(end);
		// Sag grows linearly with span up to 6 blocks: a 3-block span sags 0.45.
		double sag = ROPE_SAG * Math.min(1.0d, span / 6.0d);
		// Full 235 alpha until 12 ticks remain, then falls linearly: 6 ticks left gives 117.
		int alpha = (int) (235.0d * Math.min(1.0d, left / 12.0d));
		VertexConsumer vc = bufferSource.m_6299_(AuraRenderType.SIGIL.apply(ROPE));
		Matrix4f m = poseStack.m_85850_().m_252922_();
		Vec3 prev = null;
		for (int i = 0; i <= ROPE_SEGMENTS; i++) {
			double t = i / (double) ROPE_SEGMENTS;
			// Straight-line point at fraction t; the sine term then dips it, zero at both ends so
			// the anchors stay fixed.
			Vec3 p = start.m_82549_(end.m_82546_(start).m_82490_(t));
			// Sag: a sine bump downward between the anchors.
			p = p.m_82492_(0.0d, sag * Math.sin(Math.PI * t), 0.0d);
			if (prev != null) {
				// Texture v runs 0 to 1 along the whole rope, so the texture spans the full length
				// once.
				strand(vc, m, prev, p, (float) ((i - 1) / (double) ROPE_SEGMENTS), (float) t, alpha);
			}
			prev = p;
		}
	}

	/**
	 * One segment of the crossed double strand: one plane spread along x and
	 * one along z, so the cord stays visible from any horizontal angle.
	 */
	private void strand(VertexConsumer vc, Matrix4f m, Vec3 a, Vec3 b, float v0, float v1, int alpha) {
		for (int plane = 0; plane < 2; plane++) {
			// Offsets widen the strip either along x or along z; a strand running parallel to one
			// of those axes renders that plane edge-on.
			double ox = plane == 0 ? ROPE_WIDTH : 0.0d;
			double oz = plane == 0 ? 0.0d : ROPE_WIDTH;
			vertex(vc, m, a.f_82479_ - ox, a.f_82480_, a.f_82481_ - oz, 0f, v0, alpha);
			vertex(vc, m, b.f_82479_ - ox, b.f_82480_, b.f_82481_ - oz, 0f, v1, alpha);
			vertex(vc, m, b.f_82479_ + ox, b.f_82480_, b.f_82481_ + oz, 1f, v1, alpha);
			vertex(vc, m, a.f_82479_ + ox, a.f_82480_, a.f_82481_ + oz, 1f, v0, alpha);
		}
	}

	/** XZ-plane quad centred at the local origin. */
	private static void quad(VertexConsumer vc, Matrix4f m, float rad, int r, int g, int b, int a) {
		vertex(vc, m, -rad, 0f, -rad, 0f, 0f, r, g, b, a);
		vertex(vc, m, -rad, 0f, rad, 0f, 1f, r, g, b, a);
		vertex(vc, m, rad, 0f, rad, 1f, 1f, r, g, b, a);
		vertex(vc, m, rad, 0f, -rad, 1f, 0f, r, g, b, a);
	}

	private static void vertex(VertexConsumer vc, Matrix4f m, double x, double y, double z, float u, float v,
			int alpha) {
		// Rope vertices share one fixed warm tint; only alpha varies.
		vertex(vc, m, (float) x, (float) y, (float) z, u, v, 255, 206, 126, alpha);
	}

	/** Full-bright vertex. */
	private static void vertex(VertexConsumer vc, Matrix4f m, float x, float y, float z, float u, float v, int r, int g, int b, int a) {
		// Light 0xF000F0 is full block and sky light, so the effects ignore world lighting.
		vc.m_252986_(m, x, y, z).m_6122_(r, g, b, a).m_7421_(u, v).m_85969_(0xF000F0).m_5752_();
	}
}
