// Stand-in for net.minecraft (not served by any registry): only what quasium calls.
package net.minecraft.world.level.levelgen.structure.templatesystem;

public enum LiquidSettings {
    IGNORE_WATERLOGGING,
    APPLY_WATERLOGGING
}
