/*
 * Runs a scripted test session on the client, driven by one counter that advances on each client
 * tick once a world and player exist. The static initializer fills a tick-ordered map of steps,
 * each step registered by client(), server() or shot(), and the other ClientAutotest sections are
 * chained by passing the int each schedule() returns to the next one as its start. onClientTick
 * first gets past the onboarding and title screens and creates a flat creative world once. After
 * that it runs whatever step is keyed to the current tick. Checks report through fail() into a
 * shared list, and the last step, finish(), reads that list to decide between a clean stop and a
 * crash report.
 */
package net.norralix.quasium.client;

import com.mojang.logging.LogUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.Consumer;

import net.minecraft.CrashReport;
import net.minecraft.client.Minecraft;
import net.minecraft.client.MouseHandler;
import net.minecraft.client.OptionInstance;
import net.minecraft.client.Screenshot;
import net.minecraft.client.gui.screens.AccessibilityOnboardingScreen;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.client.server.IntegratedServer;
import net.minecraft.client.tutorial.TutorialSteps;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Difficulty;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Husk;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.EmptyBlockGetter;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.LevelSettings;
import net.minecraft.world.level.WorldDataConfiguration;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.WorldOptions;
import net.minecraft.world.level.levelgen.presets.WorldPresets;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.util.ObfuscationReflectionHelper;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.model.IQuadTransformer;
import net.neoforged.neoforge.client.model.data.ModelData;
import net.norralix.quasium.block.DistillationCubeBlock;
import net.norralix.quasium.block.ModBlocks;
import net.norralix.quasium.block.entity.DistillationCubeBlockEntity;
import net.norralix.quasium.block.entity.DryingShelfBlockEntity;
import net.norralix.quasium.block.entity.NoteJarBlockEntity;
import net.norralix.quasium.block.entity.SoakingBowlBlockEntity;
import net.norralix.quasium.component.ModDataComponents;
import net.norralix.quasium.data.PlayerKaifData;
import net.norralix.quasium.draft.DraftBlocks;
import net.norralix.quasium.golem.MarkBlocks;
import net.norralix.quasium.item.ModItems;
import net.norralix.quasium.magic.FocusEssence;
import net.norralix.quasium.magic.NoteType;
import net.norralix.quasium.magic.Spell;
import net.norralix.quasium.magic.SpellCaster;
import net.norralix.quasium.magic.Spells;

import org.apache.commons.io.FileUtils;
import org.lwjgl.glfw.GLFW;
import org.slf4j.Logger;

/** Scripted client test, enabled by the quasium.autotest system property: builds a fresh
 * test world, runs timed steps, saves a screenshot per step, records failed checks, and
 * closes the game—with a crash report if any check failed. */
@EventBusSubscriber(modid = "quasium", value = Dist.CLIENT)
public final class ClientAutotest {
    private static final Logger LOGGER = LogUtils.getLogger();

    /**
     * Read once when the class loads; the property only has to exist, so any value, including an
     * empty one, turns the test on.
     */
    private static final boolean ENABLED = System.getProperty("quasium.autotest") != null;
    private static final String WORLD = "quasium_autotest";
    /**
     * Package-visible anchor that the scene, the teleports and the menu step all use for their
     * offsets, so changing it moves all of them together.
     */
    static final BlockPos ORIGIN = new BlockPos(0, -60, 0);

    /**
     * Keyed by tick number with at most one step per tick; client() enforces this, so a section
     * that needs two actions in the same tick must combine them into one Runnable.
     */
    private static final Map<Integer, Runnable> SCRIPT = new TreeMap<>();
    private static final List<String> FAILURES = new ArrayList<>();
    /**
     * Counts only ticks that pass inside a loaded world, so tick 1 is the first tick with both a
     * level and a player; loading time never shifts the script.
     */
    private static int tick;
    /**
     * Set before the world is created so that returning to the title screen, which is also the
     * screen passed to createFreshLevel, can never start a second world.
     */
    private static boolean worldRequested;

    static {
        // Steps are registered only when testing, so normal play builds no map and can never hit
        // the duplicate-tick exception.
        if (ENABLED) {
            script();
        }
    }

