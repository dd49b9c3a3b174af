// Stand-in for net.minecraft (not served by any registry): only what quasium calls.
package net.minecraft.server.packs.resources;

import net.minecraft.util.profiling.ProfilerFiller;

/** Prepares from the resources, then applies (the stand-in runs both steps in turn on the caller's thread). */
public abstract class SimplePreparableReloadListener<T> implements PreparableReloadListener {
    protected abstract T prepare(ResourceManager manager, ProfilerFiller profiler);

    protected abstract void apply(T prepared, ResourceManager manager, ProfilerFiller profiler);

    /** Runs the reload now. */
    public void reload(ResourceManager manager, ProfilerFiller profiler) {
        apply(prepare(manager, profiler), manager, profiler);
    }

    public String getName() {
        return getClass().getSimpleName();
    }
}
