// Stand-in for net.minecraft (not served by any registry): only what quasium calls.
package net.minecraft.advancements;

public enum AdvancementType {
    TASK("task"),
    CHALLENGE("challenge"),
    GOAL("goal");

    private final String name;

    AdvancementType(String name) {
        this.name = name;
    }

    public String getSerializedName() {
        return name;
    }
}
