/*
 * Shows the kaifometer device as a panel with seven tabs along its top, drawn with the vanilla
 * creative-inventory tab sprites, and hands the body of the selected tab to KaifometerPages by the
 * tab's name. Opening the screen asks the server for a sync, and the screen asks again every two
 * seconds while it stays open. The selected tab is kept in a static field, so reopening returns to
 * the same page. Switching tabs or re-initialising resets the page state.
 */
package net.norralix.quasium.mind.client;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;
import net.norralix.quasium.block.LoungeBlocks;
import net.norralix.quasium.block.ModBlocks;
import net.norralix.quasium.item.ModItems;
import net.norralix.quasium.mind.MindPackets;

/**
 * The tabbed device view, styled with the creative inventory's top tabs.
 */
@OnlyIn(Dist.CLIENT)
public class KaifometerScreen extends Screen {
	/**
	 * Panel size in pixels; package-visible so other client code can use the same dimensions.
	 */
	static final int WIDTH = 196, HEIGHT = 172;
	/**
	 * Tabs are 26 wide but placed every 27 pixels, which leaves a 1-pixel gap between them that
	 * tabAt treats as empty.
	 */
	private static final int TAB_W = 26, TAB_H = 32, TAB_STEP = 27;
	/**
	 * The order matters: the index picks the icon in icon(), the sprite number (index + 1) and,
	 * through the name, both the translation key and the page KaifometerPages renders.
	 */
	private static final List<String> TABS = List.of("kaif", "notes", "tolerance", "zone", "stats", "passport", "dreams");
	/**
	 * Tabs sit 28 pixels above the panel, and TAB_H is 32, so each tab's lower 4 pixels overlap
	 * the panel edge.
	 */
	private static final int TAB_RISE = 28;
	/**
	 * At 20 ticks per second this re-syncs every two seconds.
	 */
	private static final int SYNC_TICKS = 40;
	/**
	 * Lives only in memory for the client session and is never saved.
	 */
	private static int lastTab; //remembered across openings

	private final KaifometerPages pages = new KaifometerPages();
	private int tab = KaifometerScreen.lastTab;
	private int left, top;
	private int age;

	public KaifometerScreen() {
		super(Component.translatable("item.quasium.kaifometer"));
	}

	public static void open() {
		// The sync request goes out before the screen appears, so data can arrive while the first
		// frames render.
		MindPackets.act("sync", "");
		Minecraft.getInstance().setScreen(new KaifometerScreen());
	}

	@Override
	protected void init() {
		// Centres the 196-wide panel horizontally.
		this.left = (this.width - KaifometerScreen.WIDTH) / 2;
		// Centres the combined tab row and panel (200 pixels tall) but keeps top at least 28 so
		// the tabs never leave the screen; for a height of 300 this gives (300-172+28)/2 = 78,
		// with the tabs at y 50.
		this.top = Math.max(TAB_RISE, (this.height - KaifometerScreen.HEIGHT + TAB_RISE) / 2);
		// init also runs on window resize, so page state resets then too.
		this.pages.reset();
	}

	@Override
	public void tick() {
		// age is incremented before the test, so the first repeat comes at tick 40; open() has
		// already covered tick 0.
		if (++this.age % SYNC_TICKS == 0) MindPackets.act("sync", "");
	}

	@Override
	public void renderBackground(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
		super.renderBackground(g, mouseX, mouseY, partialTick);
		//inactive tabs peek out above the panel; the active tab and panel render last, on top
		for (int i = 0; i < TABS.size(); i++)
			if (i != this.tab) this.renderTab(g, i);
		// The panel is drawn over the inactive tabs' lower edges, and the active tab is drawn
		// after it, so only the active tab appears joined to the panel.
		g.blitSprite(MindDialog.PANEL, this.left, this.top, KaifometerScreen.WIDTH, KaifometerScreen.HEIGHT);
		this.renderTab(g, this.tab);
	}

