/*
 * Builds small draft layouts at positions from Kit.spot, ticks the server and then checks
 * networks, machine blocks and stored items. pipe sets a pipe-family block in the state
 * connectedState works out from its neighbours, poweredBellows puts bellows under a redstone block
 * as a draft source, and tickUntil advances time until a condition holds or a tick limit runs out,
 * after which each test asserts its result whether or not the limit was hit.
 * DraftNetworks.networkAt and SmokePipeBlock.report read back the network a pipe belongs to, with
 * its pipe count, bottleneck tier, production and buffer. Screens are checked on the client side
 * through Kit.local and Kit.click.
 */
package net.norralix.quasium.draft;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.function.BooleanSupplier;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.norralix.quasium.Config;
import net.norralix.quasium.Kit;
import net.norralix.quasium.block.ModBlocks;
import net.norralix.quasium.block.entity.DistillationCubeBlockEntity;
import net.norralix.quasium.block.entity.HookahBlockEntity;
import net.norralix.quasium.block.entity.NoteJarBlockEntity;
import net.norralix.quasium.block.entity.QuasiumAnvilBlockEntity;
import net.norralix.quasium.data.PlayerKaifData;
import net.norralix.quasium.ecology.SmokeDensity;
import net.norralix.quasium.item.EssenceBottleItem;
import net.norralix.quasium.magic.NoteType;
import net.norralix.quasium.screen.EssencePumpScreen;
import net.norralix.quasium.screen.SmokeBoilerScreen;

import org.junit.jupiter.api.Test;

class DraftJobsTest {

    /**
     * Casts block to SmokePipeBlock, so every block passed must extend it (copper and clay pipes,
     * the note filter and the smoke valve here); setBlockAndUpdate places the state connectedState
     * computes from pos's current neighbours.
     */
    static void pipe(BlockPos pos, Block block) {
        Kit.level().setBlockAndUpdate(pos, ((SmokePipeBlock) block).connectedState(Kit.level(), pos));
    }

    /**
     * Places bellows at pos and a redstone block straight above to power them.
     */
    static void poweredBellows(BlockPos pos) {
        Kit.place(pos, DraftBlocks.BELLOWS.get());
        Kit.place(pos.above(), Blocks.REDSTONE_BLOCK);
    }

    /**
     * The condition is checked before each tick, so the loop stops as soon as it holds and ticks
     * at most max times; it never fails by itself, leaving the caller's asserts to report a
     * timeout.
     */
    static void tickUntil(int max, BooleanSupplier done) {
        for (int i = 0; i < max && !done.getAsBoolean(); i++) {
            Kit.tick(1);
        }
    }

    /** Job 61: pipes placed by hand, one against the side of the last, join into one draft network. */
    @Test
    void pipesJoinIntoOneNetwork() {
        BlockPos pos = Kit.spot();
        ServerPlayer player = Kit.player(pos.south(3));
        // Kit.use on the block below puts the first pipe at pos; each loop click then hits the
        // east face of the last pipe, so x = 0 places a pipe at east(1) and x = 1 at east(2),
        // three pipes in a row.
        Kit.use(player, pos.below(), new ItemStack(DraftBlocks.COPPER_PIPE_ITEM.get()));
        for (int x = 0; x < 2; x++) {
            BlockPos at = pos.east(x);
            ItemStack pipe = new ItemStack(DraftBlocks.COPPER_PIPE_ITEM.get());
            // A new stack each pass, also set in the main hand, so each click has a pipe to place.
            player.setItemInHand(InteractionHand.MAIN_HAND, pipe);
            player.gameMode.useItemOn(player, Kit.level(), pipe, InteractionHand.MAIN_HAND,
                    new BlockHitResult(Vec3.atCenterOf(at), Direction.EAST, at, false));
        }
        assertTrue(Kit.level().getBlockState(pos.east(2)).is(DraftBlocks.COPPER_PIPE.get()));
        // Two ticks pass before networkAt reads the middle pipe; all three pipes are copper, so
        // COPPER is the bottleneck.
        Kit.tick(2);
        DraftNetwork network = DraftNetworks.networkAt(Kit.level(), pos.east());
        assertNotNull(network);
        assertEquals(3, network.pipes().size());
        assertEquals(PipeTier.COPPER, network.bottleneck());
    }

