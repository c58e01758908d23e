// Plain stand-in for Iron's Spells 'n Spellbooks: an entity's mana and spell cooldowns.
package io.redspace.ironsspellbooks.api.magic;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

import io.redspace.ironsspellbooks.api.registry.AttributeRegistry;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;

public class MagicData {
    private static final Map<LivingEntity, MagicData> DATA = Collections.synchronizedMap(new WeakHashMap<>());

    private final boolean isMob;
    private float mana;
    private final Map<String, Long> cooldownUntil = new HashMap<>();

    public MagicData(boolean isMob) {
        this.isMob = isMob;
    }

    /** The magic data kept for this entity; a new one starts with full mana (the max_mana attribute, else 100). */
    public static MagicData getPlayerMagicData(LivingEntity livingEntity) {
        return DATA.computeIfAbsent(livingEntity, e -> {
            MagicData data = new MagicData(!(e instanceof net.minecraft.world.entity.player.Player));
            data.mana = (float) maxMana(e);
            return data;
        });
    }

    static double maxMana(LivingEntity entity) {
        try {
            AttributeInstance max = entity.m_21051_(AttributeRegistry.MAX_MANA.get());
            return max != null ? max.m_22135_() : 100.0D;
        } catch (RuntimeException notRegistered) {
            return 100.0D;
        }
    }

    public float getMana() {
        return mana;
    }

    public void setMana(float mana) {
        this.mana = mana;
    }

    /** Whether the spell is still cooling down at this game time. */
    public boolean isOnCooldown(String spellId, long gameTime) {
        Long until = cooldownUntil.get(spellId);
        return until != null && gameTime < until;
    }

    public void addCooldown(String spellId, long gameTime, int ticks) {
        if (ticks > 0) cooldownUntil.put(spellId, gameTime + ticks);
    }
}
