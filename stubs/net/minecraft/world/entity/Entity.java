// Plain stand-in for Minecraft (common side): only what the seltevan mod calls.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.HitResult;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.capabilities.CapabilityProvider;
import net.minecraftforge.common.util.ITeleporter;
import net.minecraftforge.entity.PartEntity;

public class Entity extends CapabilityProvider<Entity> {
    public static final AtomicInteger f_19843_ = new AtomicInteger();

    private final EntityType<?> type;
    private Level level;
    private int id = f_19843_.incrementAndGet();
    private UUID uuid = UUID.randomUUID();
    private Component customName;
    private boolean customNameVisible;
    private double x, y, z;
    private float yRot, xRot;
    private Vec3 deltaMovement = Vec3.f_82478_;
    private CompoundTag persistentData;
    private RemovalReason removalReason;
    private Entity vehicle;
    private final List<Entity> passengers = new ArrayList<>();
    private boolean onGround;
    private boolean noGravity;
    private boolean invisible;
    private boolean invulnerable;
    private boolean glowing;
    private boolean shiftKeyDown;
    private boolean swimming;
    private boolean addedToWorld;
    /** While a living entity dies (as Forge's captureDrops): the item entities it drops, held back for LivingDropsEvent. */
    java.util.Collection<ItemEntity> capturedDrops;
    private int remainingFireTicks;
    private int airSupply = 300;
    private int ticksFrozen;

    protected final SynchedEntityData f_19804_;
    protected final RandomSource f_19796_ = RandomSource.m_216327_();
    public int f_19797_;
    public boolean f_19812_;
    public boolean f_19864_;
    public boolean f_19794_;
    public boolean f_19811_;
    public boolean f_19850_;
    public boolean f_19862_;
    public boolean f_19863_;
    public int f_19802_;
    public float f_19789_;
    public double f_19790_, f_19791_, f_19792_;
    public double f_19854_, f_19855_, f_19856_;
    public float f_19859_;
    public float f_19860_;

    public Entity(EntityType<?> type, Level level) {
        super(Entity.class);
        this.type = type;
        this.level = level;
        this.f_19804_ = new SynchedEntityData(this);
        m_8097_();
        gatherCapabilities();
    }

    protected void m_8097_() {}

    public SynchedEntityData m_20088_() { return f_19804_; }

    public void m_7350_(EntityDataAccessor<?> key) {}

    // ---- identity ----
    public EntityType<?> m_6095_() { return type; }
    public Level m_9236_() { return level; }
    public int m_19879_() { return id; }
    public void m_20234_(int id) { this.id = id; }
    public UUID m_20148_() { return uuid; }
    public void m_20084_(UUID uuid) { this.uuid = uuid; }
    public MinecraftServer m_20194_() { return level == null ? null : level.m_7654_(); }
    public RandomSource m_217043_() { return f_19796_; }
    public boolean m_7306_(Entity other) { return this == other; }

    public DamageSources m_269291_() { return level.m_269111_(); }

    protected void m_284535_(Level level) { this.level = level; }

    /** Forge: moves this entity to another level; the teleporter places it (see ITeleporter). */
    public Entity changeDimension(ServerLevel destination, ITeleporter teleporter) {
        if (!(level instanceof ServerLevel from) || m_213877_()) return null;
        Entity moved = teleporter.placeEntity(this, from, destination, yRot, spawnPortal -> {
            Entity copy = type == null ? null : type.m_20615_(destination);
            if (copy == null) return null;
            copy.m_20258_(m_20240_(new CompoundTag()));
            destination.m_7967_(copy);
            return copy;
        });
        if (moved != null && moved != this) m_142687_(RemovalReason.CHANGED_DIMENSION);
        return moved;
    }

    // ---- position, rotation, movement ----
    public double m_20185_() { return x; }
    public double m_20186_() { return y; }
    public double m_20189_() { return z; }
    public double m_20227_(double scale) { return y + bbHeight() * scale; }
    public double m_20188_() { return y + eyeHeight(); }
    public Vec3 m_20182_() { return new Vec3(x, y, z); }
    public Vec3 m_146892_() { return new Vec3(x, m_20188_(), z); }
    public BlockPos m_20183_() { return BlockPos.m_274561_(x, y, z); }
    public int m_146903_() { return (int) Math.floor(x); }
    public int m_146904_() { return (int) Math.floor(y); }
    public int m_146907_() { return (int) Math.floor(z); }
    public ChunkPos m_146902_() { return new ChunkPos(m_20183_()); }

