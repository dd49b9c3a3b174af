/*
 * Registers the client-side pieces of the ritual system and reacts to player events. Setup
 * handlers bind the brazier and pedestal renderers, add the pulse overlay above the air bar, and
 * give three items an artifact model property driven by marker components. Runtime handlers raise
 * movement impulses while a hookah pipe is used with the backpack link and harness both present.
 * They also append config-driven tooltip lines for each ritual component on a stack, and turn a
 * fresh jump press into a smokestep dash that is applied locally and then reported to the server.
 * The only mutable state is the jump-key flag kept between ticks.
 */
package net.norralix.quasium.ritual.client;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.item.ItemProperties;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Unit;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.MovementInputUpdateEvent;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;
import net.neoforged.neoforge.client.gui.VanillaGuiLayers;
import net.neoforged.neoforge.event.entity.player.ItemTooltipEvent;
import net.neoforged.neoforge.network.PacketDistributor;
import net.norralix.quasium.client.ClientHookahInputHandler;
import net.norralix.quasium.item.ModItems;
import net.norralix.quasium.progression.ConfigArgs;
import net.norralix.quasium.ritual.RitualConfig;
import net.norralix.quasium.ritual.RitualRegistry;
import net.norralix.quasium.ritual.armor.Smokestep;
import net.norralix.quasium.ritual.artifact.QuasiumHarness;

/** Client-side ritual wiring: renderers, overlays, artifact item properties, tooltips and the smokestep dash. */
@EventBusSubscriber(modid = "quasium", value = Dist.CLIENT)
public final class RitualClient {

	private RitualClient() {}

	@SubscribeEvent
	public static void onRegisterRenderers(EntityRenderersEvent.RegisterRenderers event) {
		event.registerBlockEntityRenderer(RitualRegistry.RITUAL_BRAZIER_BE.get(), BrazierRenderer::new);
		event.registerBlockEntityRenderer(RitualRegistry.RITUAL_PEDESTAL_BE.get(), FloatingItemRenderer::new);
	}

	@SubscribeEvent
	public static void onRegisterLayers(RegisterGuiLayersEvent event) {
		event.registerAbove(VanillaGuiLayers.AIR_LEVEL,
			ResourceLocation.fromNamespaceAndPath("quasium", "ritual_pulse"),
			PulseIndicator::render);
	}

	@SubscribeEvent
	public static void onClientSetup(FMLClientSetupEvent event) {
		// Item property registration is deferred with enqueueWork because client setup handlers
		// may run off the main thread, in parallel with other mods.
		event.enqueueWork(() -> {
			// quasium:artifact is 1 while the stack carries the given marker component.
			artifactLook(ModItems.BACKPACK_HOOKAH.get(), RitualRegistry.QUASIUM_HARNESS.get());
			artifactLook(ModItems.QUASIUM_CHESTPLATE.get(), RitualRegistry.SMOKE_CARAPACE.get());
			artifactLook(Items.DIAMOND_BOOTS, RitualRegistry.SMOKESTEP.get());
		});
	}

	/**
	 * Registers the quasium:artifact property for one item, so its model can switch on it: the
	 * value is 1 while the stack has the marker component and 0 otherwise. ARTIFACT is a static
	 * field, set when the class loads, before any setup work runs.
	 */
	private static void artifactLook(net.minecraft.world.item.Item item,
			net.minecraft.core.component.DataComponentType<Unit> marker) {
		ItemProperties.register(item, ARTIFACT, (stack, level, holder, seed) ->
			stack.has(marker) ? 1.0f : 0.0f);
	}

	/**
	 * Divisor applied to both movement impulses, so a forward impulse of 0.2 becomes 1.0, a
	 * fivefold increase.
	 */
	private static final float USE_SLOWDOWN = 0.2f;
	private static final ResourceLocation ARTIFACT =
		ResourceLocation.fromNamespaceAndPath("quasium", "artifact");

	@SubscribeEvent
	public static void onMovementInput(MovementInputUpdateEvent event) {
		if (!(event.getEntity() instanceof LocalPlayer player)) return;
		// Leaves input untouched unless the player is mid-use and not riding anything.
		if (!player.isUsingItem() || player.isPassenger()) return;
		// All three must hold: the hookah pipe is the item in use, the input handler reports it
		// connected to a backpack, and the harness is worn.
		if (player.getUseItem().is(ModItems.HOOKAH_PIPE.get())
				&& ClientHookahInputHandler.isConnectedToBackpack()
				&& QuasiumHarness.worn(player)) {
			event.getInput().leftImpulse /= USE_SLOWDOWN;
			event.getInput().forwardImpulse /= USE_SLOWDOWN;
		}
	}

