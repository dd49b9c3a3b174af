package net.norralix.quasium.client.hint;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Options;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Renderable;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;
import net.norralix.quasium.hint.HintScene;
import net.norralix.quasium.progression.ConfigArgs;

import org.jetbrains.annotations.Nullable;
import org.joml.Matrix4f;
import org.joml.Vector3f;

/** Plays one hint: a full 3D stage that fills the screen, step-by-step builds manipulated by seeking and hint-specific buttons. */
public class HintScreen extends Screen {
    /** Height reserved for the title banner at the top of the screen. */
    private static final int SCENE_TOP = 24;
    /** Height reserved for the seek bar and button row at the bottom of the screen. */
    private static final int SCENE_BOTTOM = 60;
    /** Horizontal padding between the scene and the left and right of the screen. */
    private static final int SCENE_SIDE = 16;
    /** Widest the hint title wraps inside the banner. */
    private static final int TITLE_WIDTH = 180;
    /** Widest a caption line wraps before a long explanation takes several lines. */
    private static final int CAPTION_WIDTH = 180;
    /** Ticks the final pose rests after the last step ends, before the flash. */
    private static final int FINISH_WARMUP = 30;
    /** Per-tick fraction the title fade-in closes on full and the flash decays toward nothing. */
    private static final float CHASE = 0.1F;
    /** Ticks a caption takes to fade in on arriving at a step, and to fade out before the step ends. */
    private static final float FADE_TICKS = 5.0F;
    /** Horizontal degrees of spin per pixel dragged across the stage. */
    private static final float DRAG_DEGREES = 1.5F;

    private final ResourceLocation id;
    private final HintScene scene;
    @Nullable private final Screen parent;
    private final ItemStack subject;
    private final HintStage stage;
    /**
     * Tick at which each step begins, plus one closing entry for the whole scene's length.
     * Durations 20, 40 and 10 give {0, 20, 60, 70}.
     */
    private final int[] starts;
    private final List<HintButton> buttons = new ArrayList<>();

    private int step;
    private int stepTicks;
    /** Total ticks played, passed to the renderer alongside the current step's own ticks. */
    private int ticks;
    private boolean playing = true;
    private boolean identify;
    /** Counts down the last ticks of the final pose before the flash. */
    private int finishWarmup;

    private float flash;
    private float flashBefore;
    private float fadeIn;
    private float fadeInBefore;

    /** User spin of the stage, in degrees, added to the fixed turntable angle. */
    private float dragYaw;
    private boolean dragging;
    private int titleWidth;
    private int titleHeight;

    /** Projection from the last render, used to anchor the caption and to pick the block under the cursor. */
    private Matrix4f view = new Matrix4f();

    private HintButton prev;
    private HintButton next;
    private HintButton identifyButton;
    private HintProgressBar bar;

    HintScreen(ResourceLocation id, HintScene scene, @Nullable Screen parent, ItemStack subject) {
        super(Component.translatable(HintScene.titleKey(id)));
        this.id = id;
        this.scene = scene;
        this.parent = parent;
        this.subject = subject;
        this.stage = new HintStage(scene);
        this.starts = new int[scene.steps().size() + 1];
        // starts[0] stays 0, and each later entry adds the previous step's duration.
        for (int i = 0; i < scene.steps().size(); i++) this.starts[i + 1] = this.starts[i] + scene.steps().get(i).duration();
        // The stage shows step 0 from the start, since init and the first tick do not build it.
        this.stage.show(0);
    }

    public ResourceLocation id() {
        return this.id;
    }

