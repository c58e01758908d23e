package com.seltevan.mod.event;

import com.seltevan.mod.item.ModItems;
import com.seltevan.mod.item.VertinOutfit;
import com.seltevan.mod.mana.ManaProvider;

import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

import top.theillusivec4.curios.api.CuriosApi;

/**
 * Updates the Iron's Spellbooks {@code spell_power} and {@code max_mana}
 * modifiers every 10 ticks based on the Vertin outfit.
 *
 * Bonus roster (read via {@link VertinOutfit}):
 * <ul>
 *   <li><b>Hat worn:</b> {@code selfSpellPower} multiplicative.</li>
 *   <li><b>Full set:</b> {@code setMaxMana} flat additive on Iron's
 *       {@code max_mana}.</li>
 *   <li><b>Within {@code allyRangeSq} of a hat-wearer in the same level
 *       (without a hat):</b> {@code allySpellPower} multiplicative.</li>
 *   <li><b>Hat + Arcanist ID on the wearer:</b> an action-bar title and
 *       +2 personal mana per second for other players within 10 blocks.</li>
 * </ul>
 *
 * Modifiers are removed and re-applied on every update rather than diffed.
 */
@Mod.EventBusSubscriber(modid = "seltevan", bus = Mod.EventBusSubscriber.Bus.FORGE)
public class VertinHatEvents {

    private static final ResourceLocation IRONS_SPELL_POWER =
            new ResourceLocation("irons_spellbooks", "spell_power");
    private static final ResourceLocation IRONS_MAX_MANA =
            new ResourceLocation("irons_spellbooks", "max_mana");

    /** Stable UUID for the hat's spell-power modifier. */
    private static final UUID VERTIN_HAT_SPELL_POWER_UUID =
            UUID.fromString("0a5039e1-60e1-4e4a-bd08-21d7094f6674");

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        if (event.player.m_9236_().m_5776_()) return;
        if (!(event.player instanceof ServerPlayer sp)) return;
        // The tick counter is per player, so players update on different ticks. The 40- and
        // 20-tick checks below only see ticks that are multiples of 10.
        if ((sp.f_19797_ % 10) != 0) return;

        // The mana bonus runs before the spell_power lookup, so it still applies when spell_power
        // is not registered.
        setSetManaBonus(sp);

        Attribute spellPowerAttr = ForgeRegistries.ATTRIBUTES.getValue(IRONS_SPELL_POWER);
        if (spellPowerAttr == null) return;

        boolean selfHatOn = isWearingVertinHat(sp);
        // A hat-wearer never also receives the ally bonus; the self bonus wins. The range comes
        // from each wearer, compared as a squared distance.
        boolean ally = !selfHatOn && sp.m_284548_().m_6907_().stream()
                .filter(p -> p != sp)
                .filter(VertinHatEvents::isWearingVertinHat)
                .anyMatch(w -> sp.m_20280_(w) <= VertinOutfit.allyRangeSq(w));

        double bonus = selfHatOn ? VertinOutfit.selfSpellPower()
                : ally     ? VertinOutfit.allySpellPower()
                : 0.0;
        setSpellPowerBonus(sp, spellPowerAttr, bonus);

        // The Arcanist effects need both the hat and the ID on the same player.
        if (selfHatOn && isWearingArcanistID(sp)) {
            // Action-bar title every 40 ticks.
            if (sp.f_19797_ % 40 == 0)
                sp.m_5661_(Component.m_237113_("§d✦ The Arcanist ✦"), true);

            // Every 20 ticks, refill +2 personal mana for other players
            // within 10 blocks in the same level.
            if ((sp.f_19797_ % 20) == 0) {
                // 10 * 10 = 100 is the squared form of 10 blocks, compared against the squared
                // distance.
                sp.m_284548_().m_6907_().stream()
                        .filter(p -> p != sp)
                        .filter(p -> p.m_20280_(sp) <= 10.0 * 10.0)
                        .forEach(p -> ManaProvider.getMana(p).ifPresent(m -> {
                            // Players already at max mana are not touched. The min clamps the
                            // refill at max, so a player at 99 of 100 ends at 100.
                            if (m.getCurrentMana() < m.getMaxMana()) {
                                m.setCurrentMana(Math.min(m.getCurrentMana() + 2.0f, m.getMaxMana()));
                            }
                        }));
            }
        }
    }

    /**
     * Apply OR strip a flat {@code +setMaxMana} modifier on Iron's
     * {@code max_mana} attribute. Only the full set grants it; it is
     * stripped and re-applied each update so the bonus disappears once
     * a piece is unequipped.
     */
    private static void setSetManaBonus(ServerPlayer sp) {
        Attribute maxManaAttr = ForgeRegistries.ATTRIBUTES.getValue(IRONS_MAX_MANA);
        if (maxManaAttr == null) return;
        AttributeInstance attr = sp.m_21051_(maxManaAttr);
        if (attr == null) return;
        // The modifier is removed by its UUID before adding a new one; adding it twice under the
        // same UUID is not allowed.
        AttributeModifier existing = attr.m_22111_(VertinOutfit.SET_MANA_UUID);
        if (existing != null) attr.m_22130_(existing);

        // A zero setMaxMana adds no modifier at all, even with the full set worn.
        if (VertinOutfit.fullSet(sp) && VertinOutfit.setMaxMana() != 0.0) {
            attr.m_22118_(new AttributeModifier(
                    VertinOutfit.SET_MANA_UUID,
                    "Vertin set max mana",
                    VertinOutfit.setMaxMana(),
                    AttributeModifier.Operation.ADDITION));
        }
    }

    /**
     * Apply OR strip a multiplicative spell_power modifier sized
     * {@code bonus} on the player. The existing modifier is removed
     * first so the bonus reflects this update's state.
     * {@code bonus = 0.0} is a clean strip (no modifier left
     * behind).
     */
    private static void setSpellPowerBonus(ServerPlayer sp, Attribute spellPowerAttr, double bonus) {
        AttributeInstance attr = sp.m_21051_(spellPowerAttr);
        if (attr == null) return;
        AttributeModifier existing = attr.m_22111_(VERTIN_HAT_SPELL_POWER_UUID);
        if (existing != null) attr.m_22130_(existing);
        // Only a positive bonus adds a modifier, so a negative value also strips it.
        if (bonus > 0.0) {
            // MULTIPLY_TOTAL scales the final value: a bonus of 0.1 gives 1.1 times the spell
            // power.
            attr.m_22118_(new AttributeModifier(
                    VERTIN_HAT_SPELL_POWER_UUID,
                    "Vertin Hat spell power",
                    bonus,
                    AttributeModifier.Operation.MULTIPLY_TOTAL));
        }
    }

    private static boolean isWearingVertinHat(LivingEntity entity) {
        return VertinOutfit.wearingHat(entity);
    }

    private static boolean isWearingArcanistID(LivingEntity entity) {
        try {
            return CuriosApi.getCuriosHelper()
                    .findEquippedCurio(ModItems.ARCANIST_ID.get(), entity)
                    .isPresent();
        } catch (Throwable t) {
            return false;
        }
    }
}
