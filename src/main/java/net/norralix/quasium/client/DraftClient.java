/*
 * Registers client color handlers for the note filter. The placed block takes its tint from the
 * note in its FILTER state property, while the item always uses the neutral color.
 */
package net.norralix.quasium.client;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RegisterColorHandlersEvent;
import net.norralix.quasium.draft.DraftBlocks;
import net.norralix.quasium.draft.SmokeFilterBlock;
import net.norralix.quasium.magic.NoteType;

/** Client-only color for the note filter. */
@EventBusSubscriber(modid = "quasium", value = Dist.CLIENT)
public final class DraftClient {

    private static final int NO_FILTER_COLOR = 0xE8E8E8;

    private DraftClient() {}

    @SubscribeEvent
    public static void onBlockColors(RegisterColorHandlersEvent.Block event) {
        event.register((state, level, pos, tint) -> {
            // A filter state with no note maps to NO_FILTER_COLOR. The tint index is ignored, so
            // every tinted face gets the same color.
            NoteType note = state.getValue(SmokeFilterBlock.FILTER).note();
            return note == null ? NO_FILTER_COLOR : note.color();
        }, DraftBlocks.NOTE_FILTER.get());
    }

    @SubscribeEvent
    public static void onItemColors(RegisterColorHandlersEvent.Item event) {
        // The item handler has no block state to read, so every stack is drawn in the neutral
        // color.
        event.register((stack, tint) -> NO_FILTER_COLOR, DraftBlocks.NOTE_FILTER_ITEM.get());
    }
}
