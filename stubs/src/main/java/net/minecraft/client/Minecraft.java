// Stand-in for net.minecraft (not served by any registry): only what quasium calls.
package net.minecraft.client;

import java.io.File;
import java.util.ArrayDeque;
import java.util.Queue;
import java.util.concurrent.Executor;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.platform.Window;
import net.minecraft.CrashReport;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.components.toasts.ToastComponent;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.worldselection.WorldOpenFlows;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.RenderBuffers;
import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.resources.model.ModelManager;
import net.minecraft.client.server.IntegratedServer;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.world.phys.HitResult;

// The client: one instance holding the player, level, open screen, options and the (no-op) render and sound parts.
// The host fills player, level, gameMode, connection and the integrated server, and calls tick and render once a host tick.
public class Minecraft implements Executor {
    public static final boolean ON_OSX = System.getProperty("os.name", "").toLowerCase().contains("mac");

    private static Minecraft instance;

    public final File gameDirectory;
    public final Options options = new Options();
    public final Font font = new Font();
    public final Gui gui = new Gui();
    public final MouseHandler mouseHandler = new MouseHandler();
    public final GameRenderer gameRenderer = new GameRenderer();
    public final LevelRenderer levelRenderer = new LevelRenderer();

    public LocalPlayer player;
    public ClientLevel level;
    public Screen screen;
    public MultiPlayerGameMode gameMode;
    public HitResult hitResult;

    private final Window window = new Window(854, 480);
    private final DeltaTracker.Timer timer = DeltaTracker.timer();
    private final SoundManager soundManager = new SoundManager();
    private final ToastComponent toasts = new ToastComponent();
    private final ItemRenderer itemRenderer = new ItemRenderer();
    private final BlockRenderDispatcher blockRenderer = new BlockRenderDispatcher();
    private final EntityRenderDispatcher entityRenderDispatcher = new EntityRenderDispatcher();
    private final ModelManager modelManager = new ModelManager();
    private final RenderBuffers renderBuffers = new RenderBuffers();
    private final RenderTarget mainRenderTarget = new RenderTarget(854, 480);
    private final Queue<Runnable> tasks = new ArrayDeque<>();
    private final java.util.Map<net.minecraft.resources.ResourceLocation, net.minecraft.client.renderer.texture.TextureAtlas> atlases = new java.util.HashMap<>();
    private ClientPacketListener connection;
    private IntegratedServer singleplayerServer;
    private boolean paused;
    private boolean running = true;
    private CrashReport delayedCrash;
    private int renderTick;
    private int rightClickDelay;
    private boolean shiftSent;
    private boolean useHeld;

    public Minecraft(File gameDirectory) {
        this.gameDirectory = gameDirectory;
        instance = this;
    }

    public static synchronized Minecraft getInstance() {
        // When no client exists yet, this stub makes one rooted at the working directory; the game
        // only returns the single instance it built at startup.
        if (instance == null) new Minecraft(new File("."));
        return instance;
    }

    // Opens a screen (or closes the open one with null): the old one is removed, the new one laid out.
    public void setScreen(Screen screen) {
        Screen old = this.screen;
        if (old != null && old != screen) old.removed();
        // A null screen here simply closes the open one. The game would open the title screen when
        // no level is loaded, or the death screen when the player is dying.
        this.screen = screen;
        if (screen != null) {
            this.mouseHandler.releaseMouse();
            KeyMapping.releaseAll();
            screen.init(this, this.window.getGuiScaledWidth(), this.window.getGuiScaledHeight());
        } else {
            this.mouseHandler.grabMouse();
        }
    }

    // Recomputes the GUI size from options.guiScale and lays the open screen out again.
    public void resizeDisplay() {
        int wanted = this.options.guiScale().get();
        int scale = 1;
        while (scale != wanted && this.window.getScreenWidth() / (scale + 1) >= 320 && this.window.getScreenHeight() / (scale + 1) >= 240) scale++;
        this.window.setGuiScale(scale);
        // Only the GUI scale and the open screen change here; the game also resizes its render
        // targets to the new window size.
        if (this.screen != null) this.screen.resize(this, this.window.getGuiScaledWidth(), this.window.getGuiScaledHeight());
    }

    public Window getWindow() {
        return this.window;
    }

    public DeltaTracker.Timer getTimer() {
        return this.timer;
    }

    public SoundManager getSoundManager() {
        return this.soundManager;
    }

    public ToastComponent getToasts() {
        return this.toasts;
    }

    public ItemRenderer getItemRenderer() {
        return this.itemRenderer;
    }

    public BlockRenderDispatcher getBlockRenderer() {
        return this.blockRenderer;
    }

