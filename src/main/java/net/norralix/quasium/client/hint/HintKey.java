package net.norralix.quasium.client.hint;

import com.mojang.blaze3d.platform.InputConstants;
import com.mojang.blaze3d.systems.RenderSystem;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.Util;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemStack;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.event.RenderTooltipEvent;
import net.neoforged.neoforge.client.settings.KeyConflictContext;
import net.neoforged.neoforge.event.entity.player.ItemTooltipEvent;

import org.lwjgl.glfw.GLFW;

// Hovering an item with a hint and holding the hint key ("W" by default) opens its hint.
@EventBusSubscriber(modid = "quasium", value = Dist.CLIENT)
public final class HintKey {
	/**
	 * With the GUI conflict context, W only clashes with other screen keys, so it can share W with
	 * in-game movement.
	 */
	public static final KeyMapping KEY = new KeyMapping("key.quasium.hint", KeyConflictContext.GUI, InputConstants.Type.KEYSYM, InputConstants.KEY_W, "key.categories.quasium");

	// Tooltip events only fire while a tooltip renders, so the hovered item counts as hovered for this long.
	private static final long FRESH_MS = 100;
	// How much progress is lost per tick when not holding
	private static final float DECAY = 0.05F;

	// The tooltip border fills purple -> light blue -> white
	private static final int BORDER_START = 0xFF5000FF;
	private static final int BORDER_MIDDLE = 0xFF5555FF;
	private static final int BORDER_END = 0xFFFFFFFF;

	private static ResourceLocation hovered;
	private static ItemStack hoveredStack = ItemStack.EMPTY; // the exact item under the cursor
	private static long hoveredAt;

	private static ResourceLocation tracking;
	private static float progress, progressBefore;
	private static boolean waitRelease; // so a held key doesn't open the hint again until released

	private HintKey() {
	}

	@SubscribeEvent
	public static void onRegisterKeys(final RegisterKeyMappingsEvent event) {
		event.register(KEY);
	}

	// Tooltip line + hover memory.
	@SubscribeEvent
	public static void onTooltip(final ItemTooltipEvent event) {
		final Minecraft minecraft = Minecraft.getInstance();
		// only tooltips rendered inside an open screen count
		if (minecraft.screen == null || !RenderSystem.isOnRenderThread()) return;

		final ResourceLocation id = Hints.sceneFor(event.getItemStack());
		// The hint is showing, so instead of a line to start it, tell the player it's being read
		final boolean reading = id != null && minecraft.screen instanceof HintScreen open && open.id().equals(id);

		// While this item's hint is open, nothing counts as hovered, so holding the key can't
		// reopen it.
		hovered = reading ? null : id;
		// The stack is remembered even when it has no hint.
		hoveredStack = event.getItemStack();
		hoveredAt = Util.getMillis();

		// no hint = tooltip stays stock
		if (id == null) return;

		// Otherwise tell the player they can hold the key to open the hint
		final Component line = reading ? Component.translatable("quasium.hint.subject").withStyle(ChatFormatting.GREEN) : holdLine(minecraft.font, id);

		final List<Component> tooltip = event.getToolTip();
		// An empty or name-only tooltip gets the line at the end.
		if (tooltip.size() < 2) tooltip.add(line);
		else tooltip.add(1, line); // right below the item name
	}

	// The "hold key to read" line. While the hold progresses, it turns into a row of bars that fill gray over dark gray.
	private static Component holdLine(final Font font, final ResourceLocation id) {
		final Component key = KEY.getTranslatedKeyMessage().copy().withStyle(ChatFormatting.GRAY);
		final Component line = Component.translatable("quasium.hint.tooltip", key).withStyle(ChatFormatting.DARK_GRAY);

		final float shown = shown(id);
		if (shown <= 0F) return line;

		// Sizes the bar to the text, e.g. a 120 px line with 2 px bars gives 60 bars. Integer
		// division rounds down.
		final int characters = font.width(line) / font.width("|");
		final int filled = (int) (shown * characters);
		return Component.literal("|".repeat(filled)).withStyle(ChatFormatting.GRAY)
				.append(Component.literal("|".repeat(characters - filled)).withStyle(ChatFormatting.DARK_GRAY));
	}

