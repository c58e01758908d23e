// Plain stand-in for Minecraft (common side): only what the seltevan mod calls.
package net.minecraft.world.entity;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.util.RandomSource;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.control.LookControl;
import net.minecraft.world.entity.ai.sensing.Sensing;
import net.minecraft.world.entity.ai.goal.GoalSelector;
import net.minecraft.world.entity.ai.navigation.GroundPathNavigation;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;

public class Mob extends LivingEntity {
    public final GoalSelector f_21345_ = new GoalSelector();
    public final GoalSelector f_21346_ = new GoalSelector();
    private final PathNavigation navigation;
    private LivingEntity target;
    private boolean persistenceRequired;
    private boolean noAi;
    private Entity leashHolder;
    private final LookControl lookControl = new LookControl(this);
    private final Sensing sensing = new Sensing(this);
    private boolean spawnCancelled;
    private final java.util.Map<EquipmentSlot, Float> dropChances = new java.util.EnumMap<>(EquipmentSlot.class);
    protected int f_21364_;

    protected Mob(EntityType<? extends Mob> type, Level level) {
        super(type, level);
        this.navigation = new GroundPathNavigation(this, level);
        m_8099_();
    }

    public static AttributeSupplier.Builder m_21552_() {
        return AttributeSupplier.m_22244_()
                .m_22266_(Attributes.f_22276_)
                .m_22268_(Attributes.f_22277_, 16.0)
                .m_22266_(Attributes.f_22278_)
                .m_22266_(Attributes.f_22279_)
                .m_22266_(Attributes.f_22284_)
                .m_22266_(Attributes.f_22285_)
                .m_22266_(Attributes.f_22282_);
    }

    protected void m_8099_() {}

    public PathNavigation m_21573_() { return navigation; }

    public LivingEntity m_5448_() { return target; }
    public void m_6710_(LivingEntity target) { this.target = target; }

    public void m_21409_(EquipmentSlot slot, float chance) { dropChances.put(slot, chance); }

    public void m_21530_() { this.persistenceRequired = true; }
    public boolean m_6785_(double distanceSqr) { return !persistenceRequired; }

    public void m_21557_(boolean noAi) { this.noAi = noAi; }

    /**
     * As the game's serverAiStep: the target and goal selectors run in full every other tick (by tick count and
     * id) and only their every-tick goals in between; then the navigation steps.
     */
    @Override
    protected void m_6140_() {
        if (noAi) return;
        if ((f_19797_ + m_19879_()) % 2 != 0 && f_19797_ > 1) {
            f_21346_.m_186081_(false);
            f_21345_.m_186081_(false);
        } else {
            f_21346_.m_25373_();
            f_21345_.m_25373_();
        }
        // Unlike the game, this stub does not tick sensing or the look, move and jump controls
        // here.
        navigation.m_7638_();
    }

    public boolean m_21523_() { return leashHolder != null; }
    /**
     * Both arguments are ignored in this stub; the game drops a lead item when asked and tells
     * clients.
     */
    public void m_21455_(boolean broadcast, boolean dropLeash) { leashHolder = null; }

    public LookControl m_21563_() { return lookControl; }
    public Sensing m_21574_() { return sensing; }

    /** Forge: a MobSpawnEvent.FinalizeSpawn handler may cancel the spawn. */
    public boolean isSpawnCancelled() { return spawnCancelled; }
    public void setSpawnCancelled(boolean cancel) { this.spawnCancelled = cancel; }

    public SpawnGroupData m_6518_(ServerLevelAccessor level, DifficultyInstance difficulty, MobSpawnType reason,
            SpawnGroupData data, CompoundTag tag) {
        // Unlike the game, this stub adds no random follow-range bonus and never makes the mob
        // left-handed.
        m_213945_(m_217043_(), difficulty);
        return data;
    }

    protected void m_213945_(RandomSource random, DifficultyInstance difficulty) {}

    @Override
    public InteractionResult m_6096_(Player player, InteractionHand hand) { return m_6071_(player, hand); }

    protected InteractionResult m_6071_(Player player, InteractionHand hand) { return InteractionResult.PASS; }

    protected SoundEvent m_7515_() { return null; }
}
