/*
 * Lets a staff cast through the spell mod: when IronsCompat reports it loaded and the holder is a
 * ServerPlayer, the hand interaction calls IronsSpellCaster.castSelected and then charges a
 * cooldown and durability. The static cast method performs one of two casts, an ink orb or an ink
 * well sigil. It checks a per-mode ready tick stored on the stack, spends mana through
 * IronsSpellCaster, spawns the entity with damage scaled by power, and writes the next ready tick
 * back. In the main hand the staff grants up to four attribute modifiers, and the tooltip turns
 * the well's ready tick into a wait in seconds.
 */
package com.seltevan.mod.item;

import com.google.common.collect.ImmutableMultimap;
import com.google.common.collect.Multimap;
import com.seltevan.mod.client.sound.ModSounds;
import com.seltevan.mod.compat.IronsCompat;
import com.seltevan.mod.entity.InkOrbEntity;
import com.seltevan.mod.entity.InkSigilEntity;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Staff of Animus. Right-click casts through Iron's Spells 'n Spellbooks when it
 * is loaded; the staff fires an ink orb or opens an ink well sigil.
 */
public class AnimusStaffItem extends Item {

    /**
     * Fixed, distinct UUIDs give each of the four staff modifiers the same identity every time the
     * map is built.
     */
    private static final java.util.UUID SPELL_POWER = java.util.UUID.fromString("3f7c2a31-5a0e-4c1e-9d5b-2b1f0a9c7e11");
    private static final java.util.UUID INK_POWER = java.util.UUID.fromString("3f7c2a31-5a0e-4c1e-9d5b-2b1f0a9c7e12");
    private static final java.util.UUID MAX_MANA = java.util.UUID.fromString("3f7c2a31-5a0e-4c1e-9d5b-2b1f0a9c7e13");
    private static final java.util.UUID MANA_REGEN = java.util.UUID.fromString("3f7c2a31-5a0e-4c1e-9d5b-2b1f0a9c7e14");

    /**
     * Registry id of the ink spell power attribute, used both for the staff's modifier and for
     * power scaling; the ForgeRegistries lookup yields null when nothing is registered under it.
     */
    public static final net.minecraft.resources.ResourceLocation INK_SPELL_POWER =
            new net.minecraft.resources.ResourceLocation("seltevan", "ink_spell_power");

    /** Orb: base damage and cooldown in ticks. */
    public static final float ORB_DAMAGE = 6.0F;
    public static final int ORB_COOLDOWN = 20;

    /** Ink Well: base damage and fuse in ticks. */
    public static final float WELL_DAMAGE = 8.0F;
    public static final int WELL_FUSE = 20;

    /**
     * Radius is passed to the sigil as a float, and reach is the distance of the ray used for
     * aiming. The cooldown of 160 ticks is 8 seconds at the 20 ticks per second that wellSeconds
     * divides by.
     */
    public static final double WELL_RADIUS = 2.5;
    public static final double WELL_REACH = 24.0;
    public static final int WELL_COOLDOWN = 160;
    public static final float ORB_MANA = 12.0F;
    public static final float WELL_MANA = 60.0F;
    public static final float WELL_LIFT = 10.0F;

    /**
     * Stack tag keys holding the tick at which each cast becomes ready again; written by cast,
     * read by ready and wellSeconds.
     */
    private static final String ORB_READY = "InkOrbReady";
    private static final String WELL_READY = "InkWellReady";

    /**
     * Built on the first main-hand query and then reused by this item instance, so an attribute
     * not registered at that moment stays left out.
     */
    private Multimap<Attribute, AttributeModifier> modifiers;

    public AnimusStaffItem(Properties properties) {
        super(properties.m_41497_(Rarity.EPIC));
    }

    @Override
    public Multimap<Attribute, AttributeModifier> getAttributeModifiers(EquipmentSlot slot, ItemStack stack) {
        // Other slots get the inherited modifiers; the staff's bonuses apply only in the main
        // hand.
        if (slot != EquipmentSlot.MAINHAND) {
            return super.getAttributeModifiers(slot, stack);
        }
        if (modifiers == null) {
            modifiers = build();
        }
        return modifiers;
    }

