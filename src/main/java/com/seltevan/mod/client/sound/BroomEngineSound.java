package com.seltevan.mod.client.sound;

import com.seltevan.mod.entity.BroomJetEntity;

import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;

/**
 * The client-side engine loop of a {@link BroomJetEntity}, in two flavours
 * that follow the broom's position:
 *
 * <ul>
 *   <li><b>engine</b> — the jet body. Pitch and volume rise with
 *       {@link BroomJetEntity#visualThrust()}.</li>
 *   <li><b>afterburner</b> — the roar, silent unless the broom is in flight
 *       mode with {@link BroomJetEntity#afterburner()} lit.</li>
 * </ul>
 *
 * <p>Looping; stops itself once the broom is removed or nobody rides it.
 * Started by {@link BroomSoundHandler}.
 *
 * <p>Client-only.
 */
public class BroomEngineSound extends AbstractTickableSoundInstance {

    private final BroomJetEntity broom;
    private final boolean burner;

    /** Engine body volume ceiling in flight mode. */
    private static final float ENGINE_MAX = 0.32f;
    /** Afterburner roar ceiling. */
    private static final float BURNER_MAX = 0.85f;
    /** Engine body volume ceiling outside flight mode. */
    private static final float HOVER_MAX = 0.07f;

    public BroomEngineSound(BroomJetEntity broom, boolean afterburner) {
        // The engine body and the afterburner are separate instances of this class, chosen by the
        // flag.
        super(afterburner ? ModSounds.BROOM_AFTERBURNER.get() : ModSounds.BROOM_ENGINE.get(),
                SoundSource.NEUTRAL, broom.m_9236_().m_213780_());
        this.broom = broom;
        this.burner = afterburner;
        this.f_119578_ = true;
        this.f_119579_ = 0;
        // Starts almost silent; the first tick sets the real volume.
        this.f_119573_ = 0.01f;
        this.f_119575_ = (float) broom.m_20185_();
        this.f_119576_ = (float) broom.m_20186_();
        this.f_119577_ = (float) broom.m_20189_();
    }

    @Override
    public void m_7788_() {
        // Stop at once when the broom is gone or nobody rides it.
        if (this.broom.m_213877_() || this.broom.m_6688_() == null) {
            // Stopped instances are never revived; BroomSoundHandler starts fresh ones after a
            // remount.
            m_119609_();
            return;
        }
        this.f_119575_ = (float) this.broom.m_20185_();
        this.f_119576_ = (float) this.broom.m_20186_();
        this.f_119577_ = (float) this.broom.m_20189_();

        boolean flight = this.broom.isFlightMode();
        boolean lit = flight && this.broom.afterburner();

        if (this.burner) {
            // Audible only while lit, louder with throttle above 80.
            this.f_119573_ = lit
                    ? BURNER_MAX * (0.6f + 0.4f * (this.broom.throttle() - 80) / 20f)
                    : 0.0f;
            this.f_119574_ = 1.0f;
            return;
        }

        float t = this.broom.visualThrust();
        float ceiling = flight ? ENGINE_MAX : HOVER_MAX;
        // Thrust 0 gives 35% of the ceiling and thrust 1 the full ceiling, e.g. 0.112 to 0.32 in
        // flight.
        this.f_119573_ = ceiling * (0.35f + 0.65f * t);
        // Flight mode pitches the body higher.
        float base = flight ? 0.85f : 0.72f;
        // Flight at full thrust gives 0.85 + 0.35 = 1.2, inside the 0.7 to 1.25 clamp.
        this.f_119574_ = Mth.m_14036_(base + 0.35f * t, 0.7f, 1.25f);
    }
}