    /**
     * Build the button row and the seek bar; runs again on resize. The buttons are laid out left-to-right as identify, prev, close,
     * next, and replay.
     */
    @Override
    protected void init() {
        this.buttons.clear();
        this.titleWidth = Math.min(this.font.width(this.title), TITLE_WIDTH);
        this.titleHeight = this.font.wordWrapHeight(this.title, TITLE_WIDTH);
        Options options = this.minecraft.options;
        // Offsetting by 20 before halving centres a 20-pixel slot. The other buttons are placed at
        // fixed distances from it.
        int center = (this.width - 20) / 2;
        int buttonTop = this.height - SCENE_BOTTOM + 9;
        // The bar is as wide as the screen less twice this margin, about 220 pixels at any width.
        // A width of 400 gives barLeft 90 and a width of 220.
        int barLeft = this.width / 2 - 110;
        this.bar = this.addRenderableWidget(new HintProgressBar(barLeft, buttonTop + 24, this.width - 2 * barLeft, this.starts, this::seek));
        this.identifyButton = this.button(center - 86, buttonTop, "identify", options.keyDrop, () -> {
            this.identify = !this.identify;
            this.syncButtons();
        });
        this.prev = this.button(center - 28, buttonTop, "prev", options.keyLeft, () -> this.go(this.step - 1));
        this.button(center, buttonTop, "close", options.keyInventory, this::onClose);
        this.next = this.button(center + 28, buttonTop, "next", options.keyRight, () -> this.go(this.step + 1));
        this.button(center + 86, buttonTop, "replay", options.keyDown, () -> this.go(0));
        this.syncButtons();
    }

    private HintButton button(int x, int y, String name, KeyMapping shortcut, Runnable action) {
        HintButton button = this.addRenderableWidget(new HintButton(x, y, name, shortcut, this.height - 16, action));
        this.buttons.add(button);
        return button;
    }

    /** Hide prev and next at the ends so only meaningful buttons show, and light identify while identify mode is on. */
    private void syncButtons() {
        // The buttons exist only after init, so there is nothing to update before then.
        if (this.prev == null) return;
        this.prev.visible = this.step > 0;
        this.next.visible = this.step < this.lastStep();
        this.identifyButton.light(this.identify);
    }

    private int lastStep() {
        return this.scene.steps().size() - 1;
    }

    private HintScene.Step current() {
        return this.scene.steps().get(this.step);
    }

    /** Scene time in ticks, which the seek bar fills by. */
    private int time() {
        // After a step ends, stepTicks keeps counting while paused, so it is capped to keep the
        // bar at the step's end.
        return this.starts[this.step] + Math.min(this.stepTicks, this.current().duration());
    }

    /** Jump to a step, replaying it and resuming the auto-travel. */
    private void go(int target) {
        this.step = Mth.clamp(target, 0, this.lastStep());
        this.stepTicks = 0;
        this.playing = true;
        // Any jump leaves identify mode so the new step plays.
        this.identify = false;
        // This cancels a pending flash when the user jumps away during the final rest.
        this.finishWarmup = 0;
        this.stage.show(this.step);
        this.syncButtons();
    }

    /** Jump to a step, or past the last one to the end, which lands in the finish warmup so the hint completes. */
    private void seek(int target) {
        // A target past the last step can only come from the bar, which holds one more start than
        // there are steps.
        if (target <= this.lastStep()) {
            this.go(target);
            return;
        }
        this.go(this.lastStep());
        // This must follow go, which zeroes stepTicks, so that time() reports the full scene
        // length.
        this.stepTicks = this.current().duration();
        this.finish();
    }

    private void finish() {
        this.playing = false;
        this.finishWarmup = FINISH_WARMUP;
    }

    /** Advance the exponential fades and, unless identifying, step the playhead by one tick. */
    @Override
    public void tick() {
        this.fadeInBefore = this.fadeIn;
        // Starting from 0, this gives 0.1, 0.19, 0.271 and so on, nearing 1 without reaching it.
        this.fadeIn += (1.0F - this.fadeIn) * CHASE;
        this.flashBefore = this.flash;
        this.flash -= this.flash * CHASE; // fade the flash exponentially to nothing
        // The countdown reaches zero only once per finish. Setting both values to 1 makes the
        // first interpolated frame start at full brightness.
        if (this.finishWarmup > 0 && --this.finishWarmup == 0) {
            this.flashBefore = 1.0F;
            this.flash = 1.0F; // the final pose has rested, fire the flash
        }
        this.buttons.forEach(HintButton::tick);
        // While identifying, nothing advances, including total ticks. The bar still refreshes.
        if (!this.identify) this.advance();
        this.bar.tick(this.time());
    }

