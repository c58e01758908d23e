package com.seltevan.mod.compat.irons;

import com.seltevan.mod.entity.InkOrbEntity;

import io.redspace.ironsspellbooks.api.magic.MagicData;
import io.redspace.ironsspellbooks.api.spells.CastSource;
import io.redspace.ironsspellbooks.api.spells.SpellRarity;

import java.util.List;

import net.minecraft.network.chat.MutableComponent;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * The school's basic bolt: a single ink orb fired along the caster's look,
 * scaling with spell power.
 */
class InkOrbSpell extends InkSpell {

    InkOrbSpell() {
        super("ink_orb", SpellRarity.COMMON, 10, 1.5D);
        this.baseManaCost = 15;
        this.manaCostPerLevel = 2;
        this.baseSpellPower = 6;
        this.spellPowerPerLevel = 1;
    }

    public List<MutableComponent> getUniqueInfo(int spellLevel, LivingEntity caster) {
        return List.of(this.info("damage", this.getSpellPower(spellLevel, caster)));
    }

    @Override
    public void onCast(Level level, int spellLevel, LivingEntity entity, CastSource source, MagicData playerMagicData) {
        Vec3 look = entity.m_20154_();
        /* Spawned a little below the eyes and out in front of the face,
         * not at the camera itself. */
        Vec3 from = entity.m_146892_().m_82520_(0.0D, -0.15D, 0.0D).m_82549_(look.m_82490_(0.7D));
        // Fired at 1.1 times the unit look vector with full spell power as damage.
        InkOrbEntity.fire(level, entity, from, look.m_82490_(1.1D), (byte) 2,
                this.getSpellPower(spellLevel, entity), 40, null).spell(this.getSpellId()).tint(this.tint(entity));
        super.onCast(level, spellLevel, entity, source, playerMagicData);
    }
}
