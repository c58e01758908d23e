// Plain stand-in for Minecraft's integrated game: the host that loads the mod and delivers typed lines; computes nothing of the mod's.
package net.minecraft.client.main;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.serialization.Codec;
import com.mojang.serialization.JsonOps;
import io.redspace.ironsspellbooks.api.registry.AttributeRegistry;
import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Supplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.network.protocol.game.ClientboundSetSubtitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitleTextPacket;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.packs.resources.PreparableReloadListener;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.client.event.RegisterClientReloadListenersEvent;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.client.event.RenderGuiEvent;
import net.minecraftforge.client.event.RenderGuiOverlayEvent;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.client.gui.overlay.ForgeGui;
import net.minecraftforge.client.gui.overlay.GuiOverlayManager;
import net.minecraftforge.client.gui.overlay.NamedGuiOverlay;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.common.loot.LootModifierManager;
import net.minecraftforge.event.AddReloadListenerEvent;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.ServerChatEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.item.ItemTossEvent;
import net.minecraftforge.event.entity.player.AttackEntityEvent;
import net.minecraftforge.event.entity.player.PlayerContainerEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.fml.LogicalSide;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.ModLoader;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.fml.loading.FMLEnvironment;
import net.minecraftforge.network.NetworkHooks;
import net.minecraftforge.server.ServerLifecycleHooks;
import top.theillusivec4.curios.common.CuriosInventory;

public final class IntegratedHost {
    private static final InteractionHand MAIN = InteractionHand.MAIN_HAND;
    private static final String[] VANILLA = { "world.item.Items", "world.level.block.Blocks", "world.effect.MobEffects",
        "world.entity.ai.attributes.Attributes", "sounds.SoundEvents", "world.entity.EntityType", "core.particles.ParticleTypes",
        "world.item.crafting.RecipeType", "world.level.levelgen.structure.structures.JigsawStructure" };
    /** A command argument that is one word up to the next space (ids such as seltevan:soul_hourglass, ~ coordinates). */
    private static final ArgumentType<String> TOKEN = r -> {
        int start = r.getCursor();
        while (r.canRead() && r.peek() != ' ') r.skip();
        return r.getString().substring(start, r.getCursor());
    };

    private static PrintStream out;
    private static MinecraftServer server;
    private static ServerPlayer dev;
    private static Minecraft mc;
    private static List<KeyMapping> keys = List.of();
    /** Where the mouse was last moved on a screen (null: the window's centre). */
    private static double[] mouse;
    /** The world setting the start argument --hardcore gives: every level is hardcore. */
    private static boolean hardcore;
    private static int seenServer, seenClient, seenPackets;
    /** The open-screen packets on their way to the client, and the packets sent after them: it handles them after the current input, as on its next frame. */
    private static final List<Runnable> clientTasks = new ArrayList<>();

    private IntegratedHost() {}