    private static void script() {
        // Model checks run before the scene exists, because they read only registries and baked
        // models, not the world.
        client(10, ClientAutotest::checkOccluders);
        client(12, ClientAutotestShapes::checkOutlines);
        // The scene is built at tick 20, and the first screenshot follows 50 ticks later.
        server(20, ClientAutotest::buildScene);
        shot(70, "01_world");

        // Relies on buildScene having placed the cube at this same offset 60 ticks earlier; the
        // block entity is cast without a type check.
        server(80, player -> player.openMenu((DistillationCubeBlockEntity) player.level()
                .getBlockEntity(ORIGIN.offset(0, 0, 3)), ORIGIN.offset(0, 0, 3)));
        shot(110, "02_cube_gui");
        // Closes the menu a few ticks after its screenshot so the next screen opens with nothing
        // else on top.
        client(115, () -> Minecraft.getInstance().player.closeContainer());

        server(120, ClientAutotest::openBowl);
        shot(150, "03_bowl_gui");
        client(155, () -> Minecraft.getInstance().player.closeContainer());

        // HUD numbers are client-side state, so they are set directly.
        client(160, () -> ClientMagicData.setCastState(
                62.0F,
                100, ResourceLocation.fromNamespaceAndPath("quasium", "frost_breath"),
                50, 1.3F, 130, 160));
        shot(170, "04_hud");
        // Clears the HUD values again so that later screenshots do not carry the fake cast state.
        client(175, () -> ClientMagicData.setCastState(0, 100, null, 0, 1.0F, 0, 0));

        // Each cast is followed by its screenshot after a different delay (5, 2, 40 and 10 ticks)
        // to catch its effect at a chosen moment.
        server(180, player -> cast(player, "frost_breath"));
        shot(185, "05_frost");
        server(200, player -> cast(player, "ember_breath"));
        shot(202, "06_ember");
        server(220, player -> cast(player, "smoke_screen"));
        shot(260, "07_smoke_screen");
        server(280, player -> cast(player, "whisper_of_coals"));
        shot(290, "08_whisper");

        // Yaw 0 faces south, toward the jars that buildScene placed at z = 3, and pitch 30 tilts
        // the view downward.
        server(300, player -> player.connection.teleport(2.5, -60, 1.3, 0, 30));
        shot(330, "09_jars");

        // From x = -8.5 and z = -3 facing south, the view covers the renderRow blocks, which run
        // from x = -4 west to x = -14 along z = 3.
        server(340, player -> player.connection.teleport(-8.5, -60, -3, 0, 15));
        shot(370, "10_render_fixes");

        // Each section schedules after the previous one: review → review world → screens
        // → hints → book → shapes → hookah → golems → selection → mind → smokelands
        // → program → tetrad → finish
        client(ClientAutotestTetrad.schedule(
                ClientAutotestProgram.schedule(
                        ClientAutotestSmokelands.schedule(
                                ClientAutotestMind.schedule(
                                        ClientAutotestSelection.schedule(
                                                ClientAutotestGolems.schedule(
                                                        ClientAutotestHookah.schedule(
                                                                ClientAutotestShapes.schedule(
                                                                        ClientAutotestBook.schedule(
                                                                                ClientAutotestHints.schedule(
                                                                                ClientAutotestScreens.schedule(
                                                                                        ClientAutotestReviewWorld.schedule(
                                                                                        ClientAutotestReview.schedule(380))))))))))))),
                ClientAutotest::finish);
    }

    /**
     * Only static members, so the class is never instantiated.
     */
    private ClientAutotest() {
    }

    /**
     * putIfAbsent returns the step already stored at that tick, so a clash throws while the static
     * initializer is running and the class fails to load. For example, shot(70, ...) takes ticks
     * 69 and 70, so any other step at 69 throws.
     */
    static void client(int at, Runnable action) {
        if (SCRIPT.putIfAbsent(at, action) != null) {
            throw new IllegalStateException("two autotest steps at tick " + at);
        }
    }

    /**
     * Wraps a server-side action as a client step; if there is no integrated server or no client
     * player at that tick, the step does nothing.
     */
    static void server(int at, Consumer<ServerPlayer> action) {
        client(at, () -> {
            Minecraft minecraft = Minecraft.getInstance();
            IntegratedServer server = minecraft.getSingleplayerServer();
            if (server == null || minecraft.player == null) {
                return;
            }
            // Runs on the server thread with the player looked up there each time.
            server.execute(() -> {
                // Looks the player up by the client player's UUID on the server thread each time
                // instead of capturing one object, so the action always gets the server's current
                // player entry.
                ServerPlayer player = server.getPlayerList().getPlayer(minecraft.player.getUUID());
                if (player != null) {
                    action.accept(player);
                }
            });
        });
    }

