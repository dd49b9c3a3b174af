// Stand-in for com.mojang (not served by any registry): only what quasium calls.
package com.mojang.serialization;

import java.util.Optional;
import java.util.function.BiFunction;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;
import java.util.function.UnaryOperator;

public final class DataResult<R> {
    private final R value;
    private final boolean success;
    private final Supplier<String> message;
    private final R partial;

    private DataResult(R value, boolean success, Supplier<String> message, R partial) {
        this.value = value;
        this.success = success;
        this.message = message;
        this.partial = partial;
    }

    public static <R> DataResult<R> success(R result) {
        return new DataResult<>(result, true, null, null);
    }

    /**
     * The lifecycle argument is dropped here, while DFU keeps it on the result; every result in
     * this stub reports stable.
     */
    public static <R> DataResult<R> success(R result, Lifecycle lifecycle) {
        return success(result);
    }

    public static <R> DataResult<R> error(Supplier<String> message) {
        return new DataResult<>(null, false, message, null);
    }

    public static <R> DataResult<R> error(Supplier<String> message, R partial) {
        return new DataResult<>(null, false, message, partial);
    }

    /**
     * As with success above, the lifecycle given to this error factory is ignored.
     */
    public static <R> DataResult<R> error(Supplier<String> message, R partial, Lifecycle lifecycle) {
        return error(message, partial);
    }

    public boolean isSuccess() {
        return success;
    }

    public boolean isError() {
        return !success;
    }

    public Optional<R> result() {
        return success ? Optional.ofNullable(value) : Optional.empty();
    }

    public Optional<Error<R>> error() {
        return success ? Optional.empty() : Optional.of(new Error<>(message, Optional.ofNullable(partial)));
    }

    public Optional<R> resultOrPartial(Consumer<String> onError) {
        if (success) return Optional.ofNullable(value);
        onError.accept(message.get());
        return Optional.ofNullable(partial);
    }

    public Optional<R> resultOrPartial() {
        return success ? Optional.ofNullable(value) : Optional.ofNullable(partial);
    }

    public boolean hasResultOrPartial() {
        return success || partial != null;
    }

    public R getOrThrow() {
        return getOrThrow(IllegalStateException::new);
    }

    public <E extends Throwable> R getOrThrow(Function<String, E> exception) throws E {
        if (success) return value;
        throw exception.apply(message.get());
    }

    public R getPartialOrThrow() {
        return getPartialOrThrow(IllegalStateException::new);
    }

    public <E extends Throwable> R getPartialOrThrow(Function<String, E> exception) throws E {
        if (success) return value;
        if (partial != null) return partial;
        throw exception.apply(message.get());
    }

    public R orElse(R other) {
        return success ? value : other;
    }

    public R orElseGet(Supplier<? extends R> other) {
        return success ? value : other.get();
    }

    public <T> DataResult<T> map(Function<? super R, ? extends T> function) {
        if (success) return success(function.apply(value));
        return new DataResult<>(null, false, message, partial == null ? null : function.apply(partial));
    }

    public <R2> DataResult<R2> flatMap(Function<? super R, ? extends DataResult<R2>> function) {
        if (success) return function.apply(value);
        if (partial != null) {
            DataResult<R2> second = function.apply(partial);
            Supplier<String> first = message;
            return new DataResult<>(null, false, second.success ? first : () -> first.get() + "; " + second.message.get(),
                    second.success ? second.value : second.partial);
        }
        return new DataResult<>(null, false, message, null);
    }

    public <R2> DataResult<R2> ap(DataResult<Function<R, R2>> functionResult) {
        return functionResult.flatMap(this::map);
    }

    public <R2, S> DataResult<S> apply2(BiFunction<R, R2, S> function, DataResult<R2> second) {
        return flatMap(a -> second.map(b -> function.apply(a, b)));
    }

    public DataResult<R> ifSuccess(Consumer<? super R> consumer) {
        if (success) consumer.accept(value);
        return this;
    }

    public DataResult<R> ifError(Consumer<? super Error<R>> consumer) {
        if (!success) consumer.accept(new Error<>(message, Optional.ofNullable(partial)));
        return this;
    }

    public DataResult<R> mapError(UnaryOperator<String> function) {
        if (success) return this;
        Supplier<String> old = message;
        return new DataResult<>(null, false, () -> function.apply(old.get()), partial);
    }

    public DataResult<R> promotePartial(Consumer<String> onError) {
        if (success) return this;
        onError.accept(message.get());
        return partial == null ? this : success(partial);
    }

    public DataResult<R> setPartial(R partial) {
        return success ? this : new DataResult<>(null, false, message, partial);
    }

    public DataResult<R> setPartial(Supplier<R> partial) {
        return setPartial(partial.get());
    }

    /**
     * Both lifecycle setters return this unchanged, whereas DFU's DataResult records the given
     * lifecycle: setLifecycle replaces it and addLifecycle combines it with the current one.
     */
    public DataResult<R> setLifecycle(Lifecycle lifecycle) {
        return this;
    }

    public DataResult<R> addLifecycle(Lifecycle lifecycle) {
        return this;
    }

    /**
     * Always stable in this stub, even for results built with experimental() or for errors; DFU
     * returns the lifecycle the result carries.
     */
    public Lifecycle lifecycle() {
        return Lifecycle.stable();
    }

    @Override
    public String toString() {
        return success ? "DataResult.Success[" + value + "]" : "DataResult.Error['" + message.get() + "']";
    }

    public record Error<R>(Supplier<String> messageSupplier, Optional<R> partialValue) {
        public String message() {
            return messageSupplier.get();
        }
    }
}
