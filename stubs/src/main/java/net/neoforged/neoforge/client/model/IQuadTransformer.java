// Stand-in for net.neoforged (not served by any registry): only what quasium calls.
package net.neoforged.neoforge.client.model;

/**
 * Offsets into a quad's packed vertex ints (the block vertex format): 8 ints per vertex, the
 * position first (3 floats), then colour, texture, light and normal.
 */
public interface IQuadTransformer {
    int STRIDE = 8;
    int POSITION = 0;
    int COLOR = 3;
    int UV0 = 4;
    int UV2 = 6;
    int NORMAL = 7;
}
