/*
 * Tracks which book articles are unlocked by listening for the client's advancement updates.
 * attach registers this listener on the current connection and detach removes it. While attached,
 * each progress update and each clear is cached by advancement id and reported through onChange so
 * the screen can refresh. Research articles skip advancements and read the researched set in
 * ClientMind instead.
 */
package net.norralix.quasium.client.gui.book;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import javax.annotation.Nullable;

import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.advancements.AdvancementNode;
import net.minecraft.advancements.AdvancementProgress;
import net.minecraft.advancements.DisplayInfo;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientAdvancements;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.resources.ResourceLocation;
import net.norralix.quasium.mind.ClientMind;
import net.norralix.quasium.progression.ProgressionArticle;

public final class BookUnlocks implements ClientAdvancements.Listener {
    /**
     * Latest progress for each advancement id, holding only what arrived while this listener was
     * attached.
     */
    private final Map<ResourceLocation, AdvancementProgress> progress = new HashMap<>();
    /**
     * Run after every cached update and after every clear.
     */
    private final Runnable onChange;

    public BookUnlocks(final Runnable onChange) {
        this.onChange = onChange;
    }

    public void attach() {
        final ClientPacketListener listener = Minecraft.getInstance().getConnection();
        // Without a connection nothing is registered, so the progress map stays empty.
        if (listener != null) {
            listener.getAdvancements().setListener(this);
        }
    }

    public void detach() {
        final ClientPacketListener listener = Minecraft.getInstance().getConnection();
        if (listener != null) {
            listener.getAdvancements().setListener(null);
        }
    }

    public boolean isUnlocked(final ProgressionArticle article) {
        // Research articles unlock by being researched, not through an advancement.
        if (article.isResearch()) {
            return ClientMind.researched(article.getId());
        }

        if (!article.hasUnlockCondition()) {
            return true;
        }

        // A condition that fails to parse, or an advancement with no cached progress, counts as
        // locked.
        final AdvancementProgress done = progress.get(ResourceLocation.tryParse(article.getUnlockCondition()));

        return done != null && done.isDone();
    }

    /**
     * Looks up the display info of the unlocking advancement. It is empty when there is no
     * connection, no condition, an id that fails to parse, an unknown advancement or an
     * advancement without display info.
     */
    public Optional<DisplayInfo> unlockAdvancement(final ProgressionArticle article) {
        final ClientPacketListener listener = Minecraft.getInstance().getConnection();
        final ResourceLocation id = article.hasUnlockCondition()
                ? ResourceLocation.tryParse(article.getUnlockCondition()) : null;

        if (listener == null || id == null) {
            return Optional.empty();
        }

        final AdvancementHolder holder = listener.getAdvancements().get(id);

        return holder == null ? Optional.empty() : holder.value().display();
    }

    @Override
    public void onUpdateAdvancementProgress(final AdvancementNode node, final AdvancementProgress value) {
        // Replaces any earlier progress stored for the same id.
        progress.put(node.holder().id(), value);

        onChange.run();
    }

    /**
     * The remaining listener callbacks need no action here.
     */
    @Override
    public void onSelectedTabChanged(final @Nullable AdvancementHolder selectedTab) {
    }

    @Override
    public void onAddAdvancementTask(final AdvancementNode node) {
    }

    @Override
    public void onRemoveAdvancementTask(final AdvancementNode node) {
    }

    @Override
    public void onAddAdvancementRoot(final AdvancementNode node) {
    }

    @Override
    public void onRemoveAdvancementRoot(final AdvancementNode node) {
    }

    @Override
    public void onAdvancementsCleared() {
        // Clearing forgets all progress, so articles gated by advancements read as locked until
        // new updates arrive.
        progress.clear();

        onChange.run();
    }
}
