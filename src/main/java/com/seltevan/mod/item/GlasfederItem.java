/*
 * Defines a pen weapon item that casts through two optional back-ends, wears itself on each
 * successful cast or hit, and adds weapon and spell-attribute bonuses in the main hand. Other code
 * installs a PenCaster in the static PEN. cast() uses it and wears 1 or 2 points on success, while
 * a server-side right-click tries IronsSpellCaster instead and wears 1. The main-hand modifier map
 * is built once from the attribute registry, skipping unregistered attributes, then cached.
 * Rendering goes through GeckoLib with one controller and a lazily made GlasfederRenderer.
 */
package com.seltevan.mod.item;

import com.google.common.collect.ImmutableMultimap;
import com.google.common.collect.Multimap;
import com.seltevan.mod.client.renderer.GlasfederRenderer;
import com.seltevan.mod.compat.IronsCompat;

import java.util.List;
import java.util.UUID;
import java.util.function.Consumer;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraftforge.client.extensions.common.IClientItemExtensions;
import net.minecraftforge.registries.ForgeRegistries;

import software.bernie.geckolib.animatable.GeoItem;
import software.bernie.geckolib.core.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.core.animation.AnimatableManager;
import software.bernie.geckolib.core.animation.AnimationController;
import software.bernie.geckolib.core.object.PlayState;
import software.bernie.geckolib.util.GeckoLibUtil;

/**
 * Glasfeder — a GeckoLib-rendered pen weapon. Casts through an installed
 * {@link PenCaster} via {@link #cast}, and on right-click through Iron's Spellbooks
 * via {@link IronsSpellCaster}. Each successful cast or hit wears the pen.
 */
public class GlasfederItem extends Item implements GeoItem {

    /**
     * Fixed ids for the three spell-attribute modifiers; each differs from the others, so the
     * bonuses stay separate modifier entries on the wearer.
     */
    private static final UUID U_SPELL   = UUID.fromString("7e3a9c10-1f2b-4c3d-9e4f-000000000001");
    private static final UUID U_MANA    = UUID.fromString("7e3a9c10-1f2b-4c3d-9e4f-000000000003");
    private static final UUID U_SONETTO = UUID.fromString("7e3a9c10-1f2b-4c3d-9e4f-000000000004");

    public static final int DURABILITY = 800;

    /**
     * Main-hand modifier map, built on first request and then shared by every stack of this item,
     * since build() reads nothing from the stack.
     */
    private Multimap<Attribute, AttributeModifier> cached;

    /** Optional casting back-end; null when none is installed. */
    public interface PenCaster { boolean cast(ServerPlayer caster, ItemStack pen, boolean charged); }
    /**
     * Mutable static set by other code; while it is null, cast() does nothing and writes() depends
     * only on Iron's being loaded.
     */
    public static PenCaster PEN;

    /** True when the pen can cast at all: a {@link #PEN} is installed or Iron's is loaded. */
    public static boolean writes() { return PEN != null || IronsCompat.loaded(); }

    /** Casts through {@link #PEN} when set; on success wears the pen (2 when
     *  {@code charged}, else 1) and swings the main hand. */
    public static void cast(ServerPlayer caster, ItemStack pen, boolean charged) {
        if (PEN == null) return;
        // Wear and swing happen only when the back-end reports success. A charged cast costs 2
        // durability and an uncharged one 1, both taken against the main hand whichever hand held
        // the pen.
        if (PEN.cast(caster, pen, charged)) {
            wear(pen, caster, charged ? 2 : 1, InteractionHand.MAIN_HAND);
            caster.m_21011_(InteractionHand.MAIN_HAND, true);
        }
    }

    /** Damages the stack by {@code amount}, breaking it in the given hand. */
    private static void wear(ItemStack stack, LivingEntity who, int amount, InteractionHand hand) {
        // The lambda receives the wearer and passes the given hand to its m_21190_ method, which
        // ties the break to that hand.
        stack.m_41622_(amount, who, e -> e.m_21190_(hand));
    }

    @Override
    public boolean m_7579_(ItemStack stack, LivingEntity target, LivingEntity attacker) {
        // Every hit costs one durability, charged to the attacker's main hand, and the method
        // always returns true.
        wear(stack, attacker, 1, InteractionHand.MAIN_HAND);
        return true;
    }

    @Override
    public boolean m_6832_(ItemStack stack, ItemStack repair) {
        // Repair succeeds with Items.f_151049_ or with anything the base Item accepts.
        return repair.m_150930_(Items.f_151049_) || super.m_6832_(stack, repair);
    }

    /** Enchantability. */
    @Override public int m_6473_() { return 12; }