    public Direction m_6350_() {
        return switch (Math.floorMod(Math.round(yRot / 90f), 4)) {
            case 0 -> Direction.SOUTH;
            case 1 -> Direction.WEST;
            case 2 -> Direction.NORTH;
            default -> Direction.EAST;
        };
    }

    public void m_146867_() {
        f_19790_ = f_19854_ = x;
        f_19791_ = f_19855_ = y;
        f_19792_ = f_19856_ = z;
        f_19859_ = yRot;
        f_19860_ = xRot;
    }
    public AABB m_20191_() { return makeBox(); }
    public float m_20205_() { return bbWidth(); }
    public float m_20192_() { return eyeHeight(); }
    public float m_5675_(float partialTick) { return f_19859_ + (yRot - f_19859_) * partialTick; }
    public float m_5686_(float partialTick) { return f_19860_ + (xRot - f_19860_) * partialTick; }
    public float m_20206_() { return bbHeight(); }

    /** Dimensions are read afresh whenever the box is needed, so there is nothing to refresh. */
    public void m_6210_() {}

    public EntityDimensions m_6972_(Pose pose) {
        return type == null ? EntityDimensions.m_20395_(0.6f, 1.8f) : EntityDimensions.m_20395_(type.width(), type.height());
    }

    private EntityDimensions dimensions() {
        EntityDimensions d = m_6972_(Pose.STANDING);
        return d != null ? d : EntityDimensions.m_20395_(type == null ? 0.6f : type.width(), type == null ? 1.8f : type.height());
    }

    private float bbWidth() { return dimensions().f_20377_; }
    private float bbHeight() { return dimensions().f_20378_; }
    protected float eyeHeight() { return bbHeight() * 0.85f; }

    private AABB makeBox() {
        float w = bbWidth() / 2f;
        return new AABB(x - w, y, z - w, x + w, y + bbHeight(), z + w);
    }

    public Vec3 m_20318_(float partialTick) {
        return new Vec3(f_19790_ + (x - f_19790_) * partialTick, f_19791_ + (y - f_19791_) * partialTick,
                f_19792_ + (z - f_19792_) * partialTick);
    }

