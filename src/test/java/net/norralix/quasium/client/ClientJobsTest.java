package net.norralix.quasium.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ServerLevelData;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.event.RegisterColorHandlersEvent;
import net.neoforged.neoforge.client.event.RegisterParticleProvidersEvent;
import net.neoforged.neoforge.client.event.RenderGuiLayerEvent;
import net.neoforged.neoforge.client.gui.VanillaGuiLayers;
import net.neoforged.neoforge.common.NeoForge;
import net.norralix.quasium.Kit;
import net.norralix.quasium.block.DistillationCubeBlock;
import net.norralix.quasium.block.ModBlocks;
import net.norralix.quasium.block.entity.DistillationCubeBlockEntity;
import net.norralix.quasium.component.ModDataComponents;
import net.norralix.quasium.item.ModItems;
import net.norralix.quasium.screen.DistillationCubeScreen;

import org.junit.jupiter.api.Test;

class ClientJobsTest {

    /** Job 91: every mod entity's renderer is built and every particle gets its provider, leaves are tinted, and a block's screen opens and takes clicks. */
    @Test
    void renderersParticlesColoursAndScreens() {
        Kit.host();
        Set<String> missing = BuiltInRegistries.ENTITY_TYPE.keySet().stream()
                .filter(id -> id.getNamespace().equals("quasium"))
                .filter(id -> !Minecraft.getInstance().getEntityRenderDispatcher().getRenderers().containsKey(BuiltInRegistries.ENTITY_TYPE.get(id)))
                .map(Object::toString).collect(Collectors.toSet());
        assertEquals(Set.of(), missing, "entity types whose renderer was not built");
        RegisterParticleProvidersEvent particles = Kit.host().post(new RegisterParticleProvidersEvent());
        BuiltInRegistries.PARTICLE_TYPE.keySet().stream().filter(id -> id.getNamespace().equals("quasium"))
                .forEach(id -> assertTrue(particles.getProviders().containsKey(BuiltInRegistries.PARTICLE_TYPE.get(id)), id + " has a provider"));

        RegisterColorHandlersEvent.Item colours = Kit.host().post(new RegisterColorHandlersEvent.Item());
        ItemStack leaf = new ItemStack(ModItems.DIKAR_LEAVES.get());
        int fresh = colours.getColors().get(ModItems.DIKAR_LEAVES.get()).getColor(leaf, 0);
        assertEquals(0xFF7EDC72, fresh);
        leaf.set(ModDataComponents.DRYING_STAGE.get(), 2);
        assertNotEquals(fresh, colours.getColors().get(ModItems.DIKAR_LEAVES.get()).getColor(leaf, 0), "drying turns the leaf");

        BlockPos pos = Kit.spot();
        Kit.place(pos, ModBlocks.DISTILLATION_CUBE.get());
        ServerPlayer player = Kit.local(pos.north());
        Kit.click(pos);
        DistillationCubeScreen cube = assertInstanceOf(DistillationCubeScreen.class, Minecraft.getInstance().screen);
        ((DistillationCubeBlockEntity) Kit.level().getBlockEntity(pos)).getItems()
                .setStackInSlot(DistillationCubeBlockEntity.INPUT_SLOT, new ItemStack(Items.GOLDEN_APPLE));
        Slot input = cube.getMenu().slots.get(DistillationCubeBlockEntity.INPUT_SLOT);
        assertTrue(cube.mouseClicked(cube.getGuiLeft() + input.x + 8, cube.getGuiTop() + input.y + 8, 0));
        assertTrue(player.containerMenu.getCarried().is(Items.GOLDEN_APPLE), "a click on the input slot picks the apple up");
        cube.onClose();
    }

    /** Job 92: each frame draws the HUD layers; the context bar takes the experience bar's place while the kaifometer is held. */
    @Test
    void hudLayersRegisterAndContextBarReplacesExperience() {
        Kit.local(Kit.spot());
        List<String> drawn = new ArrayList<>();
        Consumer<RenderGuiLayerEvent.Post> seen = event -> drawn.add(event.getName().toString());
        NeoForge.EVENT_BUS.addListener(seen);
        try {
            Kit.tick(1);
            assertTrue(drawn.containsAll(List.of("minecraft:experience_bar", "quasium:context_bar", "quasium:zone_tint",
                    "quasium:ring_timing", "quasium:ritual_pulse")), String.valueOf(drawn));
            drawn.clear();
            Kit.hold(new ItemStack(ModItems.KAIFOMETER.get()));
            assertFalse(drawn.contains("minecraft:experience_bar"), "the held kaifometer puts the context bar in its place");
            assertTrue(drawn.contains("quasium:context_bar"));
        } finally {
            NeoForge.EVENT_BUS.unregister(seen);
        }
    }

