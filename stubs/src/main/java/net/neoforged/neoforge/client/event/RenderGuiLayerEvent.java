// Stand-in for net.neoforged (not served by any registry): only what quasium calls.
package net.neoforged.neoforge.client.event;

public abstract class RenderGuiLayerEvent extends net.neoforged.bus.api.Event {
    private final net.minecraft.resources.ResourceLocation name;
    private final net.minecraft.client.gui.GuiGraphics guiGraphics;
    private final net.minecraft.client.DeltaTracker partialTick;

    public RenderGuiLayerEvent(net.minecraft.resources.ResourceLocation name, net.minecraft.client.gui.GuiGraphics guiGraphics, net.minecraft.client.DeltaTracker partialTick) {
        this.name = name;
        this.guiGraphics = guiGraphics;
        this.partialTick = partialTick;
    }

    public net.minecraft.resources.ResourceLocation getName() {
        return name;
    }

    public net.minecraft.client.gui.GuiGraphics getGuiGraphics() {
        return guiGraphics;
    }

    public net.minecraft.client.DeltaTracker getPartialTick() {
        return partialTick;
    }

    public static class Pre extends RenderGuiLayerEvent implements net.neoforged.bus.api.ICancellableEvent {

        public Pre(net.minecraft.resources.ResourceLocation name, net.minecraft.client.gui.GuiGraphics guiGraphics, net.minecraft.client.DeltaTracker partialTick) {
            super(name, guiGraphics, partialTick);
        }
    }

    public static class Post extends RenderGuiLayerEvent {

        public Post(net.minecraft.resources.ResourceLocation name, net.minecraft.client.gui.GuiGraphics guiGraphics, net.minecraft.client.DeltaTracker partialTick) {
            super(name, guiGraphics, partialTick);
        }
    }
}
