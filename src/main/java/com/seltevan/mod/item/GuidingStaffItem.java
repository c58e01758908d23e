/*
 * Implements a staff item that, held in the main hand, adds Iron's Spellbooks attribute bonuses
 * and, on right click, casts the player's selected Iron's spell through IronsSpellCaster. Its two
 * own spells, sky beam and star burst, go through the static cast method. That method delegates to
 * GuidingSkills.STAFF when it is set and Iron's is loaded. Otherwise it fires GuidingSkills
 * helpers with fixed damage and per-stack cooldowns, which are kept in the stack's tag as absolute
 * game times that ready compares against the level clock.
 */
package com.seltevan.mod.item;

import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * Die Wallfahrer-Glasfeder.
 *
 * Gibt in der Haupthand Iron's-Attribut-Boni, wirkt per Rechtsklick den gewählten
 * Iron's-Zauber und kennt selbst zwei Zauber: Sternenregen und Himmelsstrahl.
 */
public class GuidingStaffItem extends Item {

    // Schaden und Radius der Feder ohne Rang.
    private static final float BURST_DAMAGE = 7.0F;
    /**
     * THIN_DAMAGE, BIG_DAMAGE and CIRCLE feed only skyBeam, while BURST_DAMAGE feeds only
     * starbursts.
     */
    private static final float THIN_DAMAGE = 15.0F;
    private static final float BIG_DAMAGE = 54.0F;
    private static final float CIRCLE = 3.5F;
    // Eigene Kühlzeiten in Ticks für die Feder ohne Rang.
    private static final int BURST_COOLDOWN = 30;
    /**
     * At 20 ticks per second, 480 ticks is a 24-second beam cooldown and 30 ticks is a 1.5-second
     * burst cooldown.
     */
    private static final int BEAM_COOLDOWN = 480;
    /**
     * Tag keys holding the game time at which each spell is ready again, not a remaining count.
     */
    private static final String BURST_READY = "BurstReady";
    private static final String BEAM_READY = "BeamReady";

    // Attribut-Boni des Stabs, nur solange er in der Haupthand liegt.
    private static final UUID SPELL_POWER = UUID.fromString("9b0d6c2e-4a61-4f0b-8e3a-6c1d2f7a5b01");
    /**
     * Each bonus has its own fixed UUID, so the four modifiers stay distinct from one another.
     */
    private static final UUID GUIDING_POWER = UUID.fromString("9b0d6c2e-4a61-4f0b-8e3a-6c1d2f7a5b02");
    private static final UUID MAX_MANA = UUID.fromString("9b0d6c2e-4a61-4f0b-8e3a-6c1d2f7a5b03");
    private static final UUID MANA_REGEN = UUID.fromString("9b0d6c2e-4a61-4f0b-8e3a-6c1d2f7a5b04");

    // Per Registry nachgeschlagen; fehlt das Attribut, entfällt der Bonus.
    private static final net.minecraft.resources.ResourceLocation GUIDING_SPELL_POWER =
            new net.minecraft.resources.ResourceLocation("seltevan", "guiding_spell_power");

    /**
     * Built on the first main-hand query and then reused for every stack of this item, so an
     * attribute that is absent at that moment stays absent afterwards.
     */
    private com.google.common.collect.Multimap<net.minecraft.world.entity.ai.attributes.Attribute,
            net.minecraft.world.entity.ai.attributes.AttributeModifier> modifiers;

    public GuidingStaffItem(Properties properties) {
        super(properties);
    }