	@SubscribeEvent
	public static void onTooltip(ItemTooltipEvent event) {
		ItemStack stack = event.getItemStack();
		List<Component> lines = event.getToolTip();
		if (stack.has(RitualRegistry.QUASIUM_HARNESS.get())) {
			int lungPct = ConfigArgs.synced(RitualConfig.HARNESS_LUNG_PCT);
			// The (Object) cast stops both branches from being promoted to float, so a setting of
			// 200 shows as the integer 2 while 150 shows as 1.5.
			lines.add(line("harness", lungPct % 100 == 0 ? (Object) (lungPct / 100) : lungPct / 100.0f,
				ConfigArgs.synced(RitualConfig.HARNESS_RING_COOLDOWN_PCT),
				ConfigArgs.synced(RitualConfig.HARNESS_LINK_RADIUS)));
		}
		if (stack.has(RitualRegistry.SMOKE_CARAPACE.get())) {
			// The last argument is the stack's stored charge, which defaults to 0.0 when absent
			// and is rounded to a whole number, so 12.6 shows as 13.
			lines.add(line("carapace",
				ConfigArgs.synced(RitualConfig.CARAPACE_CHARGE_CAP),
				ConfigArgs.synced(RitualConfig.CARAPACE_NOVA_PCT),
				ConfigArgs.synced(RitualConfig.CARAPACE_NOVA_RADIUS),
				Math.round(stack.getOrDefault(RitualRegistry.CARAPACE_CHARGE.get(), 0.0f))));
		}
		if (stack.has(RitualRegistry.SMOKESTEP.get())) {
			lines.add(line("smokestep",
				ConfigArgs.synced(RitualConfig.SMOKESTEP_DASH_COOLDOWN_SEC),
				ConfigArgs.synced(RitualConfig.SMOKESTEP_FALL_DAMAGE_PCT)));
		}
		if (stack.has(RitualRegistry.SMOKE_TEMPERED.get())) {
			lines.add(line("temper", ConfigArgs.synced(RitualConfig.SMOKE_TEMPER_DURABILITY_PCT)));
		}
		if (stack.has(RitualRegistry.SMOKE_THREAD.get())) {
			lines.add(line("thread",
				ConfigArgs.synced(RitualConfig.SMOKE_THREAD_DODGE_PCT),
				ConfigArgs.synced(RitualConfig.SMOKE_THREAD_DODGE_CAP_PCT)));
		}
	}

	/**
	 * Builds a dark purple line from the key quasium.ritual.tooltip.<key>, with args filling the
	 * translation's placeholders in order.
	 */
	private static Component line(String key, Object... args) {
		return Component.translatable("quasium.ritual.tooltip." + key, args)
			.withStyle(ChatFormatting.DARK_PURPLE);
	}

	// Edge-detect the jump key so a held key dashes only once.
	private static boolean jumpWasDown;

	@SubscribeEvent
	public static void onClientTick(ClientTickEvent.Post event) {
		var mc = net.minecraft.client.Minecraft.getInstance();
		LocalPlayer player = mc.player;
		if (player == null) return;
		boolean jump = mc.options.keyJump.isDown();
		// A dash starts only on the tick the key goes from up to down, with no screen open and
		// when Smokestep.canDash allows it.
		if (jump && !jumpWasDown && mc.screen == null && Smokestep.canDash(player)) {
			long now = player.level().getGameTime();
			// The velocity, cloud particle and packet follow only when clientDash accepts the
			// current game time; the packet tells the server about a dash the client has already
			// applied.
			if (Smokestep.clientDash(now)) {
				player.setDeltaMovement(Smokestep.impulse(player));
				player.level().addParticle(ParticleTypes.CLOUD,
					player.getX(), player.getY(), player.getZ(), 0, 0, 0);
				PacketDistributor.sendToServer(new Smokestep.DashPacket());
			}
		}
		// Recorded on every tick that has a player, even when no dash fired. Because of this, a
		// key held through a screen or a refused dash does not trigger a dash on a later tick.
		jumpWasDown = jump;
	}
}
