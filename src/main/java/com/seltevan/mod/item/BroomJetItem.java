/*
 * Turns a held broom item into a placed broom entity, and describes the broom stored on the stack
 * in its tooltip. Using it on a block copies the stack's broom tag into a new entity's tag and
 * fills in defaults if that tag was never initialised. It then syncs the entity and spawns it
 * beside the clicked face. The tooltip reads the same tag through BroomData: a stack with no tag
 * or an uninitialised one is shown as fresh, with a full fuel bar and no track, cargo or twin
 * lines. The GeckoLib setup gives it a still model drawn by a renderer that is built on first use.
 */
package com.seltevan.mod.item;

import com.seltevan.mod.broom.BroomData;
import com.seltevan.mod.broom.BroomStats;
import com.seltevan.mod.client.renderer.BroomJetItemRenderer;
import com.seltevan.mod.entity.BroomJetEntity;
import com.seltevan.mod.entity.ModEntities;

import java.util.List;
import java.util.function.Consumer;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraftforge.client.extensions.common.IClientItemExtensions;

import software.bernie.geckolib.animatable.GeoItem;
import software.bernie.geckolib.core.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.core.animation.AnimatableManager;
import software.bernie.geckolib.core.animation.AnimationController;
import software.bernie.geckolib.core.object.PlayState;
import software.bernie.geckolib.util.GeckoLibUtil;

/**
 * The Broom Jet as an item. Right-clicking a block places it as a
 * {@link BroomJetEntity}, carrying over the broom data stored on the stack.
 */
public class BroomJetItem extends Item implements GeoItem {

    /**
     * Animation state cache created from this item; getAnimatableInstanceCache hands out this same
     * instance every time.
     */
    private final AnimatableInstanceCache geoCache = GeckoLibUtil.createInstanceCache(this);

    public BroomJetItem(Properties properties) {
        super(properties);
    }

