/*
 * Books the selection-phase tooltip shots on the client autotest timeline: the server opens a
 * chest holding a five-star leaf and hybrid seeds, the client hovers each slot in turn, and a
 * screenshot is taken for each. Both stacks get their star components from withStars, and schedule
 * returns the tick at which the next phase may start.
 */
package net.norralix.quasium.client;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.norralix.quasium.component.ModDataComponents;
import net.norralix.quasium.item.ModItems;
import net.norralix.quasium.selection.SelectionRegistry;
import net.norralix.quasium.selection.genetics.Lineage;

/**
 * The selection phase of the client autotest: a five-star leaf and hybrid seeds open in a chest,
 * each hovered for its tooltip.
 */
final class ClientAutotestSelection {

    /**
     * Hover y used for both chest slots; the x positions 16 and 34 used in schedule are 18 px
     * apart.
     */
    private static final int SLOT_Y = 26;

    private ClientAutotestSelection() {
    }

    /** Schedules one capture interaction per shot and returns the following start tick. */
    static int schedule(int t) {
        ClientAutotest.server(t, p -> ClientAutotestHints.openChest(p, List.of(fiveStarLeaf(), hybridSeeds())));
        ClientAutotest.client(t + 20, () -> ClientAutotest.hover(16, SLOT_Y));
        // The same hover is set again three ticks later, just before the shot at +26.
        ClientAutotest.client(t + 23, () -> ClientAutotest.hover(16, SLOT_Y));
        ClientAutotest.shot(t + 26, "71_leaf_five_stars");
        ClientAutotest.client(t + 29, () -> ClientAutotest.hover(34, SLOT_Y));
        ClientAutotest.shot(t + 34, "72_hybrid_seeds");
        ClientAutotest.client(t + 37, () -> {
            ClientAutotest.hover(-1, -1);
            Minecraft.getInstance().player.closeContainer();
        });
        // The chest closes at +37, and the next phase starts four ticks later at t+41.
        return t + 41;
    }

    private static ItemStack fiveStarLeaf() {
        ItemStack leaf = withStars(ModItems.DIKAR_LEAVES.get(), 3, 3, 3);
        // Leaf quality 5 is set on top of strength, yield and quality stars of 3 each.
        leaf.set(SelectionRegistry.LEAF_QUALITY.get(), 5);
        return leaf;
    }

    private static ItemStack hybridSeeds() {
        ItemStack seed = withStars(ModItems.HYBRID_TOBACCO_SEEDS.get(), 4, 3, 3);
        seed.set(ModDataComponents.TOBACCO_VARIETY.get(), "hybrid");
        // The lineage lists two parent names and is applied after the variety is set.
        Lineage.apply(seed, List.of("dikar", "peschanik"));
        return seed;
    }

    private static ItemStack withStars(Item item, int strength, int yield, int quality) {
        ItemStack stack = new ItemStack(item);
        stack.set(ModDataComponents.TOBACCO_STRENGTH_STARS.get(), strength);
        stack.set(ModDataComponents.TOBACCO_YIELD_STARS.get(), yield);
        stack.set(ModDataComponents.TOBACCO_QUALITY_STARS.get(), quality);
        return stack;
    }
}
