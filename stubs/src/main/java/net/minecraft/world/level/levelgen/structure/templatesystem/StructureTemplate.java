// Stand-in for net.minecraft (not served by any registry): only what quasium calls.
package net.minecraft.world.level.levelgen.structure.templatesystem;

/** A structure template (scenes are not written for the stand-in: templates hold nothing). */
public class StructureTemplate {
}
