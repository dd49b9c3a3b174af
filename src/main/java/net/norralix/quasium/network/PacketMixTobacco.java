/*
 * Carries two percentages from the client to the server, where the two input slots of an open
 * Mixing Bowl menu are turned into one output in slot 2. The handler runs every check first: menu,
 * ranges, sum, input types, matching base, weights, the weight cap and an empty output. Only after
 * that does it create the output and lower the input weights, so a refused request changes
 * nothing. Self-mixed inputs give a self-mixed result with blended strength and merged effects,
 * while other inputs give a mixed tobacco whose flavor percentages are rescaled to total 100.
 */
package net.norralix.quasium.network;

import com.mojang.logging.LogUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.norralix.quasium.component.ModDataComponents;
import net.norralix.quasium.item.MixedTobaccoItem;
import net.norralix.quasium.item.ModItems;
import net.norralix.quasium.item.SelfMixedTobaccoItem;
import net.norralix.quasium.item.TobaccoItem;
import net.norralix.quasium.screen.MixingBowlMenu;

import org.slf4j.Logger;

/**
 * Client-to-server packet for mixing two tobacco items in the Mixing Bowl.
 *
 * @param percentage1 percentage of first tobacco
 * @param percentage2 percentage of second tobacco
 */
public record PacketMixTobacco(int percentage1, int percentage2) implements CustomPacketPayload {

    /**
     * Payload id under the quasium namespace that ties this record to its codec and handler.
     */
    public static final Type<PacketMixTobacco> TYPE = new Type<>(
        ResourceLocation.fromNamespaceAndPath("quasium", "mix_tobacco")
    );

    private static final Logger LOGGER = LogUtils.getLogger();
    /**
     * Upper bound on the grams one mix may produce, checked against the sum of both taken
     * portions.
     */
    private static final int MAX_MIX_WEIGHT_GRAMS = 50;

    /**
     * Writes the two percentages as ints in declaration order and reads them back in the same
     * order, so decoder and encoder order must stay matched.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, PacketMixTobacco> STREAM_CODEC = StreamCodec.of(
        (buf, payload) -> {
            buf.writeInt(payload.percentage1);
            buf.writeInt(payload.percentage2);
        },
        buf -> new PacketMixTobacco(buf.readInt(), buf.readInt())
    );

    @Override
    public Type<PacketMixTobacco> type() {
        return TYPE;
    }

    /**
     * Checks if a stack can be used as tobacco input (regular or mixed).
     */
    private static boolean isLoadableTobacco(ItemStack stack) {
        // Regular, mixed and self-mixed tobacco qualify only when they carry a weight component
        // above zero; any other item or a weightless stack is rejected.
        return (stack.getItem() instanceof TobaccoItem
             || stack.getItem() instanceof MixedTobaccoItem
             || stack.getItem() instanceof SelfMixedTobaccoItem)
            && stack.has(ModDataComponents.TOBACCO_WEIGHT.get())
            && stack.get(ModDataComponents.TOBACCO_WEIGHT.get()) > 0;
    }

    /**
     * Extracts the flavor map from a tobacco stack.
     */
    private static Map<String, Integer> getFlavorMap(ItemStack stack) {
        // Mixed tobacco yields a copy of its stored flavor map and regular tobacco yields its one
        // flavor at 100. Anything else, including mixed tobacco without mix data, yields an empty
        // map, and every case returns a new map.
        if (stack.getItem() instanceof MixedTobaccoItem) {
            ModDataComponents.TobaccoMixData mixData = stack.get(ModDataComponents.TOBACCO_MIX.get());
            if (mixData != null) {
                return new LinkedHashMap<>(mixData.flavors());
            }
        } else if (stack.getItem() instanceof TobaccoItem tobacco) {
            Map<String, Integer> map = new LinkedHashMap<>();
            map.put(tobacco.getFlavor(), 100);
            return map;
        }
        return new LinkedHashMap<>();
    }

    /**
     * Extracts effects from a SelfMixedTobaccoItem.
     */
    private static List<MobEffectInstance> getEffectsList(ItemStack stack) {
        // The multi-effect list component wins when present; otherwise the single effect is
        // wrapped in a one-element list. A stack with neither, or a stack that is not self-mixed,
        // gives an empty list.
        if (stack.getItem() instanceof SelfMixedTobaccoItem) {
            // Try the multi-effect list first
            List<MobEffectInstance> effectsList = stack.get(ModDataComponents.SELF_MIXED_EFFECTS.get());
            if (effectsList != null) {
                return new ArrayList<>(effectsList);
            }
            // Fall back to the single-effect component
            MobEffectInstance singleEffect = stack.get(ModDataComponents.POTION_EFFECT.get());
            if (singleEffect != null) {
                List<MobEffectInstance> list = new ArrayList<>();
                list.add(singleEffect);
                return list;
            }
        }
        return new ArrayList<>();
    }