    /**
     * Collects the four modifiers. Each one is skipped by iron when its attribute resolves to
     * null, so with none registered the result is an empty immutable map.
     */
    private static Multimap<Attribute, AttributeModifier> build() {
        ImmutableMultimap.Builder<Attribute, AttributeModifier> builder = ImmutableMultimap.builder();
        iron(builder, IronsCompat.attribute("spell_power"), SPELL_POWER, 0.10,
                AttributeModifier.Operation.MULTIPLY_BASE);
        iron(builder, ForgeRegistries.ATTRIBUTES.getValue(INK_SPELL_POWER), INK_POWER, 0.25,
                AttributeModifier.Operation.MULTIPLY_BASE);
        iron(builder, IronsCompat.attribute("max_mana"), MAX_MANA, 150.0,
                AttributeModifier.Operation.ADDITION);
        iron(builder, IronsCompat.attribute("mana_regen"), MANA_REGEN, 0.15,
                AttributeModifier.Operation.MULTIPLY_BASE);
        return builder.build();
    }

    // Adds the modifier only when the attribute is registered.
    private static void iron(ImmutableMultimap.Builder<Attribute, AttributeModifier> builder,
                             @org.jetbrains.annotations.Nullable Attribute attribute,
                             java.util.UUID uuid, double amount, AttributeModifier.Operation op) {
        if (attribute != null) {
            builder.put(attribute, new AttributeModifier(uuid, "Staff of Animus", amount, op));
        }
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        // Without the spell mod the stack is returned through m_19098_ untouched: no cast, no
        // cooldown and no durability loss.
        if (!IronsCompat.loaded()) {
            return InteractionResultHolder.m_19098_(stack);
        }
        // Casting, cooldown and durability run only when m_5776_ is false and the player is a
        // ServerPlayer.
        if (!level.m_5776_() && player instanceof ServerPlayer sp) {
            // Cast failures are ignored.
            try {
                IronsSpellCaster.castSelected(sp, stack);
            } catch (Throwable ignored) {
            }
            // Short use cooldown and one point of durability per use.
            sp.m_36335_().m_41524_(this, 10);
            // This and the cooldown sit after the catch, so they apply even when castSelected
            // threw.
            stack.m_41622_(1, sp, living -> living.m_21190_(hand));
        }
        return InteractionResultHolder.m_19092_(stack, level.m_5776_());
    }

    /**
     * A stack whose m_41782_ is false counts as ready. Otherwise the stored tick for the chosen
     * mode must be at or below the level's current m_46467_ value. Example: 1000 stored while the
     * level reads 995 blocks the cast for five more ticks.
     */
    public static boolean ready(ItemStack stack, Level level, boolean well) {
        return !stack.m_41782_()
                || stack.m_41783_().m_128454_(well ? WELL_READY : ORB_READY) <= level.m_46467_();
    }

