/*
 * Registers the smoke portal block and a POI type that covers every state of that block. It also
 * turns a right-click with an igniter item into a lit portal. onRightClick takes the block in
 * front of the clicked face and asks SmokePortalShape.find whether a frame encloses it. If one
 * does, the click is cancelled on both sides, and the server alone fills the opening, plays a
 * sound, fires an advancement trigger and uses up an activator.
 */
package net.norralix.quasium.smokelands.portal;

import com.google.common.collect.ImmutableSet;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.TagKey;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.ai.village.poi.PoiType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.material.PushReaction;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.norralix.quasium.advancements.triggers.SmokecraftTrigger;
import net.norralix.quasium.smokelands.SmokelandsRegistry;

@EventBusSubscriber(modid = "quasium")
public final class SmokePortals {
    /** The blocks a portal frame may be built from. */
    public static final TagKey<Block> FRAMES = TagKey.create(Registries.BLOCK, id("smoke_portal_frames"));

    /** Lights a portal without being used up. */
    public static final ResourceLocation ETERNAL_COAL = id("eternal_coal");

    /** Lights a portal once, and is used up outside creative mode. */
    public static final ResourceLocation ACTIVATOR = id("smoke_portal_activator");

    /**
     * A strength of -1 makes the block unbreakable, and PushReaction.BLOCK stops pistons from
     * moving it; with noLootTable it never drops anything.
     */
    public static final DeferredBlock<SmokePortalBlock> PORTAL = SmokelandsRegistry.BLOCKS.register("smoke_portal",
            () -> new SmokePortalBlock(BlockBehaviour.Properties.of()
                    .mapColor(MapColor.COLOR_PURPLE)
                    .noCollission()
                    .strength(-1.0F)
                    .sound(SoundType.GLASS)
                    .lightLevel(state -> 11)
                    .noLootTable()
                    .pushReaction(PushReaction.BLOCK)));

    /**
     * SmokeArrival matches records against this key, so its path must stay the same as the name
     * the POI type is registered under below.
     */
    public static final ResourceKey<PoiType> POI_KEY = ResourceKey.create(Registries.POINT_OF_INTEREST_TYPE, id("smoke_portal"));

    /** Every state of the portal block, so arrivals can find existing portals. */
    public static final DeferredHolder<PoiType, PoiType> POI = SmokelandsRegistry.POI_TYPES.register("smoke_portal",
            () -> new PoiType(ImmutableSet.copyOf(PORTAL.get().getStateDefinition().getPossibleStates()), 0, 1));

    private SmokePortals() {
    }

    /** Nothing to do; reaching this is what registers the block and POI type. */
    public static void load() {
    }

    /**
     * Matches by registry id, so only the two items named by ETERNAL_COAL and ACTIVATOR count; any
     * other item never lights a portal.
     */
    public static boolean isIgniter(final ItemStack stack) {
        return List.of(ETERNAL_COAL, ACTIVATOR).contains(BuiltInRegistries.ITEM.getKey(stack.getItem()));
    }

    /** Fills the frame enclosing {@code inside}, if it has one. */
    public static boolean light(final Level level, final BlockPos inside) {
        return SmokePortalShape.find(level, inside)
                .map(shape -> {
                    shape.fill(level);
                    return true;
                })
                .orElse(false);
    }

    /** An igniter used on a spot inside a frame lights the portal, and the click goes no further. */
    @SubscribeEvent
    public static void onRightClick(final PlayerInteractEvent.RightClickBlock event) {
        ItemStack stack = event.getItemStack();
        if (event.getFace() == null || !isIgniter(stack)) {
            return;
        }
        // The spot the item is used on is the air beside the clicked face. For example, clicking
        // the top face of a bottom frame block gives the opening's lowest block.
        BlockPos inside = event.getPos().relative(event.getFace());
        Level level = event.getLevel();

        // This search runs on both client and server, so both sides agree on whether the click is
        // cancelled.
        if (SmokePortalShape.find(level, inside).isEmpty()) {
            return;
        }
        event.setCanceled(true);
        // sidedSuccess gives SUCCESS on the client, so the hand swings, and CONSUME on the server.
        event.setCancellationResult(InteractionResult.sidedSuccess(level.isClientSide));

        // light searches for the frame again on the server and fills it, and returns false if no
        // frame is found there.
        if (level.isClientSide || !light(level, inside)) {
            return;
        }
        level.playSound(null, inside, SoundEvents.FIRECHARGE_USE, SoundSource.BLOCKS, 1.0F, 0.6F);
        if (event.getEntity() instanceof ServerPlayer player) {
            SmokecraftTrigger.fire(player, "smoke_portal_lit");
            // Only the activator is used up, and not in creative mode; eternal coal is never
            // consumed.
            if (ACTIVATOR.equals(BuiltInRegistries.ITEM.getKey(stack.getItem())) && !player.getAbilities().instabuild) {
                stack.shrink(1);
            }
        }
    }

    private static ResourceLocation id(final String path) {
        return ResourceLocation.fromNamespaceAndPath("quasium", path);
    }
}
