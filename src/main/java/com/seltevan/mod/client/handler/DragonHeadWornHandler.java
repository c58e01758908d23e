package com.seltevan.mod.client.handler;

import com.seltevan.mod.item.ModItems;

import it.unimi.dsi.fastutil.ints.Int2ObjectOpenHashMap;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderLivingEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** While a humanoid wears the Dragon Head on its HEAD, hide the model's head and hat
 *  parts. LOWEST priority so we act after other pre-render handlers; the prior values
 *  are snapshotted on Pre and restored on Post. */
@Mod.EventBusSubscriber(modid = "seltevan", bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
public final class DragonHeadWornHandler {
    private DragonHeadWornHandler() {}

    /** Per-render [head, hat] visibility snapshots, keyed by the entity's network id. */
    private static final Int2ObjectOpenHashMap<boolean[]> HIDDEN = new Int2ObjectOpenHashMap<>();

    /**
     * Running last means the visibility we snapshot already includes other handlers' changes.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onRenderPre(RenderLivingEvent.Pre<?, ?> event) {
        LivingEntity e = event.getEntity();
        if (!(event.getRenderer().m_7200_() instanceof HumanoidModel<?> model)) {
            return;
        }
        if (!e.m_6844_(EquipmentSlot.HEAD)
                        .m_150930_(ModItems.THE_DRAGON_HEAD.get())) {
            return;
        }
        // Snapshot then hide the head and the hat layer; restored on Post below.
        HIDDEN.put(e.m_19879_(), new boolean[] {model.f_102808_.f_104207_, model.f_102809_.f_104207_});
        model.f_102808_.f_104207_ = false;
        model.f_102809_.f_104207_ = false;
    }

    @SubscribeEvent
    public static void onRenderPost(RenderLivingEvent.Post<?, ?> event) {
        boolean[] was = HIDDEN.remove(event.getEntity().m_19879_());
        // No entry means Pre never hid anything for this entity, so leave the model alone.
        if (was == null) {
            return;
        }
        if (event.getRenderer().m_7200_() instanceof HumanoidModel<?> model) {
            model.f_102808_.f_104207_ = was[0];
            model.f_102809_.f_104207_ = was[1];
        }
    }
}