    @Override
    public com.google.common.collect.Multimap<net.minecraft.world.entity.ai.attributes.Attribute,
            net.minecraft.world.entity.ai.attributes.AttributeModifier> getAttributeModifiers(
            net.minecraft.world.entity.EquipmentSlot slot, ItemStack stack) {
        // Only the main hand gets the bonuses; every other slot falls back to the base item's
        // modifiers.
        if (slot != net.minecraft.world.entity.EquipmentSlot.MAINHAND) {
            return super.getAttributeModifiers(slot, stack);
        }
        if (modifiers == null) {
            var b = com.google.common.collect.ImmutableMultimap.<net.minecraft.world.entity.ai.attributes.Attribute,
                    net.minecraft.world.entity.ai.attributes.AttributeModifier>builder();
            // MULTIPLY_BASE scales from the attribute's base value, so 0.10 adds 10% of base spell
            // power.
            add(b, com.seltevan.mod.compat.IronsCompat.attribute("spell_power"), SPELL_POWER, 0.10,
                    net.minecraft.world.entity.ai.attributes.AttributeModifier.Operation.MULTIPLY_BASE);
            // Wallfahrer-Ebene (+25%), per Registry-Lookup statt Direktbezug auf die Klasse.
            add(b,
                    net.minecraftforge.registries.ForgeRegistries.ATTRIBUTES.getValue(GUIDING_SPELL_POWER),
                    GUIDING_POWER, 0.25,
                    net.minecraft.world.entity.ai.attributes.AttributeModifier.Operation.MULTIPLY_BASE);
            // ADDITION adds a flat 250 to max mana, while mana regen gets 15% of its base on top.
            add(b, com.seltevan.mod.compat.IronsCompat.attribute("max_mana"), MAX_MANA, 250,
                    net.minecraft.world.entity.ai.attributes.AttributeModifier.Operation.ADDITION);
            add(b, com.seltevan.mod.compat.IronsCompat.attribute("mana_regen"), MANA_REGEN, 0.15,
                    net.minecraft.world.entity.ai.attributes.AttributeModifier.Operation.MULTIPLY_BASE);
            // The built map is immutable, so callers cannot alter the cached set shared by all
            // stacks.
            modifiers = b.build();
        }
        return modifiers;
    }

    private static void add(com.google.common.collect.ImmutableMultimap.Builder<
                    net.minecraft.world.entity.ai.attributes.Attribute,
                    net.minecraft.world.entity.ai.attributes.AttributeModifier> b,
            @javax.annotation.Nullable net.minecraft.world.entity.ai.attributes.Attribute a,
            UUID id, double amount,
            net.minecraft.world.entity.ai.attributes.AttributeModifier.Operation op) {
        // Fehlt das Attribut (z. B. ohne Iron's), bleibt der Bonus einfach weg.
        if (a != null) {
            b.put(a, new net.minecraft.world.entity.ai.attributes.AttributeModifier(
                    id, "Guiding Staff", amount, op));
        }
    }

    // ── Use(): der Zauber-Anschluss ─────────────────────────────────────────

    public net.minecraft.world.InteractionResultHolder<ItemStack> m_7203_(Level level,
            Player player, net.minecraft.world.InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        // Without Iron's the click passes and the stack is left untouched.
        if (!com.seltevan.mod.compat.IronsCompat.loaded()) {
            // Ohne Iron's kein Zauber.
            return net.minecraft.world.InteractionResultHolder.m_19098_(stack);
        }
        // Casting happens only on the logical server; the client goes straight to the sided
        // result.
        if (!level.m_5776_() && player instanceof ServerPlayer sp) {
            // Rechtsklick wirkt den gewählten Iron's-Zauber; nur ein begonnener Wurf nutzt den Stab ab.
            try {
                // Durability drops by 1 only when castSelected reports a cast that began; a break
                // is broadcast for the hand that was used.
                if (IronsSpellCaster.castSelected(sp, stack)) stack.m_41622_(1, sp, s -> s.m_21190_(hand));
            } catch (Throwable t) {
                // Ein fehlgeschlagener Wurf bleibt still.
            }
            // The 10-tick item cooldown is applied after every server click, whether the cast
            // began, was refused or threw.
            sp.m_36335_().m_41524_(this, 10);
        }
        // sidedSuccess yields success on the client and consume on the server.
        return net.minecraft.world.InteractionResultHolder.m_19092_(stack, level.m_5776_());
    }

    /** Ob Himmelsstrahl bzw. Sternenregen wieder bereit ist. */
    public static boolean ready(ItemStack stack, Level level, boolean beam) {
        // A stack with no tag has never cast, so it is ready; a missing key reads as 0, which any
        // game time reaches. Example: BeamReady 1480 at game time 1000 stays not ready until time
        // 1480.
        return !stack.m_41782_()
                || stack.m_41783_().m_128454_(beam ? BEAM_READY : BURST_READY) <= level.m_46467_();
    }

