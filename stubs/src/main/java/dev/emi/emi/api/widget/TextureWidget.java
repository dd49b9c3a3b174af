// Stand-in for dev.emi (not served by any registry): only what quasium calls.
package dev.emi.emi.api.widget;

import dev.emi.emi.api.render.EmiTexture;

public class TextureWidget extends Widget {
    private final EmiTexture texture;

    public TextureWidget(EmiTexture texture, int x, int y) {
        super(x, y, texture.width(), texture.height());
        this.texture = texture;
    }

    public EmiTexture getTexture() {
        return texture;
    }
}
