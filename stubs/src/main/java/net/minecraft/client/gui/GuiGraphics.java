// Stand-in for net.minecraft (not served by any registry): only what quasium calls.
package net.minecraft.client.gui;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.List;
import java.util.Optional;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.item.ItemStack;

// Draws nothing; keeps a real pose stack, the scissor stack and the shader colour, and measures the strings it is given.
public class GuiGraphics {
    private final Minecraft minecraft;
    private final PoseStack pose = new PoseStack();
    private final MultiBufferSource.BufferSource bufferSource;
    private final Deque<int[]> scissors = new ArrayDeque<>();
    private final float[] color = {1.0F, 1.0F, 1.0F, 1.0F};

    public GuiGraphics(Minecraft minecraft, MultiBufferSource.BufferSource bufferSource) {
        this.minecraft = minecraft;
        this.bufferSource = bufferSource;
    }

    public GuiGraphics(Minecraft minecraft) {
        this(minecraft, minecraft.renderBuffers().bufferSource());
    }

    public int guiWidth() {
        return this.minecraft.getWindow().getGuiScaledWidth();
    }

    public int guiHeight() {
        return this.minecraft.getWindow().getGuiScaledHeight();
    }

    public PoseStack pose() {
        return this.pose;
    }

    public MultiBufferSource.BufferSource bufferSource() {
        return this.bufferSource;
    }

    public void flush() {
        this.bufferSource.endBatch();
    }

    /**
     * Only stores the colour in an array that nothing in this stub reads; the game's method sets
     * the shader colour that tints later drawing.
     */
    public void setColor(float r, float g, float b, float a) {
        this.color[0] = r;
        this.color[1] = g;
        this.color[2] = b;
        this.color[3] = a;
    }

    public void enableScissor(int minX, int minY, int maxX, int maxY) {
        int[] area = {minX, minY, maxX, maxY};
        int[] outer = this.scissors.peekLast();
        if (outer != null) {
            area = new int[] {Math.max(minX, outer[0]), Math.max(minY, outer[1]), Math.min(maxX, outer[2]), Math.min(maxY, outer[3])};
        }
        this.scissors.addLast(area);
    }

    /**
     * An unmatched call does nothing here, while the game's scissor stack throws on underflow.
     */
    public void disableScissor() {
        this.scissors.pollLast();
    }

    public boolean containsPointInScissor(int x, int y) {
        int[] area = this.scissors.peekLast();
        return area == null || x >= area[0] && x < area[2] && y >= area[1] && y < area[3];
    }

    /**
     * Draws nothing, like the other fill, line and outline methods below; the game's versions
     * paint the area with the colour.
     */
    public void fill(int minX, int minY, int maxX, int maxY, int color) {
    }

    public void fill(int minX, int minY, int maxX, int maxY, int z, int color) {
    }

    public void fill(RenderType renderType, int minX, int minY, int maxX, int maxY, int color) {
    }

    public void fillGradient(int minX, int minY, int maxX, int maxY, int colorFrom, int colorTo) {
    }

    public void hLine(int minX, int maxX, int y, int color) {
    }

    public void vLine(int x, int minY, int maxY, int color) {
    }

    public void renderOutline(int x, int y, int width, int height, int color) {
    }

    public int drawString(Font font, String text, int x, int y, int color) {
        return this.drawString(font, text, x, y, color, true);
    }

    public int drawString(Font font, String text, int x, int y, int color, boolean dropShadow) {
        return text == null ? 0 : x + font.width(text) + (dropShadow ? 1 : 0);
    }

    public int drawString(Font font, Component text, int x, int y, int color) {
        return this.drawString(font, text, x, y, color, true);
    }

    public int drawString(Font font, Component text, int x, int y, int color, boolean dropShadow) {
        return x + font.width(text) + (dropShadow ? 1 : 0);
    }

    public int drawString(Font font, FormattedCharSequence text, int x, int y, int color) {
        return this.drawString(font, text, x, y, color, true);
    }

    public int drawString(Font font, FormattedCharSequence text, int x, int y, int color, boolean dropShadow) {
        return x + font.width(text) + (dropShadow ? 1 : 0);
    }

    public void drawCenteredString(Font font, String text, int x, int y, int color) {
        this.drawString(font, text, x - font.width(text) / 2, y, color);
    }

    public void drawCenteredString(Font font, Component text, int x, int y, int color) {
        this.drawString(font, text, x - font.width(text) / 2, y, color);
    }

    public void drawCenteredString(Font font, FormattedCharSequence text, int x, int y, int color) {
        this.drawString(font, text, x - font.width(text) / 2, y, color);
    }

    public void drawWordWrap(Font font, Component text, int x, int y, int lineWidth, int color) {
        for (FormattedCharSequence line : font.split(text, lineWidth)) {
            this.drawString(font, line, x, y, color, false);
            y += font.lineHeight;
        }
    }

    /**
     * The blit, sprite and item methods below draw nothing in this stub, where the game's ones
     * draw the texture region, sprite or item.
     */
    public void blit(ResourceLocation atlas, int x, int y, int uOffset, int vOffset, int width, int height) {
    }

    public void blit(ResourceLocation atlas, int x, int y, float uOffset, float vOffset, int width, int height, int textureWidth, int textureHeight) {
    }

    public void blit(ResourceLocation atlas, int x, int y, int width, int height, float uOffset, float vOffset, int uWidth, int vHeight, int textureWidth, int textureHeight) {
    }

    public void blitSprite(ResourceLocation sprite, int x, int y, int width, int height) {
    }

    public void blitSprite(ResourceLocation sprite, int textureWidth, int textureHeight, int uPosition, int vPosition, int x, int y, int uWidth, int vHeight) {
    }

    public void renderItem(ItemStack stack, int x, int y) {
    }

    public void renderItem(ItemStack stack, int x, int y, int seed) {
    }

    public void renderFakeItem(ItemStack stack, int x, int y) {
    }

    public void renderItemDecorations(Font font, ItemStack stack, int x, int y) {
    }

    public void renderItemDecorations(Font font, ItemStack stack, int x, int y, String text) {
    }

    // Asks for the stack's tooltip lines as the game does; nothing is drawn.
    public void renderTooltip(Font font, ItemStack stack, int mouseX, int mouseY) {
        this.renderComponentTooltip(font, net.minecraft.client.gui.screens.Screen.getTooltipFromItem(this.minecraft, stack), mouseX, mouseY);
    }

    public void renderTooltip(Font font, Component text, int mouseX, int mouseY) {
    }

    public void renderTooltip(Font font, List<? extends FormattedCharSequence> lines, int mouseX, int mouseY) {
    }

    /**
     * Draws nothing here, as do the two overloads above; the game's methods draw the lines as a
     * tooltip box near the mouse.
     */
    public void renderComponentTooltip(Font font, List<Component> lines, int mouseX, int mouseY) {
    }
}
