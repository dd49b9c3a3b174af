// Stand-in for net.minecraft (not served by any registry): only what quasium calls.
package net.minecraft.client.renderer.texture;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Function;

import net.minecraft.resources.ResourceLocation;

// An atlas that places each sprite asked for in the next free 16x16 cell (there are no images to read).
public class TextureAtlas implements Function<ResourceLocation, TextureAtlasSprite> {
    public static final ResourceLocation LOCATION_BLOCKS = ResourceLocation.withDefaultNamespace("textures/atlas/blocks.png");
    public static final ResourceLocation LOCATION_PARTICLES = ResourceLocation.withDefaultNamespace("textures/atlas/particles.png");

    private static final int SIZE = 1024;
    private static final int CELL = 16;

    private final ResourceLocation location;
    private final Map<ResourceLocation, TextureAtlasSprite> sprites = new LinkedHashMap<>();

    public TextureAtlas(ResourceLocation location) {
        this.location = location;
    }

    public ResourceLocation location() {
        return this.location;
    }

    public synchronized TextureAtlasSprite getSprite(ResourceLocation name) {
        return this.sprites.computeIfAbsent(name, key -> {
            int index = this.sprites.size();
            int perRow = SIZE / CELL;
            return new TextureAtlasSprite(this.location, new SpriteContents(key, CELL, CELL), SIZE, SIZE, index % perRow * CELL, index / perRow * CELL);
        });
    }

    @Override
    public TextureAtlasSprite apply(ResourceLocation name) {
        return this.getSprite(name);
    }
}