    public void m_6034_(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public void m_146884_(Vec3 pos) { m_6034_(pos.f_82479_, pos.f_82480_, pos.f_82481_); }
    public void m_6021_(double x, double y, double z) { m_6034_(x, y, z); }
    public void m_6027_(double x, double y, double z) { m_6034_(x, y, z); }

    public void m_7678_(double x, double y, double z, float yRot, float xRot) {
        m_6034_(x, y, z);
        f_19790_ = f_19854_ = x;
        f_19791_ = f_19855_ = y;
        f_19792_ = f_19856_ = z;
        m_146922_(yRot);
        m_146926_(xRot);
        f_19859_ = yRot;
        f_19860_ = xRot;
    }

    public float m_146908_() { return yRot; }
    public float m_146909_() { return xRot; }
    public void m_146922_(float yRot) { this.yRot = yRot; }

    /** Turns by mouse deltas (0.15 degrees per unit), pitch kept within straight up and down. */
    public void m_19884_(double yaw, double pitch) {
        float dy = (float) pitch * 0.15f;
        float dx = (float) yaw * 0.15f;
        m_146926_(Math.max(-90f, Math.min(90f, xRot + dy)));
        m_146922_(yRot + dx);
        f_19860_ = Math.max(-90f, Math.min(90f, f_19860_ + dy));
        f_19859_ += dx;
    }
    public void m_146926_(float xRot) { this.xRot = xRot; }
    public float m_6080_() { return 0f; }
    public void m_5616_(float yHeadRot) {}

    public Vec3 m_20154_() {
        float pitch = xRot * ((float) Math.PI / 180f);
        float yaw = -yRot * ((float) Math.PI / 180f);
        double cosPitch = Math.cos(pitch);
        return new Vec3(Math.sin(yaw) * cosPitch, -Math.sin(pitch), Math.cos(yaw) * cosPitch);
    }

    public Vec3 m_20184_() { return deltaMovement; }
    public void m_20256_(Vec3 v) { this.deltaMovement = v; }
    public void m_20334_(double dx, double dy, double dz) { m_20256_(new Vec3(dx, dy, dz)); }

    public void m_5997_(double dx, double dy, double dz) {
        m_20256_(deltaMovement.m_82520_(dx, dy, dz));
        f_19812_ = true;
    }

    /** As the game's move, downwards only: the entity goes by delta and a fall stops on the top of the first block
     *  below whose collision shape is not empty (then it is on ground). No sideways collision in the stand-in. */
    public void m_6478_(MoverType type, Vec3 delta) {
        double ny = y + delta.f_82480_, floor = floorBelow(x + delta.f_82479_, y, z + delta.f_82481_);
        onGround = delta.f_82480_ <= 0.0 && ny <= floor;
        m_6034_(x + delta.f_82479_, onGround ? floor : ny, z + delta.f_82481_);
    }

    /** The top of the first block below the feet (or holding them) whose collision shape is not empty. */
    private double floorBelow(double x, double feet, double z) {
        Level level = m_9236_();
        for (int y = (int) Math.floor(feet); y >= level.m_141937_(); y--) {
            BlockPos pos = BlockPos.m_274561_(x, y, z);
            net.minecraft.world.phys.shapes.VoxelShape shape = level.m_8055_(pos).m_60812_(level, pos);
            double top = shape.m_83281_() ? Double.POSITIVE_INFINITY : y + shape.m_83297_(Direction.Axis.Y);
            if (top <= feet + 1.0E-7) return top;
        }
        return Double.NEGATIVE_INFINITY;
    }

    public boolean m_20096_() { return onGround; }

    public double m_20280_(Entity other) { return m_20275_(other.x, other.y, other.z); }
    public double m_20238_(Vec3 v) { return m_20275_(v.f_82479_, v.f_82480_, v.f_82481_); }

    public double m_20275_(double ox, double oy, double oz) {
        double dx = x - ox, dy = y - oy, dz = z - oz;
        return dx * dx + dy * dy + dz * dz;
    }

    public float m_20270_(Entity other) { return (float) Math.sqrt(m_20280_(other)); }

    // ---- names ----
    public Component m_7755_() {
        return customName != null ? customName : (type == null ? Component.m_237113_("entity") : type.m_20676_());
    }

    /**
     * Only the name is returned in this stub. The game's display name also applies team formatting
     * and adds a hover event showing the entity.
     */
    public Component m_5446_() { return m_7755_(); }
    public Component m_7770_() { return customName; }
    public void m_6593_(Component name) { this.customName = name; }
    public boolean m_8077_() { return customName != null; }
    public void m_20340_(boolean visible) { this.customNameVisible = visible; }

    public void m_213846_(Component message) {}

    // ---- flags ----
    public boolean m_20145_() { return invisible; }
    public void m_6842_(boolean invisible) { this.invisible = invisible; }
    /**
     * Only the invisible flag counts here. In the game, a spectator, or a teammate whose team can
     * see friendly invisibles, still sees the entity.
     */
    public boolean m_20177_(Player player) { return invisible; }
    public void m_146915_(boolean glowing) { this.glowing = glowing; }
    public boolean m_142038_() { return glowing; }
    public boolean m_20068_() { return noGravity; }
    public void m_20242_(boolean noGravity) { this.noGravity = noGravity; }
    public boolean m_6144_() { return shiftKeyDown; }
    public void m_20260_(boolean down) { this.shiftKeyDown = down; }
    public void m_20282_(boolean swimming) { this.swimming = swimming; }
    public boolean m_6047_() { return shiftKeyDown; }
    public boolean m_5833_() { return false; }
    public boolean m_20069_() { return false; }
    public boolean m_5842_() { return false; }
    public boolean m_5825_() { return type != null && type.fireImmune(); }
    public boolean m_6087_() { return false; }
    public boolean m_6094_() { return false; }
    public boolean m_5829_() { return false; }
    public boolean m_6097_() { return true; }
    public boolean m_6072_() { return true; }
    public boolean m_6109_() { return true; }
    public boolean m_20310_(int level) { return false; }

    public void m_20254_(int seconds) { remainingFireTicks = Math.max(remainingFireTicks, seconds * 20); }
    public void m_20095_() { remainingFireTicks = 0; }
    public int m_20146_() { return airSupply; }
    public void m_20301_(int air) { this.airSupply = air; }
    public int m_6062_() { return 300; }
    public void m_146917_(int ticks) { this.ticksFrozen = ticks; }

    // ---- tags and data ----
    public CompoundTag getPersistentData() {
        if (persistentData == null) persistentData = new CompoundTag();
        return persistentData;
    }

    protected void m_7378_(CompoundTag tag) {}
    protected void m_7380_(CompoundTag tag) {}

    /** As the game's saveWithoutId: the position as "Pos" (three doubles) and the turn as "Rotation" (yaw, pitch). */
    public CompoundTag m_20240_(CompoundTag tag) {
        tag.m_128365_("Pos", m_20063_(x, y, z));
        tag.m_128365_("Rotation", m_20065_(yRot, xRot));
        tag.m_128362_("UUID", uuid);
        if (customName != null) tag.m_128359_("CustomName", customName.getString());
        if (persistentData != null) tag.m_128365_("ForgeData", persistentData.m_6426_());
        CompoundTag caps = serializeCaps();
        if (!caps.m_128456_()) tag.m_128365_("ForgeCaps", caps);
        m_7380_(tag);
        return tag;
    }

    public boolean m_20086_(CompoundTag tag) {
        if (removalReason != null) return false;
        ResourceLocation key = type == null ? null : BuiltInRegistries.f_256780_.m_7981_(type);
        if (key != null) tag.m_128359_("id", key.toString());
        m_20240_(tag);
        return true;
    }

    public boolean m_20223_(CompoundTag tag) { return vehicle == null && m_20086_(tag); }

    /**
     * As with saving, motion and the game's other fields are not read back. A custom name is taken
     * as plain text, where the game parses JSON.
     */
    public void m_20258_(CompoundTag tag) {
        net.minecraft.nbt.ListTag pos = tag.m_128437_("Pos", 6), rot = tag.m_128437_("Rotation", 5);
        m_7678_(pos.m_128772_(0), pos.m_128772_(1), pos.m_128772_(2), rot.m_128775_(0), rot.m_128775_(1));
        if (tag.m_128403_("UUID")) uuid = tag.m_128342_("UUID");
        if (tag.m_128441_("CustomName")) customName = Component.m_237113_(tag.m_128461_("CustomName"));
        if (tag.m_128441_("ForgeData")) persistentData = tag.m_128469_("ForgeData");
        if (tag.m_128441_("ForgeCaps")) deserializeCaps(tag.m_128469_("ForgeCaps"));
        m_7378_(tag);
    }

    /** The game's newDoubleList / newFloatList (the stand-in's number tags are made through a compound). */
    protected net.minecraft.nbt.ListTag m_20063_(double... values) {
        net.minecraft.nbt.ListTag list = new net.minecraft.nbt.ListTag();
        CompoundTag box = new CompoundTag();
        for (double v : values) {
            box.m_128347_("v", v);
            list.add(box.m_128423_("v"));
        }
        return list;
    }

    protected net.minecraft.nbt.ListTag m_20065_(float... values) {
        net.minecraft.nbt.ListTag list = new net.minecraft.nbt.ListTag();
        CompoundTag box = new CompoundTag();
        for (float v : values) {
            box.m_128350_("v", v);
            list.add(box.m_128423_("v"));
        }
        return list;
    }

    // ---- life ----
    public boolean m_6084_() { return removalReason == null; }
    public boolean m_213877_() { return removalReason != null; }
    /**
     * This stub only records the reason. The game also stops riding, dismounts its passengers and
     * tells the level, and Forge invalidates the capabilities.
     */
    public void m_142687_(RemovalReason reason) { this.removalReason = reason; }
    public void m_146870_() { m_142687_(RemovalReason.DISCARDED); }

    public boolean m_6469_(DamageSource source, float amount) { return false; }
    /**
     * The source is ignored in this stub, so an invulnerable entity refuses every damage. The game
     * lets through sources that bypass invulnerability and a creative player's attacks.
     */
    public boolean m_6673_(DamageSource source) { return m_213877_() || invulnerable; }

    /**
     * This stub only does bookkeeping here. The game's base tick also handles fire damage, water
     * and lava contact, portals and freezing, none of which happens in this stub.
     */
    public void m_8119_() {
        f_19790_ = f_19854_ = x;
        f_19791_ = f_19855_ = y;
        f_19792_ = f_19856_ = z;
        f_19859_ = yRot;
        f_19860_ = xRot;
        f_19797_++;
        if (remainingFireTicks > 0) remainingFireTicks--;
        if (f_19802_ > 0) f_19802_--;
    }

    /**
     * Nothing is played in this stub. The game plays the sound at the entity unless it is silent.
     */
    public void m_5496_(SoundEvent sound, float volume, float pitch) {}
    protected void m_7355_(BlockPos pos, BlockState state) {}

    public boolean m_142535_(float distance, float multiplier, DamageSource source) { return false; }
    public InteractionResult m_6096_(Player player, InteractionHand hand) { return InteractionResult.PASS; }
    public void m_7822_(byte event) {}
    public void m_6453_(double x, double y, double z, float yRot, float xRot, int steps, boolean teleport) {
        m_6034_(x, y, z);
        m_146922_(yRot);
        m_146926_(xRot);
    }
    public boolean m_6783_(double distanceSqr) { return true; }
    public AABB m_6921_() { return m_20191_(); }
    public ItemStack m_142340_() { return null; }
    public boolean m_142391_() { return true; }
    public void m_6452_(ServerPlayer player) {}
    public Packet<ClientGamePacketListener> m_5654_() { return null; }
    public boolean m_6063_() { return true; }

    public HitResult m_19907_(double distance, float partialTick, boolean fluids) {
        Vec3 from = m_146892_();
        Vec3 to = from.m_82549_(m_20154_().m_82490_(distance));
        return level.m_45547_(new ClipContext(from, to, ClipContext.Block.OUTLINE,
                fluids ? ClipContext.Fluid.ANY : ClipContext.Fluid.NONE, this));
    }

    public void m_19970_(LivingEntity attacker, Entity target) {}

    public ItemEntity m_19983_(ItemStack stack) { return m_5552_(stack, 0f); }

    /**
     * Unlike the game, this also spawns on the client side, and the item gets no pickup delay.
     */
    public ItemEntity m_5552_(ItemStack stack, float yOffset) {
        if (stack.m_41619_() || level == null) return null;
        ItemEntity item = new ItemEntity(level, x, y + yOffset, z, stack);
        if (capturedDrops != null) capturedDrops.add(item);
        else level.m_7967_(item);
        return item;
    }

    public ItemEntity m_19998_(ItemLike item) { return m_19983_(new ItemStack(item)); }

    /** Forge: the item entities held back while this entity dies (null when none are). */
    public java.util.Collection<ItemEntity> captureDrops() { return capturedDrops; }

    /** Forge: true once a level has taken the entity in (the level calls onAddedToWorld). */
    public boolean isAddedToWorld() { return addedToWorld; }
    public void onAddedToWorld() { addedToWorld = true; }

    /** Forge: entities made of several parts (PartEntity) say so and list them. */
    public boolean isMultipartEntity() { return false; }
    public PartEntity<?>[] getParts() { return null; }

    // ---- riding ----
    public Entity m_20202_() { return vehicle; }
    public boolean m_20159_() { return vehicle != null; }
    public List<Entity> m_20197_() { return passengers; }
    public boolean m_20160_() { return !passengers.isEmpty(); }
    public boolean m_20363_(Entity e) { return passengers.contains(e); }
    public LivingEntity m_6688_() { return null; }
    protected boolean m_7310_(Entity passenger) { return passengers.isEmpty(); }
    public Entity m_146895_() { return passengers.isEmpty() ? null : passengers.get(0); }

    /**
     * Unlike the game, no Forge mount event is posted. Nothing stops this entity from mounting a
     * vehicle that already rides it, directly or through other riders.
     */
    public boolean m_20329_(Entity vehicle) {
        if (vehicle == this || this.vehicle == vehicle || !vehicle.m_7310_(this)) return false;
        m_8127_();
        this.vehicle = vehicle;
        vehicle.passengers.add(this);
        return true;
    }

    public void m_8127_() {
        if (vehicle != null) {
            vehicle.passengers.remove(this);
            vehicle = null;
        }
    }

    public void m_20153_() {
        for (Entity p : new ArrayList<>(passengers)) p.m_8127_();
    }

    /** As the game's rideTick (the level calls it after the vehicle's tick): no motion of its own, its tick, then
     *  its vehicle places it (positionRider). */
    public void m_6083_() {
        m_20256_(Vec3.f_82478_);
        m_8119_();
        if (vehicle != null) vehicle.m_19956_(this, Entity::m_6034_);
    }

    protected void m_19956_(Entity passenger, MoveFunction move) {
        if (m_20363_(passenger)) move.m_20372_(passenger, x, y + m_6048_() + passenger.m_6049_(), z);
    }

    public double m_6048_() { return bbHeight() * 0.75; }
    public double m_6049_() { return 0.0; }

    @FunctionalInterface
    public interface MoveFunction {
        void m_20372_(Entity entity, double x, double y, double z);
    }

    public enum RemovalReason {
        KILLED, DISCARDED, CHANGED_DIMENSION
    }

    /** How deep in a fluid the entity must be before jumping swims up instead. */
    public double getFluidJumpThreshold() { return m_20192_() < 0.4F ? 0.0 : 0.4; }
}
