/*
 * Handles, on the server, a player's pick from an NPC dialogue menu. handle() finds the nearest
 * NPC with the sent id within reach, pauses it and turns it toward the player, then branches on
 * the action code: it opens a screen, takes a flower, keepsake or special item, or starts a chat
 * session. Each gift helper checks, consumes, marks the cooldown, adds affinity and syncs in that
 * order, and returns the line sent back in an OpenDialoguePacket. findNearbyNpc is also used by
 * the chat reply packet to check that the player is still near.
 */
package com.seltevan.mod.network;

import com.seltevan.mod.entity.RegulusEntity;
import com.seltevan.mod.entity.SonettoEntity;
import com.seltevan.mod.event.AffinityData;
import com.seltevan.mod.event.ModEvents;
import com.seltevan.mod.event.NpcChat;
import com.seltevan.mod.event.NpcDialogue;
import com.seltevan.mod.event.NpcEmote;
import com.seltevan.mod.event.NpcGifts;
import com.seltevan.mod.event.NpcGiveOptions;
import com.seltevan.mod.garden.GardenPlot;
import com.seltevan.mod.item.WrappedKeepsakeItem;
import com.seltevan.mod.menu.DruvisMenu;
import com.seltevan.mod.menu.RegulusMenu;

import java.util.List;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.network.NetworkEvent;

public class NpcDialogueActionPacket {

    /**
     * Action codes compared in handle(); a code matching none of them does nothing beyond the
     * pause below.
     */
    public static final int OPEN_UI = 0;
    public static final int GIVE_FLOWER = 1;
    public static final int TALK = 3;
    public static final int GIVE_KEEPSAKE = 4;
    public static final int GIVE_SPECIAL = 5;    // give the held item — the story item for Sonetto
    public static final int OPEN_DISC_SHOP = 6;  // Regulus only, while the records are loaded

    private final String npcId;
    private final int action;

    public NpcDialogueActionPacket(String npcId, int action) {
        this.npcId = npcId;
        this.action = action;
    }

    public void encode(FriendlyByteBuf buf) {
        buf.m_130070_(npcId);
        buf.m_130130_(action);
    }

    public static NpcDialogueActionPacket decode(FriendlyByteBuf buf) {
        return new NpcDialogueActionPacket(buf.m_130277_(), buf.m_130242_());
    }

