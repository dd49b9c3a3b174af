/*
 * Builds the quasium FIRST_CONTACT item tag straight from the item registry at data-generation
 * time, so a newly registered mod item joins it on the next run.
 */
package net.norralix.quasium.datagen;

import java.util.concurrent.CompletableFuture;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.data.PackOutput;
import net.minecraft.data.tags.IntrinsicHolderTagsProvider;
import net.minecraft.world.item.Item;
import net.neoforged.neoforge.common.data.ExistingFileHelper;
import net.norralix.quasium.item.ModItemTags;
import net.norralix.quasium.item.ModItems;

public class FirstContactItemTags extends IntrinsicHolderTagsProvider<Item> {
  public FirstContactItemTags(
      PackOutput output,
      CompletableFuture<HolderLookup.Provider> registries,
      ExistingFileHelper existingFileHelper
  ) {
    // Items are keyed through their built-in registry holder, and the tag files are written under
    // the quasium namespace.
    super(output, Registries.ITEM, registries, item -> item.builtInRegistryHolder().key(), "quasium", existingFileHelper);
  }

  @Override
  protected void addTags(HolderLookup.Provider registries) {
    // Every item of this mod except the progression book, in id order
    IntrinsicTagAppender<Item> contact = this.tag(ModItemTags.FIRST_CONTACT);
    // All kept ids share one namespace, so sorting gives the written file a stable order; the book
    // is dropped by identity comparison with its registered item.
    BuiltInRegistries.ITEM.keySet().stream()
        .filter(id -> id.getNamespace().equals("quasium"))
        .sorted()
        .map(BuiltInRegistries.ITEM::get)
        .filter(item -> item != ModItems.PROGRESSION_BOOK.get())
        .forEach(contact::add);
  }
}
