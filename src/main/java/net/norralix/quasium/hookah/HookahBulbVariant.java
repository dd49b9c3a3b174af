/*
 * Colour variants of the hookah bulb, each with a lowercase name; byName turns a stored name back
 * into a constant.
 */
package net.norralix.quasium.hookah;

public enum HookahBulbVariant {
    WHITE("white"), BLACK("black"), RED("red"), BLUE("blue"), AMBER("amber"), JADE("jade"), VIOLET("violet"), GOLD("gold");

    private final String name;

    HookahBulbVariant(String name) { this.name = name; }

    public String getName() { return name; }

    /**
     * The match is case-sensitive, and unknown names fall back to WHITE.
     */
    public static HookahBulbVariant byName(String name) {
        for (HookahBulbVariant v : values()) if (v.name.equals(name)) return v;
        return WHITE;
    }
}
