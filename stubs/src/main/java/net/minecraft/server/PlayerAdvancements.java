// Stand-in for net.minecraft (not served by any registry): only what quasium calls.
package net.minecraft.server;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.advancements.AdvancementProgress;
import net.minecraft.advancements.Criterion;
import net.minecraft.advancements.CriterionProgress;
import net.minecraft.advancements.CriterionTrigger;
import net.minecraft.advancements.CriterionTriggerInstance;
import net.minecraft.network.protocol.game.ClientboundUpdateAdvancementsPacket;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;

/**
 * A player's progress on the server's advancements. It listens, through their triggers, for the
 * criteria of every advancement not done; an awarded criterion stops being listened for, a done
 * advancement gives its rewards, and each change is sent to the player's client.
 */
public class PlayerAdvancements {
    private final Map<AdvancementHolder, AdvancementProgress> progress = new LinkedHashMap<>();
    private final Set<AdvancementHolder> dirty = new LinkedHashSet<>();
    private final ServerAdvancementManager manager;
    private ServerPlayer player;
    private boolean sent;

    /**
     * Progress starts empty here: nothing is read from a saved file, as the game does when it
     * builds a player's advancements.
     */
    public PlayerAdvancements(ServerPlayer player) {
        this.player = player;
        this.manager = player.server.getAdvancements();
        for (AdvancementHolder holder : manager.getAllAdvancements()) {
            registerListeners(holder);
        }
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
        unregisterListeners(holder);
        dirty.add(holder);
        if (!wasDone && current.isDone()) {
            holder.value().rewards().grant(player);
        }
        // Flushed at once in this stub; the game only marks the progress changed and sends it on
        // the player's next tick.
        flushDirty(player);
        return true;
    }

    /** Sends what changed to the client: everything the first time, then the progress that changed. */
    public void flushDirty(ServerPlayer player) {
        if (sent && dirty.isEmpty()) {
            return;
        }
        Map<ResourceLocation, AdvancementProgress> changed = new LinkedHashMap<>();
        // All advancements go in the first packet here, with no visibility check, where the game
        // sends only those visible to the player.
        List<AdvancementHolder> added = sent ? List.of() : List.copyOf(manager.getAllAdvancements());
        for (AdvancementHolder holder : sent ? dirty : added) {
            // the client gets its own copy, as over the wire
            AdvancementProgress copy = new AdvancementProgress(holder.value().requirements());
            getOrStartProgress(holder).getCompletedCriteria().forEach(copy::grantProgress);
            changed.put(holder.id(), copy);
        }
        player.connection.send(new ClientboundUpdateAdvancementsPacket(!sent, added, changed));
        dirty.clear();
        sent = true;
    }

    public void stopListening() {
        for (AdvancementHolder holder : manager.getAllAdvancements()) {
            for (Criterion<?> criterion : holder.value().criteria().values()) {
                criterion.trigger().removePlayerListeners(this);
            }
        }
    }

    private void registerListeners(AdvancementHolder holder) {
        AdvancementProgress current = getOrStartProgress(holder);
        if (current.isDone()) {
            return;
        }
        holder.value().criteria().forEach((name, criterion) -> {
            CriterionProgress done = current.getCriterion(name);
            if (done != null && !done.isDone()) {
                listen(criterion, holder, name, true);
            }
        });
    }

    private void unregisterListeners(AdvancementHolder holder) {
        AdvancementProgress current = getOrStartProgress(holder);
        holder.value().criteria().forEach((name, criterion) -> {
            CriterionProgress done = current.getCriterion(name);
            if (current.isDone() || done == null || done.isDone()) {
                listen(criterion, holder, name, false);
            }
        });
    }

    private <T extends CriterionTriggerInstance> void listen(Criterion<T> criterion, AdvancementHolder holder, String name, boolean add) {
        CriterionTrigger.Listener<T> listener = new CriterionTrigger.Listener<>(criterion.triggerInstance(), holder, name);
        if (add) {
            criterion.trigger().addPlayerListener(this, listener);
        } else {
            criterion.trigger().removePlayerListener(this, listener);
        }
    }
}
