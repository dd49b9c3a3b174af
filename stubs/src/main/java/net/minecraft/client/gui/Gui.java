// Stand-in for net.minecraft (not served by any registry): only what quasium calls.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.gui.components.BossHealthOverlay;
import net.minecraft.client.gui.components.ChatComponent;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;
import net.neoforged.neoforge.client.event.RenderGuiLayerEvent;
import net.neoforged.neoforge.client.gui.VanillaGuiLayers;
import net.neoforged.neoforge.common.NeoForge;

// The in-game HUD: the chat, the overlay message, the heights the status bars have taken, and its layers: the game's own
// (which draw nothing) and those registered with RegisterGuiLayersEvent, each between RenderGuiLayerEvent.Pre and Post.
public class Gui {
    /**
     * Events are posted for only these three of the game's layers; the game posts them for every
     * vanilla layer it draws.
     */
    private static final List<ResourceLocation> VANILLA_LAYERS = List.of(VanillaGuiLayers.AIR_LEVEL, VanillaGuiLayers.EXPERIENCE_BAR, VanillaGuiLayers.EXPERIENCE_LEVEL);

    public int leftHeight = 39;
    public int rightHeight = 39;

    private final ChatComponent chat = new ChatComponent();
    private final BossHealthOverlay bossOverlay = new BossHealthOverlay();
    private Component title;
    private Component subtitle;
    private int titleFadeInTime;
    private int titleStayTime;
    private int titleFadeOutTime;
    private Component overlayMessage;
    private boolean animateOverlayMessageColor;
    private final List<RegisterGuiLayersEvent.Layer> layers = new ArrayList<>();

    // Host hook: the layers the mod registered.
    public void setLayers(List<RegisterGuiLayersEvent.Layer> layers) {
        this.layers.clear();
        this.layers.addAll(layers);
    }

    public void render(GuiGraphics graphics, DeltaTracker deltaTracker) {
        for (ResourceLocation id : VANILLA_LAYERS) {
            if (!NeoForge.EVENT_BUS.post(new RenderGuiLayerEvent.Pre(id, graphics, deltaTracker)).isCanceled()) {
                NeoForge.EVENT_BUS.post(new RenderGuiLayerEvent.Post(id, graphics, deltaTracker));
            }
        }
        for (RegisterGuiLayersEvent.Layer layer : this.layers) {
            if (!NeoForge.EVENT_BUS.post(new RenderGuiLayerEvent.Pre(layer.id(), graphics, deltaTracker)).isCanceled()) {
                layer.layer().render(graphics, deltaTracker);
                NeoForge.EVENT_BUS.post(new RenderGuiLayerEvent.Post(layer.id(), graphics, deltaTracker));
            }
        }
    }

    public ChatComponent getChat() {
        return this.chat;
    }

    public void setOverlayMessage(Component message, boolean animateColor) {
        this.overlayMessage = message;
        this.animateOverlayMessageColor = animateColor;
    }

    public Component getOverlayMessage() {
        return this.overlayMessage;
    }

    public BossHealthOverlay getBossOverlay() {
        return this.bossOverlay;
    }

    public void setTitle(Component title) {
        this.title = title;
    }

    public void setSubtitle(Component subtitle) {
        this.subtitle = subtitle;
    }

    public void setTimes(int fadeIn, int stay, int fadeOut) {
        // Negative times are stored as given; the game keeps the previous value for any time below
        // zero.
        this.titleFadeInTime = fadeIn;
        this.titleStayTime = stay;
        this.titleFadeOutTime = fadeOut;
    }

    public Component getTitle() {
        return this.title;
    }

    public Component getSubtitle() {
        return this.subtitle;
    }
}
