// Stand-in for net.minecraft (not served by any registry): only what quasium calls.
package net.minecraft.client.renderer;

import java.util.OptionalDouble;

// A named piece of render state; set-up and clear-down do nothing in the stand-in.
public abstract class RenderStateShard {
    protected final String name;
    private final Runnable setupState;
    private final Runnable clearState;

    protected static final ShaderStateShard RENDERTYPE_LINES_SHADER = new ShaderStateShard("rendertype_lines");
    protected static final ShaderStateShard POSITION_COLOR_SHADER = new ShaderStateShard("position_color");
    protected static final LayeringStateShard VIEW_OFFSET_Z_LAYERING = new LayeringStateShard("view_offset_z_layering");
    protected static final LayeringStateShard NO_LAYERING = new LayeringStateShard("no_layering");
    protected static final TransparencyStateShard TRANSLUCENT_TRANSPARENCY = new TransparencyStateShard("translucent_transparency");
    protected static final TransparencyStateShard NO_TRANSPARENCY = new TransparencyStateShard("no_transparency");
    protected static final WriteMaskStateShard COLOR_WRITE = new WriteMaskStateShard(true, false);
    protected static final WriteMaskStateShard COLOR_DEPTH_WRITE = new WriteMaskStateShard(true, true);
    protected static final CullStateShard NO_CULL = new CullStateShard(false);
    protected static final CullStateShard CULL = new CullStateShard(true);
    /**
     * Only the symbol is kept here; Minecraft's depth-test shards also take the comparison
     * function they set.
     */
    protected static final DepthTestStateShard NO_DEPTH_TEST = new DepthTestStateShard("always");
    protected static final DepthTestStateShard LEQUAL_DEPTH_TEST = new DepthTestStateShard("<=");

    public RenderStateShard(String name, Runnable setupState, Runnable clearState) {
        this.name = name;
        this.setupState = setupState;
        this.clearState = clearState;
    }

    public void setupRenderState() {
        this.setupState.run();
    }

    public void clearRenderState() {
        this.clearState.run();
    }

    @Override
    public String toString() {
        return this.name;
    }

    public static class ShaderStateShard extends RenderStateShard {
        public ShaderStateShard(String shader) {
            super("shader[" + shader + "]", () -> {
            }, () -> {
            });
        }
    }

    public static class LayeringStateShard extends RenderStateShard {
        public LayeringStateShard(String name) {
            super(name, () -> {
            }, () -> {
            });
        }
    }

    public static class TransparencyStateShard extends RenderStateShard {
        public TransparencyStateShard(String name) {
            super(name, () -> {
            }, () -> {
            });
        }
    }

    public static class WriteMaskStateShard extends RenderStateShard {
        public WriteMaskStateShard(boolean writeColor, boolean writeDepth) {
            super("write_mask_state[color=" + writeColor + ",depth=" + writeDepth + "]", () -> {
            }, () -> {
            });
        }
    }

    public static class CullStateShard extends RenderStateShard {
        public CullStateShard(boolean cull) {
            super("cull[" + cull + "]", () -> {
            }, () -> {
            });
        }
    }

    public static class DepthTestStateShard extends RenderStateShard {
        public DepthTestStateShard(String function) {
            super("depth_test[" + function + "]", () -> {
            }, () -> {
            });
        }
    }

    public static class LineStateShard extends RenderStateShard {
        private final OptionalDouble width;

        public LineStateShard(OptionalDouble width) {
            super("line_width[" + width + "]", () -> {
            }, () -> {
            });
            this.width = width;
        }
    }
}
