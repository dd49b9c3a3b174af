// Stand-in for dev.emi (not served by any registry): only what quasium calls.
package dev.emi.emi.api.render;

import net.minecraft.resources.ResourceLocation;

/** A region of a texture; the stand-in draws nothing and keeps the size. */
public record EmiTexture(ResourceLocation texture, int u, int v, int width, int height) {
    private static final ResourceLocation WIDGETS = ResourceLocation.fromNamespaceAndPath("emi", "textures/gui/widgets.png");

    public static final EmiTexture EMPTY_ARROW = new EmiTexture(WIDGETS, 44, 0, 24, 17);
    public static final EmiTexture PLUS = new EmiTexture(WIDGETS, 0, 0, 13, 13);
}