    public EntityRenderDispatcher getEntityRenderDispatcher() {
        return this.entityRenderDispatcher;
    }

    public ModelManager getModelManager() {
        return this.modelManager;
    }

    public RenderBuffers renderBuffers() {
        return this.renderBuffers;
    }

    public java.util.function.Function<net.minecraft.resources.ResourceLocation, net.minecraft.client.renderer.texture.TextureAtlasSprite> getTextureAtlas(net.minecraft.resources.ResourceLocation location) {
        // Any location gets an atlas here, made empty on its first request and reused afterwards;
        // the game serves only the atlases it loaded.
        return this.atlases.computeIfAbsent(location, net.minecraft.client.renderer.texture.TextureAtlas::new);
    }

    public RenderTarget getMainRenderTarget() {
        return this.mainRenderTarget;
    }

    public ClientPacketListener getConnection() {
        return this.connection;
    }

    public void setConnection(ClientPacketListener connection) {
        this.connection = connection;
    }

    public IntegratedServer getSingleplayerServer() {
        return this.singleplayerServer;
    }

    public void setSingleplayerServer(IntegratedServer server) {
        this.singleplayerServer = server;
    }

    public boolean hasSingleplayerServer() {
        return this.singleplayerServer != null;
    }

    public boolean isPaused() {
        return this.paused;
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    public WorldOpenFlows createWorldOpenFlows() {
        return new WorldOpenFlows(this);
    }

    public boolean isRunning() {
        return this.running;
    }

    public void stop() {
        this.running = false;
    }

    public void delayCrash(CrashReport report) {
        this.delayedCrash = report;
        this.running = false;
    }

    public CrashReport getDelayedCrash() {
        return this.delayedCrash;
    }

    // Work for the client thread, run by runTasks.
    @Override
    public void execute(Runnable task) {
        synchronized (this.tasks) {
            // Tasks are always queued, even when called on the client thread; the game runs such a
            // task at once when it is on its own thread and not already inside another task.
            this.tasks.add(task);
        }
    }

    public void tell(Runnable task) {
        this.execute(task);
    }

    public void runTasks() {
        while (true) {
            Runnable task;
            synchronized (this.tasks) {
                task = this.tasks.poll();
            }
            if (task == null) return;
            task.run();
        }
    }

    // One client tick: ClientTickEvent.Pre, queued work, the open screen's tick or else the keys, the local player's position
    // and look to the server, ClientTickEvent.Post; paused while a pausing screen is open in single player.
    public void tick() {
        net.neoforged.neoforge.common.NeoForge.EVENT_BUS.post(new net.neoforged.neoforge.client.event.ClientTickEvent.Pre());
        this.runTasks();
        // A single-player world opened to LAN still pauses here; the game stops pausing once its
        // server is published.
        this.paused = this.singleplayerServer != null && this.screen != null && this.screen.isPauseScreen();
        if (this.rightClickDelay > 0) this.rightClickDelay--;
        if (this.screen != null) this.screen.tick();
        else if (this.player != null && this.level != null && this.gameMode != null) this.handleKeybinds();
        // The player and the level are not ticked here; only the position and look are sent, where
        // the game would tick every entity.
        if (this.player != null) this.player.sendPosition();
        net.neoforged.neoforge.common.NeoForge.EVENT_BUS.post(new net.neoforged.neoforge.client.event.ClientTickEvent.Post());
    }

    // The keys in the world: a change of the sneak key goes to the server; a use click (or the use key held, every four ticks)
    // uses what is looked at; letting go of the use key ends the item's use (a use begun through the game mode alone, with no
    // key held, is left to its caller).
    private void handleKeybinds() {
        boolean shift = this.options.keyShift.isDown();
        if (shift != this.shiftSent) {
            this.shiftSent = shift;
            this.player.setShiftKeyDown(shift);
            net.minecraft.server.level.ServerPlayer served = MultiPlayerGameMode.served(this.player);
            if (served != null) served.setShiftKeyDown(shift);
        }
        this.pick();
        boolean wasHeld = this.useHeld;
        this.useHeld = this.options.keyUse.isDown();
        if (this.player.isUsingItem()) {
            // Release happens only on the tick the key goes up; the game releases on every tick
            // the use key is up while an item is in use.
            if (wasHeld && !this.useHeld) this.gameMode.releaseUsingItem(this.player);
            while (this.options.keyUse.consumeClick()) {
            }
        } else {
            while (this.options.keyUse.consumeClick()) this.startUseItem();
            if (this.options.keyUse.isDown() && this.rightClickDelay == 0 && !this.player.isUsingItem()) this.startUseItem();
        }
    }

    // What the camera looks at: the nearest entity within the player's entity reach before the block it looks at, else that
    // block, else a miss.
    private void pick() {
        net.minecraft.world.phys.Vec3 eye = this.player.getEyePosition();
        net.minecraft.world.phys.Vec3 look = this.player.getViewVector(1.0F);
        net.minecraft.world.phys.Vec3 reach = eye.add(look.scale(this.player.blockInteractionRange()));
        net.minecraft.world.phys.BlockHitResult block = this.level.clip(new net.minecraft.world.level.ClipContext(eye, reach,
                net.minecraft.world.level.ClipContext.Block.OUTLINE, net.minecraft.world.level.ClipContext.Fluid.NONE, this.player));
        double range = Math.min(this.player.entityInteractionRange(),
                block.getType() == HitResult.Type.MISS ? Double.MAX_VALUE : block.getLocation().distanceTo(eye));
        net.minecraft.world.phys.Vec3 end = eye.add(look.scale(range));
        net.minecraft.world.phys.EntityHitResult entity = net.minecraft.world.entity.projectile.ProjectileUtil.getEntityHitResult(this.level,
                this.player, eye, end, this.player.getBoundingBox().expandTowards(look.scale(range)).inflate(1.0),
                target -> !target.isSpectator() && target.isPickable() && !target.getUUID().equals(this.player.getUUID()), 0.0F);
        this.hitResult = entity != null ? entity : block;
    }

    // A right click: InputEvent.InteractionKeyMappingTriggered for each hand, then the entity or block looked at, else the
    // item in the air, through the game mode.
    private void startUseItem() {
        this.rightClickDelay = 4;
        for (net.minecraft.world.InteractionHand hand : net.minecraft.world.InteractionHand.values()) {
            net.neoforged.neoforge.client.event.InputEvent.InteractionKeyMappingTriggered event = net.neoforged.neoforge.common.NeoForge.EVENT_BUS.post(
                    new net.neoforged.neoforge.client.event.InputEvent.InteractionKeyMappingTriggered(1, this.options.keyUse, hand));
            // A cancelled click never swings the hand here, even when the event asks for a swing,
            // unlike the game.
            if (event.isCanceled()) return;
            if (this.hitResult instanceof net.minecraft.world.phys.EntityHitResult entity) {
                // Only interact is tried; the game first tries interactAt with the hit location
                // and falls back to interact.
                if (this.gameMode.interact(this.player, entity.getEntity(), hand).consumesAction()) return;
            } else if (this.hitResult instanceof net.minecraft.world.phys.BlockHitResult block && block.getType() == HitResult.Type.BLOCK) {
                net.minecraft.world.InteractionResult result = this.gameMode.useItemOn(this.player, hand, block);
                if (result.consumesAction() || result == net.minecraft.world.InteractionResult.FAIL) return;
            }
            if (!this.player.getItemInHand(hand).isEmpty() && this.gameMode.useItem(this.player, hand).consumesAction()) return;
        }
    }

    // One frame, drawing nothing: the level's render stages (RenderLevelStageEvent), the HUD's layers, then the open screen
    // at the mouse.
    public void render() {
        this.renderTick++;
        if (this.level != null && this.player != null) {
            for (net.neoforged.neoforge.client.event.RenderLevelStageEvent.Stage stage : net.neoforged.neoforge.client.event.RenderLevelStageEvent.Stage.values()) {
                // Each stage gets a new pose stack and an identity projection matrix, not the
                // camera's transforms.
                net.neoforged.neoforge.common.NeoForge.EVENT_BUS.post(new net.neoforged.neoforge.client.event.RenderLevelStageEvent(stage, this.levelRenderer,
                        new com.mojang.blaze3d.vertex.PoseStack(), new org.joml.Matrix4f(), this.renderTick, this.timer, this.gameRenderer.getMainCamera()));
            }
            // options.hideGui is not read, so the HUD layers run even when it is set; the game
            // skips the HUD then.
            this.gui.render(new net.minecraft.client.gui.GuiGraphics(this), this.timer);
        }
        if (this.screen != null) {
            int mouseX = (int) (this.mouseHandler.xpos() * this.window.getGuiScaledWidth() / this.window.getScreenWidth());
            int mouseY = (int) (this.mouseHandler.ypos() * this.window.getGuiScaledHeight() / this.window.getScreenHeight());
            this.screen.render(new net.minecraft.client.gui.GuiGraphics(this), mouseX, mouseY, this.timer.getGameTimeDeltaPartialTick(false));
        }
    }
}
