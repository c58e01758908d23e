// Plain stand-in for Minecraft (common side): only what the seltevan mod calls.
package net.minecraft.world.entity.player;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import com.mojang.authlib.GameProfile;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.food.FoodData;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemCooldowns;
import net.minecraft.world.item.ItemStack;
import net.minecraft.stats.Stat;
import net.minecraft.world.level.Level;

public class Player extends LivingEntity {
    public static final String PERSISTED_NBT_TAG = "PlayerPersisted";

    private final GameProfile gameProfile;
    private final Inventory inventory;
    private final Abilities abilities = new Abilities();
    private final FoodData foodData = new FoodData();
    private final ItemCooldowns cooldowns = new ItemCooldowns();
    private final List<Component> messages = new ArrayList<>();

    public int f_36078_;
    public int f_36079_;
    public float f_36080_;
    /** The player's own inventory screen menu, open whenever no other menu is. */
    public final AbstractContainerMenu f_36095_;
    public AbstractContainerMenu f_36096_;

    public Player(Level level, BlockPos pos, float yRot, GameProfile gameProfile) {
        super(EntityType.f_20532_, level);
        this.gameProfile = gameProfile;
        if (gameProfile.getId() != null) m_20084_(gameProfile.getId()); // a player's UUID is its profile's
        this.inventory = new Inventory(this);
        this.f_36095_ = new AbstractContainerMenu(null, 0) {
            @Override
            public ItemStack m_7648_(Player player, int index) { return ItemStack.f_41583_; }

            @Override
            public boolean m_6875_(Player player) { return true; }
        };
        this.f_36096_ = f_36095_;
        m_7678_(pos.m_123341_() + 0.5, pos.m_123342_(), pos.m_123343_() + 0.5, yRot, 0f);
    }

    public GameProfile m_36316_() { return gameProfile; }
    public Inventory m_150109_() { return inventory; }
    public Abilities m_150110_() { return abilities; }
    public FoodData m_36324_() { return foodData; }
    public ItemCooldowns m_36335_() { return cooldowns; }
    public float m_36336_() { return (float) m_21133_(Attributes.f_22286_); }

    @Override
    public Component m_7755_() { return Component.m_237113_(gameProfile.getName()); }

    @Override
    public void m_213846_(Component message) { messages.add(message); }

    public void m_5661_(Component message, boolean actionBar) { messages.add(message); }

    /** Plumbing for the host: every system and action-bar message sent to this player, oldest first. */
    public List<Component> messages() { return Collections.unmodifiableList(messages); }

    /** A player's hands and armor are its inventory's selected hotbar slot, offhand slot and armor slots. */
    @Override
    public ItemStack m_6844_(EquipmentSlot slot) {
        return switch (slot) {
            case MAINHAND -> inventory.selectedStack();
            case OFFHAND -> inventory.f_35976_.get(0);
            case FEET -> inventory.armorStack(0);
            case LEGS -> inventory.armorStack(1);
            case CHEST -> inventory.armorStack(2);
            case HEAD -> inventory.armorStack(3);
        };
    }

    @Override
    public void m_8061_(EquipmentSlot slot, ItemStack stack) {
        switch (slot) {
            case MAINHAND -> inventory.setSelectedStack(stack);
            case OFFHAND -> inventory.f_35976_.set(0, stack);
            case FEET -> inventory.setArmorStack(0, stack);
            case LEGS -> inventory.setArmorStack(1, stack);
            case CHEST -> inventory.setArmorStack(2, stack);
            case HEAD -> inventory.setArmorStack(3, stack);
        }
    }

    public boolean m_7500_() { return abilities.f_35937_; }

    @Override
    public boolean m_5833_() { return false; }

    public boolean m_36341_() { return m_6144_(); }
    public boolean m_36326_() { return abilities.f_35938_; }
    public boolean m_36204_(BlockPos pos, Direction face, ItemStack stack) { return abilities.f_35938_; }

    public boolean m_36356_(ItemStack stack) { return inventory.m_36054_(stack); }

    public ItemEntity m_36176_(ItemStack stack, boolean traceItem) {
        if (stack.m_41619_()) return null;
        // No pickup delay or velocity here; the game gives 40 ticks and a throw.
        ItemEntity item = new ItemEntity(m_9236_(), m_20185_(), m_20188_() - 0.3, m_20189_(), stack);
        if (traceItem) item.m_32052_(m_20148_());
        m_9236_().m_7967_(item);
        return item;
    }

    /**
     * As the game's drop (with the server player's part): the item falls from just below the eyes and, while the
     * player dies, joins the death's drops (else the level).
     */
    public ItemEntity m_7197_(ItemStack stack, boolean dropAround, boolean traceItem) {
        if (stack.m_41619_()) return null;
        // dropAround is ignored and no velocity is set; the game throws the item forward, or
        // scatters it when dropAround is true.
        ItemEntity item = new ItemEntity(m_9236_(), m_20185_(), m_20188_() - 0.3, m_20189_(), stack);
        item.m_32010_(40);
        if (traceItem) item.m_32052_(m_20148_());
        if (captureDrops() != null) captureDrops().add(item);
        else m_9236_().m_7967_(item);
        return item;
    }

    /** As the game's dropEquipment: unless keepInventory is on, the whole inventory drops. */
    @Override
    protected void m_5907_() {
        super.m_5907_();
        if (!m_9236_().m_46469_().m_46207_(net.minecraft.world.level.GameRules.f_46133_)) inventory.m_36071_();
    }

    /** Ticks as a living entity, then advances the item cooldowns. */
    @Override
    public void m_8119_() {
        super.m_8119_();
        cooldowns.m_41518_();
    }

    public void m_6915_() { f_36096_ = f_36095_; }

    /**
     * Empty here; the game counts the stat up by one.
     */
    public void m_36246_(Stat<?> stat) {}

    /** Swimming state update (no fluid physics in the stand-in). */
    public void updateSwimming() {}
}
