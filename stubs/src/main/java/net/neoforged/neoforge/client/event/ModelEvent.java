// Stand-in for net.neoforged (not served by any registry): only what quasium calls.
package net.neoforged.neoforge.client.event;

public abstract class ModelEvent extends net.neoforged.bus.api.Event {
    protected ModelEvent() {
    }

    public static class ModifyBakingResult extends ModelEvent implements net.neoforged.fml.event.IModBusEvent {
        private final java.util.Map<net.minecraft.client.resources.model.ModelResourceLocation, net.minecraft.client.resources.model.BakedModel> models;

        public ModifyBakingResult(java.util.Map<net.minecraft.client.resources.model.ModelResourceLocation, net.minecraft.client.resources.model.BakedModel> models) {
            this.models = models;
        }

        public java.util.Map<net.minecraft.client.resources.model.ModelResourceLocation, net.minecraft.client.resources.model.BakedModel> getModels() {
            return models;
        }
    }

    public static class RegisterAdditional extends ModelEvent implements net.neoforged.fml.event.IModBusEvent {
        private final java.util.Set<net.minecraft.client.resources.model.ModelResourceLocation> models = new java.util.LinkedHashSet<>();

        public RegisterAdditional() {
        }

        public void register(net.minecraft.client.resources.model.ModelResourceLocation model) {
            models.add(model);
        }

        public java.util.Set<net.minecraft.client.resources.model.ModelResourceLocation> getModels() {
            return java.util.Collections.unmodifiableSet(models);
        }
    }
}
