package net.norralix.quasium.client.hint;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.TreeMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.norralix.quasium.hint.HintScene;

import org.jetbrains.annotations.Nullable;

/**
 * The client's hint scenes, by identifier; cleared when the player logs out.
 */
@EventBusSubscriber(modid = "quasium", value = Dist.CLIENT)
public final class Hints {

    /**
     * Always replaced by a whole new map rather than changed in place, so a reader sees either the
     * old maps or the new ones.
     */
    private static Map<ResourceLocation, HintScene> scenes = Map.of();

    /** Which scene documents which item —from the scenes' own declared items. */
    private static Map<Item, ResourceLocation> byItem = Map.of();

    private Hints() {
    }

    /** Whether a hint exists, for a caller deciding if it should show a button. */
    public static boolean has(ResourceLocation scene) {
        return scenes.containsKey(scene);
    }

    /** Opens a hint above the given screen. */
    public static void open(ResourceLocation scene, @Nullable Screen parent) {
        open(scene, parent, ItemStack.EMPTY);
    }

    /** Opens a hint above the given screen, with the given item as its subject. */
    static void open(ResourceLocation scene, @Nullable Screen parent, ItemStack subject) {
        HintScene found = scenes.get(scene);
        if (found == null) {
            return;
        }
        // A given subject is shown as a single item; an empty one falls back to the scene's own.
        ItemStack shown = subject.isEmpty() ? subjectOf(found) : subject.copyWithCount(1);
        Minecraft.getInstance().setScreen(new HintScreen(scene, found, parent, shown));
    }

    /**
     * The subject for a hint opened without one: its first known item, else the
     * first block the scene places that has an item.
     */
    private static ItemStack subjectOf(HintScene scene) {
        for (ResourceLocation item : scene.items()) {
            ItemStack stack = new ItemStack(BuiltInRegistries.ITEM.get(item));
            if (!stack.isEmpty()) {
                return stack;
            }
        }
        return scene.steps().stream()
                .flatMap(step -> step.place().stream())
                .map(placement -> ResourceLocation.tryParse(placement.state().split("\\[", 2)[0]))
                .filter(Objects::nonNull)
                .map(block -> new ItemStack(BuiltInRegistries.BLOCK.get(block)))
                .filter(stack -> !stack.isEmpty())
                .findFirst()
                .orElse(ItemStack.EMPTY);
    }

    /** The scene documenting the given item, or null if there is none. */
    @Nullable
    public static ResourceLocation sceneFor(ItemStack stack) {
        return stack.isEmpty() ? null : byItem.get(stack.getItem());
    }

    /** Replaces the known scenes and the items that open them. */
    public static void set(Map<ResourceLocation, HintScene> loaded) {
        // A scene without steps has nothing to show, so it is dropped.
        Map<ResourceLocation, HintScene> shown = new TreeMap<>();
        Map<Item, ResourceLocation> openers = new HashMap<>();
        loaded.forEach((id, scene) -> {
            if (!scene.steps().isEmpty()) {
                shown.put(id, scene);
            }
        });
        // Ids are walked in sorted order and putIfAbsent keeps the first one. An item claimed by
        // several scenes therefore opens the smallest id, and unregistered items are ignored.
        shown.forEach((id, scene) -> scene.items().forEach(item -> {
            Optional<Item> found = BuiltInRegistries.ITEM.getOptional(item);
            found.ifPresent(value -> openers.putIfAbsent(value, id));
        }));
        // Both maps are assigned only at the end, so a failure above leaves the old ones in place.
        scenes = shown;
        byItem = openers;
    }

    @SubscribeEvent
    public static void onLoggingOut(ClientPlayerNetworkEvent.LoggingOut event) {
        // Back to the empty defaults, so no scene from the last server carries over.
        scenes = Map.of();
        byItem = Map.of();
    }
}