    /** Fires the ink orb or opens the ink well if it is off cooldown and the mana can be spent. */
    public static void cast(ServerPlayer player, ItemStack stack, boolean well) {
        Level level = player.m_9236_();
        if (!ready(stack, level, well)) {
            return;
        }

        if (well) {
            // Aims with a ray of WELL_REACH; anything but a block hit plays a sound and returns,
            // so a miss costs no mana, cooldown or durability.
            HitResult hit = player.m_19907_(WELL_REACH, 1.0F, false);
            if (hit.m_6662_() != HitResult.Type.BLOCK) {
                level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                        SoundEvents.f_11797_, SoundSource.PLAYERS, 0.5F, 1.4F);
                return;
            }
            // Mana is taken only once the target is known to be valid, and a failed spend leaves
            // the stack unchanged.
            if (!IronsSpellCaster.spendMana(player, WELL_MANA)) {
                return;
            }
            BlockHitResult blockHit = (BlockHitResult) hit;
            // The sigil spot comes from the hit block and the face that was hit: m_7494_ for a top
            // face, otherwise m_121945_ with that face.
            Vec3 at = blockHit.m_82434_() == Direction.UP
                    ? Vec3.m_82539_(blockHit.m_82425_().m_7494_())
                    : Vec3.m_82539_(blockHit.m_82425_().m_121945_(blockHit.m_82434_()));
            // Damage is WELL_DAMAGE times the clamped power, e.g. 8 × 1.375 = 11. Radius, fuse and
            // an effect instance of 60 and 0 go into open, then lift is called on the returned
            // sigil.
            InkSigilEntity.open(level, player, at, (byte) 0,
                    (float) WELL_RADIUS, WELL_FUSE, WELL_DAMAGE * power(player),
                    new MobEffectInstance(MobEffects.f_19597_, 60, 0))
                    .lift(WELL_LIFT, 80);
            level.m_6263_(null, at.f_82479_, at.f_82480_, at.f_82481_,
                    ModSounds.MANUS_INK_WELL.get(), SoundSource.PLAYERS, 1.0F, 1.1F);
            stack.m_41784_().m_128356_(WELL_READY, level.m_46467_() + WELL_COOLDOWN);
        } else {
            if (!IronsSpellCaster.spendMana(player, ORB_MANA)) {
                return;
            }
            Vec3 look = player.m_20154_();
            Vec3 from = player.m_146892_().m_82520_(0.0, -0.15, 0.0).m_82549_(look.m_82490_(0.7));
            // Orb damage is ORB_DAMAGE times power, e.g. 6 × 1.375 = 8.25. It leaves from a point
            // 0.15 lower and 0.7 along the look vector, with look scaled by 1.1 as its velocity.
            InkOrbEntity.fire(level, player, from, look.m_82490_(1.1), (byte) 2,
                    ORB_DAMAGE * power(player), 40, null);
            level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                    ModSounds.MANUS_INK_CAST.get(), SoundSource.PLAYERS, 0.9F,
                    1.05F + level.m_213780_().m_188501_() * 0.1F);
            stack.m_41784_().m_128356_(ORB_READY, level.m_46467_() + ORB_COOLDOWN);
        }

        // Reached only after a successful cast; a well costs two durability, an orb one.
        stack.m_41622_(well ? 2 : 1, player, living -> living.m_21190_(InteractionHand.MAIN_HAND));
        // Swing the main hand to show the cast.
        player.m_21011_(InteractionHand.MAIN_HAND, true);
    }

    /**
     * Multiplies the player's spell power and ink spell power values and clamps the product to
     * 0.5..3.0. For example, 1.1 × 1.25 = 1.375 stays as is, while 2.0 × 2.0 = 4.0 is cut to 3.0.
     */
    private static float power(Player player) {
        double product = value(player, IronsCompat.attribute("spell_power"))
                * value(player, ForgeRegistries.ATTRIBUTES.getValue(INK_SPELL_POWER));
        return (float) Math.max(0.5, Math.min(3.0, product));
    }

    /**
     * Falls back to 1.0, the neutral factor in power, when the attribute is unregistered or
     * m_21051_ gives null for the player.
     */
    private static double value(Player player, @org.jetbrains.annotations.Nullable Attribute attribute) {
        return attribute == null || player.m_21051_(attribute) == null ? 1.0
                : player.m_21133_(attribute);
    }

    /**
     * Remaining well cooldown in whole seconds, rounded up. 25 ticks left gives (25 + 19) / 20 =
     * 2, 20 gives 1, and an elapsed cooldown gives 0 through the max. A null level or a stack
     * whose m_41782_ is false also gives 0.
     */
    private static long wellSeconds(ItemStack stack, @org.jetbrains.annotations.Nullable Level level) {
        if (level == null || !stack.m_41782_()) {
            return 0;
        }
        long left = stack.m_41783_().m_128454_(WELL_READY) - level.m_46467_();
        return Math.max(0, (left + 19L) / 20L);
    }

    @Override
    public void m_7373_(ItemStack stack, @org.jetbrains.annotations.Nullable Level level,
                       List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.m_237115_("item.seltevan.animus_staff.lore")
                .m_130944_(ChatFormatting.GRAY, ChatFormatting.ITALIC));
        tooltip.add(Component.m_237115_("item.seltevan.animus_staff.orb")
                .m_130940_(ChatFormatting.BLUE));
        tooltip.add(Component.m_237115_("item.seltevan.animus_staff.well")
                .m_130940_(ChatFormatting.BLUE));
        tooltip.add(Component.m_237115_("item.seltevan.animus_staff.lift")
                .m_130940_(ChatFormatting.DARK_AQUA));
        long wait = wellSeconds(stack, level);
        // The wait line is shown only while the well is still cooling down.
        if (wait > 0) {
            tooltip.add(Component.m_237110_("item.seltevan.animus_staff.well_wait", wait)
                    .m_130940_(ChatFormatting.DARK_GRAY));
        }
        tooltip.add(Component.m_237115_(IronsCompat.loaded()
                        ? "item.seltevan.animus_staff.irons"
                        : "item.seltevan.animus_staff.no_irons")
                .m_130940_(IronsCompat.loaded() ? ChatFormatting.DARK_PURPLE : ChatFormatting.DARK_GRAY));
    }
}