    /** Job 62: powered bellows feed draft into a clay pipe line; the smoke boiler opens its screen. */
    @Test
    void poweredBellowsProduceDraft() {
        BlockPos pos = Kit.spot();
        // The boiler two blocks north is clicked by a local player one block further north only to
        // check its screen; it does not touch the clay line built later along pos's row.
        Kit.place(pos.north(2), GeneratorBlocks.SMOKE_BOILER.get());
        Kit.local(pos.north(3));
        Kit.click(pos.north(2));
        assertInstanceOf(SmokeBoilerScreen.class, Minecraft.getInstance().screen, "a plain click opens the boiler's screen");
        // Bellows at west(2) touch the west end of the clay line, which runs from west(1) to
        // east(1).
        poweredBellows(pos.west(2));
        for (int x = -1; x <= 1; x++) {
            pipe(pos.east(x), DraftBlocks.CLAY_PIPE.get());
        }
        // Sixty ticks give the bellows time to run before production and buffer are read; the same
        // layout in pipeReportDescribesNetwork also reads 16.
        Kit.tick(60);
        DraftNetwork network = DraftNetworks.networkAt(Kit.level(), pos);
        assertNotNull(network);
        assertEquals(16, network.lastProduction());
        assertTrue(network.buffer() > 0);
    }

    /** Job 63: a note filter set with an ember bottle takes the auto-distiller's ember out of the line into the jar beside it. */
    @Test
    void filterRoutesDistilledNotes() {
        BlockPos pos = Kit.spot();
        ServerPlayer player = Kit.player(pos.north(3));
        // The row runs west to east as cube, auto-distiller, copper pipe, note filter, copper
        // pipe, powered bellows; the two jars go south of the filter and south of the east pipe.
        BlockPos cubePos = pos.west(3);
        Kit.place(cubePos, ModBlocks.DISTILLATION_CUBE.get());
        DistillationCubeBlockEntity cube = (DistillationCubeBlockEntity) Kit.level().getBlockEntity(cubePos);
        // The cube gets 1500 water, two coal in slot 0 and four charcoal in slot 1, the load the
        // test expects to yield ember notes.
        cube.addWater(1500);
        cube.getItems().setStackInSlot(0, new ItemStack(Items.COAL, 2));
        cube.getItems().setStackInSlot(1, new ItemStack(Items.CHARCOAL, 4));
        Kit.place(pos.west(2), DraftBlocks.AUTO_DISTILLER.get());
        poweredBellows(pos.east(2));
        pipe(pos.west(), DraftBlocks.COPPER_PIPE.get());
        pipe(pos, DraftBlocks.NOTE_FILTER.get());
        pipe(pos.east(), DraftBlocks.COPPER_PIPE.get());
        // Using a bottle of 5 ember essence on the filter is what selects the filter's note.
        Kit.use(player, pos, EssenceBottleItem.of(NoteType.EMBER.id(), 5));
        assertEquals(FilterNote.EMBER, Kit.level().getBlockState(pos).getValue(SmokeFilterBlock.FILTER));
        Kit.place(pos.south(), ModBlocks.NOTE_JAR.get());
        Kit.place(pos.east().south(), ModBlocks.NOTE_JAR.get());
        NoteJarBlockEntity emberJar = (NoteJarBlockEntity) Kit.level().getBlockEntity(pos.south());
        NoteJarBlockEntity mixedJar = (NoteJarBlockEntity) Kit.level().getBlockEntity(pos.east().south());
        // Up to 400 ticks for four ember to reach the jar beside the filter; the jar beside the
        // plain pipe must stay empty, showing that the ember leaves the line at the filter.
        tickUntil(400, () -> emberJar.amount() >= 4);
        assertEquals(NoteType.EMBER, emberJar.note());
        assertTrue(emberJar.amount() >= 4, "ember jar holds " + emberJar.amount());
        assertEquals(0, mixedJar.amount());
    }

