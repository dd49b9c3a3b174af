// Stand-in for net.neoforged (not served by any registry): only what quasium calls.
package net.neoforged.neoforge.client.event;

public class RegisterKeyMappingsEvent extends net.neoforged.bus.api.Event implements net.neoforged.fml.event.IModBusEvent {
    private final java.util.List<net.minecraft.client.KeyMapping> mappings = new java.util.ArrayList<>();

    public RegisterKeyMappingsEvent() {
    }

    public void register(net.minecraft.client.KeyMapping key) {
        mappings.add(key);
    }

    public java.util.List<net.minecraft.client.KeyMapping> getMappings() {
        return java.util.List.copyOf(mappings);
    }
}