    public static void handle(PacketMixTobacco payload, IPayloadContext context) {
        // Runs the mixing as queued work on the game thread, where the menu and stacks are
        // changed.
        context.enqueueWork(() -> {
            if (context.player() == null) return;

            // Get the MixingBowlMenu from the player's open container
            AbstractContainerMenu openMenu = context.player().containerMenu;
            // The player's current container must be a Mixing Bowl menu; otherwise the attempt is
            // logged and dropped without a chat message.
            if (!(openMenu instanceof MixingBowlMenu menu)) {
                LOGGER.warn("Player {} tried to mix tobacco without MixingBowlMenu open.", context.player().getName().getString());
                return;
            }

            // Validate percentages
            if (payload.percentage1 < 0 || payload.percentage1 > 100 ||
                payload.percentage2 < 0 || payload.percentage2 > 100) {
                context.player().sendSystemMessage(Component.translatable("quasium.message.percentage_range_error"));
                return;
            }

            // Each share must lie in 0..100 and both must total exactly 100, so 60/40 passes while
            // 60/50 is refused with a message.
            if (payload.percentage1 + payload.percentage2 != 100) {
                context.player().sendSystemMessage(Component.translatable("quasium.message.percentage_sum_error"));
                return;
            }

            // Get input stacks
            ItemStack stack1 = menu.getItemHandler().getStackInSlot(0);
            ItemStack stack2 = menu.getItemHandler().getStackInSlot(1);

            // Validate both inputs
            if (stack1.isEmpty() || stack2.isEmpty() || !isLoadableTobacco(stack1) || !isLoadableTobacco(stack2)) {
                // Slots 0 and 1 are the inputs; both must be non-empty tobacco with positive
                // weight.
                context.player().sendSystemMessage(Component.translatable("quasium.message.invalid_tobacco"));
                return;
            }

            // Self-mixed tobacco can only be mixed with self-mixed tobacco
            boolean isSelfMix1 = stack1.getItem() instanceof SelfMixedTobaccoItem;
            boolean isSelfMix2 = stack2.getItem() instanceof SelfMixedTobaccoItem;

            // Self-mixed tobacco may pair only with self-mixed tobacco, so one self-mixed and one
            // other input is refused.
            if (isSelfMix1 != isSelfMix2) {
                context.player().sendSystemMessage(Component.translatable("quasium.message.mix_incompatible_types"));
                return;
            }

            // For two self-mixed tobaccos, check matching base
            if (isSelfMix1 && isSelfMix2) {
                // A missing base counts as "tobacco", so a stack without the component matches one
                // whose base is "tobacco".
                String base1 = stack1.getOrDefault(ModDataComponents.TOBACCO_BASE.get(), "tobacco");
                String base2 = stack2.getOrDefault(ModDataComponents.TOBACCO_BASE.get(), "tobacco");
                if (!base1.equals(base2)) {
                    context.player().sendSystemMessage(Component.translatable("quasium.message.mix_incompatible_base"));
                    return;
                }
            }

            int weight1 = stack1.getOrDefault(ModDataComponents.TOBACCO_WEIGHT.get(), 0);
            int weight2 = stack2.getOrDefault(ModDataComponents.TOBACCO_WEIGHT.get(), 0);

            if (weight1 == 0 || weight2 == 0) {
                context.player().sendSystemMessage(Component.translatable("quasium.message.empty_tobacco"));
                return;
            }

            // Take percentage% of available weight from each, rounded up
            int gramsToTake1 = (int) Math.ceil(weight1 * (payload.percentage1 / 100.0));
            // Each share is rounded up, so a 50/50 mix of 30 g and 25 g takes 15 g and ceil(12.5)
            // = 13 g, giving 28 g. A share of 0 takes nothing from that input, but the input must
            // still be present.
            int gramsToTake2 = (int) Math.ceil(weight2 * (payload.percentage2 / 100.0));

            // Not enough weight
            if (gramsToTake1 > weight1 || gramsToTake2 > weight2) {
                context.player().sendSystemMessage(Component.translatable("quasium.message.not_enough_tobacco"));
                return;
            }

            // In the example above, 28 g is within the 50 g cap; 40 g and 70 g at 50/50 would give
            // 20 + 35 = 55 g and be refused.
            int totalMixedWeight = gramsToTake1 + gramsToTake2;
            if (totalMixedWeight > MAX_MIX_WEIGHT_GRAMS) {
                context.player().sendSystemMessage(Component.translatable("quasium.message.mix_weight_limit"));
                return;
            }

            // The output slot must be empty so an earlier result is never replaced
            if (!menu.getItemHandler().getStackInSlot(2).isEmpty()) {
                // Slot 2 holds the result, and mixing stops while it is occupied so an earlier
                // output is not overwritten. Fallback text is used when the key has no
                // translation.
                context.player().sendSystemMessage(Component.translatableWithFallback(
                    "quasium.message.output_occupied", "Take the mixed tobacco out of the output slot first."));
                return;
            }

            // This branch blends strength by the shares, so 4.0 at 75% and 2.0 at 25% give 3.0 +
            // 0.5 = 3.5. The base component is copied from the first input.
            if (isSelfMix1 && isSelfMix2) {
                // Special handling for two self-mixed tobaccos
                float strength1 = stack1.getOrDefault(ModDataComponents.TOBACCO_DAMAGE.get(), 0.0f);
                float strength2 = stack2.getOrDefault(ModDataComponents.TOBACCO_DAMAGE.get(), 0.0f);

                // Calculate combined strength from percentages
                float combinedStrength = (float) ((strength1 * payload.percentage1 / 100.0) + (strength2 * payload.percentage2 / 100.0));

                // Get base (should be same for both)
                String base = stack1.get(ModDataComponents.TOBACCO_BASE.get());

                // Combine effects
                List<MobEffectInstance> combinedEffects = new ArrayList<>();
                List<MobEffectInstance> effects1 = getEffectsList(stack1);
                List<MobEffectInstance> effects2 = getEffectsList(stack2);

                // Add effects from both, avoiding duplicates by effect type
                combinedEffects.addAll(effects1);
                // First-input effects are kept as they are. A second-input effect is added only
                // when no effect of the same type is present, so on a shared type the first
                // input's instance, with its own amplifier and duration, wins.
                for (MobEffectInstance effect : effects2) {
                    boolean exists = combinedEffects.stream()
                        .anyMatch(e -> e.getEffect().equals(effect.getEffect()));
                    if (!exists) {
                        combinedEffects.add(effect);
                    }
                }

                // Create SelfMixedTobaccoItem output
                ItemStack mixedTobaccoStack = new ItemStack(ModItems.SELF_MIXED_TOBACCO.get());
                // Effects go into the single-effect component when there is one, the list
                // component when there are several, and neither when there are none, matching the
                // order in which getEffectsList reads them.
                mixedTobaccoStack.set(ModDataComponents.TOBACCO_WEIGHT.get(), totalMixedWeight);
                mixedTobaccoStack.set(ModDataComponents.TOBACCO_DAMAGE.get(), combinedStrength);
                mixedTobaccoStack.set(ModDataComponents.TOBACCO_BASE.get(), base);

                // Set effects on the SelfMixedTobaccoItem - list component if multiple, single component if one
                if (combinedEffects.size() == 1) {
                    // Single effect
                    mixedTobaccoStack.set(ModDataComponents.POTION_EFFECT.get(), combinedEffects.get(0));
                } else if (combinedEffects.size() > 1) {
                    // Multiple effects
                    mixedTobaccoStack.set(ModDataComponents.SELF_MIXED_EFFECTS.get(), combinedEffects);
                }

                // Reduce weights of inputs (taken portions are consumed)
                stack1.set(ModDataComponents.TOBACCO_WEIGHT.get(), weight1 - gramsToTake1);
                // The taken grams are written back onto the input stacks. A stack whose weight
                // reaches zero is replaced by an empty slot; otherwise it stays with its remaining
                // weight.
                stack2.set(ModDataComponents.TOBACCO_WEIGHT.get(), weight2 - gramsToTake2);

                // Clear empty inputs
                if (stack1.get(ModDataComponents.TOBACCO_WEIGHT.get()) <= 0) {
                    menu.getItemHandler().setStackInSlot(0, ItemStack.EMPTY);
                }
                if (stack2.get(ModDataComponents.TOBACCO_WEIGHT.get()) <= 0) {
                    menu.getItemHandler().setStackInSlot(1, ItemStack.EMPTY);
                }

                // Set output
                menu.getItemHandler().setStackInSlot(2, mixedTobaccoStack);

                // Pushes the changed slots to the client after all three slots are set.
                menu.broadcastChanges();

                LOGGER.debug("Mixed self-mixed tobacco: combined strength {}, base {}, {} effects with total weight {}g",
                    combinedStrength, base, combinedEffects.size(), totalMixedWeight);
            } else {
                // Normal MixedTobaccoItem behavior (regular tobacco mixing)
                // Create combined flavor map with weighted percentages
                Map<String, Integer> combinedFlavors = new LinkedHashMap<>();
                // Shared flavors are summed by merge, so 100% mint and a 50/50 mint/apple mix,
                // combined at 50/50, give mint 50 + 25 = 75 and apple 25.
                Map<String, Integer> flavors1 = getFlavorMap(stack1);
                Map<String, Integer> flavors2 = getFlavorMap(stack2);

                // Scale stack1 flavors by its contribution percentage and add to combined
                for (Map.Entry<String, Integer> entry : flavors1.entrySet()) {
                    // The multiplication is done in ints before dividing by 100.0 and rounding
                    // half up, so 50 at 33% is 16.5 and becomes 17.
                    int scaled = (int) Math.round(entry.getValue() * payload.percentage1 / 100.0);
                    combinedFlavors.merge(entry.getKey(), scaled, Integer::sum);
                }
                // Scale stack2 flavors by its contribution percentage and add to combined
                for (Map.Entry<String, Integer> entry : flavors2.entrySet()) {
                    int scaled = (int) Math.round(entry.getValue() * payload.percentage2 / 100.0);
                    combinedFlavors.merge(entry.getKey(), scaled, Integer::sum);
                }

                // Normalize to ensure total is exactly 100%
                int totalPercent = combinedFlavors.values().stream().mapToInt(Integer::intValue).sum();
                // Rounding can push the total off 100. For {a:50, b:50} at 33% plus {c:100} at
                // 67%, a and b round to 17 each and c is 67, totalling 101, so c is lowered to 66.
                if (totalPercent != 100) {
                    // Find the flavor with highest percentage and adjust it
                    String largestKey = combinedFlavors.entrySet().stream()
                        .max(Map.Entry.comparingByValue())
                        .map(Map.Entry::getKey)
                        .orElse(combinedFlavors.keySet().iterator().next());
                    // The whole difference goes to the flavor with the highest value, which may
                    // rise or fall; on a tie the first such flavor in insertion order is chosen.
                    combinedFlavors.put(largestKey, combinedFlavors.get(largestKey) + (100 - totalPercent));
                }

                // Create output
                ItemStack mixedTobaccoStack = new ItemStack(ModItems.MIXED_TOBACCO.get());
                // The output stores the summed grams and the normalized flavor map, which the
                // item's tooltip lists in this map's order.
                mixedTobaccoStack.set(ModDataComponents.TOBACCO_WEIGHT.get(), totalMixedWeight);
                mixedTobaccoStack.set(ModDataComponents.TOBACCO_MIX.get(),
                    new ModDataComponents.TobaccoMixData(combinedFlavors));

                // Reduce weights of inputs (taken portions are consumed)
                stack1.set(ModDataComponents.TOBACCO_WEIGHT.get(), weight1 - gramsToTake1);
                // Input weights are lowered and emptied inputs cleared exactly as in the
                // self-mixed branch before the output is placed.
                stack2.set(ModDataComponents.TOBACCO_WEIGHT.get(), weight2 - gramsToTake2);

                // Clear empty inputs
                if (stack1.get(ModDataComponents.TOBACCO_WEIGHT.get()) <= 0) {
                    menu.getItemHandler().setStackInSlot(0, ItemStack.EMPTY);
                }
                if (stack2.get(ModDataComponents.TOBACCO_WEIGHT.get()) <= 0) {
                    menu.getItemHandler().setStackInSlot(1, ItemStack.EMPTY);
                }

                // Set output
                menu.getItemHandler().setStackInSlot(2, mixedTobaccoStack);

                menu.broadcastChanges();

                LOGGER.debug("Mixed tobacco: combined flavors {} with total weight {}g", combinedFlavors, totalMixedWeight);
            }
        });
    }
}
