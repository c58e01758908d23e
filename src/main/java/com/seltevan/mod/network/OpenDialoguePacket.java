package com.seltevan.mod.network;

import com.seltevan.mod.client.screen.DialogueScreen;
import com.seltevan.mod.event.AffinityData;
import com.seltevan.mod.event.NpcGiveOptions;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/**
 * S→C: open (or refresh) the dialogue with an NPC: the line it says, the ticks left on the talk,
 * gift, keepsake and special-gift cooldowns, and which gifts the player carries (bit 1 a flower,
 * 2 a keepsake, 4 the special gift).
 */
public class OpenDialoguePacket {

    private final String npcId;
    private final String line;
    private final int talkCd;
    private final int giftCd;
    private final int keepsakeCd;
    private final int specialCd;
    private final int have;

    public OpenDialoguePacket(String npcId, String line, int talkCd, int giftCd, int keepsakeCd,
                              int specialCd, int have) {
        this.npcId = npcId;
        // A null line is stored as empty, so encode always has a string to write.
        this.line = line == null ? "" : line;
        this.talkCd = talkCd;
        this.giftCd = giftCd;
        this.keepsakeCd = keepsakeCd;
        this.specialCd = specialCd;
        this.have = have;
    }

    /** The dialogue for {@code player} with {@code npcId}, with the player's cooldowns and gifts as they stand. */
    public static OpenDialoguePacket to(ServerPlayer player, String npcId, String line) {
        ItemStack special = NpcGiveOptions.find(player, npcId, NpcGiveOptions.Kind.SPECIAL);
        // The story item attunes rather than gifts, so it has no cooldown; a favourite shares the
        // flower's gift cooldown.
        int specialCd = NpcGiveOptions.isStoryItem(player, npcId, special)
                ? 0 : AffinityData.giftCooldownLeft(player, npcId);
        // Bit mask of carried gifts: flower 1, keepsake 2, special 4. A flower plus the special
        // gift gives 5; a keepsake alone gives 2.
        int have = 0;
        if (NpcGiveOptions.has(player, npcId, NpcGiveOptions.Kind.FLOWER)) have |= 1;
        if (NpcGiveOptions.has(player, npcId, NpcGiveOptions.Kind.KEEPSAKE)) have |= 2;
        // Uses the same special stack whose story-item test chose specialCd, so the bit and that
        // cooldown come from one lookup.
        if (!special.m_41619_()) have |= 4;
        return new OpenDialoguePacket(npcId, line,
                AffinityData.talkCooldownLeft(player, npcId),
                AffinityData.giftCooldownLeft(player, npcId),
                AffinityData.keepsakeCooldownLeft(player, npcId),
                specialCd, have);
    }

    /**
     * Two strings, then five ints. Decode must read them in this exact order, so change both
     * together.
     */
    public void encode(FriendlyByteBuf buf) {
        buf.m_130070_(npcId);
        buf.m_130070_(line);
        buf.m_130130_(talkCd);
        buf.m_130130_(giftCd);
        buf.m_130130_(keepsakeCd);
        buf.m_130130_(specialCd);
        buf.m_130130_(have);
    }

    public static OpenDialoguePacket decode(FriendlyByteBuf buf) {
        // Java evaluates arguments left to right, so these reads follow the write order in encode.
        return new OpenDialoguePacket(buf.m_130277_(), buf.m_130277_(), buf.m_130242_(),
                buf.m_130242_(), buf.m_130242_(), buf.m_130242_(), buf.m_130242_());
    }

    public void handle(Supplier<NetworkEvent.Context> ctx) {
        // DistExecutor keeps the client-only screen call from running on a server; the inner
        // lambda runs only on the client.
        ctx.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                () -> () -> DialogueScreen.open(npcId, line, talkCd, giftCd, keepsakeCd, specialCd, have)));
        ctx.get().setPacketHandled(true);
    }
}
