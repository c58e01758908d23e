// Plain stand-in for Iron's Spells 'n Spellbooks: the spells a player can cast from the spell containers in hand, and the selected one.
package io.redspace.ironsspellbooks.api.magic;

import io.redspace.ironsspellbooks.api.registry.SpellRegistry;
import io.redspace.ironsspellbooks.api.spells.AbstractSpell;
import io.redspace.ironsspellbooks.api.spells.SpellData;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public class SpellSelectionManager {
    private final List<SpellData> spells = new ArrayList<>();

    /** Collects the spells of the main-hand, then the off-hand stack's spell container. */
    public SpellSelectionManager(Player player) {
        for (InteractionHand hand : InteractionHand.values()) read(player.m_21120_(hand));
    }

    /** A spell container is the stack's "ISB_Spells" tag: a "data" list of {id, level} entries. */
    private void read(ItemStack stack) {
        CompoundTag tag = stack.m_41783_();
        if (tag == null || !tag.m_128441_("ISB_Spells")) return;
        ListTag data = tag.m_128469_("ISB_Spells").m_128437_("data", 10);
        for (int i = 0; i < data.size(); i++) {
            CompoundTag entry = data.m_128728_(i);
            AbstractSpell spell = SpellRegistry.getSpell(entry.m_128461_("id"));
            if (spell != SpellRegistry.none()) spells.add(new SpellData(spell, entry.m_128451_("level")));
        }
    }

    /** The selected spell: the first one found (no selection wheel here), or null when nothing holds a spell. */
    public SpellData getSelectedSpellData() {
        return spells.isEmpty() ? null : spells.get(0);
    }
}
