package net.norralix.quasium.golem.program;

import java.util.List;

import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

/**
 * Program blocks and the card ride the anvil's advancement: players who
 * already have it are taught their recipes on login.
 */
@EventBusSubscriber(modid = "quasium")
public final class ProgramRecipes {
  private static final ResourceLocation ANVIL = id("progression/obtained_anvil");

  private static final List<ResourceLocation> TAUGHT_BY_ANVIL =
      List.of(
          id("program_table"),
          id("place_marker"),
          id("program_card"));

  private ProgramRecipes() {}

  @SubscribeEvent
  public static void onLogin(PlayerEvent.PlayerLoggedInEvent event) {
    // Only server players hold advancement progress to check.
    if (event.getEntity() instanceof ServerPlayer player) {
      carryOver(player);
    }
  }

  /** Grants only what the anvil has already unlocked. */
  public static void carryOver(ServerPlayer player) {
    // If the advancement is absent from the server, nothing is granted.
    AdvancementHolder anvil = player.server.getAdvancements().get(ANVIL);
    if (anvil != null && player.getAdvancements().getOrStartProgress(anvil).isDone()) {
      player.awardRecipesByKey(TAUGHT_BY_ANVIL);
    }
  }

  private static ResourceLocation id(String path) {
    return ResourceLocation.fromNamespaceAndPath("quasium", path);
  }
}
