// Plain stand-in for Minecraft's client entry point with the loader's Mixin bootstrap: boots Mixin once per JVM, loads the game through a transforming class loader and runs IntegratedHost.
package net.minecraft.client.main;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.CodeSource;
import java.security.ProtectionDomain;
import java.security.cert.Certificate;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.jar.Attributes;
import java.util.jar.JarFile;
import java.util.jar.Manifest;

import net.minecraftforge.fml.loading.MixinHostService;
import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;
import org.spongepowered.asm.mixin.transformer.throwables.IllegalClassLoadError;
import org.spongepowered.asm.service.MixinService;

/**
 * Runs the game inside this JVM, once per call to run. run picks the --mixin.config values out of
 * the arguments. prepare then boots Mixin and adds each config once per JVM; its static state is
 * shared between runs and guarded by synchronized. It returns a fresh GameClassLoader, which
 * defines game-package classes from the resolved class path through Mixin's transformer.
 * IntegratedHost.run is then called by reflection inside that loader, with the thread's context
 * class loader swapped in and restored afterwards. The game's real client Main parses launch
 * options such as the user and game directory and starts the client. This stub reads no option
 * except --mixin.config, boots Mixin itself, and passes every argument unchanged to
 * IntegratedHost.
 */
public class Main {
    /** Packages the game class loader defines itself (passing their bytes through Mixin); the rest go to the parent. */
    private static final String[] GAME_PACKAGES = {
        "net.minecraft.", "net.minecraftforge.", "com.seltevan.", "com.mojang.",
        "software.bernie.", "top.theillusivec4.", "io.redspace.", "mezz."
    };
    /** Host classes inside those packages that must stay with the parent (this class and the Mixin service). */
    private static final String[] HOST_CLASSES = { "net.minecraft.client.main.Main", "net.minecraftforge.fml.loading.MixinHost" };
    private static final String HOST_CLASS = "net.minecraft.client.main.IntegratedHost";

    private static final Set<String> addedConfigs = new LinkedHashSet<>();
    private static boolean mixinBooted;
    private static boolean defaultPhase;
    private static URL[] gameClassPath;

    public static void main(String[] args) {
        run(System.in, System.out, args);
    }

    /** Boots Mixin (once per JVM), makes a fresh transforming class loader and runs IntegratedHost.run(in, out, args) in it. */
    public static void run(InputStream in, PrintStream out, String... args) {
        List<String> configs = new ArrayList<>();
        for (int i = 0; i < args.length; i++) {
            if ("--mixin.config".equals(args[i]) && i + 1 < args.length) configs.add(args[++i]);
            else if (args[i].startsWith("--mixin.config=")) configs.add(args[i].substring("--mixin.config=".length()));
        }
        GameClassLoader loader = prepare(configs);
        Thread thread = Thread.currentThread();
        ClassLoader previous = thread.getContextClassLoader();
        thread.setContextClassLoader(loader);
        MixinHostService.setGameLoader(loader);
        try {
            Class<?> host = Class.forName(HOST_CLASS, true, loader);
            Method run = host.getMethod("run", InputStream.class, PrintStream.class, String[].class);
            run.invoke(null, in, out, args);
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            if (cause instanceof RuntimeException re) throw re;
            if (cause instanceof Error err) throw err;
            throw new IllegalStateException(cause);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot start " + HOST_CLASS, e);
        } finally {
            thread.setContextClassLoader(previous);
            MixinHostService.releaseGameLoader(loader);
        }
    }

    /** Boots Mixin if needed and returns a new game class loader (a fresh game) over the game class path. */
    static synchronized GameClassLoader prepare(List<String> configs) {
        ClassLoader parent = Main.class.getClassLoader();
        if (gameClassPath == null) {
            gameClassPath = classPath(parent);
            MixinHostService.setClassPath(gameClassPath);
        }
        if (configs.isEmpty()) configs = defaultConfigs(gameClassPath);
        if (!mixinBooted) {
            MixinBootstrap.init();
            MixinEnvironment.getDefaultEnvironment().setSide(MixinEnvironment.Side.CLIENT);
            mixinBooted = true;
        }
        // Configs are added once per JVM; one named by a later run is added late and selected before its classes load.
        for (String c : configs) {
            if (addedConfigs.contains(c)) continue;
            Mixins.addConfiguration(c);
            addedConfigs.add(c);
        }
        if (!defaultPhase) {
            gotoPhase(MixinEnvironment.Phase.INIT);
            gotoPhase(MixinEnvironment.Phase.DEFAULT);
            defaultPhase = true;
        }
        IMixinTransformer transformer = ((MixinHostService) MixinService.getService()).transformer();
        return new GameClassLoader(parent, transformer);
    }

