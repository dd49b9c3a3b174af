// Stand-in for net.neoforged (not served by any registry): only what quasium calls.
package net.neoforged.fml.util;

import java.lang.reflect.Field;

public class ObfuscationReflectionHelper {
    public static <T, E> void setPrivateValue(Class<? super T> classToAccess, T instance, E value, String fieldName) {
        try {
            findField(classToAccess, fieldName).set(instance, value);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    @SuppressWarnings("unchecked")
    public static <T, E> E getPrivateValue(Class<? super E> classToAccess, E instance, String fieldName) {
        try {
            return (E) findField(classToAccess, fieldName).get(instance);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * This stub walks up the superclasses and throws IllegalArgumentException when none declares
     * the field; NeoForge's helper looks only in the given class and throws its own
     * UnableToFindFieldException.
     */
    public static Field findField(Class<?> clazz, String fieldName) {
        for (Class<?> c = clazz; c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(fieldName);
                f.setAccessible(true);
                return f;
            } catch (NoSuchFieldException ignored) {
            }
        }
        throw new IllegalArgumentException("No field " + fieldName + " in " + clazz.getName());
    }
}
