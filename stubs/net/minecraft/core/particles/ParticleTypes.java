// Plain stand-in for Minecraft (common side): only what the seltevan mod calls.
package net.minecraft.core.particles;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

/** Vanilla particle types, registered under their vanilla ids (ids not known here use the field name). */
public final class ParticleTypes {
    public static final SimpleParticleType f_123744_ = register("flame", new SimpleParticleType(false));
    public static final SimpleParticleType f_123745_ = register("angry_villager", new SimpleParticleType(false));
    public static final SimpleParticleType f_123746_ = register("f_123746", new SimpleParticleType(false));
    /**
     * Every type here passes false for overrideLimiter; Minecraft registers explosion_emitter and
     * explosion with true.
     */
    public static final SimpleParticleType f_123747_ = register("explosion_emitter", new SimpleParticleType(false));
    public static final SimpleParticleType f_123748_ = register("happy_villager", new SimpleParticleType(false));
    public static final SimpleParticleType f_123749_ = register("f_123749", new SimpleParticleType(false));
    public static final SimpleParticleType f_123750_ = register("heart", new SimpleParticleType(false));
    /**
     * The item, block and dust types here carry no options deserializer or codec, unlike
     * Minecraft's, which use them to read the options from commands and packets.
     */
    public static final ParticleType<ItemParticleOption> f_123752_= register("item", new ParticleType<ItemParticleOption>(false) {});
    public static final SimpleParticleType f_123753_ = register("f_123753", new SimpleParticleType(false));
    public static final SimpleParticleType f_123757_ = register("f_123757", new SimpleParticleType(false));
    public static final SimpleParticleType f_123758_ = register("f_123758", new SimpleParticleType(false));
    public static final SimpleParticleType f_123760_ = register("f_123760", new SimpleParticleType(false));
    public static final SimpleParticleType f_123762_ = register("smoke", new SimpleParticleType(false));
    public static final SimpleParticleType f_123763_ = register("f_123763", new SimpleParticleType(false));
    public static final SimpleParticleType f_123765_ = register("f_123765", new SimpleParticleType(false));
    public static final SimpleParticleType f_123767_ = register("totem_of_undying", new SimpleParticleType(false));
    public static final SimpleParticleType f_123771_ = register("f_123771", new SimpleParticleType(false));
    public static final SimpleParticleType f_123772_ = register("f_123772", new SimpleParticleType(false));
    public static final SimpleParticleType f_123789_ = register("portal", new SimpleParticleType(false));
    public static final ParticleType<BlockParticleOption> f_123794_= register("block", new ParticleType<BlockParticleOption>(false) {});
    public static final SimpleParticleType f_123795_ = register("f_123795", new SimpleParticleType(false));
    public static final SimpleParticleType f_123796_ = register("cloud", new SimpleParticleType(false));
    public static final SimpleParticleType f_123797_ = register("crit", new SimpleParticleType(false));
    public static final SimpleParticleType f_123799_ = register("dragon_breath", new SimpleParticleType(false));
    public static final SimpleParticleType f_123808_ = register("enchanted_hit", new SimpleParticleType(false));
    public static final SimpleParticleType f_123809_ = register("f_123809", new SimpleParticleType(false));
    public static final SimpleParticleType f_123810_ = register("enchant", new SimpleParticleType(false));
    public static final ParticleType<DustParticleOptions> f_123811_= register("dust", new ParticleType<DustParticleOptions>(false) {});
    public static final SimpleParticleType f_123812_ = register("f_123812", new SimpleParticleType(false));
    public static final SimpleParticleType f_123813_ = register("explosion", new SimpleParticleType(false));
    public static final SimpleParticleType f_123815_ = register("end_rod", new SimpleParticleType(false));
    public static final SimpleParticleType f_175827_ = register("f_175827", new SimpleParticleType(false));
    public static final SimpleParticleType f_175830_ = register("glow", new SimpleParticleType(false));
    public static final SimpleParticleType f_175831_ = register("f_175831", new SimpleParticleType(false));
    public static final SimpleParticleType f_175832_ = register("f_175832", new SimpleParticleType(false));
    public static final SimpleParticleType f_175833_ = register("f_175833", new SimpleParticleType(false));
    public static final SimpleParticleType f_235898_ = register("f_235898", new SimpleParticleType(false));

    private ParticleTypes() {}

    private static <T extends ParticleType<?>> T register(String name, T type) {
        return BuiltInRegistries.f_257034_.register(new ResourceLocation("minecraft", name), type);
    }
}
