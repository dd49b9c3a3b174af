// Stand-in for net.minecraft (not served by any registry): only what quasium calls.
package net.minecraft.util.profiling;

public interface ProfilerFiller {
    ProfilerFiller EMPTY = new ProfilerFiller() {
    };

    default void push(String name) {
    }

    default void pop() {
    }

    default void popPush(String name) {
    }

    default void startTick() {
    }

    default void endTick() {
    }
}
