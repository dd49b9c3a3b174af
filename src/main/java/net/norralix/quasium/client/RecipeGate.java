package net.norralix.quasium.client;

import java.util.HashSet;
import java.util.Set;
import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.crafting.RecipeHolder;

/**
 * Which of our recipes this player has not unlocked, so the book and both viewers can keep
 * them hidden. It reads the client's recipe book instead of holding its own copy.
 */
public final class RecipeGate {
    /**
     * These fixed ids are in the quasium namespace, the same one locked() filters on.
     */
    public static final ResourceLocation DRYING = recipe("drying_shelf_from_planks_and_sticks");
    public static final ResourceLocation FERMENTATION = recipe("fermentation_barrel_from_planks_and_iron");
    public static final ResourceLocation SOAKING = recipe("soaking_bowl_from_brick_and_clay");
    public static final ResourceLocation ANVIL = recipe("quasium_anvil_from_quasium_blocks");
    public static final ResourceLocation ESSENCE = recipe("essence_press");
    public static final ResourceLocation DISTILLATION = recipe("distillation_cube");
    public static final ResourceLocation MIXING = recipe("mixing_table");
    public static final ResourceLocation KILN = recipe("smoke_kiln");
    public static final ResourceLocation SAMOVAR = recipe("samovar");

    /** Ticks between scans of the locked set. */
    private static final int CHECK_EVERY = 10;

    /**
     * Only one listener is kept. listen replaces any earlier one.
     */
    private static Consumer<Set<ResourceLocation>> listener;
    private static Set<ResourceLocation> announced = Set.of();
    private static int ticks;

    private RecipeGate() {}

    public static boolean isLocked(ResourceLocation recipe) {
        LocalPlayer player = Minecraft.getInstance().player;
        // With no player, or with gating off, nothing counts as locked.
        return player != null && gating(player) && !player.getRecipeBook().contains(recipe);
    }

    /**
     * Every recipe of ours that is not unlocked, found by scanning the recipe manager.
     */
    public static Set<ResourceLocation> locked() {
        LocalPlayer player = Minecraft.getInstance().player;
        ClientPacketListener connection = Minecraft.getInstance().getConnection();
        if (player == null || connection == null || !gating(player)) {
            return Set.of();
        }
        Set<ResourceLocation> locked = new HashSet<>();
        // Every call scans the whole recipe manager. Only quasium-namespace recipes the book lacks
        // are collected.
        for (RecipeHolder<?> recipe : connection.getRecipeManager().getRecipes()) {
            if ("quasium".equals(recipe.id().getNamespace())
                    && !player.getRecipeBook().contains(recipe.id())) {
                locked.add(recipe.id());
            }
        }
        return locked;
    }

    /**
     * Registers the one listener told when the locked set changes; the set is polled from
     * {@link #tick()}.
     */
    public static void listen(Consumer<Set<ResourceLocation>> listener) {
        RecipeGate.listener = listener;
        // Starting from the empty set means the first scan announces a non-empty locked set, while
        // an empty one goes unannounced.
        RecipeGate.announced = Set.of();
        RecipeGate.ticks = 0;
    }

    public static void tick() {
        // Ticks count only while a listener is set. A scan runs on every tenth call.
        if (listener == null || ++ticks % CHECK_EVERY != 0) {
            return;
        }
        Set<ResourceLocation> now = locked();
        // The listener is told only when the contents change. An unchanged set is not re-sent.
        if (!now.equals(announced)) {
            announced = now;
            listener.accept(now);
        }
    }

    /** No gating in creative or spectator mode. */
    public static boolean gating(LocalPlayer player) {
        // The config is read on every call, so toggling it takes effect at the next check.
        return QuasiumClientConfig.HIDE_LOCKED_RECIPES.get()
                && !player.isCreative() && !player.isSpectator();
    }

    private static ResourceLocation recipe(String path) {
        return ResourceLocation.fromNamespaceAndPath("quasium", path);
    }
}
