// Stand-in for net.minecraft (not served by any registry): only what quasium calls.
package com.mojang.blaze3d.platform;

import java.util.HashSet;
import java.util.Set;

import org.lwjgl.glfw.GLFW;

public class InputConstants {
    public static final int KEY_ESCAPE = GLFW.GLFW_KEY_ESCAPE;
    public static final int KEY_RIGHT = GLFW.GLFW_KEY_RIGHT;
    public static final int KEY_LEFT = GLFW.GLFW_KEY_LEFT;
    public static final int KEY_W = GLFW.GLFW_KEY_W;
    public static final int PRESS = GLFW.GLFW_PRESS;
    public static final int RELEASE = GLFW.GLFW_RELEASE;
    public static final int REPEAT = GLFW.GLFW_REPEAT;

    // Keys the host reports as held (there is no real window to ask).
    private static final Set<Integer> HELD = new HashSet<>();

    /**
     * The window argument is ignored; the answer comes only from keys set through setKeyDown,
     * whereas Minecraft asks GLFW for the window's key state.
     */
    public static boolean isKeyDown(long window, int key) {
        return HELD.contains(key);
    }

    // Host hook: mark a key held or released.
    public static void setKeyDown(int key, boolean down) {
        if (down) HELD.add(key); else HELD.remove(key);
    }

    /**
     * The scan code is ignored, so a key code of -1 gives UNKNOWN; Minecraft falls back to a
     * scan-code key in that case.
     */
    public static Key getKey(int keyCode, int scanCode) {
        return Type.KEYSYM.getOrCreate(keyCode);
    }

    public static final Key UNKNOWN = new Key(Type.KEYSYM, -1);

    public static final class Key {
        private final Type type;
        private final int value;

        Key(Type type, int value) {
            this.type = type;
            this.value = value;
        }

        public Type getType() {
            return this.type;
        }

        public int getValue() {
            return this.value;
        }

        public String getName() {
            return this.type.name().toLowerCase() + "." + this.value;
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof Key k && k.type == this.type && k.value == this.value;
        }

        @Override
        public int hashCode() {
            return this.type.hashCode() * 31 + this.value;
        }

        @Override
        public String toString() {
            return this.getName();
        }
    }

    public enum Type {
        KEYSYM,
        SCANCODE,
        MOUSE;

        public Key getOrCreate(int value) {
            return value == -1 ? UNKNOWN : new Key(this, value);
        }
    }
}
