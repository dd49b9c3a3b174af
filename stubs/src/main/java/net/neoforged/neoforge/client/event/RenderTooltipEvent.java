// Stand-in for net.neoforged (not served by any registry): only what quasium calls.
package net.neoforged.neoforge.client.event;

public abstract class RenderTooltipEvent extends net.neoforged.bus.api.Event {
    private final net.minecraft.world.item.ItemStack itemStack;
    private final net.minecraft.client.gui.GuiGraphics graphics;
    private final int x;
    private final int y;
    private final net.minecraft.client.gui.Font font;

    public RenderTooltipEvent(net.minecraft.world.item.ItemStack itemStack, net.minecraft.client.gui.GuiGraphics graphics, int x, int y, net.minecraft.client.gui.Font font) {
        this.itemStack = itemStack;
        this.graphics = graphics;
        this.x = x;
        this.y = y;
        this.font = font;
    }

    public net.minecraft.world.item.ItemStack getItemStack() {
        return itemStack;
    }

    public net.minecraft.client.gui.GuiGraphics getGraphics() {
        return graphics;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public net.minecraft.client.gui.Font getFont() {
        return font;
    }

    public static class Color extends RenderTooltipEvent {
        private int background;
        private int borderStart;
        private int borderEnd;

        public Color(net.minecraft.world.item.ItemStack itemStack, net.minecraft.client.gui.GuiGraphics graphics, int x, int y, net.minecraft.client.gui.Font font, int background, int borderStart, int borderEnd) {
            super(itemStack, graphics, x, y, font);
            this.background = background;
            this.borderStart = borderStart;
            this.borderEnd = borderEnd;
        }

        public int getBackground() {
            return background;
        }

        public void setBackground(int background) {
            this.background = background;
        }

        public int getBorderStart() {
            return borderStart;
        }

        public void setBorderStart(int borderStart) {
            this.borderStart = borderStart;
        }

        public int getBorderEnd() {
            return borderEnd;
        }

        public void setBorderEnd(int borderEnd) {
            this.borderEnd = borderEnd;
        }
    }
}
