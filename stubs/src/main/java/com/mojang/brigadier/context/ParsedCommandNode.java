// Stand-in for com.mojang (not served by any registry): only what quasium calls.
package com.mojang.brigadier.context;

import com.mojang.brigadier.tree.CommandNode;

public record ParsedCommandNode<S>(CommandNode<S> node, int start, int end) {
    public CommandNode<S> getNode() {
        return node;
    }
}
