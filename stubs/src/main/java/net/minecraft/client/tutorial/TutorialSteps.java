// Stand-in for net.minecraft (not served by any registry): only what quasium calls.
package net.minecraft.client.tutorial;

public enum TutorialSteps {
    MOVEMENT,
    FIND_TREE,
    PUNCH_TREE,
    OPEN_INVENTORY,
    CRAFT_PLANKS,
    NONE
}
