// Stand-in for net.neoforged (not served by any registry): only what quasium calls.
package net.neoforged.neoforge.client.event;

public abstract class EntityRenderersEvent extends net.neoforged.bus.api.Event implements net.neoforged.fml.event.IModBusEvent {
    protected EntityRenderersEvent() {
    }

    public static class RegisterLayerDefinitions extends EntityRenderersEvent {
        private final java.util.Map<net.minecraft.client.model.geom.ModelLayerLocation, java.util.function.Supplier<net.minecraft.client.model.geom.builders.LayerDefinition>> layers = new java.util.LinkedHashMap<>();

        public RegisterLayerDefinitions() {
        }

        /**
         * Only recorded in this event's map, a later call for the same location replacing the
         * earlier one; NeoForge's event hands each definition on to the client's layer
         * registration instead.
         */
        public void registerLayerDefinition(net.minecraft.client.model.geom.ModelLayerLocation layerLocation, java.util.function.Supplier<net.minecraft.client.model.geom.builders.LayerDefinition> supplier) {
            layers.put(layerLocation, supplier);
        }

        public java.util.Map<net.minecraft.client.model.geom.ModelLayerLocation, java.util.function.Supplier<net.minecraft.client.model.geom.builders.LayerDefinition>> getLayers() {
            return java.util.Collections.unmodifiableMap(layers);
        }
    }

    public static class RegisterRenderers extends EntityRenderersEvent {
        private final java.util.Map<net.minecraft.world.entity.EntityType<?>, net.minecraft.client.renderer.entity.EntityRendererProvider<?>> entityRenderers = new java.util.LinkedHashMap<>();
        private final java.util.Map<net.minecraft.world.level.block.entity.BlockEntityType<?>, net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider<?>> blockEntityRenderers = new java.util.LinkedHashMap<>();

        public RegisterRenderers() {
        }

        /**
         * Only recorded here; NeoForge's event registers the provider with the game's
         * EntityRenderers, and the block entity method with BlockEntityRenderers.
         */
        public <T extends net.minecraft.world.entity.Entity> void registerEntityRenderer(net.minecraft.world.entity.EntityType<? extends T> entityType, net.minecraft.client.renderer.entity.EntityRendererProvider<T> entityRendererProvider) {
            entityRenderers.put(entityType, entityRendererProvider);
        }

        public <T extends net.minecraft.world.level.block.entity.BlockEntity> void registerBlockEntityRenderer(net.minecraft.world.level.block.entity.BlockEntityType<? extends T> blockEntityType, net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider<T> blockEntityRendererProvider) {
            blockEntityRenderers.put(blockEntityType, blockEntityRendererProvider);
        }

        public java.util.Map<net.minecraft.world.entity.EntityType<?>, net.minecraft.client.renderer.entity.EntityRendererProvider<?>> getEntityRenderers() {
            return java.util.Collections.unmodifiableMap(entityRenderers);
        }

        public java.util.Map<net.minecraft.world.level.block.entity.BlockEntityType<?>, net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider<?>> getBlockEntityRenderers() {
            return java.util.Collections.unmodifiableMap(blockEntityRenderers);
        }
    }

    public static class AddLayers extends EntityRenderersEvent {
        private final java.util.Map<net.minecraft.world.entity.EntityType<?>, net.minecraft.client.renderer.entity.EntityRenderer<?>> renderers;
        private final net.minecraft.client.model.geom.EntityModelSet entityModels;

        public AddLayers(java.util.Map<net.minecraft.world.entity.EntityType<?>, net.minecraft.client.renderer.entity.EntityRenderer<?>> renderers, net.minecraft.client.model.geom.EntityModelSet entityModels) {
            this.renderers = renderers;
            this.entityModels = entityModels;
        }

        @SuppressWarnings("unchecked")
        public <T extends net.minecraft.world.entity.LivingEntity, R extends net.minecraft.client.renderer.entity.LivingEntityRenderer<T, ? extends net.minecraft.client.model.EntityModel<T>>> R getRenderer(net.minecraft.world.entity.EntityType<? extends T> entityType) {
            return (R) renderers.get(entityType);
        }

        public net.minecraft.client.model.geom.EntityModelSet getEntityModels() {
            return entityModels;
        }
    }
}
