package net.norralix.quasium.magic.page;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.AdvancementEvent;
import net.norralix.quasium.magic.NoteType;
import net.norralix.quasium.mind.ClientMind;
import net.norralix.quasium.mind.MindData;
import net.norralix.quasium.mind.research.Research;

/**
 * The single predicate every access lock on pages asks, keyed by an unlock string. Grammar:
 * <ul>
 *   <li>{@code start} — always open</li>
 *   <li>{@code research:<id>} — a research node has been studied</li>
 *   <li>{@code note:<element>} — a Notes flag ({@link MindData}), also raised by advancements
 *       under {@code notes/}</li>
 *   <li>{@code found} — never opened by this check</li>
 * </ul>
 * Unknown strings stay locked, so a typo can never silently open content.
 */
@EventBusSubscriber(modid = "quasium")
public final class PageUnlocks {

    public static final String START = "start";
    public static final String FOUND = "found";

    /** Advancement path prefix folded into the notes flag space: {@code notes/breath} ⇄ {@code note:breath}. */
    public static final String NOTE_ADVANCEMENTS = "notes/";

    private static final String RESEARCH = "research:";
    private static final String NOTE = "note:";

    private PageUnlocks() {}

    /**
     * Matching is exact and case-sensitive; any string outside the grammar stays locked.
     */
    public static boolean open(Player player, String unlock) {
        if (START.equals(unlock)) return true;
        if (FOUND.equals(unlock)) return false;
        if (unlock.startsWith(RESEARCH)) {
            // "research:quasium:research_smoke_heart" gives the node quasium:research_smoke_heart;
            // an unparseable id stays locked.
            ResourceLocation node = ResourceLocation.tryParse(unlock.substring(RESEARCH.length()));
            if (node == null) return false;
            // The client answers from its synced mind mirror.
            return player.level().isClientSide ? ClientMind.researched(node) : Research.studied(player, node);
        }
        if (unlock.startsWith(NOTE)) {
            // The whole "note:..." string, prefix included, is the flag key.
            return player.level().isClientSide ? ClientMind.flag(unlock) : MindData.flag(player, unlock);
        }
        return false; // unknown predicate: stay locked
    }

    /** The Notes flag for a note. */
    public static String noteUnlock(NoteType note) {
        // A note with id breath gives "note:breath".
        return NOTE + note.id();
    }

    @SubscribeEvent
    public static void onAdvancement(AdvancementEvent.AdvancementProgressEvent event) {
        ResourceLocation id = event.getAdvancement().id();
        // Only quasium advancements under notes/ raise flags.
        if (!id.getNamespace().equals("quasium") || !id.getPath().startsWith(NOTE_ADVANCEMENTS)) return;
        // Progress events also fire on partial criteria, so only a completed advancement raises
        // the flag.
        if (!event.getAdvancementProgress().isDone()) return; // only once the advancement is complete
        // A suffix with no matching note is ignored.
        NoteType note = NoteType.byId(id.getPath().substring(NOTE_ADVANCEMENTS.length()));
        if (note != null) MindData.raise(event.getEntity(), noteUnlock(note));
    }
}
