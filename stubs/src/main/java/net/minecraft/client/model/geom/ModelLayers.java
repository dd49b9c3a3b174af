// Stand-in for net.minecraft (not served by any registry): only what quasium calls.
package net.minecraft.client.model.geom;

import net.minecraft.resources.ResourceLocation;

public class ModelLayers {
    public static final ModelLayerLocation VILLAGER = main("villager");
    public static final ModelLayerLocation CHEST_MINECART = main("chest_minecart");
    public static final ModelLayerLocation PHANTOM = main("phantom");
    public static final ModelLayerLocation TRADER_LLAMA = main("trader_llama");

    /**
     * Unlike the game, layers aren't recorded or checked for duplicates.
     */
    private static ModelLayerLocation main(String name) {
        return new ModelLayerLocation(ResourceLocation.withDefaultNamespace(name), "main");
    }
}
