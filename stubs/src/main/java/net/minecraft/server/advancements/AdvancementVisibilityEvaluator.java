// Stand-in for net.minecraft (not served by any registry): only what quasium calls.
package net.minecraft.server.advancements;

import java.util.function.Predicate;
import net.minecraft.advancements.AdvancementNode;

public class AdvancementVisibilityEvaluator {
    private AdvancementVisibilityEvaluator() {
    }

    /**
     * A node shows when it or a descendant is done, or when it is not hidden and its parent (or
     * grandparent) is done; a root with nothing done shows unless hidden.
     */
    public static boolean isVisible(AdvancementNode node, Predicate<AdvancementNode> done) {
        if (doneBelow(node, done)) {
            return true;
        }
        boolean hidden = node.advancement().display().map(display -> display.isHidden()).orElse(true);
        if (hidden) {
            return false;
        }
        AdvancementNode parent = node.parent();
        if (parent == null) {
            return true;
        }
        if (done.test(parent)) {
            return true;
        }
        AdvancementNode grandparent = parent.parent();
        return grandparent == null || done.test(grandparent);
    }

    private static boolean doneBelow(AdvancementNode node, Predicate<AdvancementNode> done) {
        if (done.test(node)) {
            return true;
        }
        for (AdvancementNode child : node.children()) {
            if (doneBelow(child, done)) {
                return true;
            }
        }
        return false;
    }
}
