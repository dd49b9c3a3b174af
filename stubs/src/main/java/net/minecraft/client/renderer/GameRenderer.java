// Stand-in for net.minecraft (not served by any registry): only what quasium calls.
package net.minecraft.client.renderer;

import net.minecraft.client.Camera;

public class GameRenderer {
    private final Camera mainCamera = new Camera();

    public Camera getMainCamera() {
        return this.mainCamera;
    }
}
