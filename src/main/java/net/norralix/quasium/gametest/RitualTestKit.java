package net.norralix.quasium.gametest;

import com.mojang.authlib.GameProfile;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.util.FakePlayer;
import net.norralix.quasium.block.ModBlocks;
import net.norralix.quasium.block.entity.NoteJarBlockEntity;
import net.norralix.quasium.data.PlayerKaifData;
import net.norralix.quasium.magic.NoteType;
import net.norralix.quasium.ritual.RitualRegistry;
import net.norralix.quasium.ritual.brazier.RitualBrazierBlockEntity;
import net.norralix.quasium.ritual.brazier.RitualPedestalBlockEntity;
import net.norralix.quasium.ritual.brazier.RitualRun;

/**
 * A stage for the rhythm rendition tests: a platform of quasium blocks with one brazier on
 * it, jars and pedestals placed where needed, and fake players.
 */
final class RitualTestKit {
  /**
   * One block above the centre of the 3 by 3 quasium plate laid at y 1.
   */
  static final BlockPos BRAZIER = new BlockPos(4, 2, 4);

  private final GameTestHelper helper;

  private final List<ServerPlayer> players = new ArrayList<>();

  private final List<Component> chat = new ArrayList<>();

  RitualTestKit(GameTestHelper helper) {
    this.helper = helper;

    for (int x = 3; x <= 5; x++) {
      for (int z = 3; z <= 5; z++) {
        helper.setBlock(new BlockPos(x, 1, z), ModBlocks.QUASIUM_BLOCK.get());
      }
    }
    helper.setBlock(BRAZIER, RitualRegistry.RITUAL_BRAZIER.get());
  }

  RitualBrazierBlockEntity brazier() {
    return (RitualBrazierBlockEntity) helper.getBlockEntity(BRAZIER);
  }

  RitualBrazierBlockEntity brazier(ItemStack catalyst) {
    RitualBrazierBlockEntity brazier = brazier();
    brazier.setCatalyst(catalyst);
    return brazier;
  }

  /** Places a jar holding ml of the given note at plate level and returns it. */
  NoteJarBlockEntity jar(int x, int z, NoteType note, int ml) {
    BlockPos pos = new BlockPos(x, 1, z);
    helper.setBlock(pos, ModBlocks.NOTE_JAR.get());
    NoteJarBlockEntity jar = (NoteJarBlockEntity) helper.getBlockEntity(pos);
    jar.pour(note, ml);
    return jar;
  }

  RitualPedestalBlockEntity pedestal(int x, int z, ItemStack item) {
    BlockPos pos = new BlockPos(x, 1, z);
    helper.setBlock(pos, RitualRegistry.RITUAL_PEDESTAL.get());
    RitualPedestalBlockEntity pedestal = (RitualPedestalBlockEntity) helper.getBlockEntity(pos);
    pedestal.setItem(item);
    return pedestal;
  }

  /** A fake smoker standing at the given spot with the given kaif, its chat captured. */
  ServerPlayer participant(double x, double z, int kaif) {
    // A random id and a numbered name keep several fake players in one test apart.
    ServerPlayer player =
        new FakePlayer(helper.getLevel(), new GameProfile(UUID.randomUUID(), "ritualist-" + players.size())) {
          @Override
          public void sendSystemMessage(Component message, boolean overlay) {
            // Messages go into the shared list instead of a connection.
            chat.add(message);
          }
        };
    // Same height as the brazier, at y 2 relative to the test structure.
    Vec3 at = helper.absoluteVec(new Vec3(x, 2, z));
    player.moveTo(at.x, at.y, at.z, 0f, 0f);
    helper.getLevel().addNewPlayer(player);
    PlayerKaifData.setKaifValue(player, kaif);

    players.add(player);
    return player;
  }

  /**
   * Keeps the draft fed until the ritual ends or the timeout runs out, returning how long it
   * ran. Nobody presses.
   */
  int runFor(int maxTicks, float efficiency) {
    RitualBrazierBlockEntity brazier = brazier();
    int ticks = 0;
    while (brazier.run() != null && ticks < maxTicks) {
      // The draft is fed before the tick, so every tick of the ritual sees it.
      brazier.draftSupplied(Direction.NORTH, efficiency);
      brazier.tickRitual(helper.getLevel());
      ticks++;
    }
    return ticks;
  }

  /**
   * Ticks the ritual without feeding the draft and has every player press once per beat,
   * shifted by the given fraction of a beat. Returns how long it ran.
   */
  int beat(int maxTicks, double offset, ServerPlayer... players) {
    RitualBrazierBlockEntity brazier = brazier();
    int ticks = 0;
    // The first beat still ahead of the run's clock.
    long next =
        brazier.run() == null
            ? 1
            : (long) Math.floor(brazier.run().ticks() / brazier.run().period() - offset) + 1;

    while (brazier.run() != null && ticks < maxTicks) {
      brazier.tickRitual(helper.getLevel());
      ticks++;

      RitualRun run = brazier.run();
      // The ritual may end inside tickRitual, so the loop stops before pressing.
      if (run == null) {
        break;
      }
      // Waits until the run's clock reaches the shifted beat time.
      if (run.ticks() < (next + offset) * run.period()) {
        continue;
      }

      for (ServerPlayer player : players) {
        // Passes the exact beat time, possibly fractional, instead of the current tick.
        brazier.press(player, (next + offset) * run.period());
      }
      // At most one beat is pressed per tick.
      next++;
    }
    return ticks;
  }

  /** Everything the fake players were told. */
  List<Component> chat() {
    return chat;
  }

  /**
   * Removes the fake players from the level so none stay behind after the test.
   */
  void leave() {
    players.forEach(
        player ->
            helper.getLevel().removePlayerImmediately(player, Entity.RemovalReason.DISCARDED));
    players.clear();
  }
}