	@Override
	public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
		super.render(g, mouseX, mouseY, partialTick);
		g.drawString(this.font, Component.translatable("quasium.kaifometer.tab." + TABS.get(this.tab)),
				this.left + 8, this.top + 6, 0x404040, false);
		// The page gets the panel minus an 8-pixel margin on each side and the 18-pixel title
		// strip: a 180 by 146 area.
		this.pages.render(TABS.get(this.tab), g, this.font, this.left + 8, this.top + 18,
				KaifometerScreen.WIDTH - 16, KaifometerScreen.HEIGHT - 26, mouseX, mouseY);
		int hovered = tabAt(mouseX, mouseY);
		// Drawn last so the tab tooltip sits above the page content.
		if (hovered >= 0) g.renderTooltip(this.font, Component.translatable("quasium.kaifometer.tab." + TABS.get(hovered)), mouseX, mouseY);
	}

	private void renderTab(GuiGraphics g, int index) {
		// Yields sprite names such as selected_1 through unselected_7, matching the vanilla tab
		// sprite set.
		String side = (index == this.tab ? "selected" : "unselected") + "_" + (index + 1);
		int x = this.left + index * TAB_STEP;
		int y = this.top - TAB_RISE;
		// withDefaultNamespace resolves to the vanilla minecraft namespace, where these sprites
		// live.
		g.blitSprite(ResourceLocation.withDefaultNamespace("container/creative_inventory/tab_top_" + side), x, y, TAB_W, TAB_H);
		g.renderItem(KaifometerScreen.icon(index), x + 5, y + 9);
	}

	private static ItemStack icon(int index) {
		return switch (index) {
			case 0 -> new ItemStack(ModItems.KAIFOMETER.get());
			case 1 -> new ItemStack(ModBlocks.NOTE_JAR_ITEM.get());
			case 2 -> new ItemStack(ModItems.MINT_TOBACCO.get());
			case 3 -> new ItemStack(LoungeBlocks.LOUNGE_CUSHION_ITEM.get());
			case 4 -> new ItemStack(Items.WRITABLE_BOOK);
			case 5 -> new ItemStack(Items.NAME_TAG);
			// Covers index 6, the dreams tab, and would also catch any index past it.
			default -> new ItemStack(Items.RED_BED);
		};
	}

	/**
	 * Returns the tab index under the mouse, or -1. The hit strip is the 28 pixels above the
	 * panel, not the full 32-pixel tab height. For example, an offset of 40 from left gives index
	 * 1 at 13 pixels into the tab, while 53 gives index 1 at 26 pixels in, which is the gap, so
	 * -1.
	 */
	private int tabAt(double mouseX, double mouseY) {
		if (mouseY < this.top - TAB_RISE || mouseY >= this.top) return -1;
		int index = Mth.floor((mouseX - this.left) / (double) TAB_STEP);
		if (index < 0 || index >= TABS.size() || mouseX - this.left - index * TAB_STEP >= TAB_W) return -1;
		return index;
	}

	@Override
	public boolean mouseClicked(double mouseX, double mouseY, int button) {
		int clicked = tabAt(mouseX, mouseY);
		// Clicking the already active tab falls through to the default handling.
		if (clicked >= 0 && clicked != this.tab) {
			this.tab = clicked;
			KaifometerScreen.lastTab = clicked;
			this.pages.reset();
			this.minecraft.getSoundManager().play(SimpleSoundInstance.forUI(SoundEvents.UI_BUTTON_CLICK, 1.0f));
			return true;
		}
		return super.mouseClicked(mouseX, mouseY, button);
	}

	@Override
	public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
		// The page gets the scroll first; the default handling only sees it when the page does not
		// consume it.
		return this.pages.scroll(scrollY) || super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
	}

	@Override
	public boolean isPauseScreen() {
		// Returning false keeps a single-player world running while the device is open.
		return false;
	}

}
