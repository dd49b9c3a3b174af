package net.norralix.quasium.curios;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.fml.event.lifecycle.InterModEnqueueEvent;
import net.neoforged.fml.loading.FMLEnvironment;
import net.norralix.quasium.client.renderer.curios.BackpackHookahCurioRenderer;
import net.norralix.quasium.item.BackpackHookahItem;
import net.norralix.quasium.item.ModItems;

import top.theillusivec4.curios.api.CuriosApi;
import top.theillusivec4.curios.api.SlotResult;
import top.theillusivec4.curios.api.client.CuriosRendererRegistry;

/**
 * Registers Curios API hooks for Quasium items.
 */
public class ModCurios {
    /**
     * Id under which the predicate is registered with Curios. Anything that refers to the
     * predicate by this id stops matching if it changes.
     */
    public static final ResourceLocation BACKPACK_HOOKAH_VALIDATOR_ID = ResourceLocation.fromNamespaceAndPath("quasium", "backpack_hookah_validator");

    /**
     * Method to register the Curios event listeners.
     */
    public static void register(IEventBus eventBus) {
        eventBus.addListener(ModCurios::enqueueIMC);

        // Only client installs listen for client setup, so a dedicated server never loads the
        // renderer class.
        if (FMLEnvironment.dist == Dist.CLIENT) {
            eventBus.addListener(ModCurios::onClientSetup);
        }
    }

    /**
     * Method to enqueue Inter-Mod Communication events.
     */
    private static void enqueueIMC(final InterModEnqueueEvent event) {
        // Deferred with enqueueWork so the registration runs on the main thread rather than inside
        // the parallel event dispatch.
        event.enqueueWork(() ->
                CuriosApi.registerCurioPredicate(BACKPACK_HOOKAH_VALIDATOR_ID, ModCurios::isBackpackHookahItem));
    }

    /**
     * Method to handle client setup events for Quasium.
     */
    private static void onClientSetup(final FMLClientSetupEvent event) {
        event.enqueueWork(() ->
                CuriosRendererRegistry.register(ModItems.BACKPACK_HOOKAH.get(), BackpackHookahCurioRenderer::new));
    }

    /**
     * Method to check if the provided SlotResult contains a BackpackHookahItem.
     * @param slotResult The SlotResult to check.
     * @return True if the item is a BackpackHookahItem, false otherwise.
     */
    private static boolean isBackpackHookahItem(SlotResult slotResult) {
        // Checks the item class, so subclasses of BackpackHookahItem are accepted too.
        ItemStack stack = slotResult.stack();
        return stack.getItem() instanceof BackpackHookahItem;
    }
}
