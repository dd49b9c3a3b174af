// Stand-in for net.minecraft (not served by any registry): only what quasium calls.
package net.minecraft.commands.arguments;

public class EntityAnchorArgument {
    public enum Anchor {
        ;
    }
}