    /** Job 64: the essence pump opens its screen, and driven by draft fills a glass bottle from the jar beside it. */
    @Test
    void essencePumpFillsBottleFromJar() {
        BlockPos pos = Kit.spot();
        // Bellows at west(2) feed the copper pipe at west(1), which touches the pump at pos; the
        // jar sits east of the pump.
        poweredBellows(pos.west(2));
        pipe(pos.west(), DraftBlocks.COPPER_PIPE.get());
        Kit.place(pos, MachineBlocks.ESSENCE_PUMP.get());
        Kit.place(pos.east(), ModBlocks.NOTE_JAR.get());
        EssencePumpBlockEntity pump = (EssencePumpBlockEntity) Kit.level().getBlockEntity(pos);
        Kit.local(pos.north());
        Kit.click(pos);
        assertInstanceOf(EssencePumpScreen.class, Minecraft.getInstance().screen, "a plain click opens the pump's screen");
        NoteJarBlockEntity jar = (NoteJarBlockEntity) Kit.level().getBlockEntity(pos.east());
        // The jar gets one bottle's capacity plus 5, so a single fill leaves exactly 5: with a
        // capacity C the jar starts at C + 5 and ends at 5.
        int bottle = Config.NOTE_BOTTLE_CAPACITY.getAsInt();
        jar.pour(NoteType.EMBER, bottle + 5);
        // Two glass bottles go into slot 0, and the wait ends once slot 1 holds a full bottle, so
        // one bottle is used and one stays.
        pump.getItems().setStackInSlot(0, new ItemStack(Items.GLASS_BOTTLE, 2));
        tickUntil(600, () -> EssenceBottleItem.amountOf(pump.getItems().getStackInSlot(1)) >= bottle);
        ItemStack filled = pump.getItems().getStackInSlot(1);
        assertEquals(NoteType.EMBER.id(), EssenceBottleItem.typeOf(filled));
        assertEquals(bottle, EssenceBottleItem.amountOf(filled));
        assertEquals(5, jar.amount());
        assertEquals(1, pump.getItems().getStackInSlot(0).getCount());
    }

    /** Job 65: a ventilation fed with draft runs and lowers the chunk's smoke density. */
    @Test
    void ventilationClearsSmoke() {
        BlockPos pos = Kit.spot();
        // Three bellows, one block north of each of the pipes at x = -3, -2 and -1, feed a
        // four-pipe line that ends against the ventilation at x = 1.
        for (int x = -3; x <= -1; x++) {
            poweredBellows(pos.offset(x, 0, -1));
        }
        for (int x = -3; x <= 0; x++) {
            pipe(pos.east(x), DraftBlocks.COPPER_PIPE.get());
        }
        BlockPos vent = pos.east();
        Kit.place(vent, MachineBlocks.VENTILATION.get());
        // The value add returns is taken as the density the ventilation must get below.
        int smoky = SmokeDensity.add(Kit.level(), vent, 10);
        tickUntil(900, () -> SmokeDensity.get(Kit.level(), vent) < smoky);
        assertTrue(Kit.level().getBlockState(vent).getValue(VentilationBlock.RUNNING));
        assertTrue(SmokeDensity.get(Kit.level(), vent) < smoky, "density stayed at " + SmokeDensity.get(Kit.level(), vent));
    }

