/*
 * Colour variants of the hookah shaft, each with a lowercase name; byName maps a stored name back.
 */
package net.norralix.quasium.hookah;

public enum HookahShaftVariant {
    WHITE("white"), BLACK("black"), RED("red"), BLUE("blue"), AMBER("amber");

    private final String name;

    HookahShaftVariant(String name) { this.name = name; }

    public String getName() { return name; }

    /**
     * The match is case-sensitive, and unknown names fall back to WHITE.
     */
    public static HookahShaftVariant byName(String name) {
        for (HookahShaftVariant v : values()) if (v.name.equals(name)) return v;
        return WHITE;
    }
}