    /**
     * Takes two ticks: chat is cleared one tick before the grab so that messages from earlier
     * steps are not in the image.
     */
    static void shot(int at, String name) {
        client(at - 1, () -> Minecraft.getInstance().gui.getChat().clearMessages(false));
        shotWithChat(at, name);
    }

    /**
     * The file name is autotest_ plus the step name plus .png, and Screenshot.grab places it under
     * the game directory; the callback logs the result message under the step name.
     */
    static void shotWithChat(int at, String name) {
        client(at, () -> {
            Minecraft minecraft = Minecraft.getInstance();
            Screenshot.grab(minecraft.gameDirectory, "autotest_" + name + ".png",
                    minecraft.getMainRenderTarget(), message -> LOGGER.info("autotest {}: {}", name, message.getString()));
        });
    }

    /** Move the cursor to a GUI-scaled point, relative to the open container screen if
     * there is one; a negative {@code x} moves it to the window corner. */
    static void hover(int x, int y) {
        Minecraft minecraft = Minecraft.getInstance();
        // Ratio of real window pixels to GUI-scaled units. Example: a 1920-pixel window with a GUI
        // width of 480 gives 4, so point x = 10 in a container whose left edge is at 100 becomes
        // (100 + 10 + 0.5) * 4 = 442.
        double toScreen = (double) minecraft.getWindow().getScreenWidth()
                / minecraft.getWindow().getGuiScaledWidth();
        double screenX;
        double screenY;
        // A negative x sends the cursor to (0, 0) whatever y is.
        if (x < 0) {
            screenX = 0;
            screenY = 0;
        } else {
            AbstractContainerScreen<?> container = minecraft.screen instanceof AbstractContainerScreen<?> s ? s : null;
            // The 0.5 aims at the centre of the GUI pixel rather than its edge.
            screenX = ((container == null ? 0 : container.getGuiLeft()) + x + 0.5) * toScreen;
            screenY = ((container == null ? 0 : container.getGuiTop()) + y + 0.5) * toScreen;
        }
        // Writes the handler's private position fields by name, so no mouse-move event is fired;
        // code that reads the mouse position afterwards sees the new point.
        ObfuscationReflectionHelper.setPrivateValue(MouseHandler.class, minecraft.mouseHandler, screenX, "xpos");
        ObfuscationReflectionHelper.setPrivateValue(MouseHandler.class, minecraft.mouseHandler, screenY, "ypos");
    }

