// Plain stand-in for Curios: an entity's curio slots, holding stacks by slot identifier and index.
package top.theillusivec4.curios.common;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.WeakHashMap;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.items.IItemHandlerModifiable;
import top.theillusivec4.curios.api.SlotContext;
import top.theillusivec4.curios.api.SlotResult;
import top.theillusivec4.curios.api.event.CurioChangeEvent;
import top.theillusivec4.curios.api.type.capability.ICurioItem;
import top.theillusivec4.curios.api.type.capability.ICuriosItemHandler;

public final class CuriosInventory implements ICuriosItemHandler {
    private static final Map<LivingEntity, CuriosInventory> INVENTORIES = Collections.synchronizedMap(new WeakHashMap<>());

    private final LivingEntity wearer;
    private final Map<String, List<ItemStack>> slots = new LinkedHashMap<>();
    /** The slots (identifier -> size) each entity type has, as the data pack's curios/entities and curios/slots declare. */
    private static final Map<EntityType<?>, Map<String, Integer>> TYPE_SLOTS = Collections.synchronizedMap(new LinkedHashMap<>());

    private CuriosInventory(LivingEntity wearer) {
        this.wearer = wearer;
        TYPE_SLOTS.getOrDefault(wearer.m_6095_(), Map.of()).forEach((id, size) ->
                slots.put(id, new ArrayList<>(Collections.nCopies(size, ItemStack.f_41583_))));
    }

    /** Host plumbing: entities of the type get this slot with this many places (from curios/entities + curios/slots data). */
    public static void addSlot(EntityType<?> type, String identifier, int size) {
        TYPE_SLOTS.computeIfAbsent(type, t -> new LinkedHashMap<>()).put(identifier, size);
    }

    /**
     * Host plumbing, as Curios' right-click equip: one of the held curio goes into the first empty slot whose
     * item tag (curios:&lt;slot&gt; or curios:curio) holds it and whose canEquip agrees; true if it was equipped.
     */
    public static boolean rightClickEquip(LivingEntity entity, InteractionHand hand) {
        ItemStack held = entity.m_21120_(hand);
        if (held.m_41619_() || !(held.m_41720_() instanceof ICurioItem curio) || !curio.canRightClickEquip(held)) return false;
        CuriosInventory inv = of(entity);
        for (Map.Entry<String, List<ItemStack>> e : inv.slots.entrySet()) {
            if (!held.m_204117_(TagKey.m_203882_(Registries.f_256913_, new ResourceLocation("curios", e.getKey())))
                    && !held.m_204117_(TagKey.m_203882_(Registries.f_256913_, new ResourceLocation("curios", "curio")))) continue;
            for (int i = 0; i < e.getValue().size(); i++) {
                if (!e.getValue().get(i).m_41619_() || !curio.canEquip(new SlotContext(e.getKey(), entity, i, false, true), held)) continue;
                inv.setEquippedCurio(e.getKey(), i, held.m_41620_(1));
                return true;
            }
        }
        return false;
    }

    /**
     * Host plumbing, as putting the held stack into a slot of the Curios screen: one of it goes into the first empty
     * place of that slot if the slot's item tag (curios:&lt;slot&gt; or curios:curio) holds it and canEquip agrees.
     */
    public static boolean placeHeld(LivingEntity entity, InteractionHand hand, String identifier) {
        ItemStack held = entity.m_21120_(hand);
        List<ItemStack> places = of(entity).slots.get(identifier);
        if (held.m_41619_() || places == null || !held.m_204117_(TagKey.m_203882_(Registries.f_256913_, new ResourceLocation("curios", identifier)))
                && !held.m_204117_(TagKey.m_203882_(Registries.f_256913_, new ResourceLocation("curios", "curio")))) return false;
        int i = 0;
        while (i < places.size() && !places.get(i).m_41619_()) i++;
        if (i == places.size() || held.m_41720_() instanceof ICurioItem curio && !curio.canEquip(new SlotContext(identifier, entity, i, false, true), held)) return false;
        of(entity).setEquippedCurio(identifier, i, held.m_41620_(1));
        return true;
    }

    /** The curio inventory of an entity, created empty on first use. */
    public static CuriosInventory of(LivingEntity entity) {
        return INVENTORIES.computeIfAbsent(entity, CuriosInventory::new);
    }

    /**
     * Host plumbing, as Curios' sync packets: each slot of the client's entity that no longer matches the server's
     * gets a copy of it (empty where the server's is empty), set straight into the slot as the client's handler
     * does, with no change event and no modifiers (those are the server's).
     */
    public static void mirror(LivingEntity server, LivingEntity client) {
        Map<String, List<ItemStack>> to = of(client).slots;
        to.keySet().retainAll(of(server).slots.keySet());
        of(server).slots.forEach((id, from) -> {
            List<ItemStack> places = to.computeIfAbsent(id, k -> new ArrayList<>());
            while (places.size() > from.size()) places.remove(places.size() - 1);
            for (int i = 0; i < from.size(); i++) {
                if (i == places.size()) places.add(ItemStack.f_41583_);
                if (!ItemStack.m_41728_(places.get(i), from.get(i))) places.set(i, from.get(i).m_41777_());
            }
        });
    }

