/*
 * Generates the advancement tree for the dimension: a root, several single-event children, a lore
 * advancement, the boss chain and an epilogue, each criterion built from a `SmokecraftTrigger`
 * event name. `generate` stores the saver and file helper in fields first, because `single` saves
 * through them. Each lore page also gets its own hidden advancement under a placeholder root from
 * another tree. Ids are prefixed with `smokelands/` and text keys follow a shared pattern built
 * from the same short name.
 */
package net.norralix.quasium.smokelands.datagen;

import java.util.function.Consumer;

import net.minecraft.advancements.Advancement;
import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.advancements.AdvancementRequirements;
import net.minecraft.advancements.AdvancementType;
import net.minecraft.core.HolderLookup;
import net.minecraft.data.advancements.AdvancementSubProvider;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ItemLike;
import net.neoforged.neoforge.common.data.AdvancementProvider;
import net.neoforged.neoforge.common.data.ExistingFileHelper;
import net.norralix.quasium.advancements.triggers.SmokecraftTrigger;
import net.norralix.quasium.item.ModItems;
import net.norralix.quasium.smokelands.SmokelandsDimension;
import net.norralix.quasium.smokelands.block.SmokelandsBlocks;
import net.norralix.quasium.smokelands.item.SmokelandsItems;
import net.norralix.quasium.smokelands.mob.SmokelandsEntities;
import net.norralix.quasium.smokelands.sultan.Sultans;

public class SmokelandsAdvancements implements AdvancementProvider.AdvancementGenerator {
    private static final ResourceLocation BACKGROUND =
        SmokelandsDimension.id("textures/gui/advancements/backgrounds/smokelands.png");

    /**
     * Set at the start of `generate` and read by `single`, so `single` only works after `generate`
     * has stored them.
     */
    private Consumer<AdvancementHolder> saver;
    private ExistingFileHelper files;

    @Override
    public void generate(HolderLookup.Provider registries, Consumer<AdvancementHolder> saver,
                         ExistingFileHelper files) {
        this.saver = saver;
        this.files = files;

        // With the OR strategy, any one of the three events (lighting the portal, entering or
        // falling through) grants the root; only the root has a background texture.
        AdvancementHolder root = Advancement.Builder.advancement()
            .display(new ItemStack(SmokelandsBlocks.PETRIFIED_SMOKE.get()), title("root"),
                description("root"), BACKGROUND, AdvancementType.TASK, true, true, false)
            .addCriterion("portal_lit", SmokecraftTrigger.on("smoke_portal_lit"))
            .addCriterion("entered", SmokecraftTrigger.on("smokelands_enter"))
            .addCriterion("fell_through", SmokecraftTrigger.on("smokelands_coma"))
            .requirements(AdvancementRequirements.Strategy.OR)
            .save(saver, id("root"), files);

        single(root, "enter", SmokelandsBlocks.ASH_SAND.get(), AdvancementType.TASK,
            "smokelands_enter");
        single(root, "fell_through", Items.PHANTOM_MEMBRANE, AdvancementType.GOAL,
            "smokelands_coma");
        single(root, "sea_walk", Items.FEATHER, AdvancementType.TASK, "smoke_sea_walk");
        single(root, "storm", SmokelandsBlocks.ASH_CACTUS.get(), AdvancementType.TASK,
            "storm_survived");
        single(root, "wisp", SmokelandsEntities.WISP_FLUTE.get(), AdvancementType.GOAL,
            "wisp_tamed");

        Advancement.Builder lore = display(root, "lore", SmokelandsItems.LORE_PAGE.get(),
            AdvancementType.GOAL, false);
        // Refers to an advancement by id without building it, so the hidden page entries below
        // belong to that other tree.
        AdvancementHolder book = AdvancementSubProvider.createPlaceholder("quasium:root");
        for (int page = 1; page <= 6; page++) {
            Advancement.Builder entry = display(book, "lore_" + page,
                SmokelandsItems.LORE_PAGE.get(), AdvancementType.TASK, true);
            // Each page advancement uses `page` as both bounds, so it holds exactly one criterion:
            // that page's event.
            pages(entry, page, page).save(saver, id("lore_" + page), files);
        }
        pages(lore, 1, 6).save(saver, id("lore"), files);

        AdvancementHolder doused = single(root, "sultan_doused", ModItems.ESSENCE_BOTTLE.get(),
            AdvancementType.GOAL, "sultan_doused");
        AdvancementHolder sultan = single(doused, "sultan", Sultans.THRONE_ITEM.get(),
            AdvancementType.CHALLENGE, "sultan_defeated");
        // Besides its own `sultan_defeated` criterion it gets all six page criteria, so granting
        // it needs the boss defeat and every lore page.
        Advancement.Builder epilogue = display(sultan, "epilogue", ModItems.PROGRESSION_BOOK.get(),
            AdvancementType.CHALLENGE, false)
            .addCriterion("sultan_defeated", SmokecraftTrigger.on("sultan_defeated"));
        pages(epilogue, 1, 6).save(saver, id("epilogue"), files);
    }

    /**
     * Adds one criterion per page from `first` to `last` inclusive, each keyed and triggered by
     * `lore_page_N`; it returns the same builder so the caller can chain `save`.
     */
    private static Advancement.Builder pages(Advancement.Builder builder, int first, int last) {
        for (int page = first; page <= last; page++) {
            builder.addCriterion("lore_page_" + page,
                SmokecraftTrigger.on("lore_page_" + page));
        }
        return builder;
    }

    private AdvancementHolder single(AdvancementHolder parent, String name, ItemLike icon,
                                     AdvancementType type, String event) {
        // The criterion is keyed by the event name, and the advancement id and text keys reuse
        // `name`.
        return display(parent, name, icon, type, false)
            .addCriterion(event, SmokecraftTrigger.on(event))
            .save(saver, id(name), files);
    }

    private static Advancement.Builder display(AdvancementHolder parent, String name, ItemLike icon,
                                               AdvancementType type, boolean hidden) {
        // A hidden advancement shows no toast and no chat message; a visible one shows both. A
        // null background is used because only the root sets one.
        return Advancement.Builder.advancement().parent(parent).display(new ItemStack(icon),
            title(name), description(name), null, type, !hidden, !hidden, hidden);
    }

    private static Component title(String name) {
        return Component.translatable("advancements.quasium.smokelands." + name + ".title");
    }

    private static Component description(String name) {
        return Component.translatable("advancements.quasium.smokelands." + name + ".description");
    }

    /**
     * For example, `id("sultan")` gives `smokelands/sultan` in the dimension's namespace.
     */
    private static ResourceLocation id(String name) {
        return SmokelandsDimension.id("smokelands/" + name);
    }
}
