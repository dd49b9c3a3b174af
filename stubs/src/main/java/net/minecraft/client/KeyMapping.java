// Stand-in for net.minecraft (not served by any registry): only what quasium calls.
package net.minecraft.client;

import java.util.ArrayList;
import java.util.List;

import com.mojang.blaze3d.platform.InputConstants;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.client.settings.KeyConflictContext;
import net.neoforged.neoforge.client.settings.KeyModifier;

// A named key binding. The host drives it: setDown for held state, click for a press.
public class KeyMapping implements Comparable<KeyMapping> {
    /**
     * Minecraft keys its mappings by name, so a second mapping with the same name replaces the
     * first. This list keeps every mapping made, duplicates included.
     */
    private static final List<KeyMapping> ALL = new ArrayList<>();

    private final String name;
    private final String category;
    private final KeyConflictContext context;
    private final InputConstants.Key defaultKey;
    private InputConstants.Key key;
    private final KeyModifier keyModifier = KeyModifier.NONE;
    private boolean isDown;
    private int clickCount;

    public KeyMapping(String name, int keyCode, String category) {
        this(name, InputConstants.Type.KEYSYM, keyCode, category);
    }

    public KeyMapping(String name, InputConstants.Type type, int keyCode, String category) {
        this(name, null, type, keyCode, category);
    }

    public KeyMapping(String name, KeyConflictContext context, InputConstants.Type type, int keyCode, String category) {
        this.name = name;
        this.category = category;
        this.context = context;
        this.defaultKey = type.getOrCreate(keyCode);
        this.key = this.defaultKey;
        synchronized (ALL) {
            ALL.add(this);
        }
    }

    // A press of the given key: every mapping bound to it counts one click.
    public static void click(InputConstants.Key key) {
        synchronized (ALL) {
            for (KeyMapping mapping : ALL) {
                if (mapping.key.equals(key)) mapping.clickCount++;
            }
        }
    }

    // The given key went down or up: every mapping bound to it follows.
    public static void set(InputConstants.Key key, boolean down) {
        synchronized (ALL) {
            for (KeyMapping mapping : ALL) {
                if (mapping.key.equals(key)) mapping.setDown(down);
            }
        }
    }

    /**
     * Minecraft's releaseAll also clears each mapping's pending clicks. This stub only clears the
     * held state, so clicks counted earlier can still be consumed.
     */
    public static void releaseAll() {
        synchronized (ALL) {
            for (KeyMapping mapping : ALL) mapping.setDown(false);
        }
    }

    public boolean isDown() {
        return this.isDown;
    }

    public void setDown(boolean down) {
        this.isDown = down;
    }

    public boolean consumeClick() {
        if (this.clickCount == 0) return false;
        this.clickCount--;
        return true;
    }

    public String getName() {
        return this.name;
    }

    public String getCategory() {
        return this.category;
    }

    public KeyConflictContext getKeyConflictContext() {
        return this.context;
    }

    public InputConstants.Key getKey() {
        return this.key;
    }

    public InputConstants.Key getDefaultKey() {
        return this.defaultKey;
    }

    public void setKey(InputConstants.Key key) {
        this.key = key;
    }

    // The modifier that must be held with the key (NeoForge's addition); none unless set.
    public KeyModifier getKeyModifier() {
        return this.keyModifier;
    }

    public boolean isUnbound() {
        return this.key.equals(InputConstants.UNKNOWN);
    }

    public boolean matches(int keyCode, int scanCode) {
        if (keyCode == InputConstants.UNKNOWN.getValue()) {
            return this.key.getType() == InputConstants.Type.SCANCODE && this.key.getValue() == scanCode;
        }
        return this.key.getType() == InputConstants.Type.KEYSYM && this.key.getValue() == keyCode;
    }

    public boolean matchesMouse(int button) {
        return this.key.getType() == InputConstants.Type.MOUSE && this.key.getValue() == button;
    }

    // The bound key's name as shown to the player.
    public Component getTranslatedKeyMessage() {
        return Component.literal(keyName(this.key));
    }

    private static String keyName(InputConstants.Key key) {
        if (key.getType() == InputConstants.Type.MOUSE) return "Button " + (key.getValue() + 1);
        int value = key.getValue();
        if (value >= 32 && value <= 96) return String.valueOf((char) value);
        return switch (value) {
            case -1 -> "Not Bound";
            case 256 -> "Escape";
            case 257 -> "Enter";
            case 258 -> "Tab";
            case 259 -> "Backspace";
            case 262 -> "Right Arrow";
            case 263 -> "Left Arrow";
            case 264 -> "Down Arrow";
            case 265 -> "Up Arrow";
            case 340 -> "Left Shift";
            case 341 -> "Left Control";
            default -> key.getName();
        };
    }

    @Override
    public int compareTo(KeyMapping other) {
        // Minecraft orders categories by a fixed table and names by their translated text. This
        // stub compares the raw strings.
        return this.category.equals(other.category) ? this.name.compareTo(other.name) : this.category.compareTo(other.category);
    }
}