    /** Job 93: the lofi stems follow the zone tier: higher tiers fade stems in, a lost top tier holds, then scratches and fades. */
    @Test
    void lofiStemsFollowTheZoneTier() {
        LofiLayers layers = new LofiLayers();
        for (int tick = 0; tick < LofiLayers.FADE_TICKS; tick++) {
            layers.tick(LofiLayers.LEAD);
        }
        assertEquals(List.of(1F, 1F, 1F, 1F), List.of(layers.volume(0), layers.volume(1), layers.volume(2), layers.volume(3)));
        layers.tick(1);
        assertEquals(1F, layers.volume(LofiLayers.LEAD), "a lost tier holds its stem at first");
        for (int tick = 1; tick < LofiLayers.HOLD_TICKS - 1; tick++) {
            layers.tick(1);
        }
        assertFalse(layers.shouldScratch());
        layers.tick(1);
        assertTrue(layers.shouldScratch(), "the lead's hold running out scratches the disc");
        for (int tick = 0; tick < LofiLayers.FADE_TICKS; tick++) {
            layers.tick(1);
        }
        assertEquals(0F, layers.volume(LofiLayers.LEAD));
        assertEquals(1F, layers.volume(1), "the reached tier keeps its stem");
    }

    /** Job 94: the autotest script's scene step builds the distillation cube scene for its screenshots; its resize step goes through GLFW, which, never initialised, changes nothing. */
    @Test
    void autotestBuildsItsScene() {
        ServerPlayer player = Kit.player(Kit.spot());
        ClientAutotest.buildScene(player);
        BlockPos cube = ClientAutotest.ORIGIN.offset(0, 0, 3);
        DistillationCubeBlockEntity entity = assertInstanceOf(DistillationCubeBlockEntity.class, Kit.level().getBlockEntity(cube));
        assertTrue(entity.getData().get(DistillationCubeBlockEntity.DATA_WATER) > 0, "the cube is filled with water");
        assertTrue(entity.getItems().getStackInSlot(0).is(Items.GOLDEN_APPLE), "and loaded with golden apples");
        int width = Minecraft.getInstance().getWindow().getScreenWidth();
        ClientAutotest.resize(width * 2, 1080);
        assertEquals(width, Minecraft.getInstance().getWindow().getScreenWidth());
    }

    /**
     * Job 94: a script turns the local player, as its lookAt does, then clicks with the use key: the camera picks the
     * floor it looks at, and the look reached the server, so the cube placed there faces the player.
     */
    @Test
    void scriptedLookPicksTheClickAndReachesTheServer() {
        BlockPos pos = Kit.spot();
        Kit.local(pos);
        Kit.hold(new ItemStack(ModBlocks.DISTILLATION_CUBE_ITEM.get()));
        Minecraft minecraft = Minecraft.getInstance();
        ClientShowcase.turn(minecraft.player, 90, 45);
        // past the mod's ten-tick click throttle, as the scripts' clicks are
        Kit.tick(10);
        KeyMapping.click(minecraft.options.keyUse.getKey());
        Kit.tick(1);
        BlockState cube = Kit.level().getBlockState(pos.west(2));
        assertTrue(cube.is(ModBlocks.DISTILLATION_CUBE.get()), "the click lands where the player looks: " + cube);
        assertEquals(Direction.EAST, cube.getValue(DistillationCubeBlock.FACING));
    }