    /** GLFW window resize, no input. */
    static void resize(int width, int height) {
        // Changes only the window size through GLFW.
        GLFW.glfwSetWindowSize(Minecraft.getInstance().getWindow().getWindow(), width, height);
    }

    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Post event) {
        // The subscriber is always registered, so without the property every tick returns here at
        // once.
        if (!ENABLED) {
            return;
        }
        Minecraft minecraft = Minecraft.getInstance();
        // Keep test runs silent.
        OptionInstance<Double> master = minecraft.options.getSoundSourceOptionInstance(SoundSource.MASTER);
        // Saves the options only when the volume was actually above zero, so the options file is
        // not rewritten every tick.
        if (master.get() > 0) {
            master.set(0.0);
            minecraft.options.save();
        }
        if (minecraft.screen instanceof AccessibilityOnboardingScreen) {
            // Fresh installs greet with it; answer once and never ask again.
            minecraft.options.onboardAccessibility = false;
            minecraft.options.save();
            // Returning skips counting this tick; the title screen set here is what triggers world
            // creation on a later tick.
            minecraft.setScreen(new TitleScreen());
            return;
        }
        // Until the world is loaded, ticks are not counted, and world creation is requested only
        // from the title screen.
        if (minecraft.level == null || minecraft.player == null) {
            if (!worldRequested && minecraft.screen instanceof TitleScreen) {
                worldRequested = true;
                // Keep the world running when the window loses focus.
                minecraft.options.pauseOnLostFocus = false;
                // No tutorial hints in the screenshots.
                minecraft.options.tutorialStep = TutorialSteps.NONE;
                createWorld(minecraft);
            }
            return;
        }
        // Keeps the cursor released on every in-world tick so that it is not captured by the game
        // while hover() and screen steps move it.
        minecraft.mouseHandler.releaseMouse();

        // The counter is incremented before the lookup, so a step registered at tick 0 would never
        // run.
        tick++;
        Runnable step = SCRIPT.get(tick);
        if (step != null) {
            step.run();
        }
    }

    /**
     * Deletes the previous save first so that every run starts from the same new world; if the
     * delete fails, the error is only logged and creation still goes ahead.
     */
    static void createWorld(Minecraft minecraft) {
        try {
            FileUtils.deleteDirectory(new File(minecraft.gameDirectory, "saves/" + WORLD));
        } catch (IOException exception) {
            LOGGER.warn("autotest could not wipe old world", exception);
        }
        // Fixed daylight and weather and no natural mob spawns keep the screenshots the same from
        // run to run.
        GameRules rules = new GameRules();
        rules.getRule(GameRules.RULE_DAYLIGHT).set(false, null);
        rules.getRule(GameRules.RULE_WEATHER_CYCLE).set(false, null);
        rules.getRule(GameRules.RULE_DOMOBSPAWNING).set(false, null);
        // The arguments are creative mode, not hardcore, normal difficulty and commands allowed;
        // WorldOptions uses seed 42 with no structures and no bonus chest, and dimensions come
        // from the flat preset.
        LevelSettings settings = new LevelSettings(WORLD, GameType.CREATIVE, false, Difficulty.NORMAL,
                true, rules, WorldDataConfiguration.DEFAULT);
        minecraft.createWorldOpenFlows().createFreshLevel(WORLD, settings,
                new WorldOptions(42L, false, false),
                registries -> registries.registryOrThrow(Registries.WORLD_PRESET)
                        .getHolderOrThrow(WorldPresets.FLAT).value()
                        .createWorldDimensions(),
                new TitleScreen());
    }

    static void buildScene(ServerPlayer player) {
        ServerLevel level = player.serverLevel();
        // 6000 is noon, and with the daylight cycle off the time stays there.
        level.setDayTime(6000);
        player.connection.teleport(ORIGIN.getX() + 0.5, ORIGIN.getY(), ORIGIN.getZ() + 0.5, 0, 15);
        PlayerKaifData.setKaifValue(player, 15);

        BlockPos cube = ORIGIN.offset(0, 0, 3);
        level.setBlockAndUpdate(cube, ModBlocks.DISTILLATION_CUBE.get().defaultBlockState()
                .setValue(DistillationCubeBlock.FACING, Direction.NORTH));
        // The contents are filled only if the block entity exists with the expected type;
        // otherwise the cube stays empty.
        if (level.getBlockEntity(cube) instanceof DistillationCubeBlockEntity be) {
            be.addWater(1500);
            be.getItems().setStackInSlot(0, new ItemStack(Items.GOLDEN_APPLE, 3));
            be.getItems().setStackInSlot(1, new ItemStack(Items.COAL, 5));
        }

        // One jar is stacked at y + 1 on top of the ember jar, so the jar screenshot also shows a
        // stacked pair.
        jar(level, ORIGIN.offset(2, 0, 3), NoteType.MENTHOL, 48);
        jar(level, ORIGIN.offset(3, 0, 3), NoteType.EMBER, 64);
        jar(level, ORIGIN.offset(3, 1, 3), NoteType.DEW, 20);
        jar(level, ORIGIN.offset(-2, 0, 3), NoteType.ASH, 30);

        // The husk has no AI so it stays where it is put, six blocks south of the origin, with yaw
        // 180 so it faces back north toward the player.
        Husk target = EntityType.HUSK.create(level);
        if (target != null) {
            target.setNoAi(true);
            target.moveTo(ORIGIN.getX() + 0.5, ORIGIN.getY(), ORIGIN.getZ() + 6.5, 180, 0);
            level.addFreshEntity(target);
        }

        // Ore blocks under the floor, every second block.
        for (int x = -3; x <= 3; x += 2) {
            // With x going -3, -1, 1, 3, this places four ore blocks three levels below the origin
            // at z + 7.
            level.setBlockAndUpdate(ORIGIN.offset(x, -3, 7), ModBlocks.DEEPSLATE_QUASIUM_ORE.get().defaultBlockState());
        }

        renderRow(level, ORIGIN.offset(-4, 0, 3));
    }

    /**
     * Lays out the render-check blocks every two blocks west of row; for row (-4, -60, 3) they
     * stand at x = -6, -8, -10, -12 and -14, with stone and bellows stacked above row itself.
     */
    private static void renderRow(ServerLevel level, BlockPos row) {
        level.setBlockAndUpdate(row.above(), Blocks.STONE.defaultBlockState());
        level.setBlockAndUpdate(row.above(2), DraftBlocks.BELLOWS.get().defaultBlockState());
        level.setBlockAndUpdate(row.west(2), DraftBlocks.SMOKE_VALVE.get().defaultBlockState());
        level.setBlockAndUpdate(row.west(4), ModBlocks.DRYING_SHELF.get().defaultBlockState());
        // The shelf and the bowl are given contents only if their block entities have the expected
        // types.
        if (level.getBlockEntity(row.west(4)) instanceof DryingShelfBlockEntity shelf) {
            shelf.getItemHandler().setStackInSlot(0, new ItemStack(ModItems.LEDYANOY_LEAVES.get()));
        }
        level.setBlockAndUpdate(row.west(6), ModBlocks.SOAKING_BOWL.get().defaultBlockState());
        if (level.getBlockEntity(row.west(6)) instanceof SoakingBowlBlockEntity bowl) {
            bowl.setTobaccoGrams(5);
        }
        level.setBlockAndUpdate(row.west(8), ModBlocks.HOOKAH_BLOCK.get().defaultBlockState());
        // Golem marks: a harvest mark and a heat mark just south of it.
        level.setBlockAndUpdate(row.west(10), MarkBlocks.HARVEST_MARK.get().defaultBlockState());
        level.setBlockAndUpdate(row.west(10).south(), MarkBlocks.HEAT_MARK.get().defaultBlockState());
    }

    /** A mod block state that hides a neighbour's face must have a model that fully
     * covers that face, or the world shows a hole there. */
    private static void checkOccluders() {
        // The random source is created with a fixed seed, so models that choose quads at random
        // give the same quads on every run.
        Minecraft minecraft = Minecraft.getInstance();
        RandomSource random = RandomSource.create(42);
        for (Block block : BuiltInRegistries.BLOCK) {
            // Only blocks whose registry namespace is quasium are checked.
            if (!"quasium".equals(BuiltInRegistries.BLOCK.getKey(block).getNamespace())) {
                continue;
            }
            // A state is tested only on sides that both occlude and have a full occlusion face;
            // every hole found is recorded and the loop continues.
            for (BlockState state : block.getStateDefinition().getPossibleStates()) {
                if (!state.canOcclude()) {
                    continue;
                }
                BakedModel model = minecraft.getBlockRenderer().getBlockModel(state);
                for (Direction side : Direction.values()) {
                    if (!Block.isFaceFull(state.getFaceOcclusionShape(
                            EmptyBlockGetter.INSTANCE, BlockPos.ZERO, side), side)) {
                        continue;
                    }
                    if (!coversFace(model, state, side, random)) {
                        fail(state + " hides the neighbour face on its " + side
                                + " side, but its model leaves a hole there");
                    }
                }
            }
        }
    }

    /**
     * Combines the quads culled on this side with the unculled ones. Only quads facing the side
     * whose four vertices all lie on the block's face plane count, and each one marks cells in a
     * 16 × 16 grid. The result is true only if all 256 cells are marked.
     */
    static boolean coversFace(BakedModel model, BlockState state, Direction side, RandomSource random) {
        List<BakedQuad> quads = new ArrayList<>(model.getQuads(state, side, random, ModelData.EMPTY, null));
        quads.addAll(model.getQuads(state, null, random, ModelData.EMPTY, null));
        Direction.Axis axis = side.getAxis();
        // Positive-facing sides (east, up, south) lie on the plane at 1, and the others on the
        // plane at 0.
        float plane = side.getAxisDirection() == Direction.AxisDirection.POSITIVE ? 1 : 0;
        boolean[] covered = new boolean[16 * 16];
        for (BakedQuad quad : quads) {
            if (quad.getDirection() != side) {
                continue;
            }
            // Minimums start high and maximums start low so that the first vertex sets both.
            float minU = 1, minV = 1, maxU = 0, maxV = 0;
            boolean flush = true;
            for (int i = 0; i < 4; i++) {
                // Each vertex takes STRIDE ints in the packed array, and the position is three
                // float bit patterns starting at POSITION.
                int at = i * IQuadTransformer.STRIDE + IQuadTransformer.POSITION;
                float x = Float.intBitsToFloat(quad.getVertices()[at]);
                float y = Float.intBitsToFloat(quad.getVertices()[at + 1]);
                float z = Float.intBitsToFloat(quad.getVertices()[at + 2]);
                flush &= Math.abs(axis.choose(x, y, z) - plane) < 0.001;
                // Projects onto the two axes that lie in the face: (y, z) for X faces, (x, z) for
                // Y faces and (x, y) for Z faces.
                float u = axis == Direction.Axis.X ? y : x;
                float v = axis == Direction.Axis.Z ? y : z;
                minU = Math.min(minU, u);
                maxU = Math.max(maxU, u);
                minV = Math.min(minV, v);
                maxV = Math.max(maxV, v);
            }
            if (!flush) {
                continue;
            }
            // The 0.001 margins stop float noise from adding or dropping a cell; for example, a
            // span from 0 to 0.4999 gives floor(0.001) = 0 up to ceil(7.997) = 8, which marks
            // cells 0 to 7. Results are clamped to 0 to 15, so geometry outside the block is
            // ignored.
            for (int u = Math.max(0, Mth.floor(minU * 16 + 0.001F)); u < Math.min(16, Mth.ceil(maxU * 16 - 0.001F)); u++) {
                for (int v = Math.max(0, Mth.floor(minV * 16 + 0.001F)); v < Math.min(16, Mth.ceil(maxV * 16 - 0.001F)); v++) {
                    covered[v * 16 + u] = true;
                }
            }
        }
        // Any cell left unmarked means part of the face is uncovered.
        for (boolean cell : covered) {
            if (!cell) {
                return false;
            }
        }
        return true;
    }

    /**
     * Records the problem without stopping; the run continues and finish() reports everything at
     * once.
     */
    static void fail(String problem) {
        LOGGER.error("autotest: {}", problem);
        FAILURES.add(problem);
    }

    /**
     * With no failures the game stops normally. Otherwise all messages are joined with "; " into
     * one crash report, so two failures A and B become "A; B".
     */
    private static void finish() {
        Minecraft minecraft = Minecraft.getInstance();
        if (FAILURES.isEmpty()) {
            minecraft.stop();
        } else {
            minecraft.delayCrash(CrashReport.forThrowable(
                    new IllegalStateException(String.join("; ", FAILURES)), "Quasium autotest failed"));
        }
    }

    private static void jar(ServerLevel level, BlockPos pos, NoteType note, int ml) {
        level.setBlockAndUpdate(pos, ModBlocks.NOTE_JAR.get().defaultBlockState());
        // The liquid is poured only if the placed block entity has the expected type.
        if (level.getBlockEntity(pos) instanceof NoteJarBlockEntity be) {
            be.pour(note, ml);
        }
    }

    /** Components are set directly instead of being filled through the cube; the menu
     * layout is what matters here. */
    private static void openBowl(ServerPlayer player) {
        // Puts the bowl in the main hand and calls its item use directly, as a right-click would;
        // the resulting screen is what the 03_bowl_gui screenshot captures.
        ItemStack bowl = new ItemStack(ModItems.HOOKAH_BOWL.get());
        bowl.set(ModDataComponents.BOWL_FOCUS.get(), List.of(
                new FocusEssence("menthol", 18), new FocusEssence("menthol", 20), new FocusEssence("dew", 7)));
        player.setItemInHand(InteractionHand.MAIN_HAND, bowl);
        bowl.getItem().use(player.level(), player, InteractionHand.MAIN_HAND);
    }

    private static void cast(ServerPlayer player, String path) {
        ResourceLocation id = ResourceLocation.fromNamespaceAndPath("quasium", path);
        // An id with no registered spell is skipped without an error, so a spell renamed later
        // only produces an unchanged screenshot.
        Spell spell = Spells.get(id);
        if (spell != null) {
            SpellCaster.cast(player, id, spell, 1.2F);
        }
    }
}
