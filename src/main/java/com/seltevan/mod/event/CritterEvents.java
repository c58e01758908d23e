package com.seltevan.mod.event;

import com.seltevan.mod.critter.CritterArtifacts;
import com.seltevan.mod.critter.CritterSquad;
import com.seltevan.mod.entity.CarbunclewEntity;
import com.seltevan.mod.entity.SkullPlantEntity;
import com.seltevan.mod.item.KeeperArtifactItem;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingDropsEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** Critter hooks: squad travel, kill XP, lucky drops, kinship protection, skull plants and login. */
@Mod.EventBusSubscriber(modid = "seltevan")
public class CritterEvents {

    /** When an owner travels between dimensions, their squad travels with them. */
    @SubscribeEvent
    public static void onChangedDimension(PlayerEvent.PlayerChangedDimensionEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player) || player.m_20194_() == null) return;
        // Both levels must resolve before the squad moves; if either is missing the move is
        // skipped.
        ServerLevel from = player.m_20194_().m_129880_(event.getFrom());
        ServerLevel to = player.m_20194_().m_129880_(event.getTo());
        if (from != null && to != null) CritterSquad.travelWith(player, from, to);
    }

    /** A tamed critter's kill of a non-Carbunclew grants it level XP, doubled when it is lucky. */
    @SubscribeEvent
    public static void onKill(LivingDeathEvent event) {
        if (event.getEntity().m_9236_().m_5776_()) return;
        if (!(event.getSource().m_7639_() instanceof CarbunclewEntity critter) || !critter.isTamed()) return;
        if (event.getEntity() instanceof CarbunclewEntity) return;
        // Kill XP is 3, or 6 when lucky.
        int xp = 3 * (CritterArtifacts.lucky(critter) ? 2 : 1);
        critter.addLevelXp(xp, critter.getOwnerPlayer());
    }

    /** A lucky critter's kill of a non-Carbunclew gets extra drops. */
    @SubscribeEvent
    public static void onLuckyDrops(LivingDropsEvent event) {
        if (event.getEntity().m_9236_().m_5776_()) return;
        // A lucky result implies the killer is a Carbunclew, which the cast below relies on.
        if (!CritterArtifacts.lucky(event.getSource().m_7639_())) return;
        if (event.getEntity() instanceof CarbunclewEntity) return;
        CritterArtifacts.luckyDrops((CarbunclewEntity) event.getSource().m_7639_(), event.getEntity(), event.getDrops());
    }

    /** Kinship artifact: damage to the wearer is cut by 20% while one of their critters is within 8 blocks. */
    @SubscribeEvent
    public static void onKinshipHurt(LivingHurtEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        // Damage tagged by this vanilla tag is left at full strength.
        if (event.getSource().m_269533_(DamageTypeTags.f_268738_)) return;
        if (!KeeperArtifactItem.worn(player, KeeperArtifactItem.Kind.KINSHIP)) return;
        double r = 8;
        boolean near = !player.m_9236_().m_6443_(CarbunclewEntity.class, player.m_20191_().m_82400_(r),
                c -> c.m_6084_() && c.isOwnedBy(player) && c.m_20280_(player) <= r * r).isEmpty();
        if (near) event.setAmount(event.getAmount() * 0.8f);
    }

    /** Every skull plant within 8 blocks of a death is told about it. */
    @SubscribeEvent
    public static void onDeathNearSkullPlant(LivingDeathEvent event) {
        LivingEntity dead = event.getEntity();
        if (dead.m_9236_().m_5776_()) return;
        double r = 8;
        for (SkullPlantEntity plant : dead.m_9236_().m_6443_(SkullPlantEntity.class,
                dead.m_20191_().m_82400_(r), p -> p.m_20280_(dead) <= r * r)) {
            // Fires for every death, players and mobs alike, and for each plant in range.
            plant.graveBloom(dead);
        }
    }

    /** At login, touches every loaded critter the player owns. */
    @SubscribeEvent
    public static void onLogin(PlayerEvent.PlayerLoggedInEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player) || player.m_20194_() == null) return;
        CritterSquad.loadedOwned(player.m_20194_(), player.m_20148_()).forEach(CritterSquad::touch);
    }
}
