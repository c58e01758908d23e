package com.seltevan.mod.menu;

import com.seltevan.mod.block.entity.SpinningWheelBlockEntity;
import com.seltevan.mod.fate.FateRite;
import com.seltevan.mod.item.ModItems;

import java.util.List;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.extensions.IForgeMenuType;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

import org.jetbrains.annotations.Nullable;

/**
 * The Thread Rite menu: the player picks one of the offered souls and then holds the thread
 * until the pull is reported.
 *
 * <p>Two modes share the menu. {@link #WHEEL} is opened from a spinning wheel, which spins
 * while the rite runs and stops if the menu is closed before anything is chosen.
 * {@link #SPELL} is opened from a cast and has no wheel.
 */
public class ThreadRiteMenu extends AbstractContainerMenu {

    public static final DeferredRegister<MenuType<?>> MENUS =
            DeferredRegister.create(ForgeRegistries.MENU_TYPES, "seltevan");

    public static final RegistryObject<MenuType<ThreadRiteMenu>> THREAD_RITE =
            MENUS.register("thread_rite", () -> IForgeMenuType.create(ThreadRiteMenu::new));

    /** Opened from a spinning wheel. */
    public static final byte WHEEL = 0;
    /** Opened from a spell cast. */
    public static final byte SPELL = 1;

    public static void register(IEventBus bus) {
        MENUS.register(bus);
    }

    /** How long the player has to pick an option before the menu closes. */
    public static final int CHOOSE_LIMIT_TICKS = 20 * 120;

    private final Player player;
    private final List<SoulReviveMenu.ReviveOption> options;
    /** The spell level the rite was opened with. */
    private final int spellLevel;
    private final byte mode;
    @Nullable
    private final BlockPos wheelPos;
    /** Cost carried to the client in the opening buffer; zero on the server side. */
    private final float debt;
    @Nullable
    private final Vec3 returnAt;
    private final ResourceKey<Level> castLevel;

    private int chosen = -1;
    private long chosenAt;
    /** Game time of the first tick the menu was open; -1 until then. */
    private long openedAt = -1L;
    private boolean done;

    /** Server side. Starts the wheel spinning gently if there is one. */
    public ThreadRiteMenu(int id, Inventory inv, List<SoulReviveMenu.ReviveOption> options,
                          int spellLevel, byte mode, @Nullable BlockPos wheelPos, @Nullable Vec3 returnAt) {
        super(THREAD_RITE.get(), id);
        this.player = inv.f_35978_;
        this.options = options;
        this.spellLevel = spellLevel;
        this.mode = mode;
        this.wheelPos = wheelPos;
        this.debt = 0f;
        this.returnAt = returnAt;
        this.castLevel = inv.f_35978_.m_9236_().m_46472_();
        // Spinning starts at construction, so only a server-side menu ever spins a wheel; on the
        // client wheel() returns empty anyway.
        wheel().ifPresent(SpinningWheelBlockEntity::spinGently);
    }

    /** Client side. Reads what {@link #write} wrote. */
    public ThreadRiteMenu(int id, Inventory inv, FriendlyByteBuf buf) {
        super(THREAD_RITE.get(), id);
        this.player = inv.f_35978_;
        // Field order must match write() exactly: level varint, mode byte, presence flag, optional
        // position, options, then the debt float.
        this.spellLevel = buf.m_130242_();
        this.mode = buf.readByte();
        this.wheelPos = buf.readBoolean() ? buf.m_130135_() : null;
        this.options = SoulReviveMenu.readOptions(buf);
        this.debt = buf.readFloat();
        // The client never learns where to return; returnAt stays null here, so only the server
        // copy can use it.
        this.returnAt = null;
        this.castLevel = inv.f_35978_.m_9236_().m_46472_();
    }

    /** Writes the opening buffer read by the client constructor. */
    public static void write(FriendlyByteBuf buf, List<SoulReviveMenu.ReviveOption> options,
                             int spellLevel, byte mode, @Nullable BlockPos wheelPos, float debt) {
        buf.m_130130_(spellLevel);
        buf.writeByte(mode);
        buf.writeBoolean(wheelPos != null);
        if (wheelPos != null) buf.m_130064_(wheelPos);
        SoulReviveMenu.writeOptions(buf, options);
        buf.writeFloat(debt);
    }

