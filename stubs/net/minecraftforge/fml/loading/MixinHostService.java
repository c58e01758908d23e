// Plain stand-in for Forge's loader-side Mixin service (FML owns it in the real stack): serves class bytes and resources to Mixin from the game class path.
package net.minecraftforge.fml.loading;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.tree.ClassNode;
import org.spongepowered.asm.launch.platform.container.ContainerHandleVirtual;
import org.spongepowered.asm.launch.platform.container.IContainerHandle;
import org.spongepowered.asm.logging.ILogger;
import org.spongepowered.asm.logging.Level;
import org.spongepowered.asm.logging.LoggerAdapterConsole;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;
import org.spongepowered.asm.mixin.transformer.IMixinTransformerFactory;
import org.spongepowered.asm.service.IClassBytecodeProvider;
import org.spongepowered.asm.service.IClassProvider;
import org.spongepowered.asm.service.IClassTracker;
import org.spongepowered.asm.service.IGlobalPropertyService;
import org.spongepowered.asm.service.IMixinAuditTrail;
import org.spongepowered.asm.service.IMixinServiceBootstrap;
import org.spongepowered.asm.service.IPropertyKey;
import org.spongepowered.asm.service.ITransformerProvider;
import org.spongepowered.asm.service.MixinServiceAbstract;

/**
 * Found by Mixin through META-INF/services. The host (net.minecraft.client.main.Main) hands it the game class
 * path once ({@link #setClassPath}) and the class loader of the current game run ({@link #setGameLoader}).
 */
public class MixinHostService extends MixinServiceAbstract implements IClassProvider, IClassBytecodeProvider, IClassTracker {
    private static volatile URL[] classPath = new URL[0];
    private static volatile URLClassLoader resources;
    private static volatile ClassLoader gameLoader;
    private static final Set<String> invalidClasses = ConcurrentHashMap.newKeySet();
    private IMixinTransformer transformer;

    /** The game class path: class bytes and mixin configs are read from here (then from the host's loader). */
    public static synchronized void setClassPath(URL[] urls) {
        classPath = urls.clone();
        resources = new URLClassLoader(urls, null);
    }

    /** The transforming class loader of the current game run (Mixin's findClass goes there). */
    public static void setGameLoader(ClassLoader loader) { gameLoader = loader; }

    /** The run of that loader has ended. */
    public static synchronized void releaseGameLoader(ClassLoader loader) {
        // Cleared only while still current, so releasing an older run's loader leaves a newer one
        // in place.
        if (gameLoader == loader) gameLoader = null;
    }

    /** The one Mixin transformer of this JVM, made from the factory Mixin offered to this service. */
    public synchronized IMixinTransformer transformer() {
        if (transformer == null) {
            IMixinTransformerFactory factory = getInternal(IMixinTransformerFactory.class);
            if (factory == null) throw new IllegalStateException("Mixin offered no transformer factory (MixinBootstrap.init not run?)");
            transformer = factory.createTransformer();
        }
        return transformer;
    }

    // ---- IMixinService ----
    @Override public String getName() { return "Seltevan stand-in host (FML)"; }
    @Override public boolean isValid() { return true; }
    @Override public MixinEnvironment.CompatibilityLevel getMinCompatibilityLevel() { return MixinEnvironment.CompatibilityLevel.JAVA_8; }
    @Override public MixinEnvironment.CompatibilityLevel getMaxCompatibilityLevel() { return MixinEnvironment.CompatibilityLevel.JAVA_17; }
    @Override public IClassProvider getClassProvider() { return this; }
    @Override public IClassBytecodeProvider getBytecodeProvider() { return this; }
    /**
     * No transformer provider or audit trail is offered.
     */
    @Override public ITransformerProvider getTransformerProvider() { return null; }
    @Override public IClassTracker getClassTracker() { return this; }
    @Override public IMixinAuditTrail getAuditTrail() { return null; }
    @Override public Collection<String> getPlatformAgents() { return Collections.emptyList(); }
    @Override public IContainerHandle getPrimaryContainer() { return new ContainerHandleVirtual(getName()); }

    /** Mixin's warnings and errors go to stderr (the game's own output stays clean). */
    @Override
    protected ILogger createLogger(String name) {
        return new LoggerAdapterConsole(name) {
            @Override public void log(Level level, String message, Object... params) {
                if (level == Level.WARN || level == Level.ERROR || level == Level.FATAL) super.log(level, message, params);
            }

            @Override public void log(Level level, String message, Throwable t) {
                if (level == Level.WARN || level == Level.ERROR || level == Level.FATAL) super.log(level, message, t);
            }
        };
    }

