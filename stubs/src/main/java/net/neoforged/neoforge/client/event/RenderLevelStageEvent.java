// Stand-in for net.neoforged (not served by any registry): only what quasium calls.
package net.neoforged.neoforge.client.event;

public class RenderLevelStageEvent extends net.neoforged.bus.api.Event {
    private final Stage stage;
    private final net.minecraft.client.renderer.LevelRenderer levelRenderer;
    private final com.mojang.blaze3d.vertex.PoseStack poseStack;
    private final org.joml.Matrix4f projectionMatrix;
    private final int renderTick;
    private final net.minecraft.client.DeltaTracker partialTick;
    private final net.minecraft.client.Camera camera;

    public RenderLevelStageEvent(Stage stage, net.minecraft.client.renderer.LevelRenderer levelRenderer, com.mojang.blaze3d.vertex.PoseStack poseStack, org.joml.Matrix4f projectionMatrix, int renderTick, net.minecraft.client.DeltaTracker partialTick, net.minecraft.client.Camera camera) {
        this.stage = stage;
        this.levelRenderer = levelRenderer;
        this.poseStack = poseStack;
        this.projectionMatrix = projectionMatrix;
        this.renderTick = renderTick;
        this.partialTick = partialTick;
        this.camera = camera;
    }

    public Stage getStage() {
        return stage;
    }

    public net.minecraft.client.renderer.LevelRenderer getLevelRenderer() {
        return levelRenderer;
    }

    public com.mojang.blaze3d.vertex.PoseStack getPoseStack() {
        return poseStack;
    }

    public org.joml.Matrix4f getProjectionMatrix() {
        return projectionMatrix;
    }

    public int getRenderTick() {
        return renderTick;
    }

    public net.minecraft.client.DeltaTracker getPartialTick() {
        return partialTick;
    }

    public net.minecraft.client.Camera getCamera() {
        return camera;
    }
    /**
     * A fixed enum in this stub, whereas NeoForge's Stage is a class to which mods can add stages
     * of their own.
     */
    public enum Stage {
        AFTER_SKY,
        AFTER_SOLID_BLOCKS,
        AFTER_CUTOUT_MIPPED_BLOCKS_BLOCKS,
        AFTER_CUTOUT_BLOCKS,
        AFTER_ENTITIES,
        AFTER_BLOCK_ENTITIES,
        AFTER_TRANSLUCENT_BLOCKS,
        AFTER_TRIPWIRE_BLOCKS,
        AFTER_PARTICLES,
        AFTER_WEATHER,
        AFTER_LEVEL
    }
}
