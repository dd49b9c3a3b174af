// Stand-in for net.neoforged (not served by any registry): only what quasium calls.
package net.neoforged.neoforge.client.extensions.common;

public class RegisterClientExtensionsEvent extends net.neoforged.bus.api.Event implements net.neoforged.fml.event.IModBusEvent {
    private final java.util.Map<net.neoforged.neoforge.fluids.FluidType, IClientFluidTypeExtensions> fluidTypes = new java.util.LinkedHashMap<>();

    public RegisterClientExtensionsEvent() {
    }

    public void registerFluidType(IClientFluidTypeExtensions extensions, net.neoforged.neoforge.fluids.FluidType... types) {
        for (net.neoforged.neoforge.fluids.FluidType type : types) {
            fluidTypes.put(type, extensions);
        }
    }

    /**
     * NeoForge's event has no such getter; this stub keeps the registrations on the event itself.
     */
    public java.util.Map<net.neoforged.neoforge.fluids.FluidType, IClientFluidTypeExtensions> getFluidTypes() {
        return java.util.Collections.unmodifiableMap(fluidTypes);
    }
}
