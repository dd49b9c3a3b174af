// Stand-in for net.neoforged (not served by any registry): only what quasium calls.
package net.neoforged.fml.event.lifecycle;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.function.Supplier;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

/** A lifecycle event whose enqueued work runs after every listener, on the loading thread. */
public abstract class ParallelDispatchEvent extends Event implements IModBusEvent {
    private final List<Runnable> work = new ArrayList<>();

    public CompletableFuture<Void> enqueueWork(Runnable runnable) {
        CompletableFuture<Void> future = new CompletableFuture<>();
        work.add(() -> {
            try {
                runnable.run();
                future.complete(null);
            } catch (Throwable t) {
                future.completeExceptionally(t);
                throw t;
            }
        });
        return future;
    }

    public <T> CompletableFuture<T> enqueueWork(Supplier<T> supplier) {
        CompletableFuture<T> future = new CompletableFuture<>();
        work.add(() -> future.complete(supplier.get()));
        return future;
    }

    /** Runs (and clears) the work the listeners queued; the host calls it after posting. */
    public void runEnqueuedWork() {
        List<Runnable> queued = new ArrayList<>(work);
        work.clear();
        queued.forEach(Runnable::run);
    }

    public int enqueuedWorkCount() {
        return work.size();
    }
}
