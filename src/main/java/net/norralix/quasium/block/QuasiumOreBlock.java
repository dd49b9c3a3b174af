/*
 * Ore whose drops depend on the miner's kaif value. With Silk Touch the block drops itself and
 * nothing else happens. Otherwise getDrops turns kaif into a fortune level and a count of raw
 * quasium, and playerDestroy uses the same formula on the server. It either warns the player about
 * low kaif or records the fortune level and fires the mining advancement.
 */
package net.norralix.quasium.block;

import java.util.Collections;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.parameters.LootContextParamSets;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.norralix.quasium.advancements.triggers.QuasiumModAdvancements;
import net.norralix.quasium.data.PlayerKaifData;
import net.norralix.quasium.data.PlayerOreLuckData;
import net.norralix.quasium.item.ModItems;

public class QuasiumOreBlock extends Block {
    /**
     * Kaif below this gives no drop, and every 30 above it adds one fortune level.
     */
    private static final int MIN_KAIF_FOR_DROP = 10;

    public QuasiumOreBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    // Triggered when a player destroys the block
    @Override
    public void playerDestroy(Level level, Player player, BlockPos pos, BlockState state, BlockEntity te, ItemStack tool) {
        // Vanilla playerDestroy drops the resources through getDrops, so the drop is settled
        // before the message or advancement below.
        super.playerDestroy(level, player, pos, state, te, tool);

        if (level instanceof ServerLevel && player instanceof ServerPlayer serverPlayer) {
            // Check for silk touch enchantment using Enchantments.SILK_TOUCH
            if (hasSilkTouch(serverPlayer, tool)) {
                // With Silk Touch the block itself is dropped via getDrops
                return;
            }

            // Uses the same kaif threshold as getDrops, so the warning appears exactly when
            // nothing dropped.
            int kaif = PlayerKaifData.getKaifValue(player);
            if (kaif < MIN_KAIF_FOR_DROP) {
                player.displayClientMessage(Component.translatable("quasium.message.quasium_ore.low_kaif"), true);
            } else {
                // (kaif - 10) / 30 capped at 3. Kaif 10–39 gives 0, 40–69 gives 1, 70–99 gives 2,
                // and 100 or more gives 3.
                int fortuneLevel = Math.min(3, ((kaif - MIN_KAIF_FOR_DROP) / 30));
                // Recorded even when the level is 0.
                PlayerOreLuckData.addAchievedFortuneLevel(serverPlayer, fortuneLevel);

                // Trigger the advancement when the player successfully mines Quasium Ore
                QuasiumModAdvancements.QUASIUM_ORE_MINED.get().trigger(serverPlayer);
            }
        }
    }

    // Modify drop behavior based on Kaif level
    @Override
    protected java.util.List<ItemStack> getDrops(BlockState state, LootParams.Builder builder) {
        // Adds the block state and builds the parameters for the block loot set. THIS_ENTITY is
        // the breaking entity, when there is one.
        LootParams params = builder.withParameter(LootContextParams.BLOCK_STATE, state).create(LootContextParamSets.BLOCK);
        Entity entity = params.getParamOrNull(LootContextParams.THIS_ENTITY);

        // Breaks with no player, such as explosions, drop nothing.
        if (entity instanceof Player player) {
            // Check if the player has silk touch
            ItemStack tool = params.getParamOrNull(LootContextParams.TOOL);
            // Without a tool in the parameters, Silk Touch is never assumed.
            if (tool != null && hasSilkTouch(player, tool)) {
                return List.of(new ItemStack(this)); // Drop the ore block itself
            }

            int kaif = PlayerKaifData.getKaifValue(player);
            if (kaif < MIN_KAIF_FOR_DROP) {
                return Collections.emptyList(); // No drop
            }

            // Calculate fortune multiplier (max 3)
            int fortuneLevel = Math.min(3, ((kaif - MIN_KAIF_FOR_DROP) / 30));

            // The count falls in 1..fortuneLevel+1. For example, fortune 3 yields 1 to 4 raw
            // quasium.
            int dropCount = 1;
            if (fortuneLevel > 0) {
                // Randomize extra drops based on fortune level
                dropCount += player.level().random.nextInt(fortuneLevel + 1);
            }

            return List.of(new ItemStack(ModItems.RAWQUASIUM.get(), dropCount));
        }

        return Collections.emptyList(); // No drops
    }

    // Method to check for Silk Touch enchantment
    public static boolean hasSilkTouch(Player player, ItemStack tool) {
        // Looks up Silk Touch in the server's enchantment registry. On the client it always
        // answers false, and a missing registry entry throws.
        if (player.level() instanceof ServerLevel level) {
            HolderLookup.RegistryLookup<Enchantment> registry = level.registryAccess().lookupOrThrow(Registries.ENCHANTMENT);
            Holder<Enchantment> silkTouch = registry.getOrThrow(Enchantments.SILK_TOUCH);
            return tool.getEnchantmentLevel(silkTouch) > 0;
        }
        return false;
    }
}