    /** Job 66: a draft-driven pneumatic hammer, placed over the quasium anvil by its owner, forges a smoke jar into the chest under the anvil. */
    @Test
    void pneumaticHammerForgesOnAnvil() {
        BlockPos anvilPos = Kit.spot();
        ServerPlayer owner = Kit.player(anvilPos.south(3));
        PlayerKaifData.setKaifValue(owner, 30);
        Kit.place(anvilPos.below(), Blocks.CHEST);
        Kit.place(anvilPos, ModBlocks.QUASIUM_ANVIL.get());
        QuasiumAnvilBlockEntity anvil = (QuasiumAnvilBlockEntity) Kit.level().getBlockEntity(anvilPos);
        // Slot 0 holds the glass bottle and slot 1 ten mint essence; slot 0 emptying is taken as
        // the forge having used the bottle, which ends the wait.
        anvil.getItemHandler().setStackInSlot(0, new ItemStack(Items.GLASS_BOTTLE));
        anvil.getItemHandler().setStackInSlot(1, EssenceBottleItem.of("mint", 10));
        BlockPos hammer = anvilPos.above();
        // Sneaking while using the hammer item on the anvil places the hammer on top of it, at
        // hammer, instead of using the anvil.
        owner.setShiftKeyDown(true);
        Kit.use(owner, anvilPos, new ItemStack(ForgeBlocks.PNEUMATIC_HAMMER_ITEM.get()));
        owner.setShiftKeyDown(false);
        // The two bellows sit east and west of the pipe south of the hammer, each diagonal to the
        // hammer, so draft reaches it only through that pipe.
        poweredBellows(hammer.offset(-1, 0, 1));
        poweredBellows(hammer.offset(1, 0, 1));
        pipe(hammer.south(), DraftBlocks.COPPER_PIPE.get());
        // The owner stays at the anvil's kaif gate while the hammer works (a smoking owner's kaif does not decay).
        tickUntil(800, () -> {
            PlayerKaifData.setKaifValue(owner, 30);
            return anvil.getItemHandler().getStackInSlot(0).isEmpty();
        });
        assertTrue(anvil.getHitCount() > 0 || anvil.getItemHandler().getStackInSlot(0).isEmpty());
        assertTrue(anvil.getItemHandler().getStackInSlot(0).isEmpty(), "anvil kept the glass bottle");
        // The chest below the anvil is where the forged product is expected to end up.
        assertFalse(((ChestBlockEntity) Kit.level().getBlockEntity(anvilPos.below())).isEmpty(), "the product went into the chest");
    }

    /** A powered valve closes and splits the line it sits in; a boiler without water burns nothing and gives no draft. */
    @Test
    void closedValveAndDryBoilerRules() {
        BlockPos pos = Kit.spot();
        // Five pieces along x = -2..2 with the smoke valve in the middle; unpowered, all five form
        // one network.
        for (int x = -2; x <= 2; x++) {
            pipe(pos.east(x), x == 0 ? DraftBlocks.SMOKE_VALVE.get() : DraftBlocks.COPPER_PIPE.get());
        }
        Kit.tick(2);
        assertEquals(5, DraftNetworks.networkAt(Kit.level(), pos.west(2)).pipes().size());
        // The redstone block right above the valve powers it; the west end's network then holds
        // only the pipes at x = -2 and -1, so the closed valve belongs to neither half.
        Kit.place(pos.above(), Blocks.REDSTONE_BLOCK);
        Kit.tick(2);
        assertEquals(2, DraftNetworks.networkAt(Kit.level(), pos.west(2)).pipes().size());

        // A second row three blocks south, clear of the redstone block, tests the boiler: coal in
        // slot 0 and no water.
        BlockPos row = pos.south(3);
        Kit.place(row.west(2), GeneratorBlocks.SMOKE_BOILER.get());
        SmokeBoilerBlockEntity boiler = (SmokeBoilerBlockEntity) Kit.level().getBlockEntity(row.west(2));
        boiler.getItems().setStackInSlot(0, new ItemStack(Items.COAL));
        for (int x = -1; x <= 1; x++) {
            pipe(row.east(x), DraftBlocks.COPPER_PIPE.get());
        }
        Kit.tick(40);
        // networkAt(row) reads the middle pipe of the second line, whose west end touches the
        // boiler at west(2).
        assertEquals(0, DraftNetworks.networkAt(Kit.level(), row).lastProduction());
        assertTrue(boiler.getItems().getStackInSlot(0).is(Items.COAL), "a dry boiler burned its coal");
    }

