// Stand-in for net.minecraft (not served by any registry): only what quasium calls.
package net.minecraft.server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.advancements.AdvancementProgress;
import net.minecraft.server.level.ServerPlayer;

/** A player's progress on every advancement; records each criterion awarded. */
public class PlayerAdvancements {
    private final Map<AdvancementHolder, AdvancementProgress> progress = new LinkedHashMap<>();
    private final List<String> awarded = new ArrayList<>();
    private ServerPlayer player;

    public PlayerAdvancements(ServerPlayer player) {
        this.player = player;
    }

    public void setPlayer(ServerPlayer player) {
        this.player = player;
    }

    public AdvancementProgress getOrStartProgress(AdvancementHolder holder) {
        return progress.computeIfAbsent(holder, key -> new AdvancementProgress(key.value().requirements()));
    }

    public boolean award(AdvancementHolder holder, String criterion) {
        AdvancementProgress current = getOrStartProgress(holder);
        boolean wasDone = current.isDone();
        if (!current.grantProgress(criterion)) {
            return false;
        }
        awarded.add(holder.id() + "#" + criterion);
        if (!wasDone && current.isDone()) {
            holder.value().rewards().grant(player);
        }
        return true;
    }

    public boolean revoke(AdvancementHolder holder, String criterion) {
        return getOrStartProgress(holder).revokeProgress(criterion);
    }

    /** Every criterion awarded so far, as "advancement#criterion", in order. */
    public List<String> awarded() {
        return awarded;
    }

    public void flushDirty(ServerPlayer player) {
    }

    public void stopListening() {
    }
}