    /** Host plumbing: runs curioTick of every equipped curio item of the entity. */
    public static void tick(LivingEntity entity) {
        CuriosInventory inv = INVENTORIES.get(entity);
        if (inv == null) return;
        for (SlotResult r : inv.all()) {
            if (r.stack().m_41720_() instanceof ICurioItem curio) {
                curio.curioTick(r.slotContext(), r.stack());
            }
        }
    }

    /** Every non-empty slot in order (slot identifier order, then index). */
    public List<SlotResult> all() {
        List<SlotResult> out = new ArrayList<>();
        for (Map.Entry<String, List<ItemStack>> e : slots.entrySet()) {
            List<ItemStack> list = e.getValue();
            for (int i = 0; i < list.size(); i++) {
                ItemStack s = list.get(i);
                if (!s.m_41619_()) out.add(new SlotResult(new SlotContext(e.getKey(), wearer, i, false, true), s));
            }
        }
        return out;
    }

    public ItemStack getStack(String identifier, int index) {
        List<ItemStack> list = slots.get(identifier);
        return list == null || index < 0 || index >= list.size() ? ItemStack.f_41583_ : list.get(index);
    }

    @Override
    public Optional<SlotResult> findFirstCurio(Item item) {
        for (SlotResult r : all()) {
            if (r.stack().m_150930_(item)) return Optional.of(r);
        }
        return Optional.empty();
    }

    @Override
    public void setEquippedCurio(String identifier, int index, ItemStack stack) {
        // An unknown identifier or an index past the end gets places made here; Curios ignores a
        // set outside its slots.
        List<ItemStack> list = slots.computeIfAbsent(identifier, k -> new ArrayList<>());
        while (list.size() <= index) list.add(ItemStack.f_41583_);
        ItemStack from = list.get(index);
        ItemStack to = stack == null ? ItemStack.f_41583_ : stack;
        list.set(index, to);
        // Modifiers and the change event follow each set at once here, for any other stack object
        // even if equal; Curios finds changes on the wearer's tick by matching stacks.
        if (from != to) {
            SlotContext context = new SlotContext(identifier, wearer, index, false, true);
            UUID uuid = UUID.nameUUIDFromBytes((identifier + index).getBytes(StandardCharsets.UTF_8));
            applyModifiers(context, uuid, from, false);
            applyModifiers(context, uuid, to, true);
            MinecraftForge.EVENT_BUS.post(new CurioChangeEvent(wearer, identifier, index, from, to));
        }
    }

    /** Adds (or removes) the attribute modifiers a curio item gives in this slot to its wearer. */
    private void applyModifiers(SlotContext context, UUID uuid, ItemStack stack, boolean add) {
        if (stack.m_41619_() || !(stack.m_41720_() instanceof ICurioItem curio)) return;
        curio.getAttributeModifiers(context, uuid, stack).forEach((attribute, modifier) -> {
            AttributeInstance instance = wearer.m_21051_(attribute);
            if (instance != null) {
                instance.m_22130_(modifier);
                if (add) instance.m_22118_(modifier);
            }
        });
    }

    @Override
    public IItemHandlerModifiable getEquippedCurios() {
        return new Equipped();
    }

    private List<String[]> flatSlots() {
        List<String[]> out = new ArrayList<>();
        for (Map.Entry<String, List<ItemStack>> e : slots.entrySet()) {
            for (int i = 0; i < e.getValue().size(); i++) out.add(new String[] {e.getKey(), Integer.toString(i)});
        }
        return out;
    }

    /** All curio slots as one flat item handler, reading and writing the slots above. */
    private final class Equipped implements IItemHandlerModifiable {
        private final List<String[]> order = flatSlots();

        public int getSlots() {
            return order.size();
        }

        public ItemStack getStackInSlot(int slot) {
            String[] s = order.get(slot);
            return getStack(s[0], Integer.parseInt(s[1]));
        }

        public void setStackInSlot(int slot, ItemStack stack) {
            String[] s = order.get(slot);
            setEquippedCurio(s[0], Integer.parseInt(s[1]), stack);
        }

        public ItemStack insertItem(int slot, ItemStack stack, boolean simulate) {
            if (stack.m_41619_() || !getStackInSlot(slot).m_41619_()) return stack;
            ItemStack rest = stack.m_41777_();
            ItemStack one = rest.m_41620_(1);
            if (!simulate) setStackInSlot(slot, one);
            return rest;
        }

        public ItemStack extractItem(int slot, int amount, boolean simulate) {
            ItemStack current = getStackInSlot(slot);
            if (amount <= 0 || current.m_41619_()) return ItemStack.f_41583_;
            ItemStack left = current.m_41777_();
            ItemStack taken = left.m_41620_(amount);
            if (!simulate) setStackInSlot(slot, left.m_41619_() ? ItemStack.f_41583_ : left);
            return taken;
        }

        public int getSlotLimit(int slot) {
            return 1;
        }

        public boolean isItemValid(int slot, ItemStack stack) {
            return true;
        }
    }
}
