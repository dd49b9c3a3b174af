// Stand-in for net.neoforged (not served by any registry): only what quasium calls.
package net.neoforged.neoforge.client.event;

public class RegisterGuiLayersEvent extends net.neoforged.bus.api.Event implements net.neoforged.fml.event.IModBusEvent {
    private final java.util.List<Layer> layers = new java.util.ArrayList<>();

    public RegisterGuiLayersEvent() {
    }

    public void registerBelowAll(net.minecraft.resources.ResourceLocation id, net.minecraft.client.gui.LayeredDraw.Layer layer) {
        layers.add(0, new Layer(id, layer));
    }

    public void registerAboveAll(net.minecraft.resources.ResourceLocation id, net.minecraft.client.gui.LayeredDraw.Layer layer) {
        layers.add(new Layer(id, layer));
    }

    /**
     * Any other that is not in this event's list, vanilla layers included, puts the layer on top
     * here (and registerBelow puts it at the bottom); NeoForge places it beside that layer.
     */
    public void registerAbove(net.minecraft.resources.ResourceLocation other, net.minecraft.resources.ResourceLocation id, net.minecraft.client.gui.LayeredDraw.Layer layer) {
        int at = indexOf(other);
        layers.add(at < 0 ? layers.size() : at + 1, new Layer(id, layer));
    }

    public void registerBelow(net.minecraft.resources.ResourceLocation other, net.minecraft.resources.ResourceLocation id, net.minecraft.client.gui.LayeredDraw.Layer layer) {
        int at = indexOf(other);
        layers.add(at < 0 ? 0 : at, new Layer(id, layer));
    }

    private int indexOf(net.minecraft.resources.ResourceLocation id) {
        for (int i = 0; i < layers.size(); i++) {
            if (layers.get(i).id().equals(id)) {
                return i;
            }
        }
        return -1;
    }

    /** The mod's layers in drawing order (vanilla layers they were placed against are not listed). */
    public java.util.List<Layer> getLayers() {
        return java.util.List.copyOf(layers);
    }

    public record Layer(net.minecraft.resources.ResourceLocation id, net.minecraft.client.gui.LayeredDraw.Layer layer) {
    }
}