    private static void gotoPhase(MixinEnvironment.Phase phase) {
        try {
            Method m = MixinEnvironment.class.getDeclaredMethod("gotoPhase", MixinEnvironment.Phase.class);
            m.setAccessible(true);
            m.invoke(null, phase);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot move Mixin to phase " + phase, e);
        }
    }

    /** The URLs of the class loader that loaded Main (walking up parents), else java.class.path; manifest Class-Path expanded. */
    static URL[] classPath(ClassLoader loader) {
        Set<URL> urls = new LinkedHashSet<>();
        URL self = codeSource();
        for (ClassLoader cl = loader; cl != null; cl = cl.getParent()) {
            if (cl instanceof URLClassLoader ucl) for (URL u : ucl.getURLs()) addWithManifest(urls, u);
            if (self == null || urls.contains(self)) break;
        }
        if (self == null || !urls.contains(self)) {
            for (String p : System.getProperty("java.class.path", "").split(File.pathSeparator)) {
                if (!p.isEmpty()) addWithManifest(urls, toUrl(Paths.get(p)));
            }
            String surefire = System.getProperty("surefire.test.class.path");
            if (surefire != null) for (String p : surefire.split(File.pathSeparator)) {
                if (!p.isEmpty()) addWithManifest(urls, toUrl(Paths.get(p)));
            }
        }
        if (self != null && !urls.contains(self)) urls.add(self);
        urls.remove(null);
        return urls.toArray(new URL[0]);
    }

    private static URL codeSource() {
        ProtectionDomain pd = Main.class.getProtectionDomain();
        CodeSource cs = pd == null ? null : pd.getCodeSource();
        return cs == null ? null : normalise(cs.getLocation());
    }

    private static URL toUrl(Path p) {
        try {
            return p.toAbsolutePath().normalize().toUri().toURL();
        } catch (MalformedURLException e) {
            return null;
        }
    }

    private static URL normalise(URL u) {
        try {
            return u == null || !"file".equals(u.getProtocol()) ? u : toUrl(Paths.get(u.toURI()));
        } catch (URISyntaxException | IllegalArgumentException e) {
            return u;
        }
    }

    /** Adds a class path entry; for a jar, also the entries its manifest Class-Path names (Surefire's booter jar). */
    private static void addWithManifest(Set<URL> urls, URL raw) {
        URL u = normalise(raw);
        if (u == null || !urls.add(u)) return;
        Path p = asPath(u);
        if (p == null || !Files.isRegularFile(p)) return;
        try (JarFile jar = new JarFile(p.toFile())) {
            Manifest mf = jar.getManifest();
            String cp = mf == null ? null : mf.getMainAttributes().getValue(Attributes.Name.CLASS_PATH);
            if (cp == null) return;
            for (String entry : cp.trim().split("\\s+")) {
                if (entry.isEmpty()) continue;
                try {
                    addWithManifest(urls, new URL(u, entry));
                } catch (MalformedURLException ignored) {
                    // not a usable entry
                }
            }
        } catch (IOException ignored) {
            // not a jar
        }
    }

    private static Path asPath(URL u) {
        try {
            return "file".equals(u.getProtocol()) ? Paths.get(u.toURI()) : null;
        } catch (URISyntaxException | IllegalArgumentException e) {
            return null;
        }
    }

