// Plain stand-in for Minecraft (common side): only what the seltevan mod calls.
package net.minecraft.sounds;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

/** Vanilla sound events, registered under their vanilla ids (ids not known here use the field name). */
public final class SoundEvents {
    /**
     * The registered id here is minecraft:f_11671, the field name, so a lookup by the game's own
     * id for this sound finds nothing in this stub.
     */
    public static final SoundEvent f_11671_ = register("f_11671");
    public static final SoundEvent f_11678_ = register("f_11678");
    public static final SoundEvent f_11679_ = register("f_11679");
    public static final Holder.Reference<SoundEvent> f_11689_ = holder("ambient.cave");
    public static final SoundEvent f_11699_ = register("f_11699");
    public static final SoundEvent f_11700_ = register("f_11700");
    public static final SoundEvent f_11713_ = register("f_11713");
    public static final SoundEvent f_11725_ = register("f_11725");
    public static final SoundEvent f_11736_ = register("block.beacon.activate");
    public static final SoundEvent f_11737_ = register("block.beacon.ambient");
    public static final SoundEvent f_11738_ = register("block.beacon.deactivate");
    public static final SoundEvent f_11739_ = register("block.beacon.power_select");
    public static final SoundEvent f_11744_ = register("f_11744");
    public static final SoundEvent f_11745_ = register("f_11745");
    public static final SoundEvent f_11747_ = register("f_11747");
    public static final SoundEvent f_11748_ = register("f_11748");
    public static final SoundEvent f_11749_ = register("f_11749");
    public static final SoundEvent f_11752_ = register("f_11752");
    public static final SoundEvent f_11772_ = register("f_11772");
    public static final SoundEvent f_11773_ = register("f_11773");
    public static final SoundEvent f_11774_ = register("f_11774");
    public static final SoundEvent f_11775_ = register("f_11775");
    public static final SoundEvent f_11776_ = register("f_11776");
    public static final SoundEvent f_11777_ = register("f_11777");
    public static final SoundEvent f_11789_ = register("f_11789");
    public static final SoundEvent f_11792_ = register("f_11792");
    public static final SoundEvent f_11793_ = register("f_11793");
    public static final SoundEvent f_11797_ = register("f_11797");
    public static final SoundEvent f_11839_ = register("f_11839");
    public static final SoundEvent f_11841_ = register("f_11841");
    public static final SoundEvent f_11847_ = register("f_11847");
    public static final SoundEvent f_11852_ = register("f_11852");
    public static final SoundEvent f_11862_ = register("f_11862");
    public static final SoundEvent f_11867_ = register("f_11867");
    public static final SoundEvent f_11868_ = register("f_11868");
    public static final SoundEvent f_11871_ = register("f_11871");
    public static final SoundEvent f_11878_ = register("f_11878");
    public static final SoundEvent f_11893_ = register("f_11893");
    public static final SoundEvent f_11894_ = register("f_11894");
    public static final SoundEvent f_11897_ = register("f_11897");
    public static final SoundEvent f_11912_ = register("f_11912");
    public static final SoundEvent f_11913_ = register("f_11913");
    public static final SoundEvent f_11917_ = register("f_11917");
    public static final SoundEvent f_11930_ = register("f_11930");
    public static final SoundEvent f_11964_ = register("f_11964");
    public static final SoundEvent f_11966_ = register("f_11966");
    public static final SoundEvent f_11968_ = register("f_11968");
    public static final SoundEvent f_11983_ = register("f_11983");
    public static final SoundEvent f_12012_ = register("f_12012");
    public static final SoundEvent f_12013_ = register("f_12013");
    public static final SoundEvent f_12016_ = register("f_12016");
    public static final SoundEvent f_12019_ = register("f_12019");
    public static final SoundEvent f_12049_ = register("f_12049");
    public static final SoundEvent f_12052_ = register("f_12052");
    public static final SoundEvent f_12053_ = register("f_12053");
    public static final SoundEvent f_12054_ = register("f_12054");
    public static final SoundEvent f_12087_ = register("f_12087");
    public static final SoundEvent f_12089_ = register("f_12089");
    public static final SoundEvent f_12090_ = register("f_12090");
    public static final Holder.Reference<SoundEvent> f_12169_ = holder("f_12169");
    public static final Holder.Reference<SoundEvent> f_12170_ = holder("f_12170");
    public static final SoundEvent f_12175_ = register("f_12175");
    public static final SoundEvent f_12200_ = register("f_12200");
    public static final Holder.Reference<SoundEvent> f_12210_ = holder("block.note_block.basedrum");
    public static final Holder.Reference<SoundEvent> f_12211_ = holder("block.note_block.bass");
    public static final Holder.Reference<SoundEvent> f_12212_ = holder("block.note_block.bell");
    public static final Holder.Reference<SoundEvent> f_12213_ = holder("block.note_block.bit");
    public static final Holder.Reference<SoundEvent> f_12215_ = holder("block.note_block.cow_bell");
    public static final SoundEvent f_12275_ = register("f_12275");
    public static final SoundEvent f_12278_ = register("f_12278");
    public static final SoundEvent f_12315_ = register("f_12315");
    public static final SoundEvent f_12316_ = register("f_12316");
    public static final SoundEvent f_12317_ = register("f_12317");
    public static final SoundEvent f_12318_ = register("f_12318");
    public static final Holder.Reference<SoundEvent> f_12355_ = holder("event.raid.horn");
    public static final SoundEvent f_12363_ = register("f_12363");
    public static final SoundEvent f_12387_ = register("f_12387");
    public static final SoundEvent f_12388_ = register("f_12388");
    public static final SoundEvent f_12390_ = register("f_12390");
    public static final SoundEvent f_12404_ = register("f_12404");
    public static final SoundEvent f_12410_ = register("f_12410");
    public static final SoundEvent f_12412_ = register("f_12412");
    public static final SoundEvent f_12415_ = register("f_12415");
    public static final SoundEvent f_12416_ = register("f_12416");
    public static final SoundEvent f_12436_ = register("f_12436");
    public static final SoundEvent f_12437_ = register("f_12437");
    public static final SoundEvent f_12456_ = register("f_12456");
    public static final SoundEvent f_12457_ = register("f_12457");
    public static final Holder.Reference<SoundEvent> f_12490_ = holder("ui.button.click");
    public static final SoundEvent f_12496_ = register("f_12496");
    public static final SoundEvent f_12503_ = register("f_12503");
    public static final SoundEvent f_12507_ = register("f_12507");
    public static final SoundEvent f_12511_ = register("f_12511");
    public static final SoundEvent f_12513_ = register("f_12513");
    public static final SoundEvent f_12537_ = register("f_12537");
    public static final SoundEvent f_12541_ = register("f_12541");
    public static final SoundEvent f_12542_ = register("f_12542");
    public static final SoundEvent f_12548_ = register("f_12548");
    public static final SoundEvent f_12553_ = register("f_12553");
    public static final SoundEvent f_12558_ = register("f_12558");
    public static final SoundEvent f_12627_ = register("f_12627");
    public static final SoundEvent f_12629_ = register("f_12629");
    public static final SoundEvent f_12630_ = register("f_12630");
    public static final SoundEvent f_12632_ = register("f_12632");
    public static final SoundEvent f_12633_ = register("f_12633");
    public static final SoundEvent f_12634_ = register("f_12634");
    public static final SoundEvent f_12638_ = register("f_12638");
    public static final SoundEvent f_144050_ = register("f_144050");
    public static final SoundEvent f_144057_ = register("f_144057");
    public static final SoundEvent f_144073_ = register("f_144073");
    public static final SoundEvent f_144074_ = register("f_144074");
    public static final SoundEvent f_144206_ = register("f_144206");
    public static final SoundEvent f_144242_ = register("f_144242");
    public static final SoundEvent f_144243_ = register("f_144243");
    public static final SoundEvent f_144245_ = register("f_144245");
    public static final SoundEvent f_215737_ = register("f_215737");
    public static final SoundEvent f_215740_ = register("f_215740");
    public static final SoundEvent f_215750_ = register("f_215750");
    public static final SoundEvent f_215753_ = register("f_215753");
    public static final SoundEvent f_215769_ = register("f_215769");
    public static final SoundEvent f_215771_ = register("f_215771");
    public static final SoundEvent f_215772_ = register("f_215772");
    public static final SoundEvent f_215779_ = register("f_215779");
    public static final SoundEvent f_215781_ = register("f_215781");
    public static final SoundEvent f_271438_ = register("f_271438");
    public static final SoundEvent f_276532_ = register("f_276532");

    private SoundEvents() {}

    private static SoundEvent register(String name) {
        ResourceLocation id = new ResourceLocation("minecraft", name);
        return BuiltInRegistries.f_256894_.register(id, SoundEvent.m_262824_(id));
    }

    private static Holder.Reference<SoundEvent> holder(String name) {
        return BuiltInRegistries.f_256894_.holder(register(name));
    }
}
