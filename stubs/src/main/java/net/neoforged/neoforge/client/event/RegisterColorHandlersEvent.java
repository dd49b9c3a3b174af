// Stand-in for net.neoforged (not served by any registry): only what quasium calls.
package net.neoforged.neoforge.client.event;

public abstract class RegisterColorHandlersEvent extends net.neoforged.bus.api.Event implements net.neoforged.fml.event.IModBusEvent {
    protected RegisterColorHandlersEvent() {
    }

    public static class Block extends RegisterColorHandlersEvent {
        private final java.util.Map<net.minecraft.world.level.block.Block, net.minecraft.client.color.block.BlockColor> colors = new java.util.LinkedHashMap<>();

        public Block() {
        }

        /**
         * Only fills this map, where a later call for a block replaces the earlier one; NeoForge's
         * event passes the handler to the game's BlockColors, and Item passes its handler to
         * ItemColors.
         */
        public void register(net.minecraft.client.color.block.BlockColor blockColor, net.minecraft.world.level.block.Block... blocks) {
            for (net.minecraft.world.level.block.Block block : blocks) {
                colors.put(block, blockColor);
            }
        }

        public java.util.Map<net.minecraft.world.level.block.Block, net.minecraft.client.color.block.BlockColor> getColors() {
            return java.util.Collections.unmodifiableMap(colors);
        }
    }

    public static class Item extends RegisterColorHandlersEvent {
        private final java.util.Map<net.minecraft.world.level.ItemLike, net.minecraft.client.color.item.ItemColor> colors = new java.util.LinkedHashMap<>();

        public Item() {
        }

        public void register(net.minecraft.client.color.item.ItemColor itemColor, net.minecraft.world.level.ItemLike... items) {
            for (net.minecraft.world.level.ItemLike item : items) {
                colors.put(item, itemColor);
            }
        }

        public java.util.Map<net.minecraft.world.level.ItemLike, net.minecraft.client.color.item.ItemColor> getColors() {
            return java.util.Collections.unmodifiableMap(colors);
        }
    }
}
