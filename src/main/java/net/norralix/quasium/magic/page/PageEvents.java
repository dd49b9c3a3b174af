/*
 * Hooks page items into game events. On data reload it registers one codec-driven loader per
 * record kind to fill PageCatalog, it cancels healing on targets that have the choking effect, and
 * it clears per-player casting state on logout.
 */
package net.norralix.quasium.magic.page;

import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.AddReloadListenerEvent;
import net.neoforged.neoforge.event.entity.living.LivingHealEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.norralix.quasium.magic.CodecDataLoader;

/** Page item event wiring. */
@EventBusSubscriber(modid = "quasium")
public final class PageEvents {
    private PageEvents() {
    }

    @SubscribeEvent
    public static void onAddReloadListeners(final AddReloadListenerEvent event) {
        // Each loader decodes one data folder with its codec and hands the results to the matching
        // PageCatalog setter.
        event.addListener(new CodecDataLoader<>("page_form", PageForm.CODEC, PageCatalog::setForms));
        event.addListener(new CodecDataLoader<>("page_effect", PageEffect.CODEC, PageCatalog::setEffects));
        event.addListener(new CodecDataLoader<>("page_top", PageTop.CODEC, PageCatalog::setTops));
        event.addListener(new CodecDataLoader<>("accord", Accord.CODEC, PageCatalog::setAccords));
        event.addListener(new CodecDataLoader<>("essence_notes", EssenceNotes.CODEC, PageCatalog::setEssences));
    }

    /**
     * A choking target takes no healing at all: the heal event is cancelled before a single
     * point reaches health.
     */
    @SubscribeEvent
    public static void onHeal(final LivingHealEvent event) {
        if (event.getEntity().hasEffect(PageRegistry.CHOKING)) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void onLogout(final PlayerEvent.PlayerLoggedOutEvent event) {
        // Keyed by UUID, so the player's PageCasting entry is dropped when the session ends.
        PageCasting.forget(event.getEntity().getUUID());
    }
}
