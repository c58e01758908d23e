package com.seltevan.mod.menu;

import com.seltevan.mod.block.DimensionPortalBlock;
import com.seltevan.mod.block.entity.SpinningWheelBlockEntity;
import com.seltevan.mod.entity.DruvisEntity;
import com.seltevan.mod.entity.LilyaEntity;
import com.seltevan.mod.entity.MatildaEntity;
import com.seltevan.mod.entity.ModEntities;
import com.seltevan.mod.entity.NewbabelEntity;
import com.seltevan.mod.entity.RegulusEntity;
import com.seltevan.mod.entity.SonettoEntity;
import com.seltevan.mod.entity.SothebyEntity;
import com.seltevan.mod.entity.VertinEntity;
import com.seltevan.mod.item.ModItems;
import com.seltevan.mod.npc.NpcAnchors;
import com.seltevan.mod.npc.NpcPresence;
import com.seltevan.mod.util.FixedPosTeleporter;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.extensions.IForgeMenuType;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/**
 * Soul Spinning Wheel UI. Lists the dead you can draw back up the thread:
 *  - any other player who is currently in spectator mode, or
 *  - an NPC that isn't present on the island.
 *
 * The menu stays valid only while holding a Soul Hourglass. Clicking an option
 * revives that target, consumes one hourglass and closes the menu.
 *
 * All buttons go through the menu button click handler, and the option list is
 * computed once on open and shipped via the IForgeMenuType factory's buf — the
 * client GUI just renders what the server sent.
 *
 * NPC revivals awaken the entity AT ITS ASSIGNED ISLAND POSITION (its
 * {@link com.seltevan.mod.npc.NpcAnchors} anchor), not next to the player, and
 * refuse if it's already standing in the island.
 */
public class SoulReviveMenu extends AbstractContainerMenu {

    public static final DeferredRegister<MenuType<?>> MENUS =
            DeferredRegister.create(ForgeRegistries.MENU_TYPES, "seltevan");
    public static final RegistryObject<MenuType<SoulReviveMenu>> SOUL_REVIVE =
            MENUS.register("soul_revive", () -> IForgeMenuType.create(SoulReviveMenu::new));

    public static final int NPC_VERTIN = 0;
    public static final int NPC_SONETTO = 1;
    public static final int NPC_MATILDA = 2;
    public static final int NPC_DRUVIS = 3;
    public static final int NPC_REGULUS = 4;
    public static final int NPC_LILYA = 5;
    public static final int NPC_SOTHEBY = 6;
    public static final int NPC_NEWBABEL = 7;

    /** NPC_* is where the NPC revive effects play; PLAYER_* is where revived PLAYERS are summoned. */
    private static final double NPC_X = 67.5, NPC_Y = 171.0, NPC_Z = 57.5;
    private static final double PLAYER_X = 42.5, PLAYER_Y = 171.0, PLAYER_Z = 59.5;

    public record ReviveOption(boolean isPlayer, UUID playerId, int npcType, String label) {}

    private final Player player;
    private final List<ReviveOption> options;
    @Nullable private final BlockPos wheelPos;
    /** Server-side: set once a revive fires so closing doesn't stop the wheel. */
    private boolean revived = false;

    /** Slot-less buf constructor used by Forge when the client recreates the menu. */
    public SoulReviveMenu(int id, Inventory inv, FriendlyByteBuf buf) {
        super(SOUL_REVIVE.get(), id);
        this.player = inv.f_35978_;
        // The flag decides whether a position follows; this read order must mirror whatever writes
        // the open buf, or every later field is misread.
        boolean hasWheel = buf.readBoolean();
        this.wheelPos = hasWheel ? buf.m_130135_() : null;
        // Options arrive already filtered by the server, so the client list is only what was valid
        // at open time and may be stale by the click.
        this.options = readOptions(buf);
    }

    /** Server-side construct without a wheel. */
    public SoulReviveMenu(int id, Inventory inv) {
        this(id, inv, (BlockPos) null);
    }