    public List<SoulReviveMenu.ReviveOption> options() {
        return options;
    }

    public int spellLevel() {
        return spellLevel;
    }

    public byte mode() {
        return mode;
    }

    public float debt() {
        return debt;
    }

    @Nullable
    public Vec3 returnAt() {
        return returnAt;
    }

    public ResourceKey<Level> castLevel() {
        return castLevel;
    }

    public Optional<SpinningWheelBlockEntity> wheel() {
        // A client-side menu always reports no wheel, so spinGently and stopSpin run only on the
        // server.
        if (wheelPos == null || player.m_9236_().m_5776_()) return Optional.empty();
        return player.m_9236_().m_7702_(wheelPos) instanceof SpinningWheelBlockEntity w
                ? Optional.of(w) : Optional.empty();
    }

    /** Picks an option; only the first valid pick counts. */
    @Override
    public boolean m_6366_(Player player, int id) {
        // A second pick, a pick after the verdict, or an out-of-range id is refused, so chosen is
        // set at most once and always indexes options.
        if (chosen >= 0 || done || id < 0 || id >= options.size()) return false;
        chosen = id;
        // chosenAt is the game time the pull starts from; report() and the timeout measure against
        // it.
        chosenAt = player.m_9236_().m_46467_();
        if (player instanceof ServerPlayer sp) FateRite.pullBegins(sp, this);
        return true;
    }

    /** The pull's verdict. Only the first report counts. */
    public void report(ServerPlayer player, boolean success) {
        // done is set before any outcome, so a late report or a close after it cannot succeed or
        // fail the rite twice.
        if (done) return;
        done = true;
        // A report with nothing chosen always fails as "let_go", whatever success says.
        if (chosen < 0) {
            FateRite.fail(player, this, "let_go");
            return;
        }
        long took = player.m_9236_().m_46467_() - chosenAt;
        // A real pull takes between 4 and 28 seconds; a verdict outside that window is not trusted.
        boolean plausible = took >= 80L && took <= 28L * 20L;
        if (success && plausible) {
            FateRite.succeed(player, this, options.get(chosen));
            return;
        }
        // A success outside the window counts as letting go, while a reported failure always
        // counts as a snap.
        FateRite.fail(player, this, success ? "let_go" : "snapped");
    }

    /** Closes a rite that runs too long, whether an option was chosen or not. */
    @Override
    public void m_38946_() {
        super.m_38946_();
        if (done || !(player instanceof ServerPlayer sp)) return;
        long now = sp.m_9236_().m_46467_();
        // The open time is taken lazily on the first server tick rather than in the constructor.
        if (openedAt < 0) openedAt = now;
        // Chosen: the pull gets 30 seconds. Unchosen: the choose limit applies.
        if (chosen >= 0 ? (now - chosenAt > 30L * 20L) : (now - openedAt > CHOOSE_LIMIT_TICKS)) {
            // Closing goes through removed(), which fails or stops the rite, since done is still
            // false here.
            sp.m_6915_();
        }
    }

    /** Closing an unfinished rite fails it, except a wheel rite with nothing chosen, which just stops the wheel. */
    @Override
    public void m_6877_(Player player) {
        super.m_6877_(player);
        if (done || !(player instanceof ServerPlayer sp)) return;
        // Marking done first keeps report() from reaching FateRite after the menu is gone.
        done = true;
        // Only an unchosen wheel rite closes quietly; a spell rite or any chosen rite fails.
        if (chosen < 0 && mode == WHEEL) {
            wheel().ifPresent(SpinningWheelBlockEntity::stopSpin);
        } else {
            FateRite.fail(sp, this, "let_go");
        }
    }

    /** A wheel rite stays open only while the player holds the hourglass. */
    @Override
    public boolean m_6875_(Player player) {
        // Spell rites and finished rites never close for a missing hourglass.
        if (done || mode != WHEEL) return true;
        return holdsWheelOfLife(player);
    }

    public static boolean holdsWheelOfLife(Player player) {
        // Either hand counts.
        return player.m_21205_().m_150930_(ModItems.SOUL_HOURGLASS.get())
                || player.m_21206_().m_150930_(ModItems.SOUL_HOURGLASS.get());
    }

    @Override
    public ItemStack m_7648_(Player player, int index) {
        // Shift-click moves nothing; the menu has no slots.
        return ItemStack.f_41583_;
    }
}
