// Stand-in for net.neoforged (not served by any registry): only what quasium calls.
package net.neoforged.neoforge.client.event;

public class RegisterDimensionSpecialEffectsEvent extends net.neoforged.bus.api.Event implements net.neoforged.fml.event.IModBusEvent {
    private final java.util.Map<net.minecraft.resources.ResourceLocation, net.minecraft.client.renderer.DimensionSpecialEffects> effects = new java.util.LinkedHashMap<>();

    public RegisterDimensionSpecialEffectsEvent() {
    }

    public void register(net.minecraft.resources.ResourceLocation dimensionType, net.minecraft.client.renderer.DimensionSpecialEffects effects) {
        this.effects.put(dimensionType, effects);
    }

    public java.util.Map<net.minecraft.resources.ResourceLocation, net.minecraft.client.renderer.DimensionSpecialEffects> getEffects() {
        return java.util.Collections.unmodifiableMap(effects);
    }
}
