// Stand-in for net.minecraft (not served by any registry): only what quasium calls.
package net.minecraft.advancements;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.level.storage.loot.parameters.LootContextParamSets;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;

public record AdvancementRewards(int experience, List<ResourceKey<LootTable>> loot, List<ResourceLocation> recipes) {
    public static final AdvancementRewards EMPTY = new AdvancementRewards(0, List.of(), List.of());

    /** Experience, the items of each loot table (rolled for the player where it stands) and recipes go to the player. */
    public void grant(ServerPlayer player) {
        if (experience > 0) {
            player.giveExperiencePoints(experience);
        }
        LootParams params = new LootParams.Builder(player.serverLevel()).withParameter(LootContextParams.THIS_ENTITY, player)
                .withParameter(LootContextParams.ORIGIN, player.position()).create(LootContextParamSets.ADVANCEMENT_REWARD);
        // Unlike Minecraft, no pickup sound plays, the open menu is not synced after items are
        // added, and dropped stacks keep their normal pickup delay.
        for (ResourceKey<LootTable> table : loot) {
            for (ItemStack stack : player.server.reloadableRegistries().getLootTable(table).getRandomItems(params)) {
                if (!player.getInventory().add(stack)) {
                    player.drop(stack, false);
                }
            }
        }
        if (!recipes.isEmpty()) {
            player.awardRecipesByKey(recipes);
        }
    }

    public static class Builder {
        private int experience;
        private final List<ResourceKey<LootTable>> loot = new ArrayList<>();
        private final List<ResourceLocation> recipes = new ArrayList<>();

        public static Builder experience(int experience) {
            return new Builder().addExperience(experience);
        }

        public Builder addExperience(int experience) {
            this.experience += experience;
            return this;
        }

        public static Builder loot(ResourceKey<LootTable> table) {
            return new Builder().addLootTable(table);
        }

        public Builder addLootTable(ResourceKey<LootTable> table) {
            loot.add(table);
            return this;
        }

        public static Builder recipe(ResourceLocation recipe) {
            return new Builder().addRecipe(recipe);
        }

        public Builder addRecipe(ResourceLocation recipe) {
            recipes.add(recipe);
            return this;
        }

        public AdvancementRewards build() {
            return new AdvancementRewards(experience, List.copyOf(loot), List.copyOf(recipes));
        }
    }
}