    /**
     * Server-side construct. When {@code wheelPos} is non-null and names a live
     * {@link SpinningWheelBlockEntity}, the wheel spins gently while the GUI is
     * open; a successful revive spins it hard, and closing without one stops it.
     */
    public SoulReviveMenu(int id, Inventory inv, @Nullable BlockPos wheelPos) {
        super(SOUL_REVIVE.get(), id);
        this.player = inv.f_35978_;
        this.wheelPos = wheelPos;
        // The cast holds only on the server; this constructor must not run on the client, where
        // the player is not a ServerPlayer.
        this.options = computeOptions((ServerPlayer) inv.f_35978_);
        // Open animation - just spin gently. A revive triggers the hard pull.
        wheel().ifPresent(SpinningWheelBlockEntity::spinGently);
    }

    /** Currently-resolved wheel block entity (empty on the client side). */
    private Optional<SpinningWheelBlockEntity> wheel() {
        // The client never resolves the wheel, so spin calls from shared code are no-ops there
        // rather than touching a client block entity.
        if (wheelPos == null || player.m_9236_().m_5776_()) return Optional.empty();
        net.minecraft.world.level.block.entity.BlockEntity be = player.m_9236_().m_7702_(wheelPos);
        // A broken or replaced block at wheelPos yields empty, so a missing wheel silently skips
        // the animation instead of failing.
        return be instanceof SpinningWheelBlockEntity w ? Optional.of(w) : Optional.empty();
    }

    public static void register(IEventBus bus) { MENUS.register(bus); }

    public List<ReviveOption> getOptions() { return options; }

    // --- Option computation (server-side) ---

    public static List<ReviveOption> computeOptions(ServerPlayer user) {
        List<ReviveOption> list = new ArrayList<>();
        MinecraftServer server = user.m_20194_();
        // With no server the list is empty, which leaves the menu with no buttons.
        if (server == null) return list;
        for (ServerPlayer t : server.m_6846_().m_11314_()) {
            // The user is excluded even if spectating, so nobody can revive themselves; only
            // spectators count as dead.
            if (!t.m_20148_().equals(user.m_20148_()) && t.m_5833_()) {
                // npcType -1 marks a player entry; it is never sent over the wire, since players
                // write a UUID instead.
                list.add(new ReviveOption(true, t.m_20148_(), -1, t.m_7755_().getString()));
            }
        }
        ServerLevel island = server.m_129880_(DimensionPortalBlock.ISLAND_DIM);
        // If the island dimension is not loaded, NPC options are omitted entirely rather than
        // offered blind.
        if (island != null) {
            if (!npcPresent(island, VertinEntity.class, NPC_VERTIN)) list.add(new ReviveOption(false, null, NPC_VERTIN, "Vertin (NPC)"));
            if (!npcPresent(island, SonettoEntity.class, NPC_SONETTO)) list.add(new ReviveOption(false, null, NPC_SONETTO, "Sonetto (NPC)"));
            if (!npcPresent(island, MatildaEntity.class, NPC_MATILDA)) list.add(new ReviveOption(false, null, NPC_MATILDA, "Matilda (NPC)"));
            if (!npcPresent(island, DruvisEntity.class, NPC_DRUVIS)) list.add(new ReviveOption(false, null, NPC_DRUVIS, "Druvis (NPC)"));
            if (!npcPresent(island, RegulusEntity.class, NPC_REGULUS)) list.add(new ReviveOption(false, null, NPC_REGULUS, "Regulus (NPC)"));
            if (!npcPresent(island, LilyaEntity.class, NPC_LILYA)) list.add(new ReviveOption(false, null, NPC_LILYA, "Lilya (NPC)"));
            if (!npcPresent(island, SothebyEntity.class, NPC_SOTHEBY)) list.add(new ReviveOption(false, null, NPC_SOTHEBY, "Sotheby (NPC)"));
            if (!npcPresent(island, NewbabelEntity.class, NPC_NEWBABEL)) list.add(new ReviveOption(false, null, NPC_NEWBABEL, "Ms. NewBabel (NPC)"));
        }
        return list;
    }

