/*
 * Raises a Dove Tower on the server from a use on a block and reports the result in chat. After
 * the side and dimension checks, it asks DoveTowerPlacer.raise to build at the spot beside the
 * clicked face. Only when the build succeeds does it spend one item and look up the Dove's array
 * through DoveArrays and DoveCoverage to word the message. Every message goes through tell, which
 * reaches only a server-side player.
 */
package com.seltevan.mod.item;

import com.seltevan.mod.stormmod.DoveArrays;
import com.seltevan.mod.stormmod.DoveCoverage;
import com.seltevan.mod.structure.DoveTowerPlacer;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;

/**
 * The Dove Tower as an item: using it raises the tower, with its Dove, next to the clicked
 * face, and reports the array the new Dove joins. Only works in the Dove's dimension, and
 * the item is spent only once a tower has actually been raised.
 */
public class DoveTowerItem extends Item {

    public DoveTowerItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResult m_6225_(UseOnContext context) {
        Level level = context.m_43725_();
        // The target is worked out before the side check, so client and server use the same spot
        // beside the clicked face.
        BlockPos clicked = context.m_8083_().m_121945_(context.m_43719_());
        // When f_46443_ is set, the method returns SUCCESS at once and does no world work;
        // placement happens only on the server.
        if (level.f_46443_) return InteractionResult.SUCCESS;

        // FAIL here means a non-server level gets no tower and no message.
        if (!(level instanceof ServerLevel server)) return InteractionResult.FAIL;
        // Only the Overworld's Dove is bound; the tower has nothing to guard elsewhere.
        if (!DoveCoverage.isDoveDimension(level)) {
            tell(context, "The Dove watches over the Overworld. It has nothing to guard here.",
                    ChatFormatting.RED);
            return InteractionResult.FAIL;
        }

        DoveTowerPlacer.Raised raised = DoveTowerPlacer.raise(server, clicked);
        // This check comes before the shrink below, so a failed raise leaves the stack whole.
        if (!raised.built()) {
            tell(context, "There is not enough open sky here to raise the tower.", ChatFormatting.RED);
            return InteractionResult.FAIL;   // nothing built, nothing spent
        }

        // With no player, or when the player's f_35937_ ability flag is set, the stack is not
        // shrunk.
        if (context.m_43723_() != null && !context.m_43723_().m_150110_().f_35937_) {
            context.m_43722_().m_41774_(1);
        }

        // The item has already been spent by this point, so a tower without a Dove still costs one
        // item.
        if (raised.dove() == null) {
            // The tower stands, but no Dove came with it.
            tell(context, "The tower rises, but its Dove is missing.", ChatFormatting.RED);
            return InteractionResult.CONSUME;
        }

        var array = DoveArrays.containing(server.m_7654_(), raised.dove());
        // A Dove that belongs to no array gets a plain message with no reach.
        if (array == null) {
            tell(context, "The tower rises.", ChatFormatting.GOLD);
            return InteractionResult.CONSUME;
        }
        int reach = DoveCoverage.nominalRadiusBlocks(array.radiusChunks());
        // The array's size picks the wording: with 3 members it reads "joins an array of 3" plus
        // the reach; with a single member the array is not mentioned.
        String message = array.members().size() > 1
                ? "The tower rises and joins an array of " + array.members().size()
                        + ". It now watches " + reach + " blocks out."
                : "The tower rises. It watches " + reach + " blocks out.";
        tell(context, message, ChatFormatting.GOLD);
        return InteractionResult.CONSUME;
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip,
                        TooltipFlag flag) {
        // Unlike the portal item, the superclass lines come first here, above the custom ones.
        super.m_7373_(stack, level, tooltip, flag);
        for (int i = 0; i < 4; i++) {
            // Index 0 uses the bare key and the others add a number, giving keys tooltip,
            // tooltip2, tooltip3 and tooltip4; the first three are GRAY and the fourth is
            // DARK_GRAY.
            String key = i == 0 ? "item.seltevan.dove_tower.tooltip"
                    : "item.seltevan.dove_tower.tooltip" + (i + 1);
            tooltip.add(Component.m_237115_(key)
                    .m_130940_(i < 3 ? ChatFormatting.GRAY : ChatFormatting.DARK_GRAY));
        }
        // The five integers are passed as format arguments to the translated size line.
        tooltip.add(Component.m_237110_("item.seltevan.dove_tower.size", 17, 17, 19, 19, 70)
                .m_130940_(ChatFormatting.GOLD));
        tooltip.add(Component.m_237115_("item.seltevan.dove_tower.size2")
                .m_130940_(ChatFormatting.DARK_GRAY));
    }

    private static void tell(UseOnContext context, String line, ChatFormatting style) {
        // Any other kind of player, or no player at all, gets no message.
        if (context.m_43723_() instanceof ServerPlayer player) {
            player.m_213846_(Component.m_237113_(line).m_130940_(style));
        }
    }
}