    @Override
    public InputStream getResourceAsStream(String name) {
        URL url = find(name);
        try {
            return url == null ? null : url.openStream();
        } catch (IOException e) {
            return null;
        }
    }

    /** A resource of the game class path (then of the host's loader), or null. */
    public static URL resource(String name) { return find(name); }

    private static URL find(String name) {
        URLClassLoader own = resources;
        URL url = own == null ? null : own.findResource(name);
        if (url == null) url = MixinHostService.class.getClassLoader().getResource(name);
        return url;
    }

    // ---- IClassProvider ----
    @Override public URL[] getClassPath() { return classPath.clone(); }
    @Override public Class<?> findClass(String name) throws ClassNotFoundException { return findClass(name, true); }

    @Override
    public Class<?> findClass(String name, boolean initialize) throws ClassNotFoundException {
        // Before a game loader is set, or after it is released, classes come from this class's own
        // loader.
        ClassLoader loader = gameLoader != null ? gameLoader : MixinHostService.class.getClassLoader();
        return Class.forName(name, initialize, loader);
    }

    @Override
    public Class<?> findAgentClass(String name, boolean initialize) throws ClassNotFoundException {
        return Class.forName(name, initialize, MixinHostService.class.getClassLoader());
    }

    // ---- IClassBytecodeProvider ----
    @Override public ClassNode getClassNode(String name) throws ClassNotFoundException, IOException { return getClassNode(name, true); }
    @Override public ClassNode getClassNode(String name, boolean runTransformers) throws ClassNotFoundException, IOException {
        return getClassNode(name, runTransformers, 0);
    }

    /**
     * runTransformers is ignored: the node always comes from the untransformed class file.
     */
    @Override
    public ClassNode getClassNode(String name, boolean runTransformers, int readerFlags) throws ClassNotFoundException, IOException {
        byte[] bytes = classBytes(name.replace('.', '/'));
        if (bytes == null) throw new ClassNotFoundException(name.replace('/', '.'));
        ClassNode node = new ClassNode();
        new ClassReader(bytes).accept(node, readerFlags);
        return node;
    }

    /** Raw bytes of a class file ("a/b/C"), or null. */
    public static byte[] classBytes(String internalName) throws IOException {
        URL url = find(internalName + ".class");
        if (url == null) return null;
        try (InputStream in = url.openStream()) {
            return in.readAllBytes();
        }
    }

    // ---- IClassTracker ----
    @Override public void registerInvalidClass(String name) { invalidClasses.add(name.replace('/', '.')); }

    @Override
    public boolean isClassLoaded(String name) {
        ClassLoader loader = gameLoader;
        // False whenever no game loader is set or that loader does not implement LoadedClasses.
        return loader instanceof LoadedClasses lc && lc.isLoaded(name.replace('/', '.'));
    }

    /**
     * No restrictions are reported for any class.
     */
    @Override public String getClassRestrictions(String name) { return ""; }

    /** Whether Mixin marked a class invalid (a mixin for it failed); the loader refuses to define it. */
    public static boolean isInvalid(String name) { return invalidClasses.contains(name); }

    /** Implemented by the host's game class loader so the tracker can tell which classes it defined. */
    public interface LoadedClasses {
        boolean isLoaded(String className);
    }

    /** Mixin's boot hook: nothing to prepare, the host calls MixinBootstrap.init itself. */
    public static class Bootstrap implements IMixinServiceBootstrap {
        @Override public String getName() { return "Seltevan stand-in host (FML)"; }
        @Override public String getServiceClassName() { return MixinHostService.class.getName(); }
        @Override public void bootstrap() {}
    }

    /** Mixin's global properties (the "blackboard"): a plain map. */
    public static class Properties implements IGlobalPropertyService {
        private final Map<String, Object> values = new HashMap<>();

        record Key(String name) implements IPropertyKey {}

        @Override public IPropertyKey resolveKey(String name) { return new Key(name); }

        @SuppressWarnings("unchecked")
        @Override public synchronized <T> T getProperty(IPropertyKey key) { return (T) values.get(((Key) key).name()); }

        @Override public synchronized void setProperty(IPropertyKey key, Object value) { values.put(((Key) key).name(), value); }

        @SuppressWarnings("unchecked")
        @Override public synchronized <T> T getProperty(IPropertyKey key, T defaultValue) {
            Object v = values.get(((Key) key).name());
            return v != null ? (T) v : defaultValue;
        }

        @Override public synchronized String getPropertyString(IPropertyKey key, String defaultValue) {
            Object v = values.get(((Key) key).name());
            return v != null ? v.toString() : defaultValue;
        }
    }
}
