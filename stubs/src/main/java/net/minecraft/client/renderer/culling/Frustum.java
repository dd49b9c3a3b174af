// Stand-in for net.minecraft (not served by any registry): only what quasium calls.
package net.minecraft.client.renderer.culling;

import net.minecraft.world.phys.AABB;

// The view volume: with no camera projection in the stand-in, every box counts as visible.
public class Frustum {
    public boolean isVisible(AABB box) {
        return true;
    }
}
