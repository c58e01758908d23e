package com.seltevan.mod.event;

import com.seltevan.mod.item.EuphoriaRank;
import com.seltevan.mod.item.ModItems;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Fluttering Toward the Dusk Eternal, by worn rank.
 *
 *  - Rank 1 : immune to the burn damage types in {@link #isBurnDamage}.
 *  - Rank 2 : after taking damage, +25% mana regen for 5 s via the Iron's Spellbooks
 *             mana_regen attribute modifier. Particles on activation.
 *  - Rank 3 : fire damage dealt to another entity applies a -20% armor multiplier
 *             to it for 5 s.
 *  - Rank 4 : bigger mana bonus (+40%) and stronger debuff (-30% armor).
 */
@Mod.EventBusSubscriber(modid = "seltevan", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class FlutteringEvents {

    /** Iron's Spellbooks mana_regen attribute id. */
    private static final ResourceLocation IRONS_MANA_REGEN =
            new ResourceLocation("irons_spellbooks", "mana_regen");

    /** Stable UUIDs so re-applying modifiers doesn't stack and removal is scoped. */
    private static final UUID DEF_DEBUFF_UUID =
            UUID.fromString("e3c1a7d2-9b04-4f6e-8a51-2c7d9e0f1a3b");
    /**
     * Each modifier has its own UUID, so removing the mana bonus never touches the armor debuff,
     * and the reverse.
     */
    private static final UUID MANA_REGEN_UUID =
            UUID.fromString("f4d2b8e3-0c15-4a7f-9b62-3d8e0f1a2b4c");

    /**
     * 100 ticks at 20 ticks per second is 5 s; both expiries are stamped from the level's game
     * time.
     */
    private static final int DURATION = 100;          // 5 s
    private static final double DEF_REDUCTION = -0.2; // rank 3 base; rank 4 stronger
    private static final double MANA_REGEN_BONUS = 0.25; // rank 2 base; rank 4 stronger

    /** Expiry game tick per entity UUID, checked by the tick handler. */
    private static final Map<UUID, Long> defExpiry   = new ConcurrentHashMap<>();
    /**
     * Entries are removed on expiry or through forget(); an entity that stops ticking before
     * expiry keeps its entry until forget() is called.
     */
    private static final Map<UUID, Long> manaExpiry  = new ConcurrentHashMap<>();

    /**
     * HIGH priority lets burn immunity cancel the hurt event before normal-priority listeners see
     * the damage.
     */
    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void onLivingHurt(LivingHurtEvent event) {
        LivingEntity victim = event.getEntity();
        if (victim.m_9236_().m_5776_()) return;
        DamageSource src = event.getSource();

        // Victim wears rank 1 or higher and the damage is burn damage: cancel it.
        if (victim instanceof Player p && wornRank(p) >= 1
                && isBurnDamage(src)) {
            event.setCanceled(true);
            // A cancelled burn hit also grants no mana window, because the method returns here.
            return;
        }

        // Victim is a wearer of rank 2+: grant a short mana-regen window.
        if (victim instanceof Player p && wornRank(p) >= 2) {
            // Every hit that is not cancelled refreshes the window, so the bonus lasts 5 s after
            // the latest hit.
            grantManaWindow(p, wornRank(p));
        }

        // Attacker is a wearer of rank 3+ and fire-themed damage type: debuff the victim.
        if (src.m_7639_() instanceof Player attacker && attacker != victim) {
            if (isFireDamage(src)) {
                int rank = wornRank(attacker);
                if (rank >= 3) {
                    applyDefDebuff(victim, rank);
                }
            }
        }
    }

    @SubscribeEvent
    public static void onLivingTick(LivingEvent.LivingTickEvent event) {
        LivingEntity e = event.getEntity();
        if (e.m_9236_().m_5776_()) return;
        // Expiry is compared with ">=" against game time, so a removal runs on the first tick at
        // or past the stamp.
        long now = e.m_9236_().m_46467_();
        var id = e.m_20148_();

        // DEF debuff expiry
        Long de = defExpiry.get(id);
        if (de != null && now >= de) {
            removeModifier(e, Attributes.f_22284_, DEF_DEBUFF_UUID);
            defExpiry.remove(id);
        }
        // Mana-regen window expiry
        Long me = manaExpiry.get(id);
        if (me != null && now >= me) {
            // manaRegenAttr() may return null when the attribute is not registered; removeModifier
            // then does nothing but the entry is still cleared.
            removeModifier(e, manaRegenAttr(), MANA_REGEN_UUID);
            manaExpiry.remove(id);
        }
    }

    private static void applyDefDebuff(LivingEntity victim, int rank) {
        AttributeInstance inst = victim.m_21051_(Attributes.f_22284_);
        if (inst == null) return;
        // Rank 4 uses -0.30 and rank 3 uses -0.2; with MULTIPLY_TOTAL, 10 armor becomes 7 or 8.
        double reduction = (rank >= 4) ? -0.30 : DEF_REDUCTION;
        // Use stable UUID so re-application replaces rather than stacks.
        if (inst.m_22111_(DEF_DEBUFF_UUID) != null) inst.m_22120_(DEF_DEBUFF_UUID);
        inst.m_22118_(new AttributeModifier(DEF_DEBUFF_UUID,
                "fluttering_def_down", reduction,
                AttributeModifier.Operation.MULTIPLY_TOTAL));
        // Every fire hit pushes the expiry 100 ticks past the current tick.
        defExpiry.put(victim.m_20148_(), victim.m_9236_().m_46467_() + DURATION);
    }

    private static void grantManaWindow(Player p, int rank) {
        // Apply Iron's mana_regen attribute modifier ONLY if the attribute exists on this server.
        Attribute mr = manaRegenAttr();
        AttributeInstance inst = (mr == null) ? null : p.m_21051_(mr);
        double bonus = (rank >= 4) ? 0.40 : MANA_REGEN_BONUS;
        // The modifier is added only when absent, so the particles play once per window and a
        // rank-4 bonus won't replace a running rank-2 one until it expires.
        if (inst != null && inst.m_22111_(MANA_REGEN_UUID) == null) {
            inst.m_22118_(new AttributeModifier(MANA_REGEN_UUID,
                    "fluttering_mana_regen", bonus,
                    AttributeModifier.Operation.MULTIPLY_TOTAL));
            if (p instanceof ServerPlayer sp) {
                EuphoriaFx.burst(sp, ParticleTypes.f_123744_);
            }
        }
        // Expiry is recorded even when the attribute is missing; the tick handler then clears it
        // harmlessly.
        manaExpiry.put(p.m_20148_(), p.m_9236_().m_46467_() + DURATION);
    }

    private static void removeModifier(LivingEntity e, Attribute attr, UUID id) {
        if (attr == null) return;
        AttributeInstance inst = e.m_21051_(attr);
        if (inst != null) inst.m_22120_(id);
    }

    private static Attribute manaRegenAttr() {
        return ForgeRegistries.ATTRIBUTES.getValue(IRONS_MANA_REGEN);
    }

    private static int wornRank(LivingEntity e) {
        return EuphoriaRank.worn(e, ModItems.FLUTTERING_TOWARD_THE_DUSK_ETERNAL);
    }

    /** The damage types rank 1 is immune to. */
    private static boolean isBurnDamage(DamageSource s) {
        return s.m_276093_(DamageTypes.f_268468_)
            || s.m_276093_(DamageTypes.f_268631_)
            || s.m_276093_(DamageTypes.f_268546_)
            || s.m_276093_(DamageTypes.f_268434_);
    }

    /** Fire damage: anything in the fire damage tag, or any damage type whose id path
     *  contains "fire", so modded fire damage types are matched by name. */
    private static boolean isFireDamage(DamageSource s) {
        if (s.m_269533_(DamageTypeTags.f_268745_)) return true;
        // Unregistered holders have no resource key and count as not fire.
        return s.m_269150_().m_203543_()
                .map(k -> k.m_135782_().m_135815_().contains("fire"))
                .orElse(false);
    }

    /** Drops any pending expiries for the given entity. */
    public static void forget(UUID id) {
        // Both maps are cleared together so no stale expiry removes a modifier granted later.
        defExpiry.remove(id);
        manaExpiry.remove(id);
    }
}
