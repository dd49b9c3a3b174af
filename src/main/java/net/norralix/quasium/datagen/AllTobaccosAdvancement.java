/*
 * Generates the challenge advancement quasium:smokecraft/all_tobaccos, granted once the player has
 * smoked each tobacco kind that PureTobaccoSmokedTrigger.kinds() lists. The kind list drives both
 * the criteria and the number passed to the description. Adding a kind to the trigger therefore
 * changes this advancement on the next data run without edits here.
 */
package net.norralix.quasium.datagen;

import java.util.List;
import java.util.function.Consumer;

import net.minecraft.advancements.Advancement;
import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.advancements.AdvancementRewards;
import net.minecraft.advancements.AdvancementType;
import net.minecraft.core.HolderLookup;
import net.minecraft.data.advancements.AdvancementSubProvider;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.common.data.AdvancementProvider;
import net.neoforged.neoforge.common.data.ExistingFileHelper;
import net.norralix.quasium.advancements.triggers.PureTobaccoSmokedTrigger;
import net.norralix.quasium.item.ModItems;

public class AllTobaccosAdvancement implements AdvancementProvider.AdvancementGenerator {
  /**
   * Both display texts hang off this prefix, so the language file needs its title and description
   * entries under it.
   */
  private static final String KEY = "advancements.quasium.smokecraft.all_tobaccos";

  @Override
  public void generate(HolderLookup.Provider registries, Consumer<AdvancementHolder> saver, ExistingFileHelper existingFileHelper) {
    // Read once and used for both the count and the criteria, so the two always agree; kind names
    // double as criterion keys.
    List<String> kinds = PureTobaccoSmokedTrigger.kinds();
    // The parent is a placeholder that holds only an id, linking this advancement under
    // first_tobacco without generating that one. The flags show a toast and a chat announcement
    // and keep it visible, and completion pays 100 experience.
    Advancement.Builder builder = Advancement.Builder.advancement()
        .parent(AdvancementSubProvider.createPlaceholder("quasium:progression/first_tobacco"))
        .display(
            new ItemStack(ModItems.HOOKAH_BOWL.get()),
            Component.translatable(KEY + ".title"),
            Component.translatable(KEY + ".description", kinds.size()),
            null,
            AdvancementType.CHALLENGE,
            true,
            true,
            false)
        .rewards(AdvancementRewards.Builder.experience(100));
    // One criterion per tobacco kind, so every kind has to be smoked
    kinds.forEach(kind -> builder.addCriterion(kind, PureTobaccoSmokedTrigger.smoked(kind)));
    builder.save(saver, ResourceLocation.fromNamespaceAndPath("quasium", "smokecraft/all_tobaccos"), existingFileHelper);
  }
}
