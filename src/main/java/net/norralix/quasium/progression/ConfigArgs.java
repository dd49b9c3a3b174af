package net.norralix.quasium.progression;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import net.neoforged.neoforge.common.ModConfigSpec;
import net.norralix.quasium.Config;
import net.norralix.quasium.ecology.EcologyConfig;
import net.norralix.quasium.magic.page.PageConfig;
import net.norralix.quasium.mind.MindConfig;
import net.norralix.quasium.ritual.RitualConfig;
import net.norralix.quasium.selection.SelectionConfig;
import net.norralix.quasium.smokelands.SmokelandsConfig;

/**
 * Looks up config values by their field name and prints them as text.
 *
 * <p>Names are resolved reflectively against the public static
 * {@code ConfigValue} fields of the classes in {@link #SOURCES}. Values sent
 * by the server take precedence over the local config; names that match no
 * field print as "?".
 */
public final class ConfigArgs {

    /** The config classes whose public static config values are exposed by name. */
    public static final List<Class<?>> SOURCES = List.of(
            Config.class,
            SelectionConfig.class,
            EcologyConfig.class,
            MindConfig.class,
            RitualConfig.class,
            SmokelandsConfig.class,
            PageConfig.class);

    private static final String MISSING = "?";

    /** The server's config values, keyed by field name. Empty until the server sends them. */
    private static volatile Map<String, String> serverValues = Map.of();

    /**
     * Caches the reflective name lookup per config value, compared by identity, since the same
     * values are read repeatedly.
     */
    private static final Map<ModConfigSpec.ConfigValue<?>, String> NAMES = new ConcurrentHashMap<>();

    private ConfigArgs() {
    }

    public static boolean exists(String name) {
        return field(name).isPresent();
    }

    /** The server's value for the name if known, else the local one, else "?". */
    public static String format(String name) {
        String fromServer = serverValues.get(name);
        return fromServer != null ? fromServer : field(name).map(ConfigArgs::printField).orElse(MISSING);
    }

    /** The server's value for this config value if known, else the local one. */
    public static int synced(ModConfigSpec.IntValue value) {
        // nameOf throws when the value is not a field of SOURCES, and malformed server text makes
        // parseInt throw.
        String fromServer = serverValues.get(NAMES.computeIfAbsent(value, ConfigArgs::nameOf));
        return fromServer != null ? Integer.parseInt(fromServer) : value.get();
    }

    public static double synced(ModConfigSpec.DoubleValue value) {
        String fromServer = serverValues.get(NAMES.computeIfAbsent(value, ConfigArgs::nameOf));
        return fromServer != null ? Double.parseDouble(fromServer) : value.get();
    }

    public static boolean synced(ModConfigSpec.BooleanValue value) {
        String fromServer = serverValues.get(NAMES.computeIfAbsent(value, ConfigArgs::nameOf));
        return fromServer != null ? Boolean.parseBoolean(fromServer) : value.get();
    }

    public static List<Integer> synced(ModConfigSpec.ConfigValue<List<? extends Integer>> value) {
        String fromServer = serverValues.get(NAMES.computeIfAbsent(value, ConfigArgs::nameOf));
        if (fromServer == null) {
            return List.copyOf(value.get());
        }
        // An empty string stands for an empty list, matching how print joins one. For example,
        // "1/2/3" reads back as [1, 2, 3].
        return fromServer.isEmpty()
                ? List.of()
                : java.util.Arrays.stream(fromServer.split("/")).map(Integer::valueOf).toList();
    }

    /** Every local config value, printed, keyed by field name. */
    public static Map<String, String> localValues() {
        // When two sources share a field name, the earlier one in SOURCES wins, as in field.
        return SOURCES.stream()
                .flatMap(source -> java.util.Arrays.stream(source.getFields()))
                .filter(ConfigArgs::isConfigValue)
                .collect(java.util.stream.Collectors.toMap(Field::getName, ConfigArgs::printField, (first, second) -> first));
    }

    /** Replaces the known server values with a copy of the given map. */
    public static void useServerValues(Map<String, String> values) {
        // Map.copyOf rejects null keys and values, and later changes to the caller's map do not
        // show here.
        serverValues = Map.copyOf(values);
    }

    /** The names of the config value fields declared by one source class. */
    public static List<String> names(Class<?> source) {
        return java.util.Arrays.stream(source.getFields()).filter(ConfigArgs::isConfigValue).map(Field::getName).toList();
    }

    /** Whole doubles print without a fraction; list elements are joined with slashes. */
    static String print(Object value) {
        if (value instanceof List<?> list) {
            return list.stream().map(ConfigArgs::print).collect(Collectors.joining("/"));
        }
        // For example, 2.0 prints as "2" and 2.5 prints as "2.5".
        if (value instanceof Double number && number == Math.rint(number)) {
            return String.valueOf(number.longValue());
        }
        return String.valueOf(value);
    }

    private static String printField(Field field) {
        return print(read(field).get());
    }

    private static String nameOf(ModConfigSpec.ConfigValue<?> value) {
        // Matches by identity, so only the exact instance held in a field resolves.
        return SOURCES.stream()
                .flatMap(source -> java.util.Arrays.stream(source.getFields()))
                .filter(ConfigArgs::isConfigValue)
                .filter(field -> read(field) == value)
                .map(Field::getName)
                .findFirst()
                .orElseThrow(() -> new IllegalArgumentException(
                        "%s is not a public field of %s".formatted(value.getPath(), SOURCES)));
    }

    private static java.util.Optional<Field> field(String name) {
        return SOURCES.stream()
                .flatMap(source -> java.util.Arrays.stream(source.getFields()))
                .filter(field -> field.getName().equals(name) && isConfigValue(field))
                .findFirst();
    }

    private static boolean isConfigValue(Field field) {
        // getFields already limits this to public fields; the static check is needed because
        // field.get(null) only works on static fields.
        return Modifier.isStatic(field.getModifiers())
                && ModConfigSpec.ConfigValue.class.isAssignableFrom(field.getType());
    }

    /** Reads a public static config value field. */
    private static ModConfigSpec.ConfigValue<?> read(Field field) {
        try {
            // The null receiver reads the static field.
            return (ModConfigSpec.ConfigValue<?>) field.get(null);
        } catch (IllegalAccessException exception) {
            throw new IllegalStateException(field + " is a public config value and must be readable", exception);
        }
    }
}
