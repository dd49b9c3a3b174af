// Stand-in for net.minecraft (not served by any registry): only what quasium calls.
package net.minecraft.client.gui.screens;

import java.util.ArrayList;
import java.util.List;

import com.mojang.blaze3d.platform.InputConstants;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Renderable;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.components.events.AbstractContainerEventHandler;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import org.lwjgl.glfw.GLFW;

// A screen: init(Minecraft, width, height) lays out its widgets, input goes to them, render draws nothing but runs the widgets' own render logic.
public abstract class Screen extends AbstractContainerEventHandler implements Renderable {
    protected final Component title;
    private final List<GuiEventListener> children = new ArrayList<>();
    public final List<Renderable> renderables = new ArrayList<>();
    protected Minecraft minecraft;
    protected Font font;
    public int width;
    public int height;
    private boolean initialized;
    private List<FormattedCharSequence> deferredTooltip;

    protected Screen(Component title) {
        this.title = title;
    }

    public Component getTitle() {
        return this.title;
    }

    public final void init(Minecraft minecraft, int width, int height) {
        this.minecraft = minecraft;
        this.font = minecraft.font;
        this.width = width;
        this.height = height;
        if (!this.initialized) {
            this.init();
        } else {
            this.rebuildWidgets();
        }
        this.initialized = true;
    }

    public void resize(Minecraft minecraft, int width, int height) {
        this.width = width;
        this.height = height;
        this.rebuildWidgets();
    }

    protected void init() {
    }

    protected void rebuildWidgets() {
        this.clearWidgets();
        this.setFocused(null);
        this.init();
    }

    protected void clearWidgets() {
        this.renderables.clear();
        this.children.clear();
    }

    protected <T extends GuiEventListener & Renderable> T addRenderableWidget(T widget) {
        this.renderables.add(widget);
        this.children.add(widget);
        return widget;
    }

    protected <T extends Renderable> T addRenderableOnly(T renderable) {
        this.renderables.add(renderable);
        return renderable;
    }

    protected <T extends GuiEventListener> T addWidget(T listener) {
        this.children.add(listener);
        return listener;
    }

    protected void removeWidget(GuiEventListener listener) {
        if (listener instanceof Renderable renderable) this.renderables.remove(renderable);
        this.children.remove(listener);
    }

    @Override
    public List<? extends GuiEventListener> children() {
        return this.children;
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        this.renderBackground(graphics, mouseX, mouseY, partialTick);
        for (Renderable renderable : List.copyOf(this.renderables)) {
            renderable.render(graphics, mouseX, mouseY, partialTick);
        }
    }

    /**
     * Draws nothing in this stub, unlike the game's Screen, which paints a background behind the
     * widgets.
     */
    public void renderBackground(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
    }

    protected void renderMenuBackground(GuiGraphics graphics) {
        this.renderMenuBackground(graphics, 0, 0, this.width, this.height);
    }

    /**
     * Empty here, where the game draws the menu background texture over the given area.
     */
    protected void renderMenuBackground(GuiGraphics graphics, int x, int y, int width, int height) {
    }

    public void tick() {
    }

    public void removed() {
    }

    public void added() {
    }

    public boolean isPauseScreen() {
        return true;
    }

    public boolean shouldCloseOnEsc() {
        return true;
    }

    public void onClose() {
        this.minecraft.setScreen(null);
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        if (keyCode == InputConstants.KEY_ESCAPE && this.shouldCloseOnEsc()) {
            this.onClose();
            return true;
        }
        // Only Escape is handled before the children; the game's Screen also moves focus with Tab
        // and the arrow keys when no child takes the key.
        return super.keyPressed(keyCode, scanCode, modifiers);
    }

    public void setTooltipForNextRenderPass(Component tooltip) {
        this.setTooltipForNextRenderPass(this.font.split(tooltip, Math.max(this.width / 2, 200)));
    }

    public void setTooltipForNextRenderPass(List<FormattedCharSequence> tooltip) {
        // The stored lines are never drawn in this stub; the game shows the deferred tooltip once
        // the screen has rendered.
        this.deferredTooltip = tooltip;
    }

    public void setTooltipForNextRenderPass(Tooltip tooltip) {
        this.setTooltipForNextRenderPass(tooltip.getMessage());
    }

    // The lines the game shows for a stack's tooltip: the stack's own (which posts ItemTooltipEvent) for the local player.
    public static List<Component> getTooltipFromItem(Minecraft minecraft, net.minecraft.world.item.ItemStack stack) {
        // Always asks for the normal lines, where the game asks for the advanced ones when
        // advanced tooltips are switched on in the options.
        return stack.getTooltipLines(net.minecraft.world.item.Item.TooltipContext.of(minecraft.level), minecraft.player, net.minecraft.world.item.TooltipFlag.NORMAL);
    }

    public static boolean hasControlDown() {
        return Minecraft.ON_OSX
                ? InputConstants.isKeyDown(0L, GLFW.GLFW_KEY_LEFT_SUPER) || InputConstants.isKeyDown(0L, GLFW.GLFW_KEY_RIGHT_SUPER)
                : InputConstants.isKeyDown(0L, GLFW.GLFW_KEY_LEFT_CONTROL) || InputConstants.isKeyDown(0L, GLFW.GLFW_KEY_RIGHT_CONTROL);
    }

    public static boolean hasShiftDown() {
        return InputConstants.isKeyDown(0L, GLFW.GLFW_KEY_LEFT_SHIFT) || InputConstants.isKeyDown(0L, GLFW.GLFW_KEY_RIGHT_SHIFT);
    }

    public static boolean hasAltDown() {
        return InputConstants.isKeyDown(0L, GLFW.GLFW_KEY_LEFT_ALT) || InputConstants.isKeyDown(0L, GLFW.GLFW_KEY_RIGHT_ALT);
    }
}
