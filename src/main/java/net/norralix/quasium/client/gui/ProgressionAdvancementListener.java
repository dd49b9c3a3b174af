/*
 * Client-side advancement listener that keeps the latest progress received for each advancement
 * and drops it when that advancement or its root is removed, or when everything is cleared.
 * getProgress lets other client code read this cache without walking the advancement tree.
 */
package net.norralix.quasium.client.gui;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.Nullable;

import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.advancements.AdvancementNode;
import net.minecraft.advancements.AdvancementProgress;
import net.minecraft.client.multiplayer.ClientAdvancements;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

@OnlyIn(Dist.CLIENT)
public class ProgressionAdvancementListener implements ClientAdvancements.Listener {
    /**
     * ConcurrentHashMap lets reads run while updates arrive; it rejects null keys and values, so a
     * null progress would throw on put.
     */
    private final Map<AdvancementHolder, AdvancementProgress> advancementProgressMap = new ConcurrentHashMap<>();

    @Override
    public void onUpdateAdvancementProgress(AdvancementNode advancementNode, AdvancementProgress advancementProgress) {
        // A repeated update for the same advancement replaces the earlier entry.
        this.advancementProgressMap.put(advancementNode.holder(), advancementProgress);
    }

    @Override
    public void onSelectedTabChanged(@Nullable AdvancementHolder advancementHolder) {

    }

    @Override
    public void onAddAdvancementRoot(AdvancementNode advancement) {

    }

    @Override
    public void onRemoveAdvancementRoot(AdvancementNode advancement) {
        this.advancementProgressMap.remove(advancement.holder());
    }

    @Override
    public void onAddAdvancementTask(AdvancementNode advancement) {

    }

    @Override
    public void onRemoveAdvancementTask(AdvancementNode advancement) {
        this.advancementProgressMap.remove(advancement.holder());
    }

    @Override
    public void onAdvancementsCleared() {
        this.advancementProgressMap.clear();
    }

    @Nullable
    public AdvancementProgress getProgress(AdvancementHolder advancementHolder) {
        // Returns null for any advancement whose progress has not arrived yet or was already
        // removed.
        return this.advancementProgressMap.get(advancementHolder);
    }
}
