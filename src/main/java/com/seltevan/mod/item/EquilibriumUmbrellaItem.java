package com.seltevan.mod.item;

import com.seltevan.mod.client.renderer.EquilibriumUmbrellaRenderer;
import com.seltevan.mod.config.SelteVanCommonConfig;
import com.seltevan.mod.stormmod.StormMod;

import java.util.List;
import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraftforge.client.extensions.common.IClientItemExtensions;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import software.bernie.geckolib.animatable.GeoItem;
import software.bernie.geckolib.core.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.core.animation.AnimatableManager;
import software.bernie.geckolib.core.animation.AnimationController;
import software.bernie.geckolib.core.object.PlayState;
import software.bernie.geckolib.util.GeckoLibUtil;

/**
 * The Equilibrium Umbrella: an umbrella rendered in hand via GeckoLib and repaired with
 * phantom membrane. Held in an Overworld storm without other shelter, it slowly wears out
 * (see {@link Wear}).
 */
public class EquilibriumUmbrellaItem extends Item implements GeoItem {

    private final AnimatableInstanceCache geoCache = GeckoLibUtil.createInstanceCache(this);
    public static final int MAX_WEAR = 900;

    public EquilibriumUmbrellaItem(Item.Properties properties) {
        super(properties);
    }

    @Override
    public boolean m_6832_(ItemStack stack, ItemStack repairCandidate) {
        // Phantom membrane repairs the umbrella in addition to any repair items the superclass allows.
        return repairCandidate.m_150930_(Items.f_42714_) || super.m_6832_(stack, repairCandidate);
    }

    // ---- GeckoLib: idle geometry (held model, no animation) ----

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // A zero transition time and a STOP state keep the model in its static pose.
        controllers.add(new AnimationController<>(this, "controller", 0, state -> PlayState.STOP));
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return geoCache;
    }

    // ---- Client: swap in the GeckoLib BEWLR ----

    @Override
    public void initializeClient(Consumer<IClientItemExtensions> consumer) {
        consumer.accept(new IClientItemExtensions() {
            private EquilibriumUmbrellaRenderer renderer;

            @Override
            public BlockEntityWithoutLevelRenderer getCustomRenderer() {
                // The renderer is created on first use, not when the item registers, so it is only
                // built once rendering starts.
                if (renderer == null) {
                    renderer = new EquilibriumUmbrellaRenderer();
                }
                return renderer;
            }
        });
    }

    @Override
    public void m_7373_(ItemStack stack, Level level, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.m_237115_("item.seltevan.equilibrium_umbrella.tooltip1")
                .m_130940_(ChatFormatting.GRAY));
        tooltip.add(Component.m_237115_("item.seltevan.equilibrium_umbrella.tooltip2")
                .m_130940_(ChatFormatting.GRAY));
        tooltip.add(Component.m_237115_("item.seltevan.equilibrium_umbrella.tooltip3")
                .m_130940_(ChatFormatting.DARK_GRAY));
        super.m_7373_(stack, level, tooltip, flag);
    }

    // ---- Slowly wears out while it shades you ----
    //
    // Once every configured interval ({@code SelteVanCommonConfig.UMBRELLA_WEAR_SECONDS}),
    // during an active storm in the Overworld, an umbrella held by a player who is neither
    // protected nor under a Dove loses one durability. An interval of 0 turns wear off;
    // creative and spectator players never wear it.
    @Mod.EventBusSubscriber(modid = "seltevan", bus = Mod.EventBusSubscriber.Bus.FORGE)
    public static final class Wear {

        private Wear() {}

        @SubscribeEvent
        public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
            // The check runs once per tick, in the END phase, and only on the server.
            if (event.phase != TickEvent.Phase.END) return;
            if (!(event.player instanceof ServerPlayer player)) return;
            int wearSeconds = SelteVanCommonConfig.UMBRELLA_WEAR_SECONDS.get();
            if (wearSeconds <= 0) return;
            // A configured value in seconds becomes ticks. For example, 45 seconds gives an
            // interval of 900 ticks.
            int interval = wearSeconds * 20;
            // This uses the player's own tick counter, so players wear out on different ticks. A
            // player who relogs also starts a new count.
            if (player.f_19797_ % interval != 0) return;
            // The cheap checks run after the modulo, so most ticks exit before any storm query.
            if (player.m_7500_() || player.m_5833_()) return;
            // Only the Overworld dimension key counts. Other dimensions never cause wear.
            if (!Level.f_46428_.equals(player.m_9236_().m_46472_())) return;

            // A clear sky is free. Only an active storm drips wear.
            if (!StormMod.StormWeatherHandler.isStormActive(player.f_8924_.m_129783_())) return;
            // Only while actually being rained on — not while protected or under a Dove.
            if (StormMod.StormWeatherHandler.isPlayerProtected(player)) return;
            if (StormMod.StormWeatherHandler.isUnderDove(player)) return;

            // Prefer the umbrella in the main hand; fall back to an offhand umbrella.
            InteractionHand hand = null;
            if (player.m_21205_().m_41720_() instanceof EquilibriumUmbrellaItem) {
                hand = InteractionHand.MAIN_HAND;
            } else if (player.m_21206_().m_41720_() instanceof EquilibriumUmbrellaItem) {
                hand = InteractionHand.OFF_HAND;
            }
            if (hand == null) return;

            // The hand is copied into an effectively final variable so the lambda can capture it.
            InteractionHand heldHand = hand;
            ItemStack umbrella = player.m_21120_(heldHand);
            // 1 durability per interval; the break event plays for the hand it was held in.
            umbrella.m_41622_(1, player, p -> p.m_21190_(heldHand));
        }
    }
}