    /** "Already on the island" check — any entity of this type inside the
     *  island region counts as present, and so does one recorded there whose
     *  home spot is not loaded. */
    private static final AABB ISLAND_BOUNDS =
            new AABB(-820, -64, -820, 820, 320, 820);
    private static boolean npcPresent(ServerLevel island, Class<? extends Entity> cls, int npcType) {
        return !island.m_45976_(cls, ISLAND_BOUNDS).isEmpty()
                || NpcPresence.presentUnseen(island, anchorIdOf(npcType));
    }

    // --- Option sync (server -> client) ---

    public static void writeOptions(FriendlyByteBuf buf, List<ReviveOption> options) {
        // Layout per option: flag, then UUID for players or var-int type for NPCs, then the label;
        // readOptions must read in exactly this order.
        buf.m_130130_(options.size());
        for (ReviveOption o : options) {
            buf.writeBoolean(o.isPlayer());
            if (o.isPlayer()) buf.m_130077_(o.playerId());
            else buf.m_130130_(o.npcType());
            buf.m_130070_(o.label());
        }
    }

    public static List<ReviveOption> readOptions(FriendlyByteBuf buf) {
        int n = buf.m_130242_();
        List<ReviveOption> list = new ArrayList<>(n);
        for (int i = 0; i < n; i++) {
            boolean isPlayer = buf.readBoolean();
            // The unused field is filled as in computeOptions: null UUID for NPCs, -1 type for
            // players, so records compare the same on both sides.
            UUID pid = isPlayer ? buf.m_130259_() : null;
            int npcType = isPlayer ? -1 : buf.m_130242_();
            String label = buf.m_130277_();
            list.add(new ReviveOption(isPlayer, pid, npcType, label));
        }
        return list;
    }

    // --- Click handling ---

    @Override
    public boolean m_6366_(Player p, int buttonId) {
        // Clicks are acted on only server-side; returning false on the client keeps it from
        // predicting a revive.
        if (p.m_9236_().m_5776_() || !(p instanceof ServerPlayer user)) return false;
        // buttonId indexes the list fixed at open, so a client cannot reach an entry the server
        // did not offer.
        if (buttonId < 0 || buttonId >= options.size()) return false;
        // The hourglass is checked again per click because stillValid is polled, not guaranteed at
        // the instant of the click.
        if (!holdsHourglass(user)) {
            user.m_213846_(Component.m_237113_("§c§l✗ §7You need a Soul Hourglass."));
            return false;
        }
        MinecraftServer server = user.m_20194_();
        if (server == null) return false;
        ServerLevel island = server.m_129880_(DimensionPortalBlock.ISLAND_DIM);
        if (island == null) return false;

        ReviveOption opt = options.get(buttonId);
        // Both revive paths report refusal as null, so ok is true only when someone actually came
        // back.
        boolean ok = opt.isPlayer()
                ? revivePlayer(user, server, island, opt.playerId()) != null
                : reviveNpc(user, island, opt.npcType()) != null;
        if (ok) {
            // Mark revived before closing so the close handler doesn't stop
            // the wheel; spinHard is the visible "pulled up" cue.
            revived = true;
            wheel().ifPresent(SpinningWheelBlockEntity::spinHard);
            // The hourglass is spent only after a successful revive; refusals cost nothing.
            consumeHourglass(user);
            // Closing runs the close handler, which relies on revived already being set above.
            user.m_6915_();
        }
        return ok;
    }

    /** Tractor-beam revive: teleport the spectator INTO the island's player
     *  spawn (42.5,171,59.5) and restore. */
    public static Vec3 revivePlayer(ServerPlayer user, MinecraftServer server, ServerLevel island, UUID pid) {
        ServerPlayer t = server.m_6846_().m_11259_(pid);
        // The target may have left or respawned since the menu opened, so spectator status is
        // rechecked here.
        if (t == null || !t.m_5833_()) {
            user.m_213846_(Component.m_237113_("§c§l✗ §7That player can no longer be revived."));
            return null;
        }
        // changeDimension is used even if the target is already on the island, landing them on the
        // fixed player spawn rather than the NPC revive point.
        t.changeDimension(island, new FixedPosTeleporter(PLAYER_X, PLAYER_Y, PLAYER_Z));
        restore(t);
        user.m_213846_(Component.m_237113_("§6§l✦ §aRevived §e" + t.m_7755_().getString() + " §ainto the island! §6§l✦"));
        t.m_213846_(Component.m_237113_("§6§l✦ §aYou were summoned and revived by §e" + user.m_7755_().getString() + "§a! §6§l✦"));
        SoulReviveMenu.spawnFx(island, t.m_20185_(), t.m_20186_(), t.m_20189_());
        return t.m_20182_();
    }

