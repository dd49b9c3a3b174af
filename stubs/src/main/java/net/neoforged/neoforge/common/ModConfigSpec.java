// Stand-in for net.neoforged (not served by any registry): only what quasium calls.
package net.neoforged.neoforge.common;

import com.electronwill.nightconfig.core.CommentedConfig;
import com.electronwill.nightconfig.toml.TomlFormat;
import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.function.DoubleSupplier;
import java.util.function.IntSupplier;
import java.util.function.LongSupplier;
import java.util.function.Predicate;
import java.util.function.Supplier;

/**
 * A config spec: the values the builder defined, each with its path, default, comment and check.
 * Loaded from and saved to a toml file through night-config; a missing or invalid entry is
 * corrected (numbers clamped to their range, anything else back to its default) and the file is
 * written back.
 */
public class ModConfigSpec {
    private final Map<List<String>, ConfigValue<?>> values;
    private final Map<List<String>, String> sectionComments;
    private CommentedConfig config;
    private Path file;

    private ModConfigSpec(Map<List<String>, ConfigValue<?>> values, Map<List<String>, String> sectionComments) {
        this.values = values;
        this.sectionComments = sectionComments;
    }

    public Map<List<String>, ConfigValue<?>> getValues() {
        return Collections.unmodifiableMap(values);
    }

    public boolean isLoaded() {
        return config != null;
    }

    public Path getFile() {
        return file;
    }

