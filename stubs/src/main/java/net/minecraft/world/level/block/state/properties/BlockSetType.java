// Stand-in for net.minecraft (not served by any registry): only what quasium calls.
package net.minecraft.world.level.block.state.properties;

/**
 * Minecraft's record also holds sounds and pressure plate sensitivity, absent here.
 */
public record BlockSetType(String name, boolean canOpenByHand, boolean canOpenByWindCharge, boolean canButtonBeActivatedByArrows) {
    public static final BlockSetType IRON = new BlockSetType("iron", false, false, false);
    public static final BlockSetType STONE = new BlockSetType("stone", true, true, false);
    public static final BlockSetType OAK = new BlockSetType("oak", true, true, true);
    public static final BlockSetType SPRUCE = new BlockSetType("spruce", true, true, true);
    public static final BlockSetType BIRCH = new BlockSetType("birch", true, true, true);
}