    // Static prop: the controller always stops.
    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        controllers.add(new AnimationController<>(this, "controller", 0, state -> PlayState.STOP));
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return geoCache;
    }

    @Override
    public void initializeClient(Consumer<IClientItemExtensions> consumer) {
        consumer.accept(new IClientItemExtensions() {
            private BroomJetItemRenderer renderer;

            @Override
            public BlockEntityWithoutLevelRenderer getCustomRenderer() {
                // The renderer is built on the first request and then reused by this extensions
                // object.
                if (renderer == null) renderer = new BroomJetItemRenderer();
                return renderer;
            }
        });
    }

    @Override
    public InteractionResult m_6225_(UseOnContext context) {
        Level level = context.m_43725_();
        // The broom goes into the block next to the face that was clicked, not into the clicked
        // block itself.
        BlockPos placePos = context.m_8083_().m_121945_(context.m_43719_());

        // The client reports success at once and spawns nothing; only the server builds the
        // entity.
        if (level.m_5776_()) return InteractionResult.SUCCESS;
        if (!(level instanceof ServerLevel serverLevel)) return InteractionResult.FAIL;

        ItemStack stack = context.m_43722_();
        BroomJetEntity broom = ModEntities.BROOM_JET.get().m_20615_(serverLevel);
        // If entity creation yields null, nothing is spawned and the stack is left whole.
        if (broom == null) return InteractionResult.FAIL;

        // Stack data is copied before defaults are applied. An initialised broom keeps its fuel,
        // levels and cargo, and only a stack with no tag or an uninitialised one gets the default
        // broom.
        CompoundTag tag = broom.broomTag();
        if (stack.m_41782_()) BroomData.copy(stack.m_41783_(), tag);
        if (!BroomData.initialised(tag)) BroomData.initialise(tag);
        // Called after the tag is final and before the entity is added, so whatever it pushes is
        // built from the copied data.
        broom.pushSynced();

        // The broom is centred on the block in x and z at the block's floor height, with its yaw
        // taken from the context's direction and zero pitch.
        broom.m_7678_(placePos.m_123341_() + 0.5, placePos.m_123342_(), placePos.m_123343_() + 0.5,
                context.m_8125_().m_122435_(), 0.0f);
        serverLevel.m_7967_(broom);

        // One item is spent unless the player is in creative; with no player in the context,
        // nothing is spent.
        if (context.m_43723_() != null && !context.m_43723_().m_150110_().f_35937_) {
            stack.m_41774_(1);
        }
        return InteractionResult.CONSUME;
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip,
            TooltipFlag flag) {
        // A null tag counts as fresh, so BroomData is never asked to read a missing tag.
        CompoundTag tag = stack.m_41783_();
        boolean fresh = tag == null || !BroomData.initialised(tag);
        int fuel = fresh ? 3200 : BroomData.fuel(tag);

        if (fresh) {
            tooltip.add(Component.m_237113_("Straight off Lilya's bench.").m_130940_(ChatFormatting.DARK_GRAY));
        }

        // Fuel bar, ten segments.
        int segments = 10;
        // 3200 fills all ten segments. For example, fuel 1600 gives round(5.0) = 5, and fuel 800
        // gives round(2.5) = 3 filled segments.
        int filled = Math.round(fuel * (float) segments / 3200.0F);
        // A quarter or less of 3200 is red, half or less is gold, and anything above is green. So
        // 800 is red (800*4 = 3200), 1600 is gold and 2400 is green.
        ChatFormatting fuelColour = fuel * 4 <= 3200 ? ChatFormatting.RED
                : fuel * 2 <= 3200 ? ChatFormatting.GOLD : ChatFormatting.GREEN;
        tooltip.add(Component.m_237113_("Fuel ").m_130940_(ChatFormatting.GRAY)
                .m_7220_(Component.m_237113_("■".repeat(filled)).m_130940_(fuelColour))
                .m_7220_(Component.m_237113_("■".repeat(segments - filled)).m_130940_(ChatFormatting.DARK_GRAY))
                .m_7220_(Component.m_237113_("  " + BroomStats.fuelPercent(fuel) + "%").m_130940_(ChatFormatting.GRAY)));
        tooltip.add(Component.m_237113_("Place it, then right-click with ")
                .m_130940_(ChatFormatting.DARK_GRAY)
                .m_7220_(Component.m_237113_("coal").m_130940_(ChatFormatting.GOLD))
                .m_7220_(Component.m_237113_(" to refuel.").m_130940_(ChatFormatting.DARK_GRAY)));
        tooltip.add(Component.m_237113_("Anything a furnace burns works, and one click fills the tank.")
                .m_130940_(ChatFormatting.DARK_GRAY));

        // Fresh brooms stop here, since their tag holds no levels, cargo or twin flag to read.
        if (fresh) return;
        for (BroomStats.Track track : BroomStats.Track.values()) {
            int trackLevel = BroomData.level(tag, track);
            // Tracks at level zero are left out, so a broom with no upgrades lists none.
            if (trackLevel > 0) {
                tooltip.add(Component.m_237113_(" " + track.display() + " " + trackLevel + "  ")
                        .m_130940_(ChatFormatting.DARK_GRAY)
                        .m_7220_(Component.m_237113_(track.valueAt(trackLevel)).m_130940_(ChatFormatting.GRAY)));
            }
        }
        int carried = 0;
        // Only non-empty cargo slots count. Three filled slots read "Carrying 3 stacks", and one
        // reads "Carrying 1 stack".
        for (ItemStack s : BroomData.readCargo(tag)) if (!s.m_41619_()) carried++;
        if (carried > 0) {
            tooltip.add(Component.m_237113_("Carrying " + carried + " stack" + (carried == 1 ? "" : "s"))
                    .m_130940_(ChatFormatting.DARK_AQUA));
        }
        if (BroomData.isDouble(tag)) {
            tooltip.add(Component.m_237113_("Twin-broomed").m_130940_(ChatFormatting.AQUA));
        }
    }

    // Never stacks.
    @Override
    public int getMaxStackSize(ItemStack stack) {
        return 1;
    }
}