    /** Reads the file (if any), corrects it against the spec and writes it back when it changed. */
    public void load(Path file) {
        // NeoForge's spec has no such method: its config tracker reads the file and passes the
        // config to the spec.
        this.file = file;
        CommentedConfig read = null;
        if (Files.exists(file)) {
            try (Reader reader = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
                read = TomlFormat.instance().createParser().parse(reader);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        boolean changed = read == null;
        CommentedConfig fresh = TomlFormat.newConfig(LinkedHashMap::new);
        for (ConfigValue<?> value : values.values()) {
            Object raw = read == null ? null : read.get(value.path);
            Object corrected = value.correct(raw);
            if (raw == null || !corrected.equals(raw)) {
                changed = true;
            }
            value.cached = corrected;
            fresh.set(value.path, corrected);
        }
        this.config = fresh;
        applyComments();
        if (changed) {
            save();
        }
    }

    /** Loads from a toml text instead of a file (nothing is written). */
    public void loadFromString(String toml) {
        CommentedConfig read = TomlFormat.instance().createParser().parse(toml);
        CommentedConfig fresh = TomlFormat.newConfig(LinkedHashMap::new);
        for (ConfigValue<?> value : values.values()) {
            Object corrected = value.correct(read.get(value.path));
            value.cached = corrected;
            fresh.set(value.path, corrected);
        }
        this.config = fresh;
        applyComments();
    }

    private void applyComments() {
        sectionComments.forEach((path, comment) -> config.setComment(path, comment));
        for (ConfigValue<?> value : values.values()) {
            if (value.comment != null) {
                config.setComment(value.path, value.comment);
            }
        }
    }

    public void save() {
        // With no loaded file this returns silently, whereas NeoForge's save() throws when no
        // config has been loaded.
        if (config == null || file == null) {
            return;
        }
        try {
            if (file.getParent() != null) {
                Files.createDirectories(file.getParent());
            }
            try (Writer writer = Files.newBufferedWriter(file, StandardCharsets.UTF_8)) {
                TomlFormat.instance().createWriter().write(config, writer);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** The toml text of the current values. */
    public String write() {
        return TomlFormat.instance().createWriter().writeToString(config);
    }

    public static class Builder {
        private final List<String> currentPath = new ArrayList<>();
        private final Map<List<String>, ConfigValue<?>> values = new LinkedHashMap<>();
        private final Map<List<String>, String> sectionComments = new LinkedHashMap<>();
        private final List<ConfigValue<?>> built = new ArrayList<>();
        private String[] comment;
        private String translation;
        private boolean worldRestart;

        public Builder comment(String comment) {
            this.comment = comment.split("\n");
            return this;
        }

        public Builder comment(String... comment) {
            this.comment = comment;
            return this;
        }

        public Builder translation(String translationKey) {
            this.translation = translationKey;
            return this;
        }

        public Builder worldRestart() {
            this.worldRestart = true;
            return this;
        }

        public Builder gameRestart() {
            // Sets the same flag as worldRestart(); NeoForge records a game restart as its own
            // restart type.
            return worldRestart();
        }

        public Builder push(String path) {
            return push(List.of(path.split("\\.")));
        }

        public Builder push(List<String> path) {
            currentPath.addAll(path);
            if (comment != null) {
                sectionComments.put(List.copyOf(currentPath), String.join("\n", comment));
            }
            comment = null;
            translation = null;
            return this;
        }

        public Builder pop() {
            return pop(1);
        }

        public Builder pop(int count) {
            if (count > currentPath.size()) {
                throw new IllegalArgumentException("Attempted to pop " + count + " elements when only " + currentPath.size() + " exist");
            }
            for (int i = 0; i < count; i++) {
                currentPath.remove(currentPath.size() - 1);
            }
            return this;
        }

        private <T, V extends ConfigValue<T>> V add(String path, V value, String extraComment) {
            List<String> full = new ArrayList<>(currentPath);
            full.addAll(Arrays.asList(path.split("\\.")));
            value.path = List.copyOf(full);
            String text = comment == null ? null : String.join("\n", comment);
            if (extraComment != null) {
                text = text == null ? extraComment : text + "\n" + extraComment;
            }
            value.comment = text;
            value.translation = translation;
            value.worldRestart = worldRestart;
            if (values.containsKey(value.path)) {
                throw new IllegalArgumentException("Config value " + value.path + " defined twice");
            }
            values.put(value.path, value);
            built.add(value);
            comment = null;
            translation = null;
            worldRestart = false;
            return value;
        }

        public <T> ConfigValue<T> define(String path, T defaultValue) {
            return define(path, defaultValue, o -> o != null && defaultValue.getClass().isAssignableFrom(o.getClass()));
        }

        public <T> ConfigValue<T> define(String path, T defaultValue, Predicate<Object> validator) {
            return define(path, () -> defaultValue, validator);
        }

        public <T> ConfigValue<T> define(String path, Supplier<T> defaultSupplier, Predicate<Object> validator) {
            return add(path, new ConfigValue<T>(defaultSupplier, validator), null);
        }

        public BooleanValue define(String path, boolean defaultValue) {
            return add(path, new BooleanValue(() -> defaultValue), null);
        }

        public IntValue defineInRange(String path, int defaultValue, int min, int max) {
            return add(path, new IntValue(() -> defaultValue, min, max), "Range: " + min + " ~ " + max);
        }

        public LongValue defineInRange(String path, long defaultValue, long min, long max) {
            return add(path, new LongValue(() -> defaultValue, min, max), "Range: " + min + " ~ " + max);
        }

        public DoubleValue defineInRange(String path, double defaultValue, double min, double max) {
            return add(path, new DoubleValue(() -> defaultValue, min, max), "Range: " + min + " ~ " + max);
        }

        public <V extends Enum<V>> EnumValue<V> defineEnum(String path, V defaultValue) {
            @SuppressWarnings("unchecked")
            Class<V> type = defaultValue.getDeclaringClass();
            return add(path, new EnumValue<>(() -> defaultValue, type),
                    "Allowed Values: " + String.join(", ", Arrays.stream(type.getEnumConstants()).map(Enum::name).toList()));
        }

        public <T> ConfigValue<List<? extends T>> defineList(String path, List<? extends T> defaultValue, Supplier<T> newElementSupplier, Predicate<Object> elementValidator) {
            return add(path, new ListValue<T>(() -> defaultValue, newElementSupplier, elementValidator, false), null);
        }

        public <T> ConfigValue<List<? extends T>> defineList(String path, List<? extends T> defaultValue, Predicate<Object> elementValidator) {
            return defineList(path, defaultValue, null, elementValidator);
        }

        public <T> ConfigValue<List<? extends T>> defineListAllowEmpty(String path, List<? extends T> defaultValue, Supplier<T> newElementSupplier, Predicate<Object> elementValidator) {
            return add(path, new ListValue<T>(() -> defaultValue, newElementSupplier, elementValidator, true), null);
        }

        public <T> ConfigValue<List<? extends T>> defineListAllowEmpty(String path, List<? extends T> defaultValue, Predicate<Object> elementValidator) {
            return defineListAllowEmpty(path, defaultValue, null, elementValidator);
        }

        public ModConfigSpec build() {
            if (!currentPath.isEmpty()) {
                throw new IllegalStateException("Config builder has unpopped sections: " + currentPath);
            }
            ModConfigSpec spec = new ModConfigSpec(new LinkedHashMap<>(values), new LinkedHashMap<>(sectionComments));
            for (ConfigValue<?> value : built) {
                value.spec = spec;
            }
            return spec;
        }
    }

    public static class ConfigValue<T> implements Supplier<T> {
        private final Supplier<T> defaultSupplier;
        private final Predicate<Object> validator;
        List<String> path;
        String comment;
        String translation;
        boolean worldRestart;
        ModConfigSpec spec;
        Object cached;

        ConfigValue(Supplier<T> defaultSupplier, Predicate<Object> validator) {
            this.defaultSupplier = defaultSupplier;
            this.validator = validator;
        }

        public List<String> getPath() {
            return path;
        }

        public ModConfigSpec getSpec() {
            return spec;
        }

        public String getComment() {
            return comment;
        }

        public String getTranslationKey() {
            return translation;
        }

        public T getDefault() {
            return defaultSupplier.get();
        }

        /** The loaded value; the default while the spec has not been loaded. */
        @SuppressWarnings("unchecked")
        @Override
        public T get() {
            // NeoForge throws here while the config is not loaded, so code that runs that early
            // gets the default in this stub but an exception with NeoForge.
            return cached == null ? getDefault() : (T) cached;
        }

        public T getRaw() {
            return get();
        }

        /** Changes the value in memory; {@link #save()} writes it to the file. */
        public void set(T value) {
            Object corrected = correct(value);
            cached = corrected;
            // Before a load only the cached value changes, and the next load() replaces it with
            // what the file holds; NeoForge throws when set is called before the config is loaded.
            if (spec != null && spec.config != null) {
                spec.config.set(path, corrected);
            }
        }

        public void save() {
            if (spec != null) {
                spec.save();
            }
        }

        /**
         * Empty here because get() reads the value kept by load and set; NeoForge's version clears
         * its cached copy so the next get() rereads the config.
         */
        public void clearCache() {
        }

        /** The value to keep for what was read (null when missing). */
        Object correct(Object raw) {
            return raw != null && validator.test(raw) ? raw : getDefault();
        }

        @Override
        public String toString() {
            return String.join(".", path) + "=" + get();
        }
    }

    public static class BooleanValue extends ConfigValue<Boolean> implements BooleanSupplier {
        BooleanValue(Supplier<Boolean> defaultSupplier) {
            super(defaultSupplier, o -> o instanceof Boolean);
        }

        @Override
        Object correct(Object raw) {
            if (raw instanceof String s && (s.equalsIgnoreCase("true") || s.equalsIgnoreCase("false"))) {
                return Boolean.parseBoolean(s);
            }
            return super.correct(raw);
        }

        @Override
        public boolean getAsBoolean() {
            return get();
        }
    }

    public static class IntValue extends ConfigValue<Integer> implements IntSupplier {
        private final int min;
        private final int max;

        IntValue(Supplier<Integer> defaultSupplier, int min, int max) {
            super(defaultSupplier, o -> o instanceof Number);
            this.min = min;
            this.max = max;
        }

        @Override
        Object correct(Object raw) {
            if (!(raw instanceof Number n)) {
                return getDefault();
            }
            long v = n.longValue();
            return (int) Math.max(min, Math.min(max, v));
        }

        @Override
        public int getAsInt() {
            return get();
        }
    }

    public static class LongValue extends ConfigValue<Long> implements LongSupplier {
        private final long min;
        private final long max;

        LongValue(Supplier<Long> defaultSupplier, long min, long max) {
            super(defaultSupplier, o -> o instanceof Number);
            this.min = min;
            this.max = max;
        }

        @Override
        Object correct(Object raw) {
            if (!(raw instanceof Number n)) {
                return getDefault();
            }
            return Math.max(min, Math.min(max, n.longValue()));
        }

        @Override
        public long getAsLong() {
            return get();
        }
    }

    public static class DoubleValue extends ConfigValue<Double> implements DoubleSupplier {
        private final double min;
        private final double max;

        DoubleValue(Supplier<Double> defaultSupplier, double min, double max) {
            super(defaultSupplier, o -> o instanceof Number);
            this.min = min;
            this.max = max;
        }

        @Override
        Object correct(Object raw) {
            if (!(raw instanceof Number n) || Double.isNaN(n.doubleValue())) {
                return getDefault();
            }
            return Math.max(min, Math.min(max, n.doubleValue()));
        }

        @Override
        public double getAsDouble() {
            return get();
        }
    }

    public static class EnumValue<T extends Enum<T>> extends ConfigValue<T> {
        private final Class<T> type;

        EnumValue(Supplier<T> defaultSupplier, Class<T> type) {
            super(defaultSupplier, o -> true);
            this.type = type;
        }

        @Override
        Object correct(Object raw) {
            if (type.isInstance(raw)) {
                return raw;
            }
            if (raw instanceof String s) {
                for (T constant : type.getEnumConstants()) {
                    if (constant.name().equalsIgnoreCase(s)) {
                        return constant;
                    }
                }
            }
            return getDefault();
        }

        @Override
        public void set(T value) {
            super.set(value);
        }
    }

    public static class ListValue<T> extends ConfigValue<List<? extends T>> {
        private final Supplier<T> newElementSupplier;
        private final Predicate<Object> elementValidator;
        private final boolean allowEmpty;

        ListValue(Supplier<List<? extends T>> defaultSupplier, Supplier<T> newElementSupplier, Predicate<Object> elementValidator, boolean allowEmpty) {
            super(defaultSupplier, o -> o instanceof List<?>);
            this.newElementSupplier = newElementSupplier;
            this.elementValidator = elementValidator;
            this.allowEmpty = allowEmpty;
        }

        public Supplier<T> getNewElementSupplier() {
            return newElementSupplier;
        }

        @Override
        Object correct(Object raw) {
            if (!(raw instanceof List<?> list)) {
                return List.copyOf(getDefault());
            }
            List<Object> kept = new ArrayList<>();
            for (Object element : list) {
                Object e = element instanceof Long l && l >= Integer.MIN_VALUE && l <= Integer.MAX_VALUE ? (Object) l.intValue() : element;
                if (elementValidator.test(e)) {
                    kept.add(e);
                }
            }
            if (kept.isEmpty() && !allowEmpty) {
                return List.copyOf(getDefault());
            }
            return kept.size() == list.size() && kept.equals(list) ? raw : List.copyOf(kept);
        }
    }

    /** Names a config type as it appears in file names. */
    static String lower(Enum<?> e) {
        return e.name().toLowerCase(Locale.ROOT);
    }
}
