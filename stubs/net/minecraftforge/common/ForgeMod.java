// Plain stand-in for Forge: Forge's own registered content (its extra attributes).
package net.minecraftforge.common;

import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.RangedAttribute;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public class ForgeMod {
    private static final DeferredRegister<Attribute> ATTRIBUTES = DeferredRegister.create(ForgeRegistries.ATTRIBUTES, "forge");

    /**
     * Only swim_speed exists here; Forge also registers reach, gravity and step attributes.
     */
    public static final RegistryObject<Attribute> SWIM_SPEED = ATTRIBUTES.register("swim_speed",
            () -> new RangedAttribute("forge.swim_speed", 1.0D, 0.0D, 1024.0D));

    private static boolean attached;

    // Plumbing: puts Forge's own registers on the "forge" mod bus (once), before registry events are posted.
    public static synchronized void bootstrap() {
        if (attached) return;
        attached = true;
        ATTRIBUTES.register(FMLJavaModLoadingContext.forMod("forge").getModEventBus());
    }
}