    /** Move the playhead one tick along the scene, stepping to the next step on its own while auto-travelling. */
    private void advance() {
        this.ticks++;
        this.stepTicks++;
        // A finished or paused playhead keeps counting but never steps, and finish runs only once
        // because it clears playing.
        if (!this.playing || this.stepTicks < this.current().duration()) return;
        if (this.step < this.lastStep()) {
            this.go(this.step + 1);
        } else {
            this.finish();
        }
    }

    /**
     * Draws the stage, the title banner, the caption, the navigation arrows and widgets and, in identify mode, the tooltip for the
     * block under the cursor.
     */
    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // Identify mode freezes the playhead, so partial ticks would make the stage jitter.
        float dwell = this.identify ? 0.0F : partialTick; // hold the camera still and the caption visible while inspecting a block
        this.renderMenuBackground(graphics);
        this.renderBackground(graphics, mouseX, mouseY, partialTick);
        int viewWidth = this.width - SCENE_SIDE * 2;
        float viewHeight = this.height - SCENE_TOP - SCENE_BOTTOM;
        float sceneScale = HintStageRenderer.scale(this.stage.bounds(), viewWidth, viewHeight);
        float caption = this.captionFade(dwell);
        // The projection is kept for the caption anchor and for picking. 215 degrees is the
        // resting turntable angle.
        this.view = HintStageRenderer.render(graphics, this.stage, this.current(), this.width / 2.0F, SCENE_TOP + viewHeight / 2.0F,
                sceneScale, 215.0F + this.dragYaw, this.stepTicks + dwell, this.ticks + dwell, caption,
                Mth.lerp(partialTick, this.flashBefore, this.flash));
        this.title(graphics, Mth.lerp(partialTick, this.fadeInBefore, this.fadeIn));
        if (!this.identify) this.caption(graphics, caption);
        HintTheme.navigationArrows(graphics, this.width / 2, this.height - SCENE_BOTTOM + 9);
        for (Renderable renderable : this.renderables) renderable.render(graphics, mouseX, mouseY, partialTick);
        if (this.identify) this.identifyTooltip(graphics, mouseX, mouseY);
    }

    /**
     * 0 as a step arrives, rising to 1, and while playing falling back to 0 as the step ends; the last step keeps its line. The result
     * is squared for a softer start.
     */
    private float captionFade(float dwell) {
        // For a 40-tick step, frame 2.5 gives 0.5 and so 0.25. Frame 37.5 gives (40 - 37.5) / 5 =
        // 0.5.
        float frame = this.stepTicks + dwell;
        float shown = frame / FADE_TICKS;
        // The fade-out applies only while auto-travelling to another step. The last step, or a
        // paused one, keeps its caption.
        if (this.playing && this.step < this.lastStep()) shown = Math.min(shown, (this.current().duration() - frame) / FADE_TICKS);
        shown = Mth.clamp(shown, 0.0F, 1.0F);
        return shown * shown;
    }

    /**
     * The banner behind the hint title: two streaks, a box holding the enlarged subject item, the pondering label and the wrapped
     * title, all fading in with the given alpha.
     */
    private void title(GuiGraphics graphics, float alpha) {
        int height = 26 + this.titleHeight;
        HintTheme.streak(graphics, 0.0F, 55, 19 + height / 2, height, (int) ((70 + this.titleWidth) * alpha));
        HintTheme.streak(graphics, 180.0F, 55, 19 + height / 2, height, (int) (30.0F * alpha));
        HintTheme.box(graphics, 21, 21, 30, 30, 0xFF000000, 0x40FFEEDD, 0x20FFEEDD);
        graphics.pose().pushPose();
        graphics.pose().translate(20.0F, 20.0F, 0.0F);
        graphics.pose().scale(2.0F, 2.0F, 2.0F);
        graphics.renderItem(this.subject, 0, 0);
        graphics.pose().popPose();
        graphics.drawString(this.font, Component.translatable("quasium.hint.pondering"), 59, 25, 0xFFA3A3A3, false);
        // The font draws colours with near-zero alpha fully opaque, so alpha is held at 1/51 to
        // keep faint text faint.
        int textColor = HintTheme.alpha(0xFFEEEEEE, Math.max(alpha, 1.0F / 51.0F));
        int y = 39;
        for (FormattedCharSequence line : this.font.split(this.title, TITLE_WIDTH)) {
            graphics.drawString(this.font, line, 59, y, textColor, false);
            y += this.font.lineHeight;
        }
    }

    /**
     * The caption card, placed beside the highlighted part when it projects on screen: its left edge lerps between 75% and 62.5% of
     * the width by how far the anchor sits from the middle, is kept at most 50 pixels right of the anchor, and moves below the title
     * when the two would overlap. A leader grows from the anchor toward the card as it fades in.
     */
    private void caption(GuiGraphics graphics, float alpha) {
        // Because the fade is squared, 1/16 corresponds to a quarter of the linear ramp, about
        // 1.25 ticks into a step.
        if (alpha < 1.0F / 16.0F) return;
        Vector3f point = HintStageRenderer.anchor(this.view, this.current().highlight());
        float anchorX = point == null ? this.width / 2.0F : point.x;
        // With no projected anchor, the card falls back near the upper middle of the screen.
        float anchorY = point == null ? (this.height - 200) / 2.0F - 8.0F : point.y;
        // Squared, the sign drops out. An anchor 10 pixels above the middle gives 0.75 of the
        // width, and one 110 above or 90 below gives 0.625.
        float progress = (this.height / 2.0F - anchorY - 10.0F) / 100.0F;
        int right = (int) (this.width * Mth.lerp(progress * progress, 0.75F, 0.625F));
        if (point != null) right = Math.min(right, (int) anchorX + 50);
        // Text wraps to whatever room is left on the right, never wider than CAPTION_WIDTH.
        List<FormattedCharSequence> lines = this.font.split(this.caption(this.step), Math.min(this.width - right, CAPTION_WIDTH));
        int lineWidth = lines.stream().mapToInt(this.font::width).max().orElse(0);
        int textHeight = lines.size() * this.font.lineHeight;
        // Keeps the card inside the screen top and above the bottom strip.
        int top = Mth.clamp((int) anchorY, 4, this.height - SCENE_BOTTOM - textHeight - 4);
        if (right - 14 < 59 + this.titleWidth && top - 1 < 45 + this.titleHeight) {
            top = 48 + this.titleHeight; // the card would overlap the title, so drop it below
        }
        HintTheme.box(graphics, right - 10, top + 3, lineWidth, textHeight - 1, 0xFF000000, 0x607A6000, 0x207A6000);
        // The leader's far end moves with alpha, so it reaches the card only at full fade.
        if (point != null) this.connector(graphics, anchorX, top, anchorX + (right - anchorX) * alpha);
        int textColor = HintTheme.alpha(0xFFF6F6E5, Math.max(alpha, 1.0F / 51.0F));
        for (int i = 0; i < lines.size(); i++) {
            graphics.drawString(this.font, lines.get(i), right - 10, top + 3 + i * this.font.lineHeight, textColor, false);
        }
    }

    /** A one-pixel line between the anchor and the card's edge, with a darker shade beneath it. */
    private void connector(GuiGraphics graphics, float anchorX, int top, float edge) {
        graphics.pose().pushPose();
        // Starts at the smaller x and stretches a one-pixel fill by the distance, so the line
        // works whichever side the card is on.
        graphics.pose().translate(Math.min(anchorX, edge), top, 0.0F);
        graphics.pose().scale(Math.abs(edge - anchorX), 1.0F, 1.0F);
        graphics.fill(0, 0, 1, 1, 0xFFF6F6E5);
        graphics.fillGradient(0, 1, 1, 2, 0xFF494949, 0xFF393939);
        graphics.pose().popPose();
    }

    /**
     * Identify mode: a tooltip naming the block under the cursor, or explaining the mode when no block is there. Nothing shows over
     * the widgets or the bottom strip.
     */
    private void identifyTooltip(GuiGraphics graphics, int mouseX, int mouseY) {
        // No tooltip over the bottom 80 pixels or any widget, so it cannot cover the controls.
        if (mouseY >= this.height - 80 || this.children().stream().anyMatch(child -> child.isMouseOver(mouseX, mouseY))) return;
        BlockPos hit = HintStageRenderer.pick(this.stage, this.view, mouseX, mouseY);
        BlockState state = hit == null ? null : this.stage.blocks().get(hit);
        if (state == null) {
            Component key = this.minecraft.options.keyDrop.getTranslatedKeyMessage().copy().withStyle(ChatFormatting.WHITE);
            Component hint = Component.translatable("quasium.hint.identify_mode", key).withStyle(ChatFormatting.GRAY);
            graphics.renderTooltip(this.font, this.font.split(hint, this.width / 3), mouseX, mouseY);
            return;
        }
        // Blocks without an item form give an empty stack, so the tooltip falls back to the
        // block's name.
        ItemStack stack = new ItemStack(state.getBlock());
        if (stack.isEmpty()) graphics.renderTooltip(this.font, state.getBlock().getName(), mouseX, mouseY);
        else graphics.renderTooltip(this.font, stack, mouseX, mouseY);
    }

    private Component caption(int index) {
        List<String> args = this.scene.steps().get(index).args();
        return Component.translatable(
                HintScene.captionKey(this.id, index),
                args.stream().map(ConfigArgs::format).toArray());
    }

    /** Route a key press to the button whose shortcut it matches. */
    @Override
    public boolean keyPressed(int key, int scan, int modifiers) {
        // Keys the base screen handles, such as escape, take priority over shortcuts.
        if (super.keyPressed(key, scan, modifiers)) return true;
        for (HintButton button : this.buttons) {
            if (!button.matches(key, scan)) continue;
            button.onPress();
            return true;
        }
        return false;
    }

    /** Start spinning the stage on a left click that no widget took. */
    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        if (super.mouseClicked(mouseX, mouseY, button)) return true;
        // Any other button ends a drag already in progress.
        this.dragging = button == 0;
        return this.dragging;
    }

    /** Spin the stage by the dragged distance, in fixed degrees per pixel. */
    @Override
    public boolean mouseDragged(double mouseX, double mouseY, int button, double dragX, double dragY) {
        if (!this.dragging) return super.mouseDragged(mouseX, mouseY, button, dragX, dragY);
        this.dragYaw += (float) dragX * DRAG_DEGREES;
        return true;
    }

    /** Stop spinning the stage when the drag ends. */
    @Override
    public boolean mouseReleased(double mouseX, double mouseY, int button) {
        this.dragging = false;
        return super.mouseReleased(mouseX, mouseY, button);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        // Each scroll event moves at most one step, in the wheel's direction.
        int target = Mth.clamp(this.step + (int) Math.signum(scrollY), 0, this.lastStep());
        // At either end the event is reported unhandled.
        if (target == this.step) return false;
        this.go(target);
        return true;
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }

    @Override
    public void onClose() {
        // A null parent closes back to the game.
        this.minecraft.setScreen(this.parent);
    }
}
