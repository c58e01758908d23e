// Plain stand-in for Minecraft (common side): only what the seltevan mod calls.
package net.minecraft.world.item;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.function.Consumer;
import javax.annotation.Nullable;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ItemLike;

public final class ItemStack {
    public static final ItemStack f_41583_ = new ItemStack((Item) null);

    @Nullable private final Item item;
    private int count;
    @Nullable private CompoundTag tag;
    // The styled name last set, kept while the tag still holds its text (the tag keeps plain text only).
    @Nullable private Component customName;

    public ItemStack(ItemLike item) { this(item, 1); }

    public ItemStack(ItemLike item, int count) {
        this.item = item == null ? null : item.m_5456_();
        this.count = count;
        if (this.item != null && this.item.m_41465_()) setDamage(0);
    }

    private ItemStack(CompoundTag saved) {
        ResourceLocation id = ResourceLocation.m_135820_(saved.m_128461_("id"));
        Item found = id == null ? null : BuiltInRegistries.f_257033_.m_7745_(id);
        this.item = found;
        this.count = saved.m_128445_("Count");
        // Unlike Minecraft, a damageable item loaded without a Damage entry gets none added.
        if (saved.m_128425_("tag", 10)) this.tag = saved.m_128469_("tag").m_6426_();
    }

    public static ItemStack m_41712_(CompoundTag saved) {
        try {
            return new ItemStack(saved);
        } catch (RuntimeException e) {
            return f_41583_;
        }
    }

    public boolean m_41619_() {
        return this == f_41583_ || item == null || item == Items.f_41852_ || count <= 0;
    }

    public Item m_41720_() { return m_41619_() ? Items.f_41852_ : item; }

    public int m_41613_() { return m_41619_() ? 0 : count; }

    public void m_41764_(int count) { this.count = count; }

    public void m_41769_(int by) { m_41764_(count + by); }

    public void m_41774_(int by) { m_41769_(-by); }

    public ItemStack m_41620_(int amount) {
        int n = Math.min(amount, m_41613_());
        ItemStack out = m_255036_(n);
        m_41774_(n);
        return out;
    }

    public ItemStack m_41777_() {
        if (m_41619_()) return f_41583_;
        ItemStack c = new ItemStack(item, count);
        if (tag != null) c.tag = tag.m_6426_();
        c.customName = customName;
        return c;
    }

    public ItemStack m_255036_(int count) {
        if (m_41619_()) return f_41583_;
        ItemStack c = m_41777_();
        c.m_41764_(count);
        return c;
    }

    public boolean m_150930_(Item other) { return m_41720_() == other; }

    public boolean m_204117_(TagKey<Item> key) {
        net.minecraft.core.Holder<Item> h = BuiltInRegistries.f_257033_.holder(m_41720_());
        return h != null && h.m_203656_(key);
    }

    public boolean m_41782_() { return !m_41619_() && tag != null && !tag.m_128456_(); }

    @Nullable
    public CompoundTag m_41783_() { return tag; }

    public CompoundTag m_41784_() {
        if (tag == null) tag = new CompoundTag();
        return tag;
    }

    /**
     * The tag is stored as given, unlike Minecraft, which then rewrites Damage on damageable
     * items, so null here leaves such a stack with no Damage entry.
     */
    public void m_41751_(@Nullable CompoundTag tag) { this.tag = tag; }

    private CompoundTag displayTag(String key) {
        if (tag != null && tag.m_128425_(key, 10)) return tag.m_128469_(key);
        CompoundTag t = new CompoundTag();
        putTag(key, t);
        return t;
    }

    @Nullable
    private CompoundTag tagElement(String key) {
        return tag != null && tag.m_128425_(key, 10) ? tag.m_128469_(key) : null;
    }

    private void putTag(String key, net.minecraft.nbt.Tag value) { m_41784_().m_128365_(key, value); }

    public CompoundTag m_41739_(CompoundTag out) {
        ResourceLocation id = BuiltInRegistries.f_257033_.m_7981_(m_41720_());
        out.m_128359_("id", id == null ? "minecraft:air" : id.toString());
        out.m_128344_("Count", (byte) count);
        if (tag != null) out.m_128365_("tag", tag.m_6426_());
        return out;
    }

    public int m_41741_() { return m_41720_().getMaxStackSize(this); }

    public boolean m_41753_() { return m_41741_() > 1 && (!m_41763_() || !isDamaged()); }

    public boolean m_41763_() {
        return !m_41619_() && item.m_41462_() > 0 && (tag == null || !tag.m_128471_("Unbreakable"));
    }

    private boolean isDamaged() { return m_41763_() && damage() > 0; }

    private int damage() { return tag == null ? 0 : tag.m_128451_("Damage"); }

    private void setDamage(int damage) { m_41784_().m_128405_("Damage", Math.max(0, damage)); }

    public int m_41776_() { return m_41720_().m_41462_(); }

    public <T extends LivingEntity> void m_41622_(int amount, T user, Consumer<T> onBroken) {
        if (user.m_9236_().m_5776_() || !m_41763_()) return;
        if (user instanceof Player p && p.m_150110_().f_35937_) return;
        // The whole amount is added; unlike Minecraft, Unbreaking never reduces it and no
        // broken-item stat or item-durability trigger fires.
        int d = damage() + amount;
        setDamage(d);
        if (d >= m_41776_()) {
            onBroken.accept(user);
            m_41774_(1);
            setDamage(0);
        }
    }

    public Rarity m_41791_() { return m_41720_().m_41460_(this); }

    public boolean m_41793_() {
        return tag != null && tag.m_128425_("Enchantments", 9) && !tag.m_128437_("Enchantments", 10).isEmpty();
    }

    public Component m_41786_() {
        CompoundTag display = tagElement("display");
        if (display != null && display.m_128425_("Name", 8)) {
            String text = display.m_128461_("Name");
            if (customName != null && customName.getString().equals(text)) return customName;
            return Component.m_237113_(text);
        }
        return m_41720_().m_7626_(this);
    }

    public ItemStack m_41714_(@Nullable Component name) {
        if (name == null) {
            CompoundTag display = tagElement("display");
            if (display != null) display.m_128473_("Name");
        } else {
            // The tag holds plain text, unlike Minecraft, which stores the name as JSON, so style
            // lives only in customName and a saved and reloaded stack loses it.
            displayTag("display").m_128359_("Name", name.getString());
        }
        this.customName = name;
        return this;
    }

    public static boolean m_41656_(ItemStack a, ItemStack b) { return a.m_150930_(b.m_41720_()); }

    public static boolean m_150942_(ItemStack a, ItemStack b) {
        return a.m_150930_(b.m_41720_()) && (a.m_41619_() && b.m_41619_() || Objects.equals(a.tag, b.tag));
    }

    public static boolean m_41728_(ItemStack a, ItemStack b) {
        if (a.m_41619_() && b.m_41619_()) return true;
        return !a.m_41619_() && !b.m_41619_() && a.m_41613_() == b.m_41613_() && m_150942_(a, b);
    }

    // Forge addition: what stays in the grid after crafting with this stack
    public ItemStack getCraftingRemainingItem() {
        Item rem = m_41720_().m_41469_();
        return rem == null ? f_41583_ : new ItemStack(rem);
    }

    @Override
    public String toString() { return m_41613_() + " " + m_41720_(); }
}