    /** Pull the spectating player to {@code at} and restore them. Returns their
     *  new position, or null if they can no longer be revived. */
    public static Vec3 revivePlayerAt(ServerPlayer user, MinecraftServer server,
                                      ServerLevel level, UUID pid, Vec3 at) {
        ServerPlayer t = server.m_6846_().m_11259_(pid);
        if (t == null || !t.m_5833_()) {
            user.m_213846_(Component.m_237113_("§c§l✗ §7That player can no longer be revived."));
            return null;
        }
        // Face the reviving player on arrival.
        float yaw = (float) (Math.atan2(-(user.m_20185_() - at.f_82479_), user.m_20189_() - at.f_82481_) * (180.0 / Math.PI));
        if (t.m_9236_() == level) {
            t.m_8999_(level, at.f_82479_, at.f_82480_, at.f_82481_, yaw, 0);            // intra-dim "rubber-band" snap
        } else {
            t.changeDimension(level, new FixedPosTeleporter(at.f_82479_, at.f_82480_, at.f_82481_));
            // Re-apply the facing after the cross-dimension move.
            t.m_146922_(yaw);
            t.m_5616_(yaw);
        }
        restore(t);
        user.m_213846_(Component.m_237113_("§6§l✦ §aPulled §e" + t.m_7755_().getString() + " §aback up the thread! §6§l✦"));
        t.m_213846_(Component.m_237113_("§6§l✦ §aYou were pulled back up the thread by §e"
                + user.m_7755_().getString() + "§a! §6§l✦"));
        SoulReviveMenu.spawnFx(level, t.m_20185_(), t.m_20186_(), t.m_20189_());
        return t.m_20182_();
    }

    /** Restoration: survival mode, half health, full food, no momentum, plus
     *  short regeneration, resistance and nausea. */
    private static void restore(ServerPlayer t) {
        t.m_143403_(GameType.SURVIVAL);
        // 10 health is half of the default 20 maximum, not a fraction of the player's actual
        // maximum.
        t.m_21153_(10f);
        t.m_36324_().m_38705_(20);
        // Clearing fall distance stops damage carried from spectator flight being applied on
        // landing.
        t.f_19789_ = 0;
        t.m_20334_(0, 0, 0);
        // Durations are in ticks: 200 is ten seconds, 100 is five; amplifier 1 is level II.
        t.m_7292_(new MobEffectInstance(MobEffects.f_19605_, 200, 1));
        t.m_7292_(new MobEffectInstance(MobEffects.f_19606_, 100, 1));
        t.m_7292_(new MobEffectInstance(MobEffects.f_19604_, 200, 0));
    }

    /** Stable per-revive identifier for {@link com.seltevan.mod.npc.NpcAnchors}
     *  lookup. */
    private static String anchorIdOf(int npcType) {
        return switch (npcType) {
            case NPC_VERTIN -> "vertin";
            case NPC_SONETTO -> "sonetto";
            case NPC_MATILDA -> "matilda";
            case NPC_DRUVIS -> "druvis";
            case NPC_REGULUS -> "regulus";
            case NPC_LILYA -> "lilya";
            case NPC_SOTHEBY -> "sotheby";
            case NPC_NEWBABEL -> "newbabel";
            // Unknown types give null, which NpcAnchors receives only if reviveNpc lets an unknown
            // type through, and it does not.
            default -> null;
        };
    }