    public void handle(Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            ServerPlayer p = ctx.get().getSender();
            if (p == null) return;
            Entity npc = findNearbyNpc(p, npcId);
            if (npc == null) return; // moved away / despawned

            // While the player is in the dialogue menu, pause this NPC for 600 ticks, stop its
            // movement and turn it to face the speaker.
            if (npc instanceof Mob mob) {
                // The pause is stored as an absolute game time in the mob's persistent data,
                // current time plus 600 ticks, and each new action overwrites it with a fresh
                // deadline.
                mob.getPersistentData().m_128356_("seltevan.talkPause", mob.m_9236_().m_46467_() + 600L);
                mob.m_21573_().m_26573_();
                mob.m_21563_().m_148051_(p);
            }

            if (action == OPEN_DISC_SHOP) {
                if (!(npc instanceof RegulusEntity regulus)) return; // only Regulus stocks the shelf
                if (!RegulusMenu.soundtrackLoaded()) {
                    ModNetwork.sendToPlayer(p, OpenDialoguePacket.to(p, npcId,
                            "No records without the Reverse Eon Soundtrack, mate. Install it and I'll press you one."));
                    return;
                }
                regulus.openWorkshop(p, true);
            } else if (action == OPEN_UI) {
                // Replays a main-hand interaction on the NPC as if the player had used it
                // directly.
                npc.m_6096_(p, InteractionHand.MAIN_HAND);
            } else if (action == GIVE_FLOWER) {
                // The cooldown flag is sampled before and after, because giveFlower returns a
                // reply either way; only a change from ready to not ready shows that the gift was
                // taken.
                boolean had = AffinityData.giftReady(p, npcId);
                String reply = giveFlower(p, npcId);
                if (had && !AffinityData.giftReady(p, npcId)) {
                    // Only an accepted gift triggers the gift emote.
                    NpcEmote.trigger(npc, NpcEmote.Mood.GIFT);
                }
                ModNetwork.sendToPlayer(p, OpenDialoguePacket.to(p, npcId, reply));
            } else if (action == GIVE_KEEPSAKE) {
                // Same before-and-after check as the flower branch, on the keepsake cooldown.
                boolean had = AffinityData.keepsakeReady(p, npcId);
                String reply = giveKeepsake(p, npcId);
                if (had && !AffinityData.keepsakeReady(p, npcId)) {
                    NpcEmote.trigger(npc, NpcEmote.Mood.GIFT);
                }
                ModNetwork.sendToPlayer(p, OpenDialoguePacket.to(p, npcId, reply));
            } else if (action == GIVE_SPECIAL) {
                String reply = giveSpecial(p, npcId, npc);
                if (reply != null) {
                    ModNetwork.sendToPlayer(p, OpenDialoguePacket.to(p, npcId, reply));
                }
                // null reply = the attunement fired: no dialogue line follows.
            } else if (action == TALK) {
                // The real talk. Wrap-up happens when NpcChatReplyPacket ends the session --
                // not here, and not on a single answer.
                if (AffinityData.talkReady(p, npcId)) {
                    // The talk is marked before the session starts, and the first chat packet
                    // carries no lead, so it shows the opening prompt alone.
                    AffinityData.markTalk(p, npcId);
                    NpcChat.Session s = NpcChat.start(p, npcId);
                    ModNetwork.sendToPlayer(p, NpcChatPacket.of(s, null));
                } else {
                    ModNetwork.sendToPlayer(p, OpenDialoguePacket.to(p, npcId, NpcDialogue.talk(npcId, p)));
                }
            }
        });
        ctx.get().setPacketHandled(true);
    }

    /** Hand over a flower: affinity + the gift cooldown; for Druvis it also boosts the player's plot. */
    private static String giveFlower(ServerPlayer p, String npc) {
        // The cooldown is checked before the inventory, so a player on cooldown hears the full
        // line even while holding no flower.
        if (!AffinityData.giftReady(p, npc)) return NpcDialogue.flowerFull(npc);
        ItemStack flower = NpcGiveOptions.find(p, npc, NpcGiveOptions.Kind.FLOWER);
        if (flower.m_41619_()) return NpcDialogue.flowerNone(npc);
        // The item is consumed before affinity changes, sync runs after add so the client sees the
        // new value, and the thanks line reads the affinity after the gift.
        NpcGiveOptions.consume(p, flower);
        AffinityData.markGift(p, npc);
        AffinityData.add(p, npc, AffinityData.flowerAmount());
        AffinityData.sync(p);
        String thanks = NpcDialogue.flowerThanks(npc, AffinityData.get(p, npc));
        // Druvis also advances the player's plot. A returned stage of 0 plays and shows nothing;
        // stage 3 plays the sound at pitch 0.8 + 3 × 0.08 = 1.04 and shows the stage out of 5.
        if ("druvis".equals(npc)) {
            int stage = GardenPlot.flowerBoost(p);
            if (stage > 0) {
                p.m_9236_().m_5594_(null, p.m_20183_(), SoundEvents.f_144074_, SoundSource.PLAYERS, 0.9F,
                        0.8F + stage * 0.08F);
                p.m_5661_(Component.m_237113_("\u00a78[Druvis] \u00a7aYour plot: " + DruvisMenu.stageName(stage)
                        + " \u00a77(" + stage + "/5)"), true);
            }
        }
        return thanks;
    }

    /** Hand over the held keepsake: tier-weighted affinity + the keepsake cooldown. */
    private static String giveKeepsake(ServerPlayer p, String npc) {
        if (!AffinityData.keepsakeReady(p, npc)) return NpcDialogue.keepsakeFull(npc);
        ItemStack keepsake = NpcGiveOptions.find(p, npc, NpcGiveOptions.Kind.KEEPSAKE);
        if (keepsake.m_41619_()) return NpcDialogue.keepsakeNone(npc);
        // Tier and amount are read before the stack is consumed, while it still holds the
        // keepsake.
        int tier = WrappedKeepsakeItem.tier(keepsake);
        int amount = NpcGiveOptions.keepsakeAmount(keepsake);
        NpcGiveOptions.consume(p, keepsake);
        AffinityData.markKeepsake(p, npc);
        AffinityData.add(p, npc, amount);
        AffinityData.sync(p);
        return NpcDialogue.keepsakeThanks(npc, tier);
    }

    /**
     * Give the held special item: the story item attunes Sonetto; anything else is a favorite gift
     * that uses the regular gift cooldown.
     */
    private static String giveSpecial(ServerPlayer p, String npc, Entity npcEntity) {
        ItemStack special = NpcGiveOptions.find(p, npc, NpcGiveOptions.Kind.SPECIAL);
        if (special.m_41619_()) return NpcDialogue.specialNone(npc);
        // The story item: not an affinity gift -- Sonetto attunes.
        if (NpcGiveOptions.isStoryItem(p, npc, special)) {
            SonettoEntity.attuneWithId(p);
            NpcEmote.trigger(npcEntity, NpcEmote.Mood.GIFT);
            return null; // no dialogue reply
        }
        // Other special items share the flower cooldown and its full line, and add the favorite
        // amount instead of the flower amount.
        if (!AffinityData.giftReady(p, npc)) return NpcDialogue.flowerFull(npc);
        NpcGiveOptions.consume(p, special);
        AffinityData.markGift(p, npc);
        AffinityData.add(p, npc, NpcGifts.favoriteAmount());
        AffinityData.sync(p);
        NpcEmote.trigger(npcEntity, NpcEmote.Mood.GIFT);
        return NpcGifts.thanks(npc);
    }

    /** Nearest entity with the given npc id within reach of the player. */
    static Entity findNearbyNpc(ServerPlayer p, String npcId) {
        // Searches the player's bounds grown by 8 blocks, keeps entities whose public NPC id
        // matches, and returns the one with the smallest squared distance; a tie keeps the first
        // one found, and null means none in range.
        AABB area = p.m_20191_().m_82400_(8.0);
        List<Entity> list = ((ServerLevel) p.m_9236_()).m_6249_(p, area,
                candidate -> npcId.equals(ModEvents.publicNpcId(candidate)));
        Entity best = null;
        double bd = Double.MAX_VALUE;
        for (Entity e : list) {
            double d = e.m_20280_(p);
            if (d < bd) { bd = d; best = e; }
        }
        return best;
    }
}