	// Shown progress is scaled by 8/7, so the bar is full once the hold reaches 0.875
	private static float shown(final ResourceLocation id) {
		if (!id.equals(tracking)) return 0F;
		final float partialTick = Minecraft.getInstance().getTimer().getGameTimeDeltaPartialTick(true);
		// Scaled by 8/7, e.g. progress 0.875 -> 1.
		return Math.min(1F, Mth.lerp(partialTick, progressBefore, progress) * 8F / 7F);
	}

	// The tooltip's border fills along with the hold (purple -> light blue until half, light blue -> white after)
	@SubscribeEvent
	public static void onTooltipColor(final RenderTooltipEvent.Color event) {
		final ResourceLocation id = Hints.sceneFor(event.getItemStack());
		final float shown = id == null ? 0F : shown(id);
		if (shown <= 0F) return; // keep the vanilla colors

		// E.g. shown 0.25 is halfway from purple to light blue; 0.75 is halfway from light blue to
		// white.
		final int color = shown < 0.5F ? HintTheme.mix(BORDER_START, BORDER_MIDDLE, shown * 2F) : HintTheme.mix(BORDER_MIDDLE, BORDER_END, (shown - 0.5F) * 2F);
		event.setBorderStart(color);
		event.setBorderEnd(color);
	}

	// Advances the hold progress each client tick and opens the hint once it is complete
	@SubscribeEvent
	public static void onClientTick(final ClientTickEvent.Post event) {
		final Minecraft minecraft = Minecraft.getInstance();
		// Something counts as hovered only while a screen is open and its tooltip rendered within
		// the last FRESH_MS.
		final ResourceLocation target = minecraft.screen != null && Util.getMillis() - hoveredAt <= FRESH_MS ? hovered : null;

		progressBefore = progress;

		if (target == null || !target.equals(tracking)) {
			tracking = target;
			progressBefore = progress = 0F; // shouldn't carry over to a different item
		}

		final boolean held = minecraft.screen != null && held(minecraft, minecraft.screen);
		// Cleared whenever the key is up, even with nothing hovered.
		if (!held) waitRelease = false; // key released, can open again

		if (target == null) return;

		if (held && !waitRelease) {
			if (progress < 1F) {
				// grows by a quarter of the current progress, at least 1/16 per tick
				progress = Math.min(1F, progress + Math.max(0.25F, progress) * 0.25F);
				return;
			}
			// Opening happens on the tick after reaching 1, so the full bar shows for one tick
			// first.
			progressBefore = progress = 0F; // reset the progress bar
			waitRelease = true;
			Hints.open(target, minecraft.screen, hoveredStack);
		} else {
			// A full bar drains in 20 ticks.
			progress = Math.max(0F, progress - DECAY);
		}
	}

	// Whether the hint key is held, falling back to the physical key state when the mapping isn't marked down inside a screen.
	private static boolean held(final Minecraft minecraft, final Screen screen) {
		if (typing(screen)) return false; // typing in a text field shouldn't open hints
		if (KEY.isDown()) return true;
		// Check the physical state of the bound key or mouse button
		return !KEY.isUnbound() && KEY.getKeyModifier().isActive(KeyConflictContext.GUI) && switch (KEY.getKey().getType()) {
			case KEYSYM -> InputConstants.isKeyDown(minecraft.getWindow().getWindow(), KEY.getKey().getValue());
			case MOUSE -> GLFW.glfwGetMouseButton(minecraft.getWindow().getWindow(), KEY.getKey().getValue()) == GLFW.GLFW_PRESS;
			case SCANCODE -> false;
		};
	}

	// Does this screen hold an edit box that has keyboard focus?
	private static boolean typing(final Screen screen) {
		// Only the screen's direct children are checked.
		return screen.children().stream().anyMatch(child -> child instanceof EditBox box && box.isFocused());
	}
}
