// Plain stand-in for Minecraft (common side): only what the seltevan mod calls.
package net.minecraft.world.level.storage.loot;

import javax.annotation.Nullable;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.storage.loot.parameters.LootContextParam;

public class LootContext {
    private final LootParams params;
    private final RandomSource random;

    /** Plumbing: a context over the given parameters (the host builds one to roll tables and modifiers). */
    public LootContext(LootParams params, RandomSource random) {
        this.params = params;
        this.random = random;
    }

    private net.minecraft.resources.ResourceLocation queriedLootTableId;

    // Forge additions: the id of the table being rolled
    public void setQueriedLootTableId(net.minecraft.resources.ResourceLocation id) { this.queriedLootTableId = id; }

    public net.minecraft.resources.ResourceLocation getQueriedLootTableId() { return queriedLootTableId; }

    public ServerLevel m_78952_() { return params.m_287182_(); }

    public RandomSource m_230907_() { return random; }

    public boolean m_78936_(LootContextParam<?> param) { return params.m_287294_(param); }

    public <T> T m_165124_(LootContextParam<T> param) {
        T v = params.m_287159_(param);
        if (v == null) throw new java.util.NoSuchElementException(param.toString());
        return v;
    }

    @Nullable
    public <T> T m_78953_(LootContextParam<T> param) { return params.m_287159_(param); }
}
