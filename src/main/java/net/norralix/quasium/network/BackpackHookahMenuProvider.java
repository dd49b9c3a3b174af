/*
 * Supplies the title and menu when a backpack hookah screen opens, building a new
 * BackpackHookahMenu around the state object given at construction.
 */
package net.norralix.quasium.network;

import net.minecraft.network.chat.Component;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.norralix.quasium.data.BackpackHookahState;
import net.norralix.quasium.screen.BackpackHookahMenu;

import org.jetbrains.annotations.Nullable;

/** Opens the backpack hookah menu for the given hookah state */
public class BackpackHookahMenuProvider implements MenuProvider {
  /**
   * This one state instance is passed to every menu the provider creates, so all of those menus
   * share it.
   */
  private final BackpackHookahState state;

  public BackpackHookahMenuProvider(BackpackHookahState state) {
    this.state = state;
  }

  @Override
  public Component getDisplayName() {
    return Component.translatable("container.quasium.backpack_hookah");
  }

  @Nullable
  @Override
  public AbstractContainerMenu createMenu(int containerId, Inventory playerInventory,
      Player player) {
    return new BackpackHookahMenu(containerId, playerInventory, state);
  }
}
