// Stand-in for net.minecraft (not served by any registry): only what quasium calls.
package net.minecraft;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;

public class Util {
    public static final UUID NIL_UUID = new UUID(0L, 0L);
    /**
     * This is an unbounded cached pool of daemon threads, all named Worker, unlike the bounded,
     * numbered worker pool in Minecraft.
     */
    private static final ExecutorService BACKGROUND = Executors.newCachedThreadPool(r -> {
        Thread thread = new Thread(r, "Worker");
        thread.setDaemon(true);
        return thread;
    });

    public static long getMillis() {
        return getNanos() / 1000000L;
    }

    public static long getNanos() {
        return System.nanoTime();
    }

    public static long getEpochMillis() {
        return System.currentTimeMillis();
    }

    public static ExecutorService backgroundExecutor() {
        return BACKGROUND;
    }

    /**
     * This is the same pool as backgroundExecutor, whereas Minecraft keeps a separate IO pool.
     */
    public static ExecutorService ioPool() {
        return BACKGROUND;
    }

    public static <T> T make(Supplier<T> factory) {
        return factory.get();
    }

    public static <T> T make(T object, Consumer<? super T> initializer) {
        initializer.accept(object);
        return object;
    }

    public static String makeDescriptionId(String type, ResourceLocation id) {
        return id == null ? type + ".unregistered_sadface" : type + "." + id.getNamespace() + "." + id.getPath().replace('/', '.');
    }

    public static <T> T getRandom(List<T> list, RandomSource random) {
        return list.get(random.nextInt(list.size()));
    }

    public static <T> Optional<T> getRandomSafe(List<T> list, RandomSource random) {
        return list.isEmpty() ? Optional.empty() : Optional.of(getRandom(list, random));
    }

    public static <T> T getRandom(T[] array, RandomSource random) {
        return array[random.nextInt(array.length)];
    }

    public static <K, V> Function<K, V> memoize(Function<K, V> function) {
        Map<K, V> cache = new java.util.concurrent.ConcurrentHashMap<>();
        return key -> cache.computeIfAbsent(key, function);
    }

    public static <T> T pauseInIde(T throwable) {
        return throwable;
    }

    public static String describeError(Throwable throwable) {
        if (throwable.getCause() != null) return describeError(throwable.getCause());
        return throwable.getMessage() != null ? throwable.getMessage() : throwable.toString();
    }

    public static <T> List<T> copyAndAdd(List<T> list, T value) {
        List<T> out = new java.util.ArrayList<>(list);
        out.add(value);
        return List.copyOf(out);
    }
}
