// Stand-in for net.minecraft (not served by any registry): the crafting table's menu, for quasium's crafted items.
package net.minecraft.world.inventory;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.CraftingInput;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.block.Blocks;

/** Result (0), 3x3 grid (1-9), main inventory (10-36), hotbar (37-45). On the server the result shows what the grid's matching crafting recipe makes. */
public class CraftingMenu extends AbstractContainerMenu {
    public static final int RESULT_SLOT = 0;
    private final SimpleContainer craftSlots = new SimpleContainer(9);
    private final SimpleContainer resultSlots = new SimpleContainer(1);
    private final ContainerLevelAccess access;

    public CraftingMenu(int containerId, Inventory inventory) {
        this(containerId, inventory, ContainerLevelAccess.NULL);
    }

    public CraftingMenu(int containerId, Inventory inventory, ContainerLevelAccess access) {
        super(MenuType.CRAFTING, containerId);
        this.access = access;
        this.addSlot(new ResultSlot(this.craftSlots, this.resultSlots, 0, 124, 35));
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 3; col++) this.addSlot(new Slot(this.craftSlots, col + row * 3, 30 + col * 18, 17 + row * 18));
        }
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) this.addSlot(new Slot(inventory, col + (row + 1) * 9, 8 + col * 18, 84 + row * 18));
        }
        for (int col = 0; col < 9; col++) this.addSlot(new Slot(inventory, col, 8 + col * 18, 142));
        this.craftSlots.addListener(this::slotsChanged);
    }

    @Override
    public void slotsChanged(Container container) {
        // The game's menu also checks that the player may use the recipe, records it as used, and
        // sends the new result slot straight to that player. This stub only assembles the matching
        // recipe's result.
        this.access.execute((level, pos) -> {
            if (!(level instanceof ServerLevel server)) return;
            CraftingInput input = CraftingInput.of(3, 3, this.craftSlots.getItems());
            this.resultSlots.setItem(0, server.getRecipeManager().getRecipeFor(RecipeType.CRAFTING, input, server)
                    .map(recipe -> recipe.value().assemble(input, server.registryAccess())).orElse(ItemStack.EMPTY));
        });
        super.slotsChanged(container);
    }

    /** Shift-clicks move nothing here: the mod's crafting takes the result by a plain click. */
    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        // The game's menu moves the stack between the result, the grid and the inventory.
        return ItemStack.EMPTY;
    }

    @Override
    public boolean stillValid(Player player) {
        return stillValid(this.access, player, Blocks.CRAFTING_TABLE);
    }

    @Override
    public void removed(Player player) {
        super.removed(player);
        this.access.execute((level, pos) -> this.clearContainer(player, this.craftSlots));
    }
}