    /** The kaifometer's pipe report counts the pipes, names the clay bottleneck, the draft given and the running generators. */
    @Test
    void pipeReportDescribesNetwork() {
        BlockPos pos = Kit.spot();
        poweredBellows(pos.west(2));
        for (int x = -1; x <= 1; x++) {
            pipe(pos.east(x), DraftBlocks.CLAY_PIPE.get());
        }
        Kit.tick(60);
        // report returns the lines of the kaifometer's pipe scan; args picks one line by
        // translation key and returns its arguments by position.
        java.util.List<net.minecraft.network.chat.Component> report = SmokePipeBlock.report(Kit.level(), pos);
        Object[] network = args(report, "quasium.draft.scan.network");
        // Index 0 of the network line is the pipe count, the 3 clay pipes; the idle line's 16
        // matches the production read in poweredBellowsProduceDraft with the same layout.
        assertEquals(3, network[0]);
        assertEquals(32, network[2]);
        assertEquals(16, args(report, "quasium.draft.scan.idle")[0]);
        Object[] nodes = args(report, "quasium.draft.scan.nodes");
        // Both node counts read 1 with the single powered bellows as the only generator.
        assertEquals(1, nodes[0]);
        assertEquals(1, nodes[1]);
    }

    /**
     * Returns the arguments of the first line whose contents are translatable with the given key;
     * lines with other contents are skipped, and a missing key fails with the whole report in the
     * message.
     */
    static Object[] args(java.util.List<net.minecraft.network.chat.Component> report, String key) {
        for (net.minecraft.network.chat.Component line : report) {
            if (line.getContents() instanceof net.minecraft.network.chat.contents.TranslatableContents text && text.getKey().equals(key)) {
                return text.getArgs();
            }
        }
        throw new AssertionError("report has no " + key + " line: " + report);
    }

    /** A drafted flask charger tops the hookah beside it up to the flask cap, then asks for no more draft. */
    @Test
    void flaskChargerFillsHookahToCap() {
        BlockPos pos = Kit.spot();
        // Bellows at west(3) and one block north of west(2) feed the copper pipes at west(2) and
        // west(1), which lead into the charger at pos; the hookah is east of the charger.
        poweredBellows(pos.west(3));
        poweredBellows(pos.offset(-2, 0, -1));
        pipe(pos.west(2), DraftBlocks.COPPER_PIPE.get());
        pipe(pos.west(), DraftBlocks.COPPER_PIPE.get());
        Kit.place(pos, MachineBlocks.FLASK_CHARGER.get());
        Kit.place(pos.east(), ModBlocks.HOOKAH_BLOCK.get());
        FlaskChargerBlockEntity charger = (FlaskChargerBlockEntity) Kit.level().getBlockEntity(pos);
        HookahBlockEntity hookah = (HookahBlockEntity) Kit.level().getBlockEntity(pos.east());
        int cap = Config.FLASK_MAX_CHARGES.getAsInt();
        // The hookah is filled to one below the cap, so the charger has one charge left to give:
        // with a cap of 3, two are added here.
        for (int charge = 1; charge < cap; charge++) {
            hookah.addFlaskCharge();
        }
        tickUntil(400, () -> hookah.flaskCharges() == cap);
        assertEquals(cap, hookah.flaskCharges());
        // Once the hookah is full, the charger asks for no draft on its west side, where the pipe
        // joins it.
        assertEquals(0, charger.draftDemand(Direction.WEST));
    }

