// Stand-in for net.minecraft (not served by any registry): only what quasium calls.
package net.minecraft.client.renderer;

import net.minecraft.client.renderer.texture.TextureAtlas;

// The render types that draw from the block atlas.
public class Sheets {
    private static final RenderType TRANSLUCENT_ITEM_SHEET = RenderType.entityTranslucent(TextureAtlas.LOCATION_BLOCKS);

    public static RenderType translucentItemSheet() {
        return TRANSLUCENT_ITEM_SHEET;
    }
}
