// Stand-in for net.minecraft (not served by any registry): only what quasium calls.
package net.minecraft.world.item;

import java.util.HashMap;
import java.util.Map;

public class ItemCooldowns {
    private final Map<Item, int[]> cooldowns = new HashMap<>();
    private int tickCount;

    public boolean isOnCooldown(Item item) {
        return getCooldownPercent(item, 0.0F) > 0.0F;
    }

    public float getCooldownPercent(Item item, float partialTick) {
        int[] span = this.cooldowns.get(item);
        if (span == null) return 0.0F;
        float total = span[1] - span[0];
        float left = span[1] - (this.tickCount + partialTick);
        return Math.max(0.0F, Math.min(1.0F, left / total));
    }

    public void tick() {
        this.tickCount++;
        this.cooldowns.values().removeIf(span -> span[1] <= this.tickCount);
    }

    public void addCooldown(Item item, int ticks) {
        // Minecraft's ItemCooldowns also calls an onCooldownStarted hook here, which its server
        // subclass overrides; this stub has no such hook and only records the span.
        this.cooldowns.put(item, new int[] {this.tickCount, this.tickCount + ticks});
    }

    public void removeCooldown(Item item) {
        this.cooldowns.remove(item);
    }
}