    /** A chunk that loads with a pipe joining a network in the chunk beside it leaves one network, which still carries the draft. */
    @Test
    void chunkLoadJoinsTheNetworkBeside() {
        // The spot's centre is the first block of a chunk, so pos.west(2) and pos.west() lie in two chunks.
        BlockPos pos = Kit.spot().east();
        // The same layout as flaskChargerFillsHookahToCap, but the pipe at west(1) is left out, so
        // the line stays split until the chunk load brings it in.
        poweredBellows(pos.west(3));
        poweredBellows(pos.offset(-2, 0, -1));
        pipe(pos.west(2), DraftBlocks.COPPER_PIPE.get());
        Kit.place(pos, MachineBlocks.FLASK_CHARGER.get());
        Kit.place(pos.east(), ModBlocks.HOOKAH_BLOCK.get());
        HookahBlockEntity hookah = (HookahBlockEntity) Kit.level().getBlockEntity(pos.east());
        Kit.tick(2);
        // The joining pipe comes in with its chunk, as from disk: no block update tells the networks.
        net.minecraft.world.level.chunk.LevelChunk loaded = Kit.level().getChunkAt(pos.west());
        SmokePipeBlock copper = (SmokePipeBlock) DraftBlocks.COPPER_PIPE.get();
        loaded.setBlockState(pos.west(), copper.defaultBlockState());
        loaded.setBlockState(pos.west(), copper.connectedState(Kit.level(), pos.west()));
        // west(2) is set again in its own chunk now that west(1) holds a pipe, so both sides of
        // the new joint connect without any block update.
        Kit.level().getChunkAt(pos.west(2)).setBlockState(pos.west(2), copper.connectedState(Kit.level(), pos.west(2)));
        // The networks learn of the joining pipe only through this event; the false argument marks
        // the chunk as not newly generated.
        net.neoforged.neoforge.common.NeoForge.EVENT_BUS.post(new net.neoforged.neoforge.event.level.ChunkEvent.Load(loaded, Kit.level(), false));
        int cap = Config.FLASK_MAX_CHARGES.getAsInt();
        for (int charge = 1; charge < cap; charge++) {
            hookah.addFlaskCharge();
        }
        // The hookah reaching the cap shows that the joined network carries draft from the bellows
        // across the chunk border to the charger.
        tickUntil(400, () -> hookah.flaskCharges() == cap);
        assertEquals(cap, hookah.flaskCharges());
    }

    /** A drafted smoke cannon with ash shoots a monster in range and burns its ash for the shot. */
    @Test
    void smokeCannonShootsMonster() {
        BlockPos cannonPos = Kit.spot();
        Kit.place(cannonPos, ForgeBlocks.SMOKE_CANNON.get());
        // Three bellows surround the pipe above the cannon, east of it, south of it and on top of
        // it, so all three feed that one pipe.
        poweredBellows(cannonPos.offset(1, 1, 0));
        poweredBellows(cannonPos.offset(0, 1, 1));
        poweredBellows(cannonPos.offset(0, 2, 0));
        pipe(cannonPos.above(), DraftBlocks.COPPER_PIPE.get());
        SmokeCannonBlockEntity cannon = (SmokeCannonBlockEntity) Kit.level().getBlockEntity(cannonPos);
        cannon.fillAsh(4);
        net.minecraft.world.entity.monster.Zombie zombie = net.minecraft.world.entity.EntityType.ZOMBIE.create(Kit.level());
        // The zombie stands 3 east and 2 south of the cannon's block corner, centred in its block;
        // the carved pumpkin on its head keeps it from burning in daylight, so only the cannon can
        // hurt it.
        zombie.moveTo(cannonPos.getX() + 3.5, cannonPos.getY(), cannonPos.getZ() + 2.5, 0, 0);
        zombie.setItemSlot(net.minecraft.world.entity.EquipmentSlot.HEAD, new ItemStack(Items.CARVED_PUMPKIN));
        Kit.level().addFreshEntity(zombie);
        try {
            tickUntil(200, () -> zombie.getHealth() < zombie.getMaxHealth());
            assertTrue(zombie.getHealth() < zombie.getMaxHealth(), "zombie untouched, cannon charge " + cannon.chargePercent() + "%");
            // The wait stops at the first damage, so the 4 ml filled above should have lost
            // CANNON_ASH_PER_SHOT for exactly one shot.
            assertEquals(4 - Config.CANNON_ASH_PER_SHOT.getAsInt(), cannon.ashMl());
        } finally {
            // The zombie and the cannon are removed even when an assert fails, so neither is left
            // in the level afterwards.
            zombie.discard();
            Kit.place(cannonPos, Blocks.AIR);
        }
    }
}
