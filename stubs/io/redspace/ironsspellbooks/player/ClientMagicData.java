// Plain stand-in for Iron's Spells 'n Spellbooks: the client's view of casts. Every cast here completes at once
// (AbstractSpell.attemptInitiateCast), so no entity is ever seen mid-cast.
package io.redspace.ironsspellbooks.player;

import io.redspace.ironsspellbooks.capabilities.magic.SyncedSpellData;
import net.minecraft.world.entity.LivingEntity;

public final class ClientMagicData {
    private ClientMagicData() {}

    public static SyncedSpellData getSyncedSpellData(LivingEntity entity) {
        return new SyncedSpellData("", 0);
    }

    public static float getCastCompletionPercent() {
        return 0f;
    }
}