    public static void run(InputStream in, PrintStream printTo, String... args) {
        out = printTo;
        hardcore = List.of(args).contains("--hardcore");
        try {
            start();
        } catch (Throwable t) {
            out.println("error: the game did not start: " + describe(t));
            t.printStackTrace(out);
            return;
        }
        report();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
            for (String line; (line = reader.readLine()) != null; ) {
                line = line.trim();
                if (line.isEmpty() || line.startsWith("#")) continue;
                out.println("> " + line);
                try {
                    handle(line);
                    syncClient();
                    runClientTasks();
                } catch (Throwable t) {
                    out.println("error: " + describe(t));
                    if (Boolean.getBoolean("host.trace")) t.printStackTrace(out);
                }
                report();
            }
        } catch (java.io.IOException e) {
            out.println("error: " + e);
        }
        stop();
    }

    // ---- start-up, in the real game's order ----
    private static void start() throws Exception {
        ClassLoader loader = IntegratedHost.class.getClassLoader();
        java.net.URL toml = loader.getResource("META-INF/mods.toml");
        if (toml == null) throw new IllegalStateException("no META-INF/mods.toml on the class path");
        Path root = Paths.get(toml.toURI()).getParent().getParent();
        Matcher id = Pattern.compile("modId\\s*=\\s*\"([^\"]+)\"").matcher(Files.readString(Paths.get(toml.toURI())));
        String modId = id.find() ? id.group(1) : "?";
        FMLEnvironment.dist = Dist.CLIENT;
        for (String c : VANILLA) Class.forName("net.minecraft." + c, true, loader);
        AttributeRegistry.register(FMLJavaModLoadingContext.forMod("irons_spellbooks").getModEventBus());
        ModLoader.loadMods(root, loader, List.of("geckolib", "curios", "irons_spellbooks", "jei"));
        if (!ModList.get().isLoaded(modId)) throw new IllegalStateException("no @Mod(\"" + modId + "\") was found");

        ResourceManager data = ResourceManager.ofRoots(List.of(root.resolve("data")));
        ResourceManager assets = ResourceManager.ofRoots(List.of(root.resolve("assets")));
        mc = Minecraft.m_91087_();
        mc.setResourceManager(assets);
        for (Event e : ModLoader.getClientRegistrations()) {
            if (e instanceof RegisterClientReloadListenersEvent r) r.getListeners().forEach(l -> l.reloadNow(assets));
            if (e instanceof RegisterKeyMappingsEvent k) keys = k.getKeyMappings();
        }
        // JEI, loaded beside the mod, runs every @JeiPlugin it finds
        for (Class<?> c : ModLoader.scanClasses(root, loader))
            if (c.isAnnotationPresent(mezz.jei.api.JeiPlugin.class))
                mezz.jei.library.JeiHost.load((mezz.jei.api.IModPlugin) c.getDeclaredConstructor().newInstance());
        json(assets, "lang", "en_us.json").forEach((rl, j) -> j.getAsJsonObject().entrySet()
                .forEach(e -> TranslatableContents.LANG.put(e.getKey(), e.getValue().getAsString())));
        json(data, "damage_type", ".json").forEach((rl, j) -> BuiltInRegistries.registry(Registries.f_268580_)
                .register(strip(rl, "damage_type/"), new DamageType(j.getAsJsonObject().get("message_id").getAsString(),
                        j.getAsJsonObject().has("exhaustion") ? j.getAsJsonObject().get("exhaustion").getAsFloat() : 0f)));
        loadStructures(data);
        BuiltInRegistries.loadTags(data);
        Map<String, Integer> curioSizes = new java.util.HashMap<>();
        json(data, "curios/slots", ".json").forEach((rl, j) -> curioSizes.put(strip(rl, "curios/slots/").m_135815_(),
                j.getAsJsonObject().has("size") ? j.getAsJsonObject().get("size").getAsInt() : 1));
        json(data, "curios/entities", ".json").forEach((rl, j) -> j.getAsJsonObject().getAsJsonArray("entities").forEach(e ->
                j.getAsJsonObject().getAsJsonArray("slots").forEach(slot -> CuriosInventory.addSlot(
                        BuiltInRegistries.f_256780_.m_7745_(new ResourceLocation(e.getAsString())), slot.getAsString(),
                        curioSizes.getOrDefault(slot.getAsString(), 1)))));

        server = new MinecraftServer(Files.createTempDirectory("seltevan-world"));
        server.setSingleplayerProfile(new GameProfile(UUID.nameUUIDFromBytes("OfflinePlayer:Dev".getBytes()), "Dev"));
        server.addLevel(Level.f_46428_, new ServerLevel(server, Level.f_46428_, 0L, new ChunkGenerator(null)));
        json(data, "dimension", ".json").forEach((rl, j) -> {
            ResourceKey<Level> key = ResourceKey.m_135785_(Registries.f_256858_, strip(rl, "dimension/"));
            server.addLevel(key, new ServerLevel(server, key, 0L, new ChunkGenerator(biomeSource(j), structureOverrides(j))));
        });
        for (ServerLevel l : server.m_129785_()) l.setHardcore(hardcore);

        server.m_129783_().m_7465_().reloadNow(data); // the server's own listeners (recipes) come before the mods'
        AddReloadListenerEvent reload = new AddReloadListenerEvent();
        MinecraftForge.EVENT_BUS.post(reload);
        for (PreparableReloadListener l : reload.getListeners()) l.reloadNow(data);
        json(data, "loot_tables", ".json").forEach((rl, j) -> server.m_278653_().put(strip(rl, "loot_tables/"), lootTable(strip(rl, "loot_tables/"), j)));
        json(data, "loot_modifiers", "global_loot_modifiers.json").forEach((rl, j) -> j.getAsJsonObject().getAsJsonArray("entries")
                .forEach(e -> {
                    ResourceLocation m = new ResourceLocation(e.getAsString());
                    JsonElement mj = json(data, new ResourceLocation(m.m_135827_(), "loot_modifiers/" + m.m_135815_() + ".json"));
                    var mod = LootModifierManager.decode(mj);
                    if (mod.result().isPresent()) LootModifierManager.put(m, mod.result().get());
                    else out.println("warning: loot modifier " + m + " not loaded: " + mod.errorMessage().orElse("?"));
                }));
        server.m_129889_().reloadNow(data);
        net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager.resources = data;
        CommandDispatcher<CommandSourceStack> dispatcher = server.m_129892_().m_82094_();
        registerVanillaCommands(dispatcher);
        MinecraftForge.EVENT_BUS.post(new RegisterCommandsEvent(dispatcher));
        ServerLifecycleHooks.handleServerAboutToStart(server);
        ServerLifecycleHooks.handleServerStarted(server);

        // one player joins; the client in this JVM plays it
        ServerLevel overworld = server.m_129783_();
        dev = new ServerPlayer(server, overworld, new GameProfile(UUID.nameUUIDFromBytes("OfflinePlayer:Dev".getBytes()), "Dev"));
        NetworkHooks.setClientPlayer(dev);
        NetworkHooks.setScreenOpener((menu, windowId, title, extra) -> clientTasks.add(() -> {
            LocalPlayer lp = mc.f_91074_;
            var clientMenu = menu.m_6772_().create(windowId, lp.m_150109_(), extra);
            lp.f_36096_ = clientMenu;
            mc.m_91152_(MenuScreens.create(menu.m_6772_(), clientMenu, lp.m_150109_(), title));
        }));
        // client-bound packets queue behind a screen that is still to open, as they would on the wire
        NetworkHooks.setClientDelivery(r -> { if (clientTasks.isEmpty()) r.run(); else clientTasks.add(r); });
        mc.f_91072_.buttonClickSink = (containerId, button) -> {
            if (dev.f_36096_.f_38840_ == containerId) dev.f_36096_.m_6366_(dev, button);
        };
        mc.f_91072_.slotClickSink = c -> { // the container-click packet: the server's menu runs the click, then broadcasts
            if (dev.f_36096_.f_38840_ == c[0] && dev.f_36096_.m_6875_(dev)) {
                dev.f_36096_.m_150399_(c[1], c[2], ClickType.values()[c[3]], dev);
                dev.f_36096_.m_38946_();
            }
        };
        server.m_6846_().add(dev);
        overworld.m_7967_(dev);
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(dev));
        ClientLevel clientLevel = new ClientLevel(Level.f_46428_);
        clientLevel.setHardcore(hardcore);
        mc.f_91073_ = clientLevel;
        mc.f_91074_ = new LocalPlayer(clientLevel, dev.m_36316_());
        mc.f_91074_.m_20234_(dev.m_19879_()); // the login packet: the client's player has the server player's id
        clientLevel.m_7967_(mc.f_91074_);
        mirrorCooldowns();
        syncInventory();
        syncClient();
        List<String> levels = new ArrayList<>();
        server.m_129785_().forEach(l -> levels.add(l.m_46472_().m_135782_().toString()));
        out.println("Loaded mod " + modId + "; levels " + levels
                + "; Dev joined " + overworld.m_46472_().m_135782_() + " at " + pos(dev) + ".");
    }

    private static void stop() {
        MinecraftForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingOut(mc.f_91074_));
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(dev));
        server.m_6846_().remove(dev);
        ServerLifecycleHooks.handleServerStopping(server);
        ServerLifecycleHooks.handleServerStopped(server);
    }

    // ---- the player's lines ----
    private static void handle(String line) throws Exception {
        String[] a = line.split("\\s+");
        switch (line.startsWith("/") ? "/" : a[0]) {
            case "/" -> server.m_129892_().m_230957_(new CommandSourceStack(dev, dev.m_20182_(), dev.m_284548_(), 4, server), line);
            case "tick" -> { for (int i = a.length > 1 ? Integer.parseInt(a[1]) : 1; i > 0; i--) tick(); }
            case "use" -> {
                syncInventory();
                if (clickKey(false)) return;
                out.println("client: " + useItem(mc.f_91074_, mc.f_91073_) + ", server: " + useItem(dev, dev.m_9236_()));
            }
            case "useon" -> {
                BlockPos p = new BlockPos(Integer.parseInt(a[1]), Integer.parseInt(a[2]), Integer.parseInt(a[3]));
                Direction face = a.length > 4 ? Direction.valueOf(a[4].toUpperCase()) : Direction.UP;
                syncInventory();
                if (clickKey(false)) return;
                out.println("client: " + useOn(mc.f_91074_, mc.f_91073_, p, face) + ", server: " + useOn(dev, dev.m_9236_(), p, face));
            }
            case "say" -> {
                // the chat line goes to the server; unless a handler cancels it, every player sees "<Dev> TEXT"
                String text = line.substring(3).trim();
                ServerChatEvent ev = new ServerChatEvent(dev, text, Component.m_237113_(text));
                if (MinecraftForge.EVENT_BUS.post(ev)) return;
                for (ServerPlayer p : server.m_6846_().m_11314_()) p.m_213846_(Component.m_237113_("<" + dev.m_36316_().getName() + "> " + ev.getMessage().getString()));
            }
            case "drop" -> {
                // as the game's toss: the stack leaves the hand, Forge's ItemTossEvent, then the item entity is added
                ItemStack held = dev.m_21120_(MAIN);
                if (held.m_41619_()) throw new IllegalStateException("Dev holds nothing");
                // With no count, the whole held stack is thrown, as the game's Control+Q does; the
                // plain drop key throws one item.
                ItemStack thrown = held.m_41620_(a.length > 1 ? Integer.parseInt(a[1]) : held.m_41613_());
                net.minecraft.world.entity.item.ItemEntity item = new net.minecraft.world.entity.item.ItemEntity(dev.m_9236_(),
                        dev.m_20185_(), dev.m_20188_() - 0.3, dev.m_20189_(), thrown);
                item.m_32010_(40);
                item.m_32052_(dev.m_20148_());
                double yaw = Math.toRadians(dev.m_146908_());
                // The game's toss also tilts this by the pitch and adds a small random spread.
                // Here the throw is always level: 0.3 along the facing and 0.1 up, so a yaw of 90
                // gives about (-0.3, 0.1, 0).
                item.m_20334_(-Math.sin(yaw) * 0.3, 0.1, Math.cos(yaw) * 0.3);
                syncInventory();
                if (MinecraftForge.EVENT_BUS.post(new ItemTossEvent(item, dev))) return;
                dev.m_9236_().m_7967_(item);
                out.println("dropped " + thrown.m_41613_() + " x " + BuiltInRegistries.f_257033_.m_7981_(thrown.m_41720_()) + " (id " + item.m_19879_() + ")");
            }
            case "respawn" -> respawn();
            case "interact" -> {
                Entity t = entity(a[1]), copy = mc.f_91073_.m_6815_(t.m_19879_());
                syncInventory();
                if (clickKey(false)) return;
                // the client runs its half on its copy, then the server handles the interact packet
                out.println("client: " + (copy == null ? "no copy" : interact(mc.f_91074_, copy)) + ", server: " + interact(dev, t));
            }
            case "attack" -> {
                Entity t = entity(a[1]), copy = mc.f_91073_.m_6815_(t.m_19879_());
                syncInventory();
                if (clickKey(true)) return;
                if (copy != null) MinecraftForge.EVENT_BUS.post(new AttackEntityEvent(mc.f_91074_, copy)); // the client's Player.attack
                if (MinecraftForge.EVENT_BUS.post(new AttackEntityEvent(dev, t))) return;
                // Only the attack damage attribute is dealt; the game's attack also scales it by
                // the attack cooldown and adds enchantment bonus, critical hits, knockback and
                // sweeping.
                boolean hurt = t.m_6469_(dev.m_269291_().m_269075_(dev), (float) dev.m_21133_(Attributes.f_22281_));
                ItemStack s = dev.m_21120_(MAIN);
                if (hurt && !s.m_41619_() && t instanceof LivingEntity le) s.m_41720_().m_7579_(s, le, dev);
                out.println(hurt ? "hit" : "no damage");
            }
            case "sneak" -> {
                boolean down = !dev.m_6144_(); // the client's shift key, sent to the server as a command packet
                mc.f_91074_.m_20260_(down);
                dev.m_20260_(down);
                out.println(down ? "sneaking" : "not sneaking");
            }
            case "wear" -> { // the held item into a curio slot, as the Curios screen takes it
                out.println(CuriosInventory.placeHeld(dev, MAIN, a[1]) ? "worn in " + a[1] : "the " + a[1] + " slot does not take it");
                syncInventory();
            }
            // Any number is stored here; the game's server ignores a selected slot outside 0 to 8.
            case "select" -> { dev.m_150109_().f_35977_ = Integer.parseInt(a[1]); syncInventory(); }
            case "inv" -> {
                Inventory inv = dev.m_150109_();
                for (int i = 0; i < inv.m_6643_(); i++) {
                    ItemStack s = inv.m_8020_(i);
                    if (!s.m_41619_()) out.println((i == inv.f_35977_ ? "* " : "  ") + i + ": " + s.m_41613_() + " x "
                            + BuiltInRegistries.f_257033_.m_7981_(s.m_41720_()) + " \"" + s.m_41786_().getString() + "\"");
                }
                for (var r : CuriosInventory.of(dev).all())
                    out.println("  curio " + r.slotContext().identifier() + " " + r.slotContext().index() + ": "
                            + BuiltInRegistries.f_257033_.m_7981_(r.stack().m_41720_()));
            }
            case "entities" -> {
                for (Entity e : dev.m_9236_().allEntities())
                    out.println("  " + e.m_19879_() + " " + EntityType.m_20613_(e.m_6095_()) + " at " + pos(e)
                            + (e instanceof LivingEntity l ? " health " + l.m_21223_() + "/" + l.m_21233_() : "")
                            + (e instanceof net.minecraft.world.entity.item.ItemEntity i ? " item " + i.m_32055_().m_41613_() + " x "
                                    + BuiltInRegistries.f_257033_.m_7981_(i.m_32055_().m_41720_()) : ""));
            }
            case "screen" -> {
                Screen s = mc.f_91080_;
                if (s == null) { out.println("no screen open"); return; }
                render(s, -1, -1);
                out.println("screen " + s.getClass().getSimpleName() + " \"" + (s.m_96636_() == null ? "" : s.m_96636_().getString()) + "\"");
                printDrawn(true);
                List<String> labels = new ArrayList<>();
                for (GuiEventListener w : s.m_6702_()) if (w instanceof AbstractWidget b) labels.add("[" + b.m_6035_().getString()
                        + (b.drawnCenter == null ? "" : String.format(" at %.0f,%.0f", b.drawnCenter[0], b.drawnCenter[1])) + "]");
                if (!labels.isEmpty()) out.println("  buttons: " + String.join(" ", labels));
                if (s instanceof AbstractContainerScreen<?> && mc.f_91074_.f_36096_ != null && !mc.f_91074_.f_36096_.f_38839_.isEmpty()) {
                    var slots = mc.f_91074_.f_36096_.f_38839_;
                    List<String> held = new ArrayList<>();
                    for (int i = 0; i < slots.size(); i++) if (slots.get(i).m_6657_()) held.add(i + ": " + stack(slots.get(i).m_7993_()));
                    out.println("  slots 0-" + (slots.size() - 1) + (held.isEmpty() ? "" : "; holding " + String.join(", ", held)));
                }
            }
            case "press" -> {
                String label = line.substring(5).trim();
                Screen s = openScreen();
                render(s, -1, -1);
                double[] at = null;
                for (GuiEventListener w : s.m_6702_())
                    if (at == null && w instanceof AbstractWidget b && b.m_6035_().getString().replaceAll("\u00a7.", "").trim().equalsIgnoreCase(label))
                        at = b.drawnCenter != null ? b.drawnCenter : new double[] { b.m_252754_() + b.m_5711_() / 2.0, b.m_252907_() + b.m_93694_() / 2.0 };
                for (int i = 0; at == null && i < GuiGraphics.DRAWN_TEXT.size(); i++) {
                    double[] p = GuiGraphics.DRAWN_AT.get(i);
                    if (p != null && GuiGraphics.DRAWN_TEXT.get(i).replaceAll("\u00a7.", "").trim().equalsIgnoreCase(label))
                        at = new double[] { p[0] + p[2] / 2, p[1] + p[3] / 2 };
                }
                clearDrawn();
                if (at == null) throw new IllegalArgumentException("no button or text \"" + label + "\" on this screen");
                clickAt(s, at[0], at[1]);
            }
            case "clickat" -> clickAt(openScreen(), Double.parseDouble(a[1]), Double.parseDouble(a[2]));
            case "click" -> {
                var menu = mc.f_91074_.f_36096_;
                if (!(mc.f_91080_ instanceof AbstractContainerScreen<?>) || menu == null) throw new IllegalStateException("no container screen open");
                int slot = Integer.parseInt(a[1]);
                if (slot < 0 || slot >= menu.f_38839_.size()) throw new IllegalArgumentException("no slot " + slot + "; this menu has 0-" + (menu.f_38839_.size() - 1));
                String how = a.length > 2 ? a[2] : "";
                if (!how.isEmpty() && !how.equals("right") && !how.equals("shift")) throw new IllegalArgumentException("click SLOT [right|shift]");
                mc.f_91072_.m_171799_(menu.f_38840_, slot, how.equals("right") ? 1 : 0, how.equals("shift") ? ClickType.QUICK_MOVE : ClickType.PICKUP, mc.f_91074_);
                syncMenu();
                out.println("slot " + slot + ": " + stack(menu.f_38839_.get(slot).m_7993_()) + "; carried: " + stack(menu.m_142621_()));
            }
            case "close" -> {
                Screen s = mc.f_91080_;
                if (s != null) s.m_7379_();
                if (s instanceof AbstractContainerScreen<?> && dev.f_36096_ != dev.f_36095_) {
                    MinecraftForge.EVENT_BUS.post(new PlayerContainerEvent.Close(dev, dev.f_36096_));
                    dev.f_36096_.m_6877_(dev);
                    dev.m_6915_();
                }
            }
            case "hud" -> {
                clearDrawn();
                int[] fills = { 0 }; // fills, gradients and blits leave no text; counted so the layers that drew show
                GuiGraphics g = new GuiGraphics(mc, mc.m_91269_().m_110104_()) {
                    @Override public void m_280509_(int x1, int y1, int x2, int y2, int c) { fills[0]++; }
                    @Override public void m_280024_(int x1, int y1, int x2, int y2, int c1, int c2) { fills[0]++; }
                    @Override public void m_280163_(ResourceLocation t, int x, int y, float u, float v, int w, int h, int tw, int th) { fills[0]++; }
                    @Override public void m_280411_(ResourceLocation t, int x, int y, int w, int h, float u, float v, int uw, int vh, int tw, int th) { fills[0]++; }
                };
                var w = mc.m_91268_();
                ForgeGui gui = new ForgeGui();
                List<String> drew = new ArrayList<>();
                if (!MinecraftForge.EVENT_BUS.post(new RenderGuiEvent.Pre(w, g, 0f))) {
                    for (NamedGuiOverlay o : GuiOverlayManager.getOverlays()) {
                        if (MinecraftForge.EVENT_BUS.post(new RenderGuiOverlayEvent.Pre(w, g, 0f, o)) || o.overlay() == null) continue;
                        int before = fills[0] + com.mojang.blaze3d.vertex.BufferUploader.drawn + GuiGraphics.DRAWN_TEXT.size();
                        o.overlay().render(gui, g, 0f, w.m_85445_(), w.m_85446_());
                        if (fills[0] + com.mojang.blaze3d.vertex.BufferUploader.drawn + GuiGraphics.DRAWN_TEXT.size() > before) drew.add(o.id().toString());
                        MinecraftForge.EVENT_BUS.post(new RenderGuiOverlayEvent.Post(w, g, 0f, o));
                    }
                }
                printDrawn(false);
                if (!drew.isEmpty()) out.println("  layers drawn: " + String.join(" ", drew));
            }
            case "key" -> {
                KeyMapping k = keyMapping(line.substring(3).trim());
                k.press();
                MinecraftForge.EVENT_BUS.post(new InputEvent.Key(k.keyCode(), 0, 1, 0));
                clientTick();
                k.release();
                MinecraftForge.EVENT_BUS.post(new InputEvent.Key(k.keyCode(), 0, 0, 0));
            }
            case "hold", "release" -> { // the key stays down over the ticks that follow, until it is let go
                KeyMapping k = keyMapping(line.substring(a[0].length()).trim());
                boolean down = a[0].equals("hold");
                if (down) k.press(); else k.release();
                MinecraftForge.EVENT_BUS.post(new InputEvent.Key(k.keyCode(), 0, down ? 1 : 0, 0));
                out.println((down ? "holding " : "released ") + k.m_90860_());
            }
            case "scroll" -> { // the wheel turns with the mouse where it was last moved (a screen opened from play finds it at the centre)
                Screen s = openScreen();
                if (a.length != 2) throw new IllegalArgumentException("scroll DELTA (negative scrolls down)");
                double d = Double.parseDouble(a[1]);
                double x = mouse != null ? mouse[0] : mc.m_91268_().m_85445_() / 2.0, y = mouse != null ? mouse[1] : mc.m_91268_().m_85446_() / 2.0;
                render(s, (int) x, (int) y);
                clearDrawn();
                if (!MinecraftForge.EVENT_BUS.post(new ScreenEvent.MouseScrolled.Pre(s, x, y, d)) && !s.m_6050_(x, y, d))
                    MinecraftForge.EVENT_BUS.post(new ScreenEvent.MouseScrolled.Post(s, x, y, d));
            }
            default -> throw new IllegalArgumentException("unknown line; verbs: /command, tick [n], use, useon X Y Z [FACE], interact ID, "
                    + "attack ID, sneak, select SLOT, wear SLOT, say TEXT, drop [n], respawn, inv, entities, screen, press LABEL, "
                    + "click SLOT [right|shift], clickat X Y, scroll DELTA, close, hud, key NAME, hold NAME, release NAME");
        }
    }

    /** As the death screen's respawn: the player list makes a new player at the respawn point (the game's restoreFrom:
     *  Forge's PlayerEvent.Clone, was death), adds it, then PlayerRespawnEvent; in a hardcore world it spectates. */
    private static void respawn() {
        if (dev.m_6084_()) throw new IllegalStateException("Dev is not dead (in " + dev.m_9236_().m_46472_().m_135782_() + " at " + pos(dev) + ")");
        ServerPlayer old = dev;
        ServerLevel level = server.m_129880_(old.m_8963_()) != null ? server.m_129880_(old.m_8963_()) : server.m_129783_();
        ServerPlayer p = new ServerPlayer(server, level, old.m_36316_());
        // The game's first checks that a bed or respawn anchor still stands at this point, and
        // otherwise uses the world spawn. Here the stored point is used as it is, and with none,
        // no position is set here.
        if (old.m_8961_() != null) p.m_7678_(old.m_8961_().m_123341_() + 0.5, old.m_8961_().m_123342_(), old.m_8961_().m_123343_() + 0.5, 0f, 0f);
        p.m_9015_(old, false);
        server.m_6846_().remove(old);
        server.m_6846_().add(p);
        level.m_7967_(p);
        dev = p;
        seenServer = 0;
        seenPackets = 0;
        NetworkHooks.setClientPlayer(dev);
        mirrorCooldowns();
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerRespawnEvent(dev, false));
        if (hardcore) dev.m_143403_(GameType.SPECTATOR);
        syncInventory();
        out.println("Dev respawned in " + dev.m_9236_().m_46472_().m_135782_() + " at " + pos(dev) + ".");
    }

    /** One game tick: the server (levels, players, curios), then the client. */
    private static void tick() {
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.START, () -> true, server));
        server.tickServer();
        for (ServerLevel level : server.m_129785_()) {
            List<ServerPlayer> players = level.m_6907_();
            MinecraftForge.EVENT_BUS.post(new TickEvent.LevelTickEvent(LogicalSide.SERVER, TickEvent.Phase.START, level, () -> true));
            // Here each player's START is posted before the whole level ticks and its END after
            // it; in the game, the pair wraps only that player's own tick.
            players.forEach(p -> MinecraftForge.EVENT_BUS.post(new TickEvent.PlayerTickEvent(TickEvent.Phase.START, p)));
            level.tickLevel();
            for (Entity e : level.allEntities()) if (e instanceof LivingEntity l) CuriosInventory.tick(l);
            players.forEach(p -> MinecraftForge.EVENT_BUS.post(new TickEvent.PlayerTickEvent(TickEvent.Phase.END, p)));
            MinecraftForge.EVENT_BUS.post(new TickEvent.LevelTickEvent(LogicalSide.SERVER, TickEvent.Phase.END, level, () -> true));
        }
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.END, () -> true, server));
        syncClient();
        clientTick();
    }

    private static void runClientTasks() {
        while (!clientTasks.isEmpty()) clientTasks.remove(0).run();
        if (mc.f_91080_ == null) mouse = null; // with no screen the game holds the mouse; the next screen finds it at the centre
        syncMenu();
    }

    /** The server player's open menu broadcasts its changes: the client's menu with the same id gets its data slots and stacks. */
    private static void syncMenu() {
        var open = dev.f_36096_;
        var client = mc.f_91074_.f_36096_;
        if (open != dev.f_36095_ && client != null && client != open && client.f_38840_ == open.f_38840_) open.syncTo(client);
    }

    private static void clientTick() {
        runClientTasks();
        syncInventory();
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.START));
        if (mc.f_91080_ != null) mc.f_91080_.m_86600_();
        // the game's key binds: E opens the inventory over the game (under a screen the key goes to the screen)
        while (mc.f_91066_.f_92092_.m_90859_()) if (mc.f_91080_ == null) mc.m_91152_(new InventoryScreen(mc.f_91074_));
        LocalPlayer lp = mc.f_91074_;
        Entity drives = lp.m_20202_() != null && lp.m_20202_().m_6688_() == lp ? lp.m_20202_() : null;
        if (drives != null) drives.m_8119_(); // the client's copy of the vehicle its player drives ticks before its rider
        MinecraftForge.EVENT_BUS.post(new TickEvent.PlayerTickEvent(TickEvent.Phase.START, lp));
        mc.f_91073_.tickPlayer(lp);
        MinecraftForge.EVENT_BUS.post(new TickEvent.PlayerTickEvent(TickEvent.Phase.END, lp));
        mc.m_91106_().tick();
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.END));
        // the move-vehicle packet: the vehicle the client drives takes its turn on the server (not its place: the server still moves it here)
        Entity sv = drives == null ? null : dev.m_9236_().m_6815_(drives.m_19879_());
        if (sv != null) { sv.m_146922_(drives.m_146908_()); sv.m_146926_(drives.m_146909_()); }
    }

    /** The client's use/attack key fired (Forge's InteractionKeyMappingTriggered); true if a handler cancelled it. */
    private static boolean clickKey(boolean attack) {
        // The game passes the attack or use key mapping in this event; handlers here get null from
        // it.
        return MinecraftForge.EVENT_BUS.post(new InputEvent.InteractionKeyMappingTriggered(attack ? 0 : 1, null, MAIN));
    }

    /** As the game mode's interact: Forge's EntityInteract, else the entity's interact, else the held item's interactLivingEntity. */
    private static InteractionResult interact(Player p, Entity t) {
        PlayerInteractEvent.EntityInteract ev = new PlayerInteractEvent.EntityInteract(p, MAIN, t);
        InteractionResult r = MinecraftForge.EVENT_BUS.post(ev) ? ev.getCancellationResult() : t.m_6096_(p, MAIN);
        ItemStack s = p.m_21120_(MAIN);
        // The game's stops on any result that consumes the action, CONSUME_PARTIAL included, and
        // gives a spectator PASS before any of this; here only SUCCESS and CONSUME stop it.
        if (r != InteractionResult.SUCCESS && r != InteractionResult.CONSUME && !s.m_41619_() && t instanceof LivingEntity le)
            r = s.m_41720_().m_6880_(s, p, le, MAIN);
        return r;
    }

    /** As the game mode's useItem: a cooling-down item does nothing, else Curios' right-click equip, else Item.use; the returned stack goes in the hand. */
    private static InteractionResult useItem(Player p, Level level) {
        ItemStack s = p.m_21120_(MAIN);
        // The game's also returns PASS for a spectator, and first posts Forge's RightClickItem
        // event, whose cancellation ends the use with its result; neither happens here.
        if (s.m_41619_() || p.m_36335_().m_41519_(s.m_41720_())) return InteractionResult.PASS;
        if (CuriosInventory.rightClickEquip(p, MAIN)) return InteractionResult.SUCCESS;
        InteractionResultHolder<ItemStack> r = s.m_41720_().m_7203_(level, p, MAIN);
        // In creative mode, the game's server then puts back the stack's former count and damage;
        // here the stack keeps whatever the use did to it.
        if (r.m_19095_() != s) p.m_21008_(MAIN, r.m_19095_());
        return r.m_19089_();
    }

    /** As the game mode's useItemOn on the clicked face: Forge's RightClickBlock, the block's use (unless sneaking with an item), the item's useOn, else use. */
    private static InteractionResult useOn(Player p, Level level, BlockPos pos, Direction face) {
        BlockHitResult hit = new BlockHitResult(new Vec3(pos.m_123341_() + 0.5 + face.m_122429_() * 0.5, pos.m_123342_() + 0.5 + face.m_122430_() * 0.5,
                pos.m_123343_() + 0.5 + face.m_122431_() * 0.5), face, pos, false);
        PlayerInteractEvent.RightClickBlock ev = new PlayerInteractEvent.RightClickBlock(p, MAIN, pos, hit);
        if (MinecraftForge.EVENT_BUS.post(ev)) return ev.getCancellationResult();
        // The game's calls Forge's onItemUseFirst at this point, unless the event denies item use,
        // and a non-PASS result from it ends the use; it is not called here.
        ItemStack s = p.m_21120_(MAIN);
        // The game's skips the block when sneaking with an item in either hand, and follows the
        // event's useBlock and useItem settings; here only the main hand counts and those settings
        // are not read.
        if (!(p.m_36341_() && !s.m_41619_())) {
            BlockState state = level.m_8055_(pos);
            InteractionResult r = state.m_60734_().m_6227_(state, level, pos, p, MAIN, hit);
            // The game's also returns here on CONSUME_PARTIAL, as on any result that consumes the
            // action.
            if (r == InteractionResult.SUCCESS || r == InteractionResult.CONSUME) return r;
        }
        InteractionResult r = s.m_41619_() ? InteractionResult.PASS : s.m_41720_().m_6225_(new UseOnContext(p, MAIN, hit));
        return r == InteractionResult.PASS ? useItem(p, level) : r;
    }

    /** What the server's inventory packets do: the client player's inventory mirrors the server player's. */
    private static void syncInventory() {
        Inventory from = dev.m_150109_(), to = mc.f_91074_.m_150109_();
        for (int i = 0; i < from.m_6643_(); i++) to.m_6836_(i, from.m_8020_(i).m_41777_());
        to.f_35977_ = from.f_35977_;
    }

    /** What ServerItemCooldowns' cooldown packets do: each cooldown the server player starts or ends, the client player's starts or ends. */
    private static void mirrorCooldowns() {
        dev.m_36335_().sent = (item, ticks) -> {
            if (ticks == 0) mc.f_91074_.m_36335_().m_41527_(item);
            else mc.f_91074_.m_36335_().m_41524_(item, ticks);
        };
    }

    /** What the server's packets give the client: the player's dimension (a fresh ClientLevel when it changes), its blocks
     *  and times, the player's place, turn and ride, and copies of the entities within tracking range (same id, UUID,
     *  type, place, synced data, vehicle), added and removed as they come and go. */
    private static void syncClient() {
        ServerLevel sl = dev.m_284548_();
        LocalPlayer lp = mc.f_91074_;
        if (!mc.f_91073_.m_46472_().equals(sl.m_46472_())) {
            MinecraftForge.EVENT_BUS.post(new net.minecraftforge.event.level.LevelEvent.Unload(mc.f_91073_));
            mc.f_91073_ = new ClientLevel(sl.m_46472_());
            lp.enterLevel(mc.f_91073_);
        }
        ClientLevel cl = mc.f_91073_;
        mc.f_91065_.m_93090_().show(net.minecraft.server.level.ServerBossEvent.shownTo(dev));
        cl.setTimes(sl.m_46467_(), sl.m_46468_());
        Map<BlockPos, BlockState> blocks = sl.blockStates();
        for (BlockPos p : new ArrayList<>(cl.blockStates().keySet()))
            if (!blocks.containsKey(p)) cl.m_7731_(p, net.minecraft.world.level.block.Blocks.f_50016_.m_49966_(), 3);
        blocks.forEach((p, s) -> { if (cl.m_8055_(p) != s) cl.m_7731_(p, s, 3); });
        lp.m_6034_(dev.m_20185_(), dev.m_20186_(), dev.m_20189_());
        lp.m_146922_(dev.m_146908_());
        lp.m_146926_(dev.m_146909_());
        CuriosInventory.mirror(dev, lp); // Curios' sync packets: the client's player wears copies of what the server's wears
        Map<Integer, Entity> copies = new java.util.HashMap<>();
        for (Entity c : cl.allEntities()) if (c != lp) copies.put(c.m_19879_(), c);
        List<Entity> tracked = new ArrayList<>();
        for (Entity e : sl.allEntities()) {
            double dx = e.m_20185_() - dev.m_20185_(), dz = e.m_20189_() - dev.m_20189_();
            // One 128-block radius applies to every entity here; the game's tracking range depends
            // on the entity type and its passengers and is capped by the view distance.
            if (e == dev || dx * dx + dz * dz > 128 * 128) continue;
            Entity c = copies.remove(e.m_19879_());
            if (c != null && c.m_6095_() != e.m_6095_()) { cl.removeCopy(c); c = null; }
            if (c == null) { // the add-entity packet: the type's factory makes the copy on the client level
                int next = Entity.f_19843_.get();
                c = e.m_6095_().m_20615_(cl);
                Entity.f_19843_.set(next); // the copy takes the server's id, it draws no new one
                if (c == null) continue;
                c.m_20234_(e.m_19879_());
                c.m_20084_(e.m_20148_());
                c.m_7678_(e.m_20185_(), e.m_20186_(), e.m_20189_(), e.m_146908_(), e.m_146909_());
                cl.m_7967_(c);
            } else if (c.m_20182_().m_82557_(e.m_20182_()) > 0 || c.m_146908_() != e.m_146908_() || c.m_146909_() != e.m_146909_()) {
                c.m_6453_(e.m_20185_(), e.m_20186_(), e.m_20189_(), e.m_146908_(), e.m_146909_(), 3, false);
            }
            c.m_20256_(e.m_20184_());
            e.m_20088_().syncTo(c.m_20088_());
            if (c.m_7770_() != e.m_7770_()) c.m_6593_(e.m_7770_());
            c.m_6842_(e.m_20145_());
            c.m_146915_(e.m_142038_());
            c.m_20242_(e.m_20068_());
            c.m_20260_(e.m_6144_());
            if (e instanceof LivingEntity le && c instanceof LivingEntity lc) {
                le.m_21204_().syncTo(lc.m_21204_());
                lc.m_21153_(le.m_21223_());
            }
            tracked.add(e);
        }
        copies.values().forEach(cl::removeCopy);
        tracked.add(dev);
        for (Entity e : tracked) { // the set-passengers packets
            Entity c = cl.m_6815_(e.m_19879_()), v = e.m_20202_() == null ? null : cl.m_6815_(e.m_20202_().m_19879_());
            if (c != null && c.m_20202_() != v) {
                c.m_8127_();
                if (v != null) c.m_20329_(v);
            }
        }
    }

    // ---- vanilla commands that set a scene ----
    private static void registerVanillaCommands(CommandDispatcher<CommandSourceStack> d) {
        d.register(Commands.m_82127_("give").requires(s -> s.m_6761_(2)).then(Commands.m_82129_("targets", EntityArgument.m_91470_())
                .then(Commands.m_82129_("item", TOKEN).executes(c -> give(c, 1))
                        .then(Commands.m_82129_("count", IntegerArgumentType.integer(1)).executes(c -> give(c, IntegerArgumentType.getInteger(c, "count")))))));
        d.register(Commands.m_82127_("summon").requires(s -> s.m_6761_(2)).then(Commands.m_82129_("entity", TOKEN).executes(c -> summon(c, false))
                .then(Commands.m_82129_("x", TOKEN).then(Commands.m_82129_("y", TOKEN).then(Commands.m_82129_("z", TOKEN).executes(c -> summon(c, true)))))));
        d.register(Commands.m_82127_("tp").requires(s -> s.m_6761_(2)).then(Commands.m_82129_("x", TOKEN).then(Commands.m_82129_("y", TOKEN)
                .then(Commands.m_82129_("z", TOKEN).executes(c -> {
                    Entity e = c.getSource().m_81373_();
                    Vec3 v = coords(c);
                    // Pitch is set to 0 here, and for a named target below; the game's /tp with no
                    // rotation keeps the entity's yaw and pitch.
                    e.m_7678_(v.f_82479_, v.f_82480_, v.f_82481_, e.m_146908_(), 0f);
                    return reply(c, () -> "Teleported " + e.m_7755_().getString() + " to " + pos(e));
                }))))
                .then(Commands.m_82129_("target", TOKEN).then(Commands.m_82129_("x", TOKEN).then(Commands.m_82129_("y", TOKEN)
                        .then(Commands.m_82129_("z", TOKEN).executes(c -> {
                            Entity e = target(c.getSource(), c.getArgument("target", String.class));
                            Vec3 v = coords(c);
                            // a player in another dimension is taken into the source's, as the game's teleportTo does
                            if (e instanceof ServerPlayer sp) sp.m_8999_(c.getSource().m_81372_(), v.f_82479_, v.f_82480_, v.f_82481_, sp.m_146908_(), 0f);
                            else e.m_7678_(v.f_82479_, v.f_82480_, v.f_82481_, e.m_146908_(), 0f);
                            return reply(c, () -> "Teleported " + e.m_7755_().getString() + " to " + pos(e));
                        }))))));
        for (GameRules.Key<?> key : GameRules.keys()) {
            String name = key.m_46328_();
            @SuppressWarnings("unchecked") GameRules.Key<GameRules.BooleanValue> rule = (GameRules.Key<GameRules.BooleanValue>) key;
            d.register(Commands.m_82127_("gamerule").requires(s -> s.m_6761_(2)).then(Commands.m_82127_(name)
                    .executes(c -> reply(c, () -> "Gamerule " + name + " is currently set to: " + server.m_129900_().m_46170_(rule)))
                    .then(Commands.m_82129_("value", TOKEN).executes(c -> {
                        String v = c.getArgument("value", String.class);
                        if (!v.equals("true") && !v.equals("false")) throw new CommandSyntaxException("Invalid boolean, expected 'true' or 'false' but found '" + v + "'");
                        server.m_129900_().m_46170_(rule).m_46246_(Boolean.parseBoolean(v), server);
                        return reply(c, () -> "Gamerule " + name + " is now set to: " + v);
                    }))));
        }
        d.register(Commands.m_82127_("time").requires(s -> s.m_6761_(2))
                .then(Commands.m_82127_("set").then(Commands.m_82129_("time", TOKEN).executes(c -> time(c, true))))
                .then(Commands.m_82127_("add").then(Commands.m_82129_("time", TOKEN).executes(c -> time(c, false))))
                .then(Commands.m_82127_("query").executes(c -> reply(c, () -> "The time is " + c.getSource().m_81372_().m_46468_()))));
        for (String w : List.of("clear", "rain", "thunder"))
            d.register(Commands.m_82127_("weather").requires(s -> s.m_6761_(2)).then(Commands.m_82127_(w).executes(c -> {
                // Every level's weather is set here; the game's command sets only the overworld's.
                for (ServerLevel l : server.m_129785_()) l.m_8606_(w.equals("clear") ? 6000 : 0, w.equals("clear") ? 0 : 6000, !w.equals("clear"), w.equals("thunder"));
                return reply(c, () -> "Set the weather to " + w);
            })));
        for (GameType g : GameType.values())
            d.register(Commands.m_82127_("gamemode").requires(s -> s.m_6761_(2)).then(Commands.m_82127_(g.name().toLowerCase()).executes(c -> {
                c.getSource().m_81375_().m_143403_(g);
                return reply(c, () -> "Set own game mode to " + g.name().toLowerCase());
            })));
        d.register(Commands.m_82127_("kill").requires(s -> s.m_6761_(2)).executes(c -> kill(c, List.of(c.getSource().m_81373_())))
                .then(Commands.m_82129_("target", TOKEN).executes(c -> {
                    String t = c.getArgument("target", String.class);
                    List<Entity> targets = new ArrayList<>();
                    // Here @e takes every entity except players; the game's @e also selects
                    // players.
                    for (Entity e : c.getSource().m_81372_().allEntities())
                        if (t.equals("@e") ? !(e instanceof Player) : t.equals(String.valueOf(e.m_19879_())) || e instanceof Player p && p.m_36316_().getName().equals(t))
                            targets.add(e);
                    return kill(c, targets);
                })));
    }

    /** One entity by selector (@s, @p), player name or entity id, as /tp's target. */
    private static Entity target(CommandSourceStack source, String t) throws CommandSyntaxException {
        // @p is the source itself here; the game's @p picks the player nearest the source's
        // position.
        if (t.equals("@s") || t.equals("@p")) return source.m_81373_();
        ServerPlayer named = server.m_6846_().m_11255_(t);
        if (named != null) return named;
        Entity e = t.matches("\\d+") ? source.m_81372_().m_6815_(Integer.parseInt(t)) : null;
        if (e == null) throw new CommandSyntaxException("No entity was found");
        return e;
    }

    private static int give(CommandContext<CommandSourceStack> c, int count) throws CommandSyntaxException {
        String arg = c.getArgument("item", String.class);
        int brace = arg.indexOf('{');
        ResourceLocation id = new ResourceLocation(brace < 0 ? arg : arg.substring(0, brace));
        if (!BuiltInRegistries.f_257033_.containsKey(id)) throw new CommandSyntaxException("Unknown item '" + id + "'");
        Item item = BuiltInRegistries.f_257033_.m_7745_(id);
        net.minecraft.nbt.CompoundTag tag = brace < 0 ? null : (net.minecraft.nbt.CompoundTag) new Snbt(arg.substring(brace)).value();
        var targets = EntityArgument.m_91477_(c, "targets");
        for (ServerPlayer p : targets) {
            ItemStack stack = new ItemStack(item, count);
            if (tag != null) stack.m_41751_(tag.m_6426_());
            p.m_36356_(stack);
        }
        return reply(c, () -> "Gave " + count + " [" + new ItemStack(item).m_41786_().getString() + "] to " + targets.size() + " player(s)");
    }

    private static int summon(CommandContext<CommandSourceStack> c, boolean at) throws CommandSyntaxException {
        ResourceLocation id = new ResourceLocation(c.getArgument("entity", String.class));
        if (!BuiltInRegistries.f_256780_.containsKey(id)) throw new CommandSyntaxException("Unknown entity '" + id + "'");
        ServerLevel level = c.getSource().m_81372_();
        Entity e = BuiltInRegistries.f_256780_.m_7745_(id).m_20615_(level);
        if (e == null) throw new CommandSyntaxException("Unable to summon entity");
        Vec3 v = at ? coords(c) : c.getSource().m_81371_();
        e.m_7678_(v.f_82479_, v.f_82480_, v.f_82481_, 0f, 0f);
        if (e instanceof net.minecraft.world.entity.Mob m)
            m.m_6518_(level, level.m_6436_(e.m_20183_()), net.minecraft.world.entity.MobSpawnType.COMMAND, null, null);
        level.m_7967_(e);
        return reply(c, () -> "Summoned new " + e.m_7755_().getString() + " (id " + e.m_19879_() + ")");
    }

    private static int time(CommandContext<CommandSourceStack> c, boolean set) {
        String t = c.getArgument("time", String.class);
        // The game's time argument also takes d, s and t suffixes, so 2d is 48000 ticks; here only
        // plain tick counts and the four names parse.
        long v = switch (t) { case "day" -> 1000; case "noon" -> 6000; case "night" -> 13000; case "midnight" -> 18000; default -> Long.parseLong(t); };
        for (ServerLevel l : server.m_129785_()) l.m_8615_(set ? v : l.m_46468_() + v);
        return reply(c, () -> "Set the time to " + c.getSource().m_81372_().m_46468_());
    }

    private static int kill(CommandContext<CommandSourceStack> c, List<Entity> targets) {
        for (Entity e : targets) {
            if (e instanceof LivingEntity l) l.m_6469_(l.m_269291_().m_269548_(), Float.MAX_VALUE);
            else e.m_146870_();
        }
        return reply(c, () -> "Killed " + targets.size() + " entities");
    }

    private static Vec3 coords(CommandContext<CommandSourceStack> c) {
        Vec3 at = c.getSource().m_81371_();
        double[] v = { at.f_82479_, at.f_82480_, at.f_82481_ };
        String[] n = { "x", "y", "z" };
        for (int i = 0; i < 3; i++) {
            String s = c.getArgument(n[i], String.class);
            // Only absolute numbers and ~ offsets are read here. The game's also takes ^ local
            // coordinates along the facing, and adds 0.5 to a whole absolute x or z, so /tp 10 64
            // -3 lands here at 10.0 64.0 -3.0 but in the game at 10.5 64.0 -2.5.
            v[i] = s.startsWith("~") ? v[i] + (s.length() > 1 ? Double.parseDouble(s.substring(1)) : 0) : Double.parseDouble(s);
        }
        return new Vec3(v[0], v[1], v[2]);
    }

    private static int reply(CommandContext<CommandSourceStack> c, Supplier<String> text) {
        c.getSource().m_288197_(() -> Component.m_237113_(text.get()), true);
        return 1;
    }

    /** An item's {tag} as /give reads it (SNBT, no spaces): compounds, lists, "quoted" or bare strings,
     *  whole numbers (b/s/L suffixes), decimals (f/d), true/false. */
    private static final class Snbt {
        private final String s;
        private int i;

        Snbt(String s) { this.s = s; }

        net.minecraft.nbt.Tag value() {
            net.minecraft.nbt.CompoundTag box = new net.minecraft.nbt.CompoundTag();
            char c = s.charAt(i);
            if (c == '{') {
                i++;
                while (s.charAt(i) != '}') {
                    String key = word();
                    if (s.charAt(i++) != ':') throw new IllegalArgumentException("expected ':' at " + i + " in " + s);
                    box.m_128365_(key, value());
                    if (s.charAt(i) == ',') i++;
                }
                i++;
                return box;
            }
            // SNBT typed arrays such as [I;1,2] are not recognised here; the I; prefix ends up
            // inside the first element's string.
            if (c == '[') {
                i++;
                net.minecraft.nbt.ListTag list = new net.minecraft.nbt.ListTag();
                while (s.charAt(i) != ']') {
                    list.add(value());
                    if (s.charAt(i) == ',') i++;
                }
                i++;
                return list;
            }
            boolean quoted = c == '"';
            String w = word();
            if (quoted) box.m_128359_("v", w);
            else if (w.equals("true") || w.equals("false")) box.m_128379_("v", w.equals("true"));
            else if (w.matches("-?\\d+[bB]")) box.m_128344_("v", Byte.parseByte(w.substring(0, w.length() - 1)));
            else if (w.matches("-?\\d+[sS]")) box.m_128405_("v", Short.parseShort(w.substring(0, w.length() - 1)));
            else if (w.matches("-?\\d+[lL]")) box.m_128356_("v", Long.parseLong(w.substring(0, w.length() - 1)));
            else if (w.matches("-?\\d+")) box.m_128405_("v", Integer.parseInt(w));
            else if (w.matches("-?[\\d.]+[fF]")) box.m_128350_("v", Float.parseFloat(w.substring(0, w.length() - 1)));
            else if (w.matches("-?[\\d.]+[dD]?")) box.m_128347_("v", Double.parseDouble(w.replaceAll("[dD]$", "")));
            else box.m_128359_("v", w);
            return box.m_128423_("v");
        }

        private String word() {
            // Only double-quoted strings without escapes are read; SNBT also takes single quotes
            // and backslash-escaped quotes inside a string.
            if (s.charAt(i) == '"') {
                int end = s.indexOf('"', i + 1);
                String w = s.substring(i + 1, end);
                i = end + 1;
                return w;
            }
            int start = i;
            while (i < s.length() && ",:]}".indexOf(s.charAt(i)) < 0) i++;
            return s.substring(start, i);
        }
    }

    // ---- data loading helpers ----
    private static Map<ResourceLocation, JsonElement> json(ResourceManager rm, String dir, String suffix) throws Exception {
        Map<ResourceLocation, JsonElement> outMap = new java.util.TreeMap<>();
        for (Map.Entry<ResourceLocation, Resource> e : rm.m_214159_(dir, rl -> rl.m_135815_().endsWith(suffix)).entrySet())
            try (Reader r = new InputStreamReader(e.getValue().m_215507_(), StandardCharsets.UTF_8)) {
                outMap.put(e.getKey(), JsonParser.parseReader(r));
            }
        return outMap;
    }

    private static JsonElement json(ResourceManager rm, ResourceLocation id) {
        try (Reader r = new InputStreamReader(rm.m_213713_(id).orElseThrow().m_215507_(), StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(r);
        } catch (Exception e) {
            throw new IllegalStateException("cannot read " + id, e);
        }
    }

    private static ResourceLocation strip(ResourceLocation rl, String dir) {
        String p = rl.m_135815_().substring(dir.length());
        return new ResourceLocation(rl.m_135827_(), p.substring(0, p.length() - ".json".length()));
    }

    /** worldgen/structure (decoded by their type's codec) and worldgen/structure_set (their random_spread placement). */
    private static void loadStructures(ResourceManager rm) throws Exception {
        var structures = BuiltInRegistries.<net.minecraft.world.level.levelgen.structure.Structure>registry(Registries.f_256944_);
        json(rm, "worldgen/structure", ".json").forEach((rl, j) -> {
            var type = BuiltInRegistries.<net.minecraft.world.level.levelgen.structure.StructureType<?>>registry(Registries.f_256938_)
                    .m_7745_(new ResourceLocation(j.getAsJsonObject().get("type").getAsString()));
            var s = type == null ? null : type.m_226884_().parse(JsonOps.INSTANCE, j).result().orElse(null);
            if (s == null) out.println("warning: structure " + strip(rl, "worldgen/structure/") + " not loaded (type " + j.getAsJsonObject().get("type") + ")");
            else structures.register(strip(rl, "worldgen/structure/"), s);
        });
        json(rm, "worldgen/structure_set", ".json").forEach((rl, j) -> {
            JsonObject p = j.getAsJsonObject().getAsJsonObject("placement");
            if (!p.get("type").getAsString().replace("minecraft:", "").equals("random_spread")) {
                out.println("warning: structure set " + rl + ": placement " + p.get("type") + " is not supported");
                return;
            }
            List<net.minecraft.world.level.levelgen.structure.Structure> in = new ArrayList<>();
            j.getAsJsonObject().getAsJsonArray("structures").forEach(e -> {
                var s = structures.m_7745_(new ResourceLocation(e.getAsJsonObject().get("structure").getAsString()));
                if (s != null) in.add(s);
            });
            BuiltInRegistries.<net.minecraft.world.level.levelgen.structure.StructureSet>registry(Registries.f_256998_).register(strip(rl, "worldgen/structure_set/"),
                    new net.minecraft.world.level.levelgen.structure.StructureSet(in, p.get("spacing").getAsInt(), p.get("separation").getAsInt(), p.get("salt").getAsInt()));
        });
    }

    /** A flat generator's settings.structure_overrides, the only structure sets its level places (null: every set). */
    private static java.util.Set<ResourceLocation> structureOverrides(JsonElement dim) {
        JsonObject gen = dim.getAsJsonObject().getAsJsonObject("generator");
        JsonElement settings = gen == null ? null : gen.get("settings");
        if (settings == null || !settings.isJsonObject() || !settings.getAsJsonObject().has("structure_overrides")) return null;
        java.util.Set<ResourceLocation> out = new java.util.HashSet<>();
        JsonElement sets = settings.getAsJsonObject().get("structure_overrides");
        (sets.isJsonArray() ? sets.getAsJsonArray().asList() : List.of(sets)).forEach(e -> out.add(new ResourceLocation(e.getAsString())));
        return out;
    }

    /** The dimension JSON's generator.biome_source, decoded by the codec registered for its type (null if none). */
    private static BiomeSource biomeSource(JsonElement dim) {
        JsonObject gen = dim.getAsJsonObject().getAsJsonObject("generator");
        if (gen == null || !gen.has("biome_source")) return null;
        JsonObject src = gen.getAsJsonObject("biome_source");
        Codec<? extends BiomeSource> codec = BuiltInRegistries.<Codec<? extends BiomeSource>>registry(Registries.f_256826_)
                .m_7745_(new ResourceLocation(src.get("type").getAsString()));
        return codec == null ? null : codec.parse(JsonOps.INSTANCE, (JsonElement) src).result().orElse(null);
    }

    /** A loot table JSON: item pools with constant/uniform rolls, random_chance pool conditions, set_count (what the mod's tables use). */
    private static LootTable lootTable(ResourceLocation id, JsonElement j) {
        List<LootTable.Pool> pools = new ArrayList<>();
        for (JsonElement p : j.getAsJsonObject().has("pools") ? j.getAsJsonObject().getAsJsonArray("pools") : new com.google.gson.JsonArray()) {
            JsonObject pool = p.getAsJsonObject();
            float chance = 1f;
            for (JsonElement c : pool.has("conditions") ? pool.getAsJsonArray("conditions") : new com.google.gson.JsonArray()) {
                if (c.getAsJsonObject().get("condition").getAsString().replace("minecraft:", "").equals("random_chance"))
                    chance *= c.getAsJsonObject().get("chance").getAsFloat();
                else out.println("warning: loot table " + id + ": condition " + c.getAsJsonObject().get("condition") + " is not supported");
            }
            List<LootTable.Entry> entries = new ArrayList<>();
            for (JsonElement e : pool.getAsJsonArray("entries")) {
                JsonObject o = e.getAsJsonObject();
                // Entries without a name, such as the game's empty entries, are dropped here along
                // with their weight. So for a pool of an item at weight 1 and an empty entry at
                // weight 3, here the item comes every roll, while the game gives it one roll in
                // four. Entry-level conditions are not read either.
                if (!o.has("name")) continue;
                int[] count = { 1, 1 };
                if (o.has("functions")) for (JsonElement f : o.getAsJsonArray("functions")) {
                    if (f.getAsJsonObject().get("function").getAsString().replace("minecraft:", "").equals("set_count"))
                        count = range(f.getAsJsonObject().get("count"));
                    else out.println("warning: loot table " + id + ": function " + f.getAsJsonObject().get("function") + " is not supported");
                }
                entries.add(new LootTable.Entry(BuiltInRegistries.f_257033_.m_7745_(new ResourceLocation(o.get("name").getAsString())),
                        o.has("weight") ? o.get("weight").getAsInt() : 1, count[0], count[1]));
            }
            int[] rolls = pool.has("rolls") ? range(pool.get("rolls")) : new int[] { 1, 1 };
            pools.add(new LootTable.Pool(entries, rolls[0], rolls[1], chance));
        }
        return new LootTable(pools);
    }

    /** A loot number provider as whole numbers {min, max}: a constant (plain or "value") or a uniform min/max. */
    private static int[] range(JsonElement n) {
        if (n.isJsonPrimitive()) return new int[] { (int) Math.floor(n.getAsFloat()), (int) Math.floor(n.getAsFloat()) };
        JsonObject o = n.getAsJsonObject();
        if (o.has("value")) return range(o.get("value"));
        return new int[] { (int) Math.floor(o.get("min").getAsFloat()), (int) Math.floor(o.get("max").getAsFloat()) };
    }

    // ---- output ----
    private static Entity entity(String id) {
        Entity e = dev.m_9236_().m_6815_(Integer.parseInt(id));
        if (e == null) throw new IllegalArgumentException("no entity " + id + " in " + dev.m_9236_().m_46472_().m_135782_());
        return e;
    }

    private static String pos(Entity e) {
        return String.format("%.1f %.1f %.1f", e.m_20185_(), e.m_20186_(), e.m_20189_());
    }

    /** Draws the screen once with the mouse at (mx, my), as a frame does (Forge's render events around it); the text lands in GuiGraphics.DRAWN_TEXT. */
    private static void render(Screen s, int mx, int my) {
        clearDrawn();
        GuiGraphics g = new GuiGraphics(mc, mc.m_91269_().m_110104_());
        if (!MinecraftForge.EVENT_BUS.post(new ScreenEvent.Render.Pre(s, g, mx, my, 0f))) s.m_88315_(g, mx, my, 0f);
        MinecraftForge.EVENT_BUS.post(new ScreenEvent.Render.Post(s, g, mx, my, 0f));
    }

    /** The game's key mapping (key.forward, key.inventory ...) or the mod's, by its name or the name's last part. */
    private static KeyMapping keyMapping(String name) {
        List<KeyMapping> all = new ArrayList<>(List.of(mc.f_91066_.f_92059_));
        all.addAll(keys);
        return all.stream().filter(m -> m.m_90860_().equalsIgnoreCase(name) || m.m_90860_().endsWith("." + name)).findFirst()
                .orElseThrow(() -> new IllegalArgumentException("no key mapping \"" + name + "\"; known: " + all.stream().map(KeyMapping::m_90860_).toList()));
    }

    private static Screen openScreen() {
        if (mc.f_91080_ == null) throw new IllegalStateException("no screen open");
        return mc.f_91080_;
    }

    /** The mouse moves to (x, y): a frame is drawn with it there (screens find what is under it while drawing), then it clicks. */
    private static void clickAt(Screen s, double x, double y) {
        mouse = new double[] { x, y };
        render(s, (int) x, (int) y);
        clearDrawn();
        // The game's mouse handler wraps the click and release in Forge's
        // ScreenEvent.MouseButtonPressed and MouseButtonReleased pre and post events; none are
        // posted here.
        s.m_6375_(x, y, 0);
        s.m_6348_(x, y, 0);
    }

    private static void clearDrawn() {
        GuiGraphics.DRAWN_TEXT.clear();
        GuiGraphics.DRAWN_AT.clear();
    }

    /** The text drawn, a line each; with positions, where its box landed on the screen (left,top and size). */
    private static void printDrawn(boolean positions) {
        List<String> drawn = new ArrayList<>(GuiGraphics.DRAWN_TEXT);
        List<double[]> at = new ArrayList<>(GuiGraphics.DRAWN_AT);
        clearDrawn();
        for (int i = 0; i < drawn.size(); i++) {
            double[] p = positions && i < at.size() ? at.get(i) : null;
            out.println("  | " + drawn.get(i).replaceAll("\u00a7.", "")
                    + (p == null ? "" : String.format("  @ %.0f,%.0f %.0fx%.0f", p[0], p[1], p[2], p[3])));
        }
    }

    private static String stack(ItemStack s) {
        return s.m_41619_() ? "empty" : s.m_41613_() + " x " + BuiltInRegistries.f_257033_.m_7981_(s.m_41720_());
    }

    /** What the player was told since the last line: server messages, client-side messages, titles. */
    private static void report() {
        List<Component> m = dev.messages();
        for (; seenServer < m.size(); seenServer++) out.println("  " + plain(m.get(seenServer)));
        List<Component> cm = mc.f_91074_.messages();
        for (; seenClient < cm.size(); seenClient++) out.println("  [client] " + plain(cm.get(seenClient)));
        var sent = dev.f_8906_.sent;
        for (; seenPackets < sent.size(); seenPackets++) {
            if (sent.get(seenPackets) instanceof ClientboundSetTitleTextPacket t) out.println("  [title] " + plain(t.text()));
            if (sent.get(seenPackets) instanceof ClientboundSetSubtitleTextPacket t) out.println("  [subtitle] " + plain(t.text()));
        }
    }

    /** Text without its formatting codes. */
    private static String plain(Component c) {
        return c.getString().replaceAll("\u00a7.", "");
    }

    private static String describe(Throwable t) {
        while (t.getCause() != null && (t instanceof java.lang.reflect.InvocationTargetException || t.getMessage() == null)) t = t.getCause();
        StackTraceElement[] st = t.getStackTrace();
        if (st.length > 0 && st[0].getClassName().equals(IntegratedHost.class.getName()) && t.getMessage() != null) return t.getMessage();
        return t + (st.length > 0 ? " at " + st[0] : "");
    }
}