    /**
     * Wirkt Himmelsstrahl oder Sternenregen samt Abnutzung und Geste. Mit gesetztem
     * GuidingSkills.STAFF und Iron's entscheidet der Rang; sonst bleibt es die alte Feder
     * mit eigenen Kühlzeiten.
     */
    public static void cast(ServerPlayer player, ItemStack stack, boolean beam) {
        net.minecraft.server.level.ServerLevel level = player.m_284548_();
        boolean cast;
        // The ranked path runs only when STAFF is set and Iron's is loaded, and its return value
        // decides whether wear and swing follow.
        if (com.seltevan.mod.guiding.GuidingSkills.STAFF != null
                && com.seltevan.mod.compat.IronsCompat.loaded()) {
            cast = com.seltevan.mod.guiding.GuidingSkills.STAFF.cast(player, stack, beam);
        } else {
            // Die alte Feder, ohne Rang.
            if (!ready(stack, level, beam)) {
                // Only the beam reports its recharge; a burst still cooling returns silently.
                // Remaining ticks round up to seconds: 21 ticks left gives (21 + 19) / 20 = 2, and
                // 20 ticks gives 1.
                if (beam) player.m_5661_(net.minecraft.network.chat.Component.m_237110_(
                        "item.seltevan.guiding_staff.recharging",
                        (stack.m_41783_().m_128454_(BEAM_READY) - level.m_46467_() + 19) / 20)
                        .m_130940_(net.minecraft.ChatFormatting.GRAY), true);
                // Returning here skips the wear and the arm swing.
                return;
            }
            // Both spells aim at the point from GuidingSkills.aim and deal damage as a player
            // attack by the caster.
            Vec3 at = com.seltevan.mod.guiding.GuidingSkills.aim(player);
            DamageSource source = level.m_269111_().m_269075_(player);
            if (beam) com.seltevan.mod.guiding.GuidingSkills.skyBeam(level, player, at, CIRCLE, THIN_DAMAGE, BIG_DAMAGE, source);
            else com.seltevan.mod.guiding.GuidingSkills.starbursts(level, player, at, 4, BURST_DAMAGE, source);
            // The ready time is the current game time plus the cooldown. It is written through
            // getOrCreateTag, so the first cast creates the tag that ready reads.
            stack.m_41784_().m_128356_(beam ? BEAM_READY : BURST_READY,
                    level.m_46467_() + (beam ? BEAM_COOLDOWN : BURST_COOLDOWN));
            cast = true;
        }
        if (cast) {
            // The beam costs 3 durability and the burst 1, and a break is always broadcast for the
            // main hand.
            stack.m_41622_(beam ? 3 : 1, player,
                    s -> s.m_21190_(net.minecraft.world.InteractionHand.MAIN_HAND));
            player.m_21011_(net.minecraft.world.InteractionHand.MAIN_HAND, true);
        }
    }

    @Override
    public void m_7373_(ItemStack stack, @javax.annotation.Nullable Level level,
            java.util.List<net.minecraft.network.chat.Component> lines, net.minecraft.world.item.TooltipFlag flag) {
        // Two usage lines are always shown and the spellbook line only with Iron's. The last line
        // switches both its key and its colour on whether Iron's is loaded.
        lines.add(net.minecraft.network.chat.Component.m_237115_("item.seltevan.guiding_staff.use")
                .m_130940_(net.minecraft.ChatFormatting.GRAY));
        lines.add(net.minecraft.network.chat.Component.m_237115_("item.seltevan.guiding_staff.use_sneak")
                .m_130940_(net.minecraft.ChatFormatting.GRAY));
        if (com.seltevan.mod.compat.IronsCompat.loaded()) {
            lines.add(net.minecraft.network.chat.Component.m_237115_("item.seltevan.guiding_staff.use_book")
                    .m_130940_(net.minecraft.ChatFormatting.GRAY));
        }
        lines.add(net.minecraft.network.chat.Component.m_237115_(
                com.seltevan.mod.compat.IronsCompat.loaded()
                        ? "item.seltevan.guiding_staff.irons"
                        : "item.seltevan.guiding_staff.no_irons")
                .m_130940_(com.seltevan.mod.compat.IronsCompat.loaded()
                        ? net.minecraft.ChatFormatting.DARK_PURPLE
                        : net.minecraft.ChatFormatting.DARK_GRAY));
    }
}
