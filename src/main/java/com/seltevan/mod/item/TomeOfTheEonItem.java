/*
 * Opens the client-side tome screen through TomeClient when the item is used, and puts the item on
 * a short cooldown on both sides.
 */
package com.seltevan.mod.item;

import com.seltevan.mod.client.handler.TomeClient;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;

public class TomeOfTheEonItem extends Item {

    public TomeOfTheEonItem(Properties props) {
        super(props);
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        // On the server this branch is skipped, so the only effect there is the cooldown.
        if (level.m_5776_()) {
            // Wrap in DistExecutor so this method is only ever called on the client
            DistExecutor.unsafeRunWhenOn(
                    Dist.CLIENT,
                    () -> TomeClient::open);
        }
        // The 20-tick cooldown is set on client and server alike, even though only the client
        // opens anything.
        player.m_36335_().m_41524_(this, 20);
        // Returns success without consuming the item.
        return InteractionResultHolder.m_19090_(player.m_21120_(hand));
    }

    @Override
    public void m_7373_(ItemStack stack, Level level, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.m_237113_("§7Right-click to open your Chronicle."));
        tooltip.add(Component.m_237113_("§8Records of the current timeline."));
    }
}