    /**
     * A hookah click restarts the ten-tick click throttle; in a world whose clock stands behind that click, as the next
     * world joined may, block clicks still go through.
     */
    @Test
    void clickThrottleDoesNotHoldInAWorldWithAnEarlierClock() {
        BlockPos pos = Kit.spot();
        Kit.place(pos, ModBlocks.HOOKAH_BLOCK.get());
        ServerPlayer player = Kit.local(pos.north());
        player.setShiftKeyDown(true);
        Kit.tick(1);
        Kit.click(pos);
        player.setShiftKeyDown(false);
        ServerLevelData data = (ServerLevelData) Kit.level().getLevelData();
        data.setGameTime(data.getGameTime() - 1000);
        try {
            Kit.hold(new ItemStack(ModBlocks.DISTILLATION_CUBE_ITEM.get()));
            BlockPos floor = pos.south(2).below();
            Minecraft.getInstance().gameMode.useItemOn(Minecraft.getInstance().player, InteractionHand.MAIN_HAND,
                    new BlockHitResult(Vec3.atCenterOf(floor), Direction.UP, floor, false));
            assertTrue(Kit.level().getBlockState(floor.above()).is(ModBlocks.DISTILLATION_CUBE.get()), "the click places the cube");
        } finally {
            data.setGameTime(data.getGameTime() + 1000);
        }
    }

    /** Lofi rules: keys always play in full; a stem's volume is its fade squared; regaining the lead inside its hold keeps the disc from scratching, and a scratch lasts one tick. */
    @Test
    void lofiLayerRules() {
        LofiLayers layers = new LofiLayers();
        layers.tick(0);
        assertEquals(1F, layers.volume(LofiLayers.KEYS), "keys play without any tier");
        for (int tick = 0; tick < LofiLayers.FADE_TICKS / 2; tick++) {
            layers.tick(LofiLayers.LEAD);
        }
        assertEquals(0.25F, layers.volume(LofiLayers.LEAD), 1e-6F, "half faded in is a quarter of the volume");
        for (int tick = 0; tick < LofiLayers.HOLD_TICKS - 1; tick++) {
            layers.tick(2);
        }
        layers.tick(LofiLayers.LEAD);
        for (int tick = 0; tick < LofiLayers.HOLD_TICKS - 1; tick++) {
            layers.tick(2);
            assertFalse(layers.shouldScratch(), "the lead came back before its hold ran out");
        }
        layers.tick(2);
        assertTrue(layers.shouldScratch());
        layers.tick(2);
        assertFalse(layers.shouldScratch(), "a scratch is one tick");
    }

    /** Context bar rules: a kaifometer in the off hand or air held in the lungs shows the bar, which then hides both experience layers; with neither the experience stays. */
    @Test
    void contextBarShowsForLungsOrEitherHand() {
        Minecraft minecraft = Minecraft.getInstance();
        GuiGraphics graphics = new GuiGraphics(minecraft);
        DeltaTracker delta = DeltaTracker.timer();
        ItemStack offhand = minecraft.player.getOffhandItem();
        ItemStack main = minecraft.player.getMainHandItem();
        try {
            minecraft.player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
            ClientMagicData.setCastState(0F, 100, null, 0, 1F, 0, 0);
            ClientMagicData.setPageState("", "");
            minecraft.player.setItemInHand(InteractionHand.OFF_HAND, new ItemStack(ModItems.KAIFOMETER.get()));
            assertTrue(Kit.host().post(new RenderGuiLayerEvent.Pre(VanillaGuiLayers.EXPERIENCE_LEVEL, graphics, delta)).isCanceled(),
                    "a kaifometer in the off hand hides the experience level too");
            minecraft.player.setItemInHand(InteractionHand.OFF_HAND, ItemStack.EMPTY);
            assertFalse(Kit.host().post(new RenderGuiLayerEvent.Pre(VanillaGuiLayers.EXPERIENCE_LEVEL, graphics, delta)).isCanceled());
            ClientMagicData.setCastState(3F, 10, null, 0, 0F, 0, 0);
            assertTrue(Kit.host().post(new RenderGuiLayerEvent.Pre(VanillaGuiLayers.EXPERIENCE_BAR, graphics, delta)).isCanceled(),
                    "held air shows the lungs in the bar's place");
        } finally {
            ClientMagicData.setCastState(0F, 100, null, 0, 1F, 0, 0);
            minecraft.player.setItemInHand(InteractionHand.OFF_HAND, offhand);
            minecraft.player.setItemInHand(InteractionHand.MAIN_HAND, main);
        }
    }
}