    /** Awaken the dead NPC at its assigned island anchor. Returns the spawn
     *  position, or null on refusal. */
    public static Vec3 reviveNpc(ServerPlayer user, ServerLevel island, int npcType) {
        Class<? extends Entity> cls = switch (npcType) {
            case NPC_VERTIN -> VertinEntity.class;
            case NPC_SONETTO -> SonettoEntity.class;
            case NPC_MATILDA -> MatildaEntity.class;
            case NPC_DRUVIS -> DruvisEntity.class;
            case NPC_REGULUS -> RegulusEntity.class;
            case NPC_LILYA -> LilyaEntity.class;
            case NPC_SOTHEBY -> SothebyEntity.class;
            case NPC_NEWBABEL -> NewbabelEntity.class;
            default -> null;
        };
        if (cls == null) return null;
        // Presence is rechecked at click time because the NPC may have returned after the menu
        // opened.
        if (npcPresent(island, cls, npcType)) {
            user.m_213846_(Component.m_237113_("§c§l✗ §7That NPC already exists in the island."));
            return null;
        }

        EntityType<?> et = switch (npcType) {
            case NPC_VERTIN -> ModEntities.VERTIN.get();
            case NPC_SONETTO -> ModEntities.SONETTO.get();
            case NPC_MATILDA -> ModEntities.MATILDA.get();
            case NPC_DRUVIS -> ModEntities.DRUVIS.get();
            case NPC_REGULUS -> ModEntities.REGULUS.get();
            case NPC_LILYA -> ModEntities.LILYA.get();
            case NPC_SOTHEBY -> ModEntities.SOTHEBY.get();
            case NPC_NEWBABEL -> ModEntities.NEWBABEL.get();
            default -> null;
        };
        if (et == null) return null;
        Entity npc = et.m_20615_(island);
        if (npc == null) return null;

        Vec3 at = NpcAnchors.spawnFor(island, anchorIdOf(npcType));
        // The NPC spawns at its anchor facing the user's yaw, not facing the user.
        npc.m_7678_(at.f_82479_, at.f_82480_, at.f_82481_, user.m_146908_(), 0);
        island.m_7967_(npc);
        String name = switch (npcType) {
            case NPC_VERTIN -> "Vertin"; case NPC_SONETTO -> "Sonetto"; case NPC_MATILDA -> "Matilda";
            case NPC_DRUVIS -> "Druvis"; case NPC_REGULUS -> "Regulus"; case NPC_LILYA -> "Lilya";
            case NPC_SOTHEBY -> "Sotheby"; case NPC_NEWBABEL -> "Ms. NewBabel"; default -> "?";
        };
        user.m_213846_(Component.m_237113_("§6§l✦ §aRevived §d" + name + " §ainto the island! §6§l✦"));
        // Effects play at the fixed NPC revive point, not at the anchor.
        spawnFx(island, NPC_X, NPC_Y, NPC_Z);
        return at;
    }

    private static void spawnFx(ServerLevel island, double x, double y, double z) {
        island.m_8767_(ParticleTypes.f_123799_, x, y + 1.0, z, 200, 0.8, 1.2, 0.8, 0.05);
        island.m_8767_(ParticleTypes.f_123810_, x, y + 1.0, z, 100, 1.0, 1.5, 1.0, 0.1);
        island.m_6263_(null, x, y, z, SoundEvents.f_12513_, SoundSource.PLAYERS, 1.0F, 1.0F);
    }

    // --- Hourglass helpers ---

    private static boolean holdsHourglass(Player p) {
        return p.m_21205_().m_150930_(ModItems.SOUL_HOURGLASS.get())
                || p.m_21206_().m_150930_(ModItems.SOUL_HOURGLASS.get());
    }

    private static void consumeHourglass(Player p) {
        // The main hand is consumed first; the offhand is spent only if the main hand holds none.
        if (p.m_21205_().m_150930_(ModItems.SOUL_HOURGLASS.get())) p.m_21205_().m_41774_(1);
        else if (p.m_21206_().m_150930_(ModItems.SOUL_HOURGLASS.get())) p.m_21206_().m_41774_(1);
    }

    @Override
    public boolean m_6875_(Player p) { return holdsHourglass(p); }

    @Override
    public ItemStack m_7648_(Player p, int i) { return ItemStack.f_41583_; }

    /** Stops the wheel when the menu closes without a revive. Server-side
     *  only; wheel() is empty on the client. */
    @Override
    public void m_6877_(Player p) {
        super.m_6877_(p);
        if (!revived) wheel().ifPresent(SpinningWheelBlockEntity::stopSpin);
    }
}
