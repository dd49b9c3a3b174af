/*
 * Client-only setup for the dimension. It hooks the kaif value reader to the client's synced data
 * and puts both smoke fluids on the translucent layer. It wraps the vanilla clock's time property
 * so that inside the Smokelands it reads the draft cycle, and delegates to the original function
 * elsewhere. It also registers the dimension's sky effects and the smoke fluid's client extension.
 */
package net.norralix.quasium.smokelands.client;

import net.minecraft.client.renderer.ItemBlockRenderTypes;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.item.ClampedItemPropertyFunction;
import net.minecraft.client.renderer.item.ItemProperties;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.neoforge.client.event.RegisterDimensionSpecialEffectsEvent;
import net.neoforged.neoforge.client.extensions.common.RegisterClientExtensionsEvent;
import net.norralix.quasium.client.ClientKaifData;
import net.norralix.quasium.smokelands.DraftCycle;
import net.norralix.quasium.smokelands.SmokelandsDimension;
import net.norralix.quasium.smokelands.SmokelandsKaif;
import net.norralix.quasium.smokelands.fluid.SmokeFluids;

@EventBusSubscriber(modid = "quasium", value = Dist.CLIENT)
public final class SmokelandsClient {
/**
 * The render layer calls and the clock wrapping go through enqueueWork, so they run on the main
 * thread after parallel setup rather than inside it.
 */
private SmokelandsClient() {} private static final ResourceLocation CLOCK_TIME = ResourceLocation.withDefaultNamespace("time"); @SubscribeEvent public static void onClientSetup(FMLClientSetupEvent event) { SmokelandsKaif.readClientFrom(ClientKaifData::getKaifValue); event.enqueueWork(() -> { ItemBlockRenderTypes.setRenderLayer(SmokeFluids.SOURCE.get(), RenderType.translucent()); ItemBlockRenderTypes.setRenderLayer(SmokeFluids.FLOWING.get(), RenderType.translucent()); draftClock(); }); }
// Wraps the vanilla clock so it shows the draft cycle inside the Smokelands.
private static void draftClock()
{ var sunClock = ItemProperties.getProperty(new ItemStack(Items.CLOCK), CLOCK_TIME);
// The clock is left as vanilla if the "time" property is not registered yet. The captured sunClock
// is the previous function, and every call outside the Smokelands is passed to it unchanged. The
// level falls back to the holding entity's level; with neither a level nor an entity, the vanilla
// behaviour is used.
if (sunClock == null) return; ItemProperties.register(Items.CLOCK, CLOCK_TIME, (ClampedItemPropertyFunction) (stack, level, entity, seed) -> { Level at = level != null ? level : entity != null ? entity.level() : null; if (at != null && SmokelandsDimension.contains(at))
return DraftCycle.phase(at, 0.0F); return sunClock.call(stack, level, entity, seed); }); }
/**
 * The sky is registered under SmokelandsDimension.EFFECTS, which the dimension type has to name
 * for SmokelandsSky to apply.
 */
@SubscribeEvent public static void registerSky(RegisterDimensionSpecialEffectsEvent event) { event.register(SmokelandsDimension.EFFECTS, new SmokelandsSky()); } @SubscribeEvent public static void registerClientExtensions(RegisterClientExtensionsEvent event) { event.registerFluidType(new SmokeFluidClient(), SmokeFluids.TYPE.get()); }
}
