// Stand-in for net.minecraft (not served by any registry): only what quasium calls.
package net.minecraft.client.renderer;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexFormat;
import net.minecraft.resources.ResourceLocation;

// A named way of drawing; each factory answers one instance per name (and texture).
public abstract class RenderType extends RenderStateShard {
    private static final Map<String, RenderType> TYPES = new ConcurrentHashMap<>();

    private final VertexFormat format;
    private final VertexFormat.Mode mode;
    private final int bufferSize;

    /**
     * The crumbling and sort-on-upload flags are dropped here, and the buffer size is kept with no
     * getter, unlike Minecraft, whose render types keep and answer all three.
     */
    public RenderType(String name, VertexFormat format, VertexFormat.Mode mode, int bufferSize, boolean affectsCrumbling, boolean sortOnUpload,
                      Runnable setupState, Runnable clearState) {
        super(name, setupState, clearState);
        this.format = format;
        this.mode = mode;
        this.bufferSize = bufferSize;
    }

    public VertexFormat format() {
        return this.format;
    }

    public VertexFormat.Mode mode() {
        return this.mode;
    }

    public static RenderType create(String name, VertexFormat format, VertexFormat.Mode mode, int bufferSize, boolean affectsCrumbling,
                                    boolean sortOnUpload, CompositeState state) {
        return new CompositeRenderType(name, format, mode, bufferSize, affectsCrumbling, sortOnUpload, state);
    }

    private static RenderType named(String name, VertexFormat format, VertexFormat.Mode mode) {
        // Every type made here gets a 256 buffer and an empty state, with no shader, texture or
        // other shards, unlike Minecraft, where each type sets its own state and size.
        return TYPES.computeIfAbsent(name, key -> new CompositeRenderType(key, format, mode, 256, false, false, CompositeState.builder().createCompositeState(false)));
    }

    public static RenderType solid() {
        return named("solid", DefaultVertexFormat.BLOCK, VertexFormat.Mode.QUADS);
    }

    public static RenderType cutout() {
        return named("cutout", DefaultVertexFormat.BLOCK, VertexFormat.Mode.QUADS);
    }

    public static RenderType cutoutMipped() {
        return named("cutout_mipped", DefaultVertexFormat.BLOCK, VertexFormat.Mode.QUADS);
    }

    public static RenderType translucent() {
        return named("translucent", DefaultVertexFormat.BLOCK, VertexFormat.Mode.QUADS);
    }

    /**
     * The leash type here takes plain position-and-colour vertices; Minecraft's also carries
     * lightmap coordinates.
     */
    public static RenderType leash() {
        return named("leash", DefaultVertexFormat.POSITION_COLOR, VertexFormat.Mode.TRIANGLE_STRIP);
    }

    public static RenderType lines() {
        return named("lines", DefaultVertexFormat.POSITION_COLOR_NORMAL, VertexFormat.Mode.LINES);
    }

    public static RenderType debugQuads() {
        return named("debug_quads", DefaultVertexFormat.POSITION_COLOR, VertexFormat.Mode.QUADS);
    }

    public static RenderType guiOverlay() {
        return named("gui_overlay", DefaultVertexFormat.POSITION_COLOR, VertexFormat.Mode.QUADS);
    }

    public static RenderType entitySolid(ResourceLocation texture) {
        return named("entity_solid[" + texture + "]", DefaultVertexFormat.NEW_ENTITY, VertexFormat.Mode.QUADS);
    }

    public static RenderType entityCutout(ResourceLocation texture) {
        return named("entity_cutout[" + texture + "]", DefaultVertexFormat.NEW_ENTITY, VertexFormat.Mode.QUADS);
    }

    public static RenderType entityCutoutNoCull(ResourceLocation texture) {
        return named("entity_cutout_no_cull[" + texture + "]", DefaultVertexFormat.NEW_ENTITY, VertexFormat.Mode.QUADS);
    }

    public static RenderType entityTranslucent(ResourceLocation texture) {
        return named("entity_translucent[" + texture + "]", DefaultVertexFormat.NEW_ENTITY, VertexFormat.Mode.QUADS);
    }

    public static RenderType entityTranslucentEmissive(ResourceLocation texture) {
        return named("entity_translucent_emissive[" + texture + "]", DefaultVertexFormat.NEW_ENTITY, VertexFormat.Mode.QUADS);
    }

    public static RenderType armorCutoutNoCull(ResourceLocation texture) {
        return named("armor_cutout_no_cull[" + texture + "]", DefaultVertexFormat.NEW_ENTITY, VertexFormat.Mode.QUADS);
    }

    public static RenderType eyes(ResourceLocation texture) {
        return named("eyes[" + texture + "]", DefaultVertexFormat.NEW_ENTITY, VertexFormat.Mode.QUADS);
    }

    static final class CompositeRenderType extends RenderType {
        private final CompositeState state;

        CompositeRenderType(String name, VertexFormat format, VertexFormat.Mode mode, int bufferSize, boolean affectsCrumbling, boolean sortOnUpload,
                            CompositeState state) {
            super(name, format, mode, bufferSize, affectsCrumbling, sortOnUpload, () -> {
            }, () -> {
            });
            this.state = state;
        }
    }

    public static final class CompositeState {
        private final boolean outline;

        private CompositeState(boolean outline) {
            this.outline = outline;
        }

        public static CompositeStateBuilder builder() {
            return new CompositeStateBuilder();
        }

        public static final class CompositeStateBuilder {
            private ShaderStateShard shader;
            private LineStateShard line;
            private LayeringStateShard layering;
            private TransparencyStateShard transparency;
            private WriteMaskStateShard writeMask;
            private CullStateShard cull;
            private DepthTestStateShard depthTest;

            public CompositeStateBuilder setShaderState(ShaderStateShard shader) {
                this.shader = shader;
                return this;
            }

            public CompositeStateBuilder setLineState(LineStateShard line) {
                this.line = line;
                return this;
            }

            public CompositeStateBuilder setLayeringState(LayeringStateShard layering) {
                this.layering = layering;
                return this;
            }

            public CompositeStateBuilder setTransparencyState(TransparencyStateShard transparency) {
                this.transparency = transparency;
                return this;
            }

            public CompositeStateBuilder setWriteMaskState(WriteMaskStateShard writeMask) {
                this.writeMask = writeMask;
                return this;
            }

            public CompositeStateBuilder setCullState(CullStateShard cull) {
                this.cull = cull;
                return this;
            }

            public CompositeStateBuilder setDepthTestState(DepthTestStateShard depthTest) {
                this.depthTest = depthTest;
                return this;
            }

            /**
             * Only the outline flag reaches the state here; the shards set on the builder are
             * dropped, unlike Minecraft, whose composite state keeps them all.
             */
            public CompositeState createCompositeState(boolean outline) {
                return new CompositeState(outline);
            }
        }
    }
}
