/*
 * Defines a helmet-slot armor item that GeckoLib draws both when worn and as an item stack. The
 * constructor fixes the material to DragonHandArmorMaterial.INSTANCE and the type to HELMET, so
 * callers supply only the properties. Each item instance creates its own animation cache and gives
 * it to GeckoLib through getAnimatableInstanceCache. On the client, initializeClient registers an
 * extension that builds each renderer the first time it is asked for and then reuses it.
 */
package com.seltevan.mod.item;

import com.seltevan.mod.client.gecko.TheDragonHandArmorRenderer;
import com.seltevan.mod.client.gecko.TheDragonHandItemRenderer;

import java.util.function.Consumer;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.client.extensions.common.IClientItemExtensions;

import software.bernie.geckolib.animatable.GeoItem;
import software.bernie.geckolib.core.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.core.animation.AnimatableManager;
import software.bernie.geckolib.renderer.GeoArmorRenderer;
import software.bernie.geckolib.util.GeckoLibUtil;

public class TheDragonHandArmorItem extends ArmorItem implements GeoItem {
    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

    public TheDragonHandArmorItem(Item.Properties properties) {
        super(DragonHandArmorMaterial.INSTANCE, ArmorItem.Type.HELMET, properties);
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {}

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return this.cache;
    }

    @OnlyIn(Dist.CLIENT)
    @Override
    public void initializeClient(Consumer<IClientItemExtensions> consumer) {
        consumer.accept(new IClientItemExtensions() {
            // Both renderers stay null until first requested, then live as long as this extension
            // object.
            private GeoArmorRenderer<?> armorRenderer;
            private TheDragonHandItemRenderer itemRenderer;

            @Override
            public HumanoidModel<?> getHumanoidArmorModel(LivingEntity living, ItemStack stack,
                                                          EquipmentSlot slot, HumanoidModel<?> original) {
                if (this.armorRenderer == null) {
                    this.armorRenderer = new TheDragonHandArmorRenderer();
                }
                // prepForRender runs on every call before the shared renderer is returned, so it
                // holds the entity, stack, slot and base model of the current draw.
                this.armorRenderer.prepForRender(living, stack, slot, original);
                return this.armorRenderer;
            }

            @Override
            public BlockEntityWithoutLevelRenderer getCustomRenderer() {
                if (this.itemRenderer == null) {
                    this.itemRenderer = new TheDragonHandItemRenderer();
                }
                return this.itemRenderer;
            }
        });
    }
}
