// Plain stand-in for Iron's Spells 'n Spellbooks: the base of a spell (id, config, level/power/mana math, casting).
package io.redspace.ironsspellbooks.api.spells;

import java.util.List;
import java.util.Optional;

import io.redspace.ironsspellbooks.api.config.DefaultConfig;
import io.redspace.ironsspellbooks.api.magic.MagicData;
import io.redspace.ironsspellbooks.api.registry.AttributeRegistry;
import io.redspace.ironsspellbooks.api.registry.SchoolRegistry;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public abstract class AbstractSpell {
    protected int baseManaCost;
    protected int manaCostPerLevel;
    protected int baseSpellPower;
    protected int spellPowerPerLevel;
    protected int castTime;

    public abstract ResourceLocation getSpellResource();

    public abstract DefaultConfig getDefaultConfig();

    public abstract CastType getCastType();

    public String getSpellId() {
        return getSpellResource().toString();
    }

    public Optional<SoundEvent> getCastStartSound() {
        return Optional.empty();
    }

    public Optional<SoundEvent> getCastFinishSound() {
        return Optional.empty();
    }

    public List<MutableComponent> getUniqueInfo(int spellLevel, LivingEntity caster) {
        return List.of();
    }

    public int getMinLevel() {
        return 1;
    }

    public int getMaxLevel() {
        return getDefaultConfig().maxLevel;
    }

    public SchoolType getSchoolType() {
        return SchoolRegistry.getSchool(getDefaultConfig().schoolResource);
    }

    /**
     * The lowest level at which the spell counts as the given rarity: levels 1..max are spread
     * evenly from the spell's minimum rarity up to legendary; 0 when the rarity is below the minimum.
     */
    public int getMinLevelForRarity(SpellRarity rarity) {
        int min = getDefaultConfig().minRarity.getValue();
        int wanted = rarity.getValue();
        if (wanted < min) return 0;
        int span = SpellRarity.LEGENDARY.getValue() - min;
        if (span == 0) return 1;
        int maxLevel = Math.max(1, getMaxLevel());
        return 1 + (int) Math.ceil((maxLevel - 1) * (double) (wanted - min) / span);
    }

    public int getManaCost(int level) {
        return baseManaCost + manaCostPerLevel * (level - 1);
    }

    /** Base power for the level, times the caster's spell power and its school power attributes. */
    public float getSpellPower(int spellLevel, Entity sourceEntity) {
        float power = baseSpellPower + spellPowerPerLevel * (spellLevel - 1);
        if (sourceEntity instanceof LivingEntity living) {
            power *= (float) attributeValue(living, AttributeRegistry.SPELL_POWER.isPresent() ? AttributeRegistry.SPELL_POWER.get() : null);
            SchoolType school = getSchoolType();
            if (school != null) {
                power *= (float) attributeValue(living, school.getPowerAttribute());
            }
        }
        return power;
    }

    private static double attributeValue(LivingEntity entity, Attribute attribute) {
        if (attribute == null) return 1.0D;
        AttributeInstance instance = entity.m_21051_(attribute);
        return instance != null ? instance.m_22135_() : 1.0D;
    }

    /** A damage source of the spell's school damage type caused by the attacker (indirect magic if that type is not loaded). */
    public DamageSource getDamageSource(Entity attacker) {
        SchoolType school = getSchoolType();
        if (school != null && school.getDamageType() != null) {
            try {
                return new DamageSource(attacker.m_9236_().m_9598_().m_175515_(Registries.f_268580_)
                        .m_246971_(school.getDamageType()), attacker);
            } catch (RuntimeException missingType) {
                // fall through to plain magic damage
            }
        }
        return attacker.m_269291_().m_269104_(attacker, attacker);
    }

    public void onCast(Level level, int spellLevel, LivingEntity entity, CastSource castSource, MagicData playerMagicData) {
    }

    /**
     * Checks cooldown and mana, then spends the mana, starts the cooldown and runs onCast at once
     * (every cast type completes immediately here).
     */
    public boolean attemptInitiateCast(ItemStack stack, int spellLevel, Level level, Player player, CastSource castSource,
            boolean triggerCooldown, String castingEquipmentSlot) {
        MagicData data = MagicData.getPlayerMagicData(player);
        long now = level.m_46467_();
        if (data.isOnCooldown(getSpellId(), now)) return false;
        int cost = getManaCost(spellLevel);
        boolean free = player.m_7500_() || castSource == CastSource.COMMAND;
        if (!free && data.getMana() < cost) return false;
        if (!free) data.setMana(data.getMana() - cost);
        if (triggerCooldown) data.addCooldown(getSpellId(), now, (int) Math.round(getDefaultConfig().cooldownInSeconds * 20));
        // In Iron's Spells a long or continuous spell first runs through its cast time; here
        // onCast follows at once.
        onCast(level, spellLevel, player, castSource, data);
        return true;
    }
}
