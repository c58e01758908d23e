/*
 * Defines an armor piece drawn by a GeckoLib renderer whose tooltip is built from live config
 * values. The client extension gives the game one lazily built renderer and primes it with the
 * wearer, stack and slot before each use. The tooltip starts with the piece's lore key, then the
 * four-piece bonus read from VertinOutfit and VertinRecordEvents, then extras that only the helmet
 * or chestplate add.
 */
package com.seltevan.mod.item;

import com.seltevan.mod.client.renderer.VertinArmorRenderer;
import com.seltevan.mod.event.VertinRecordEvents;

import java.util.List;
import java.util.function.Consumer;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ArmorMaterial;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraftforge.client.extensions.common.IClientItemExtensions;

import software.bernie.geckolib.animatable.GeoItem;
import software.bernie.geckolib.core.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.core.animation.AnimatableManager;
import software.bernie.geckolib.renderer.GeoArmorRenderer;
import software.bernie.geckolib.util.GeckoLibUtil;

public class VertinArmorItem extends ArmorItem implements GeoItem {

    /**
     * Built once per item instance from this object and returned unchanged by
     * getAnimatableInstanceCache, so every stack of the item shares it.
     */
    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);
    private final String loreKey;

    public VertinArmorItem(ArmorMaterial material, Type type, Properties properties, String loreKey) {
        super(material, type, properties);
        this.loreKey = loreKey;
    }

    @Override
    public String getArmorTexture(ItemStack stack, Entity entity, EquipmentSlot slot, String type) {
        // Returned for every slot, entity and type argument, so all pieces use one texture sheet.
        return "seltevan:textures/item/armor/vertin.png";
    }

    @Override
    public void initializeClient(Consumer<IClientItemExtensions> consumer) {
        consumer.accept(new IClientItemExtensions() {
            private GeoArmorRenderer<?> renderer;

            @Override
            @SuppressWarnings({"unchecked", "rawtypes"})
            public HumanoidModel<?> getHumanoidArmorModel(LivingEntity living, ItemStack stack, EquipmentSlot slot, HumanoidModel<?> original) {
                if (renderer == null) {
                    renderer = new VertinArmorRenderer();
                }
                ((GeoArmorRenderer) renderer).prepForRender(living, stack, slot, original);
                return renderer;
            }
        });
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // No animations.
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return cache;
    }

    /**
     * Adds lines in a fixed order: lore, then the set bonus, then piece-specific extras. Nothing
     * here checks what the viewer is wearing.
     */
    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        // Set lore line first (each slot shows it).
        tooltip.add(Component.m_237115_(loreKey)
                .m_130944_(ChatFormatting.GRAY, ChatFormatting.ITALIC));
        tooltip.add(Component.m_237119_());
        // The set bonus, shown on every slot.
        tooltip.add(Component.m_237113_("\u00A76[4/4 Set]  \u00A77Max mana: \u00A7a+"
                + (int) VertinOutfit.setMaxMana()));
        tooltip.add(Component.m_237113_("\u00A76[4/4 Set]  \u00A7bThe Record Skips"));
        tooltip.add(Component.m_237113_("\u00A77    A killing blow puts you back where you"));
        // The health fraction becomes a rounded percent; for example, 0.35 × 100 = 35.0 shows as
        // 35%.
        tooltip.add(Component.m_237113_("\u00A77    stood seconds ago, on \u00A7f"
                + (int) Math.round(VertinRecordEvents.healthFraction() * 100)
                + "%\u00A77 health."));
        tooltip.add(Component.m_237113_("\u00A78    Costs all your mana. Every \u00A7f"
                + (VertinRecordEvents.cooldownSeconds() / 60)
                + " \u00A78minutes."));
        tooltip.add(Component.m_237119_());

        // Per-piece extras.
        if (this.m_266204_() == Type.HELMET) {
            // The fractions are shown as rounded percents, so the defaults 0.18 and 0.22 read +18%
            // and +22%. The ally range is truncated to whole blocks.
            tooltip.add(Component.m_237113_("\u00A77  Spell power (wearer): \u00A7a+"
                    + (int) Math.round(VertinOutfit.selfSpellPower() * 100) + "%"));
            tooltip.add(Component.m_237113_("\u00A77  Spell power (allies, "
                    + (int) VertinOutfit.allyRange() + " blocks): \u00A7a+"
                    + (int) Math.round(VertinOutfit.allySpellPower() * 100) + "%"));
            tooltip.add(Component.m_237113_("\u00A77  Arcanist EXP (wearer + allies): \u00A7ax2"));
            tooltip.add(Component.m_237113_("\u00A78    Does not stack with other Vertin Hats"));
            tooltip.add(Component.m_237119_());
            tooltip.add(Component.m_237113_("\u00A75[The Arcanist]  \u00A78requires Arcanist ID"));
            tooltip.add(Component.m_237113_("\u00A77  Status title displayed on actionbar"));
            // This radius and rate are fixed text, not read from config.
            tooltip.add(Component.m_237113_("\u00A77  Mana aura: allies within \u00A7f10 \u00A77blocks \u00A7a+2 \u00A77mana/sec"));
        } else if (this.m_266204_() == Type.CHESTPLATE) {
            // The chestplate prints the set radius next to the base radius, which default to 24
            // and 17. Leggings and boots match neither branch and get only the shared lines.
            tooltip.add(Component.m_237113_("\u00A76[Set]  \u00A78with the Vertin Hat"));
            tooltip.add(Component.m_237113_("\u00A77  Ally aura reaches \u00A7f"
                    + (int) VertinOutfit.allyRangeSet() + " \u00A77blocks \u00A78(was "
                    + (int) VertinOutfit.allyRange() + ")"));
        }
    }
}