    /**
     * Without --mixin.config: the MixinConfigs manifest attribute of each mod (a class path entry with
     * META-INF/mods.toml), as FML reads it. A mod in an unpacked directory has no built manifest; there the
     * mod's own config file "<modId>.mixins.json" is used if it exists, as a dev run passes it.
     */
    static List<String> defaultConfigs(URL[] urls) {
        List<String> configs = new ArrayList<>();
        for (URL u : urls) {
            Path p = asPath(u);
            if (p == null) continue;
            try {
                if (Files.isRegularFile(p)) {
                    try (JarFile jar = new JarFile(p.toFile())) {
                        if (jar.getEntry("META-INF/mods.toml") == null) continue;
                        Manifest mf = jar.getManifest();
                        addList(configs, mf == null ? null : mf.getMainAttributes().getValue("MixinConfigs"));
                    }
                } else if (Files.isRegularFile(p.resolve("META-INF/mods.toml"))) {
                    Path mfPath = p.resolve("META-INF/MANIFEST.MF");
                    String attr = null;
                    if (Files.isRegularFile(mfPath)) {
                        try (InputStream in = Files.newInputStream(mfPath)) {
                            attr = new Manifest(in).getMainAttributes().getValue("MixinConfigs");
                        }
                    }
                    if (attr != null) {
                        addList(configs, attr);
                    } else {
                        for (String line : Files.readAllLines(p.resolve("META-INF/mods.toml"))) {
                            String t = line.trim();
                            if (!t.startsWith("modId")) continue;
                            String id = t.substring(t.indexOf('=') + 1).trim().replace("\"", "");
                            if (Files.isRegularFile(p.resolve(id + ".mixins.json"))) addList(configs, id + ".mixins.json");
                            break;
                        }
                    }
                }
            } catch (IOException ignored) {
                // unreadable entry: no configs from it
            }
        }
        return configs;
    }

    private static void addList(List<String> configs, String attr) {
        if (attr == null) return;
        for (String c : attr.split(",")) if (!c.isBlank() && !configs.contains(c.trim())) configs.add(c.trim());
    }

    static boolean isGameClass(String name) {
        for (String h : HOST_CLASSES) if (name.startsWith(h)) return false;
        for (String p : GAME_PACKAGES) if (name.startsWith(p)) return true;
        return false;
    }

    /**
     * Defines the game's classes itself, reading them from the game class path (one shared reader, see
     * MixinHostService.resource) and passing them through Mixin's transformer; everything else, resources too,
     * comes from the parent.
     */
    static final class GameClassLoader extends ClassLoader implements MixinHostService.LoadedClasses {
        static { registerAsParallelCapable(); }

        private final IMixinTransformer transformer;
        private final Set<String> defined = ConcurrentHashMap.newKeySet();

        GameClassLoader(ClassLoader parent, IMixinTransformer transformer) {
            super("seltevan-game", parent);
            this.transformer = transformer;
        }

        @Override
        public boolean isLoaded(String className) { return defined.contains(className); }

        @Override
        protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
            if (!isGameClass(name)) return super.loadClass(name, resolve);
            synchronized (getClassLoadingLock(name)) {
                Class<?> c = findLoadedClass(name);
                if (c == null) c = defineGameClass(name);
                if (resolve) resolveClass(c);
                return c;
            }
        }

        @Override
        protected URL findResource(String name) { return MixinHostService.resource(name); }

        private Class<?> defineGameClass(String name) throws ClassNotFoundException {
            String path = name.replace('.', '/') + ".class";
            URL url = MixinHostService.resource(path);
            byte[] bytes;
            try {
                if (url != null) {
                    try (InputStream in = url.openStream()) {
                        bytes = in.readAllBytes();
                    }
                    try {
                        bytes = transformer.transformClassBytes(name, name, bytes);
                    } catch (IllegalClassLoadError e) {
                        // a mixin class itself (not an accessor): it cannot be loaded, as under ModLauncher
                        throw new ClassNotFoundException(name + ": " + e.getMessage(), e);
                    }
                } else {
                    bytes = transformer.generateClass(MixinEnvironment.getCurrentEnvironment(), name);
                    if (bytes == null) throw new ClassNotFoundException(name);
                }
            } catch (IOException e) {
                throw new ClassNotFoundException(name, e);
            }
            int dot = name.lastIndexOf('.');
            if (dot > 0) {
                String pkg = name.substring(0, dot);
                if (getDefinedPackage(pkg) == null) {
                    try {
                        definePackage(pkg, null, null, null, null, null, null, null);
                    } catch (IllegalArgumentException ignored) {
                        // defined meanwhile
                    }
                }
            }
            CodeSource cs = new CodeSource(url == null ? null : codeBase(url, path), (Certificate[]) null);
            Class<?> c = defineClass(name, bytes, 0, bytes.length, new ProtectionDomain(cs, null, this, null));
            defined.add(name);
            return c;
        }

        private static URL codeBase(URL url, String path) {
            String s = url.toString();
            try {
                if (s.startsWith("jar:")) return new URL(s.substring(4, s.indexOf("!/")));
                if (s.endsWith(path)) return new URL(s.substring(0, s.length() - path.length()));
            } catch (MalformedURLException ignored) {
                // fall through
            }
            return url;
        }
    }
}
