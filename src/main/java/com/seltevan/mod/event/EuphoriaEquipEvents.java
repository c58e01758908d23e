package com.seltevan.mod.event;

import com.seltevan.mod.item.ModItems;
import com.seltevan.mod.menu.DruvisMenu;

import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import top.theillusivec4.curios.api.event.CurioChangeEvent;

/**
 * Plays an equip sound when an artifact is put into a Curios slot.
 *
 * <p>Only fires when the slot goes from a non-artifact (or empty) stack to an artifact.
 * Swapping one artifact for another is a no-op, and so is any non-artifact equip.
 */
@Mod.EventBusSubscriber(modid = "seltevan", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class EuphoriaEquipEvents {

    @SubscribeEvent
    public static void onCurioChange(CurioChangeEvent event) {
        LivingEntity e = event.getEntity();
        // Curios change events fire on both logical sides; returning on the client side keeps the
        // sound from playing twice, since the server broadcast already reaches nearby clients.
        if (e.m_9236_().m_5776_()) return;

        ItemStack to   = event.getTo();
        ItemStack from = event.getFrom();

        // Only play when the new item is an artifact and the old one wasn't.
        if (!DruvisMenu.isArtifact(to)) return;
        // A swap from one artifact to another stays silent, so the sound marks only the first
        // artifact going into a slot.
        if (DruvisMenu.isArtifact(from)) return;

        playEquipSound(e, to);
    }

    private static void playEquipSound(LivingEntity e, ItemStack to) {
        var l = e.m_9236_();
        double x = e.m_20185_(), y = e.m_20186_(), z = e.m_20189_();

        // Open Wing gets its own three-note chime; other artifacts share a two-note riser.
        if (to.m_150930_(ModItems.OPEN_WING.get())) {
            // A null player argument sends the sound to every nearby client, the wearer included.
            l.m_6263_(null, x, y, z, SoundEvents.f_215740_, SoundSource.PLAYERS, 1.0F, 0.7F);
            l.m_6263_(null, x, y, z, SoundEvents.f_11772_, SoundSource.PLAYERS, 1.0F, 1.0F);
            l.m_6263_(null, x, y, z, SoundEvents.f_144243_, SoundSource.PLAYERS, 0.6F, 0.6F);
            return;
        }

        // Artifacts other than Open Wing all get this two-note sound, so a new artifact needs no
        // change here unless it wants its own chime.
        l.m_6263_(null, x, y, z, SoundEvents.f_276532_, SoundSource.PLAYERS, 0.9F, 1.1F);
        l.m_6263_(null, x, y, z, SoundEvents.f_11739_, SoundSource.PLAYERS, 0.6F, 1.5F);
    }
}
