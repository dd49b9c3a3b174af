/*
 * Swaps the quasium crust's look between deepslate and its real model, in two parts. During model
 * baking, every crust block state's model is replaced by a QuasiumCrustModel that pairs the real
 * model with the default deepslate model, and that wrapper picks which one to show on each query.
 * Chunk meshes keep the quads they were built with, so the swap is not visible until sections are
 * rebuilt. The tick handler therefore compares the reveal state against the last value it saw. On
 * a change, it marks every section within render distance dirty across the full world height.
 */
package net.norralix.quasium.client.geode;

import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.block.BlockModelShaper;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.client.resources.model.ModelResourceLocation;
import net.minecraft.core.SectionPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.ModelEvent;
import net.norralix.quasium.client.ClientKaifData;
import net.norralix.quasium.selection.SelectionRegistry;
import net.norralix.quasium.selection.geode.GeodeReveal;

/** Rerenders loaded sections on the client tick its kaif threshold is crossed, swapping crust between deepslate and the quasium exterior. */
@EventBusSubscriber(modid = "quasium", value = Dist.CLIENT)
public final class GeodeRevealTracker {
    /**
     * Reveal state seen on the previous tick; it starts false, so a client already past the
     * threshold triggers one rebuild on its first tick.
     */
    private static boolean revealed;

    private GeodeRevealTracker() {}

    @SubscribeEvent
    public static void disguiseCrust(ModelEvent.ModifyBakingResult event) {
        Map<ModelResourceLocation, BakedModel> models = event.getModels();
        // One deepslate model, taken from its default state, serves as the disguise for every
        // crust state.
        BakedModel deepslate = models.get(
                BlockModelShaper.stateToModelLocation(Blocks.DEEPSLATE.defaultBlockState()));
        for (BlockState state : SelectionRegistry.QUASIUM_CRUST.get().getStateDefinition().getPossibleStates()) {
            // computeIfPresent leaves crust states that have no baked model entry unchanged
            // instead of adding one.
            models.computeIfPresent(BlockModelShaper.stateToModelLocation(state),
                    (location, crust) -> new QuasiumCrustModel(crust, deepslate));
        }
    }

    @SubscribeEvent
    public static void rerenderOnThreshold(ClientTickEvent.Post event) {
        boolean now = GeodeReveal.revealed(ClientKaifData.getKaifValue());
        if (now == revealed) return;
        // The flag is stored before the player and level check, so a change that happens while no
        // level is loaded causes no later rebuild.
        revealed = now;
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.player == null || minecraft.level == null) return;
        SectionPos center = SectionPos.of(minecraft.player.blockPosition());
        int radius = minecraft.options.getEffectiveRenderDistance();
        for (int x = center.x() - radius; x <= center.x() + radius; x++) {
            for (int z = center.z() - radius; z <= center.z() + radius; z++) {
                // Covers every section from the level's minimum up to, but not including, its
                // maximum section.
                for (int y = minecraft.level.getMinSection(); y < minecraft.level.getMaxSection(); y++) {
                    minecraft.levelRenderer.setSectionDirty(x, y, z);
                }
            }
        }
    }
}