    private final AnimatableInstanceCache geoCache = GeckoLibUtil.createInstanceCache(this);

    public GlasfederItem(Properties properties) { super(properties); }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // The single controller's handler always returns PlayState.STOP, so no animation runs from
        // it.
        controllers.add(new AnimationController<>(this, "controller", 0, state -> PlayState.STOP));
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() { return geoCache; }

    @Override
    public void initializeClient(Consumer<IClientItemExtensions> consumer) {
        consumer.accept(new IClientItemExtensions() {
            private GlasfederRenderer renderer;

            @Override
            public BlockEntityWithoutLevelRenderer getCustomRenderer() {
                if (renderer == null) renderer = new GlasfederRenderer();
                return renderer;
            }
        });
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);

        // Only the server-side ServerPlayer branch casts. The pen loses 1 durability from the hand
        // actually used, and only when castSelected returns true, while the cooldown is applied
        // whether or not the cast worked.
        if (!level.f_46443_ && player instanceof ServerPlayer sp) {
            // Iron's cast is optional; any failure in it is ignored.
            try { if (IronsSpellCaster.castSelected(sp, stack)) wear(stack, sp, 1, hand); }
            catch (Throwable ignore) { }
            // Short cooldown so holding use can't rapid-fire.
            sp.m_36335_().m_41524_(this, 10);
        }
        return InteractionResultHolder.m_19092_(stack, level.m_5776_());
    }

    @Override
    public Multimap<Attribute, AttributeModifier> getAttributeModifiers(EquipmentSlot slot, ItemStack stack) {
        // Any slot other than the main hand gets only the base Item modifiers.
        if (slot != EquipmentSlot.MAINHAND) return super.getAttributeModifiers(slot, stack);
        if (cached == null) cached = build();
        return cached;
    }

    private static Multimap<Attribute, AttributeModifier> build() {
        ImmutableMultimap.Builder<Attribute, AttributeModifier> b = ImmutableMultimap.builder();
        // Main-hand weapon stats: +4 attack damage, -3.05 attack speed.
        b.put(Attributes.f_22281_, new AttributeModifier(f_41374_, "Weapon modifier",
                4.0, AttributeModifier.Operation.ADDITION));
        b.put(Attributes.f_22283_, new AttributeModifier(f_41375_, "Weapon modifier",
                -3.05, AttributeModifier.Operation.ADDITION));

        // MULTIPLY_BASE adds base times amount, so a base spell power of 1.0 gains 0.30 and a base
        // mana regen of 1.0 gains 0.25; either is skipped when Iron's has not registered it.
        addIs(b, "spell_power", U_SPELL, 0.30);
        addIs(b, "mana_regen",  U_MANA,  0.25);

        // sonetto_spell_power lives in the seltevan namespace, so the id is built
        // inline rather than through the irons_spellbooks-pinned addIs().
        Attribute sonetto = ForgeRegistries.ATTRIBUTES.getValue(new ResourceLocation("seltevan", "sonetto_spell_power"));
        if (sonetto != null) b.put(sonetto, new AttributeModifier(U_SONETTO,
                "Glasfeder sonetto_spell_power", 0.20, AttributeModifier.Operation.MULTIPLY_BASE));

        // The multimap is immutable, so the cached instance can be handed to every caller without
        // them altering it.
        return b.build();
    }

    /** Usage lines, shown only when Iron's Spellbooks is loaded. */
    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> lines, TooltipFlag flag) {
        // Iron's-only usage lines come before whatever the base Item adds.
        if (IronsCompat.loaded()) {
            lines.add(Component.m_237115_("item.seltevan.glasfeder.use").m_130940_(ChatFormatting.GRAY));
            lines.add(Component.m_237115_("item.seltevan.glasfeder.use_sneak").m_130940_(ChatFormatting.GRAY));
            lines.add(Component.m_237115_("item.seltevan.glasfeder.use_book").m_130940_(ChatFormatting.GRAY));
        }
        super.m_7373_(stack, level, lines, flag);
    }

    private static void addIs(ImmutableMultimap.Builder<Attribute, AttributeModifier> b, String path, UUID uuid, double amount) {
        // Looks up irons_spellbooks:path in the Forge attribute registry. A null result adds
        // nothing, so without Iron's the pen keeps only its weapon stats and the sonetto bonus if
        // that is registered.
        Attribute attr = ForgeRegistries.ATTRIBUTES.getValue(new ResourceLocation("irons_spellbooks", path));
        if (attr != null) b.put(attr, new AttributeModifier(uuid, "Glasfeder " + path,
                amount, AttributeModifier.Operation.MULTIPLY_BASE));
    }
}
