/*
 * Lets players order treatises from a three-slot table. order checks stock and the player's
 * insight, deducts the insight and raises the queue count. serverTick then advances a progress
 * counter each tick until one paper and one ink become a treatise in the output slot. The queue
 * count, the progress and the last orderer's UUID are saved with the block. Both counters reach
 * the open menu through a two-value data view that cannot be written to.
 */
package net.norralix.quasium.mind.table;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.Containers;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.items.ItemStackHandler;
import net.norralix.quasium.advancements.triggers.SmokecraftTrigger;
import net.norralix.quasium.data.PlayerMagicData;
import net.norralix.quasium.mind.MindConfig;
import net.norralix.quasium.mind.MindRegistry;
import net.norralix.quasium.progression.ConfigArgs;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Turns paper and ink into treatises, one per order; each order costs the ordering player
 * insight up front.
 */
public class ResearchTableBlockEntity extends BlockEntity implements MenuProvider {
  /**
   * Slot indices into items, used by the validity check, the stock checks and the extraction in
   * finish.
   */
  public static final int PAPER = 0;
  public static final int INK = 1;
  public static final int OUTPUT = 2;

  /**
   * Ticks spent on the current treatise. It is reset to zero only when a treatise is finished, so
   * it holds its value while stock is missing.
   */
  private int progress;
  /**
   * Treatises that have been paid for but not yet written; the insight for each one was taken when
   * it was ordered.
   */
  private int queued;
  /**
   * UUID of the most recent orderer, who gets the advancement trigger for every treatise finished
   * after that order. It is null until someone orders.
   */
  @Nullable private UUID writer;

  private final ItemStackHandler items = new ItemStackHandler(3) {
    @Override public boolean isItemValid(int slot, @NotNull ItemStack stack) {
      return switch (slot) {
        case PAPER -> stack.is(Items.PAPER);
        case INK -> stack.is(Items.INK_SAC);
        default -> stack.is(MindRegistry.TREATISE.get());
      };
    }
    // Marks the block entity dirty on any slot change so that the inventory gets saved.
    @Override protected void onContentsChanged(int slot) {
      setChanged();
    }
  };

  private final ContainerData data = new ContainerData() {
    @Override public int get(int index) {
      // Index 0 reads progress; any other index reads queued.
      return index == 0 ? progress : queued;
    }
    // Writes are ignored, so the menu side cannot change the table's counters.
    @Override public void set(int index, int value) {
    }
    @Override public int getCount() {
      return 2;
    }
  };

  public ResearchTableBlockEntity(BlockPos pos, BlockState state) {
    super(MindRegistry.RESEARCH_TABLE_BE.get(), pos, state);
  }

  public ItemStackHandler getItems() {
    return items;
  }

  /** How long one treatise takes to write, configurable */
  public static int writeTicks() {
    // Converts the synced config seconds into ticks at 20 per second; for example, 30 seconds
    // gives 600 ticks.
    return ConfigArgs.synced(MindConfig.TREATISE_SECONDS) * 20;
  }

  private boolean stocked() {
    // True only when paper and ink are present and the output slot has room for the one treatise
    // that finish inserts.
    ItemStack output = items.getStackInSlot(OUTPUT);
    return !items.getStackInSlot(PAPER).isEmpty()
        && !items.getStackInSlot(INK).isEmpty()
        && output.getCount() < output.getMaxStackSize();
  }

  /** Queues one more treatise, charging its insight up front; limited by the paper and ink in stock */
  public boolean order(ServerPlayer player) {
    int price = MindConfig.TREATISE_INSIGHT.getAsInt();
    // Each treatise uses one paper and one ink. For example, 5 paper and 3 ink give 3 pairs, so
    // once 3 are queued a fourth order is refused.
    int pairs = Math.min(items.getStackInSlot(PAPER).getCount(),
        items.getStackInSlot(INK).getCount());
    if (queued >= pairs || !stocked()) {
      player.displayClientMessage(Component.translatable("quasium.research_table.no_paper"), true);
      return false;
    }
    // Insight is checked only after stock, so a player with no paper sees the stock message even
    // if they also lack insight.
    if (PlayerMagicData.getInsight(player) < price) {
      player.displayClientMessage(Component.translatable(
          "quasium.research_table.no_insight", price), true);
      return false;
    }
    // A negative amount deducts the price from the player's insight.
    PlayerMagicData.addInsight(player, -price);
    queued += 1;
    writer = player.getUUID();
    setChanged();
    return true;
  }

  /** Runs on the server; writes while something is queued and stocked, a treatise at the end */
  public static void serverTick(Level level, BlockPos pos, BlockState state,
      ResearchTableBlockEntity table) {
    // An empty queue or missing stock pauses writing without resetting progress.
    if (table.queued <= 0 || !table.stocked()) {
      return;
    }
    // Plays the writing sound when progress is 0, 20, 40 and so on, at a pitch between 0.9 and
    // 1.1.
    if (table.progress % 20 == 0) {
      level.playSound(null, pos, MindRegistry.TREATISE_WRITE.get(), SoundSource.BLOCKS, 0.7F,
          0.9F + level.random.nextFloat() * 0.2F);
    }
    table.progress += 1;
    if (table.progress >= writeTicks()) {
      table.finish(level);
    }
    // Marks the entity dirty on every working tick so that progress and the queue are saved.
    table.setChanged();
  }

  private void finish(Level level) {
    progress = 0;
    queued -= 1;
    // Takes one of each input; stocked() confirmed on this tick that both slots are non-empty.
    items.extractItem(PAPER, 1, false);
    items.extractItem(INK, 1, false);
    items.insertItem(OUTPUT, new ItemStack(MindRegistry.TREATISE.get()), false);
    // Fires only if a player with the writer's UUID is found in this level and is a server player.
    if (writer != null && level.getPlayerByUUID(writer) instanceof ServerPlayer player) {
      SmokecraftTrigger.fire(player, "treatise");
    }
  }

  /** Lets a broken writing table spill its paper, ink and treatises */
  public void dropContents() {
    // Makes one drop call per slot at the block position, looping over empty slots as well.
    for (int slot = 0; slot < items.getSlots(); slot++) {
      Containers.dropItemStack(level, worldPosition.getX(), worldPosition.getY(),
          worldPosition.getZ(), items.getStackInSlot(slot));
    }
  }

  @Override
  protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
    super.saveAdditional(tag, registries);
    // Saves the inventory under the key inventory and the counters under Progress and Queued;
    // Writer is written only when it is set.
    tag.put("inventory", items.serializeNBT(registries));
    tag.putInt("Progress", progress);
    tag.putInt("Queued", queued);
    if (writer != null) {
      tag.putUUID("Writer", writer);
    }
  }

  @Override
  protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
    super.loadAdditional(tag, registries);
    items.deserializeNBT(registries, tag.getCompound("inventory"));
    progress = tag.getInt("Progress");
    queued = tag.getInt("Queued");
    // A missing Writer key restores null, and missing counters read as 0.
    writer = tag.hasUUID("Writer") ? tag.getUUID("Writer") : null;
  }

  @Override
  public Component getDisplayName() {
    return Component.translatable("container.quasium.research_table");
  }

  @Override
  public AbstractContainerMenu createMenu(int containerId, Inventory inventory, Player player) {
    // Passes the data view to the menu so that it can show progress and queued.
    return new ResearchTableMenu(containerId, inventory, this, data);
  }
}
