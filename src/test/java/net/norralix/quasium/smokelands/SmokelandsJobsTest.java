/*
 * JUnit 5 tests for the Smokelands content: the portal and its kaif gate, the smoke sea, cinder
 * storms, the Sultan arena and its respawn, draft wisps, worldgen registries and structures,
 * clots, sachets and discs, smolder, storm aim and dream quartz growth. Most tests build their
 * setup near Kit.spot() in Kit.level(), while storm and Sultan tests act on the Smokelands level
 * that smokelands() fetches from the server. Expected thresholds are read from SmokelandsConfig
 * and MindConfig rather than written as literals, so the tests follow config changes, and kaif is
 * set directly through PlayerKaifData.
 */
package net.norralix.quasium.smokelands;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Optional;
import java.util.function.Function;
import java.util.stream.IntStream;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderSet;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.JukeboxSong;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.block.entity.JukeboxBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.NoiseBasedChunkGenerator;
import net.minecraft.world.level.levelgen.structure.PoolElementStructurePiece;
import net.minecraft.world.level.levelgen.structure.StructureSet;
import net.minecraft.world.level.levelgen.structure.StructureStart;
import net.minecraft.world.level.levelgen.structure.pieces.PiecesContainer;
import net.neoforged.neoforge.common.NeoForge;
import net.norralix.quasium.Kit;
import net.norralix.quasium.api.RitualCompleteEvent;
import net.norralix.quasium.block.ModBlocks;
import net.norralix.quasium.data.PlayerKaifData;
import net.norralix.quasium.item.EssenceBottleItem;
import net.norralix.quasium.item.ModItems;
import net.norralix.quasium.magic.NoteType;
import net.norralix.quasium.mind.MindConfig;
import net.norralix.quasium.ritual.RitualRegistry;
import net.norralix.quasium.smokelands.block.BuddingDreamQuartzBlock;
import net.norralix.quasium.smokelands.block.SmokelandsBlocks;
import net.norralix.quasium.smokelands.block.SmolderBlock;
import net.norralix.quasium.smokelands.fluid.SmokeFluids;
import net.norralix.quasium.smokelands.item.SmokelandsItems;
import net.norralix.quasium.smokelands.mob.DraftWisp;
import net.norralix.quasium.smokelands.mob.SmokelandsEntities;
import net.norralix.quasium.smokelands.portal.SmokePortalBlock;
import net.norralix.quasium.smokelands.portal.SmokePortals;
import net.norralix.quasium.smokelands.storm.CinderStorm;
import net.norralix.quasium.smokelands.storm.StormEvents;
import net.norralix.quasium.smokelands.sultan.SultanArena;
import net.norralix.quasium.smokelands.sultan.SultanEvents;
import net.norralix.quasium.smokelands.sultan.SultanOfSmoke;
import net.norralix.quasium.smokelands.sultan.Sultans;
import net.norralix.quasium.smokelands.world.RuinsPiece;
import net.norralix.quasium.smokelands.world.RuinsSight;
import net.norralix.quasium.smokelands.world.SmokelandsWorldgen;

import org.junit.jupiter.api.Test;

class SmokelandsJobsTest {

    /**
     * Looks the dimension up by its level key and fails with a readable message rather than a
     * NullPointerException when it is not loaded.
     */
    static ServerLevel smokelands() {
        ServerLevel level = Kit.host().server.getLevel(SmokelandsDimension.LEVEL);
        assertNotNull(level, "no Smokelands level");
        return level;
    }

    /** Job 51: the activator used on a closed 4x5 quasium frame fills it with portal smoke; the portal refuses kaif 79, and kaif 80 walks in to the Smokelands. */
    @Test
    void activatorLightsPortalAndKaifEnters() {
        BlockPos base = Kit.spot();
        // The bottom and top rows span x 0 to 3 at heights 0 and 4, and the side columns fill
        // heights 1 to 3 at x 0 and 3, giving a closed 14-block frame with a 2 by 3 opening.
        for (int x = 0; x <= 3; x++) {
            Kit.place(base.east(x), ModBlocks.QUASIUM_BLOCK.get());
            Kit.place(base.east(x).above(4), ModBlocks.QUASIUM_BLOCK.get());
        }
        for (int y = 1; y <= 3; y++) {
            Kit.place(base.above(y), ModBlocks.QUASIUM_BLOCK.get());
            Kit.place(base.east(3).above(y), ModBlocks.QUASIUM_BLOCK.get());
        }
        ServerPlayer player = Kit.player(base.east().south());
        ItemStack activator = new ItemStack(RitualRegistry.SMOKE_PORTAL_ACTIVATOR.get());
        // The activator is used on the bottom frame block at x 1, and the portal is expected in
        // the opening directly above it.
        Kit.use(player, base.east(), activator);
        BlockPos inside = base.east().above();
        assertTrue(Kit.level().getBlockState(inside).is(SmokePortals.PORTAL.get()));
        // The frame runs along the east direction, so the portal axis is X.
        assertEquals(Direction.Axis.X, Kit.level().getBlockState(inside).getValue(SmokePortalBlock.AXIS));
        assertTrue(activator.isEmpty(), "the activator is used up");

        SmokePortalBlock portal = SmokePortals.PORTAL.get();
        PlayerKaifData.setKaifValue(player, 79);
        // A null destination means the portal refuses the player, so 79 must fail and 80 is the
        // first value allowed in.
        assertNull(portal.getPortalDestination(Kit.level(), player, inside), "kaif 79 passed");
        PlayerKaifData.setKaifValue(player, 80);
        player.moveTo(inside.getX() + 0.5, inside.getY(), inside.getZ() + 0.5, 0, 0);
        // The player waits two ticks more than the configured portal time before the Smokelands
        // level is searched for his UUID.
        Kit.tick(SmokelandsConfig.PORTAL_SECONDS.get() * 20 + 2);
        assertEquals(player, smokelands().getEntity(player.getUUID()), "kaif 80 should walk into the Smokelands");
        // The player is removed from the server's player list so he does not carry over into later
        // tests.
        Kit.host().server.getPlayerList().remove(player);
    }

    /** Job 52: a player too sober to walk on the smoke sea sinks into it and loses kaif every second. */
    @Test
    void smokeSeaSwallowsTheSober() {
        BlockPos pos = Kit.spot();
        // A 3 by 3 area two blocks deep of smoke fluid surrounds the player's feet and body.
        for (int x = -1; x <= 1; x++) {
            for (int z = -1; z <= 1; z++) {
                Kit.place(pos.offset(x, 0, z), SmokeFluids.BLOCK.get());
                Kit.place(pos.offset(x, 1, z), SmokeFluids.BLOCK.get());
            }
        }
        ServerPlayer player = Kit.player(pos);
        PlayerKaifData.setKaifValue(player, 50);
        // The loop ticks at least once and stops on a whole-second boundary; for example, from
        // game time 1234 it runs 6 ticks to 1240.
        do {
            Kit.tick(1);
        } while (Kit.level().getGameTime() % 20 != 0);
        // At least one per-second loss must have happened; a larger loss also passes.
        assertTrue(PlayerKaifData.getKaifValue(player) <= 50 - SmokelandsConfig.SEA_SINK_KAIF_PER_SECOND.get(),
                "kaif in the smoke: " + PlayerKaifData.getKaifValue(player));
    }

    /** Job 53: a cinder storm in the Smokelands rages for its configured ticks, then calms for a configured while. */
    @Test
    void cinderStormRagesThenCalms() {
        ServerLevel level = smokelands();
        CinderStorm storm = CinderStorm.of(level);
        storm.start(level);
        assertTrue(CinderStorm.raging(level));
        // The ticks equal the configured storm length exactly, after which the storm must be over
        // and the calm must lie within the configured minimum and maximum, converted to ticks.
        Kit.tick(SmokelandsConfig.STORM_SECONDS.get() * 20);
        assertFalse(storm.active());
        assertTrue(storm.calmTicks() >= SmokelandsConfig.STORM_CALM_MIN_SECONDS.get() * 20
                && storm.calmTicks() <= SmokelandsConfig.STORM_CALM_MAX_SECONDS.get() * 20);
    }

    /** Job 54: the throne raises one Sultan of Smoke with his configured health; his death is remembered. */
    @Test
    void throneRaisesTheSultan() {
        ServerLevel level = smokelands();
        // Each Sultan test uses its own throne position (300 here, 400 later), since the arena
        // records defeats per throne.
        BlockPos throne = new BlockPos(300, 80, 300);
        level.setBlockAndUpdate(throne, Sultans.THRONE.get().defaultBlockState());
        SultanArena arena = SultanArena.of(level);
        Optional<SultanOfSmoke> sultan = arena.rise(level, throne);
        assertTrue(sultan.isPresent());
        // The config value is compared as a float because getMaxHealth returns a float.
        assertEquals(SmokelandsConfig.SULTAN_HEALTH.get().floatValue(), sultan.get().getMaxHealth());
        // A second rise at the same throne must return empty while the first Sultan is alive.
        assertTrue(arena.rise(level, throne).isEmpty(), "only one Sultan per throne");
        sultan.get().kill();
        assertTrue(arena.defeated(throne));
    }

    /** Job 55: honey tames a draft wisp into a flute; playing the flute lets out a wisp that serves the player and follows him. */
    @Test
    void honeyTamesWispIntoFlute() {
        BlockPos pos = Kit.spot();
        ServerPlayer player = Kit.player(pos);
        DraftWisp wild = SmokelandsEntities.DRAFT_WISP.get().create(Kit.level());
        wild.moveTo(pos.getX() + 0.5, pos.getY() + 1, pos.getZ() + 1.5, 0, 0);
        Kit.level().addFreshEntity(wild);
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.HONEY_BOTTLE));
        // Using honey on the wild wisp is expected to remove it and put a flute into the
        // inventory.
        player.interactOn(wild, InteractionHand.MAIN_HAND);
        assertTrue(wild.isRemoved());
        // findSlotMatchingItem returns -1 when no matching stack is found, which the next check
        // catches.
        int slot = player.getInventory().findSlotMatchingItem(new ItemStack(SmokelandsEntities.WISP_FLUTE.get()));
        assertTrue(slot >= 0, "no flute");
        ItemStack flute = player.getInventory().getItem(slot);
        Kit.useItem(player, flute);
        // Only tamed wisps within four blocks of the player count, and exactly one must have been
        // let out.
        List<DraftWisp> out = Kit.level().getEntitiesOfClass(DraftWisp.class, player.getBoundingBox().inflate(4), DraftWisp::isTamed);
        assertEquals(1, out.size());
        assertTrue(out.get(0).serves(player));
        // Moving the player 4 blocks east and 4 south puts him about 5.66 blocks away, so the wisp
        // must follow within 40 ticks to get closer than 3.5.
        player.moveTo(pos.getX() + 4.5, pos.getY(), pos.getZ() + 4.5, 0, 0);
        Kit.tick(40);
        assertTrue(out.get(0).distanceTo(player) < 3.5, "wisp " + out.get(0).distanceTo(player) + " from the player");
    }

    /** Job 56: the start loaded the three Smokelands structures of their types with their sets, the ash dunes list the smoke geode, the dimension names its own noise settings and the hookah tree's leaves stay; a seer at the perception threshold reveals veiled ruins. */
    @Test
    void worldgenLoadsAndSeerRevealsRuins() {
        RegistryAccess access = Kit.host().server.registryAccess();
        // Each name is used both as the structure set id and as the structure type id, and the
        // first structure in each set must be of that type.
        for (String name : List.of("smoke_ruins", "sultan_arena", "ruined_smoke_portal")) {
            StructureSet set = access.registryOrThrow(Registries.STRUCTURE_SET).get(SmokelandsDimension.id(name));
            assertEquals(BuiltInRegistries.STRUCTURE_TYPE.get(SmokelandsDimension.id(name)), set.structures().get(0).structure().value().type(), name);
        }
        // The biome's feature steps are flattened, and the underlying Feature of each placed
        // feature is compared by identity with SMOKE_GEODE.
        assertTrue(access.registryOrThrow(Registries.BIOME).get(SmokelandsDimension.ASH_DUNES).getGenerationSettings().features().stream()
                .flatMap(HolderSet::stream).anyMatch(placed -> placed.value().feature().value().feature() == SmokelandsWorldgen.SMOKE_GEODE.get()));
        // The cast throws if the Smokelands stem does not use a noise-based generator.
        NoiseBasedChunkGenerator generator = (NoiseBasedChunkGenerator) access.registryOrThrow(Registries.LEVEL_STEM).get(SmokelandsDimension.id("smokelands")).generator();
        // The settings holder's key must be the Smokelands id itself, not another noise settings
        // entry.
        assertEquals(Optional.of(SmokelandsDimension.id("smokelands")), generator.generatorSettings().unwrapKey().map(ResourceKey::location));
        BlockPos moss = Kit.spot();
        Kit.place(moss, SmokelandsBlocks.NICOTINE_MOSS.get());
        // The tree is placed one block above the moss, using the Smokelands generator but in the
        // test level.
        access.registryOrThrow(Registries.CONFIGURED_FEATURE).get(SmokelandsDimension.id("hookah_tree")).place(Kit.level(), generator, Kit.level().getRandom(), moss.above());
        // Heights 5 to 8 above the moss must hold exactly two nicotine leaf blocks, each marked
        // persistent so it does not decay.
        List<BlockState> leaves = IntStream.rangeClosed(5, 8).mapToObj(y -> Kit.level().getBlockState(moss.above(y)))
                .filter(state -> state.is(SmokelandsBlocks.NICOTINE_LEAVES.get())).toList();
        assertEquals(2, leaves.size());
        assertTrue(leaves.stream().allMatch(state -> state.getValue(LeavesBlock.PERSISTENT)), "leaves that decay: " + leaves);

        BlockPos spot = Kit.spot();
        RuinsPiece piece = RuinsPiece.veiled(RuinsPiece.Kind.LOUNGE, spot.offset(-4, 0, -4), Direction.NORTH);
        // The StructureStart has no structure, a reference count of 0 and a chunk at the piece's
        // centre, which is just enough to wrap the single veiled piece for RuinsSight.reveal.
        StructureStart ruins = new StructureStart(null, new ChunkPos(piece.getBoundingBox().getCenter()), 0, new PiecesContainer(List.of(piece)));
        ServerPlayer seer = Kit.player(spot.south(12));
        // The seer's kaif equals the perception threshold exactly, and 20 ticks let the sight
        // check run before sees is asserted.
        PlayerKaifData.setKaifValue(seer, MindConfig.PERCEPTION_RUINS.getAsInt());
        Kit.tick(20);
        assertTrue(RuinsSight.sees(seer));
        assertTrue(RuinsSight.reveal(seer, ruins));
        // reveal must both report success and clear the piece's veiled flag.
        assertFalse(piece.veiled());
    }

    /** Job 56: a ruined smoke portal laid out from its structure holds a chest of Ash or Ember bottles and charcoal, and 6 petrified frame blocks that 4 quasium blocks close for the activator (job 51). */
    @Test
    void ruinedPortalHoldsItsChestAndClosesWithQuasium() {
        StructureStart ruin = Kit.layOut(SmokelandsWorldgen.RUINED_PORTAL_KEY, -300, -300);
        PoolElementStructurePiece piece = (PoolElementStructurePiece) ruin.getPieces().get(0);
        // Rotating EAST and SOUTH by the piece's rotation gives the world directions of the
        // template's x and z axes, so `at` turns template coordinates into world positions; with
        // Rotation.NONE, local (1, 3, 4) is 1 east, 3 up and 4 south of the piece origin.
        Direction right = piece.getRotation().rotate(Direction.EAST);
        Direction back = piece.getRotation().rotate(Direction.SOUTH);
        Function<BlockPos, BlockPos> at = local -> piece.getPosition().relative(right, local.getX()).relative(back, local.getZ()).above(local.getY());
        ServerPlayer player = Kit.player(at.apply(new BlockPos(3, 2, 1)));
        // The cast fails if the block at local (1, 3, 4) is not a chest.
        player.openMenu((ChestBlockEntity) Kit.level().getBlockEntity(at.apply(new BlockPos(1, 3, 4))));
        List<ItemStack> loot = player.containerMenu.slots.stream().limit(27).map(Slot::getItem).filter(stack -> !stack.isEmpty()).toList();
        // The chest needs at least one essence bottle, and every stack must be either charcoal or
        // a bottle of Ash or Ember essence.
        assertTrue(loot.stream().anyMatch(stack -> stack.is(ModItems.ESSENCE_BOTTLE.get())) && loot.stream().allMatch(stack -> stack.is(Items.CHARCOAL)
                || List.of(NoteType.ASH.id(), NoteType.EMBER.id()).contains(EssenceBottleItem.typeOf(stack))), "ruin chest: " + loot);
        player.closeContainer();

        // The whole ruin box must hold exactly six petrified smoke blocks.
        assertEquals(6, BlockPos.betweenClosedStream(ruin.getBoundingBox()).filter(pos -> Kit.level().getBlockState(pos).is(SmokelandsBlocks.PETRIFIED_SMOKE.get())).count());
        // These four template positions fill the frame's gaps with quasium so the activator finds
        // a closed frame.
        for (BlockPos gap : List.of(new BlockPos(2, 4, 3), new BlockPos(5, 4, 3), new BlockPos(3, 5, 3), new BlockPos(4, 5, 3))) {
            Kit.place(at.apply(gap), ModBlocks.QUASIUM_BLOCK.get());
        }
        BlockPos sill = at.apply(new BlockPos(3, 1, 3));
        // The activator is used on the sill at local (3, 1, 3), and the portal is expected in the
        // block above it.
        Kit.use(player, sill, new ItemStack(RitualRegistry.SMOKE_PORTAL_ACTIVATOR.get()));
        assertTrue(Kit.level().getBlockState(sill.above()).is(SmokePortals.PORTAL.get()), "the closed ruined frame did not light");
    }

    /** Job 57: a note clot gives its volume of essence in glass bottles and is gone; the ash sachet wipes the longest cooldown; the ash lofi disc plays in a jukebox. */
    @Test
    void clotBottlesAndSachetWipesCooldown() {
        BlockPos pos = Kit.spot();
        Kit.place(pos, SmokelandsBlocks.CLOTS.get(NoteType.DEW).get());
        ServerPlayer player = Kit.player(pos.south(2));
        // One stack of four bottles is used on the clot four times; afterwards the clot must be
        // air and the bottled DEW volume must sum to CLOT_ML.
        ItemStack bottles = new ItemStack(Items.GLASS_BOTTLE, 4);
        for (int i = 0; i < 4; i++) {
            Kit.use(player, pos, bottles);
        }
        assertTrue(Kit.level().getBlockState(pos).isAir());
        // Only stacks whose essence type is DEW count, and their amounts are added up.
        int bottled = player.getInventory().items.stream()
                .filter(stack -> EssenceBottleItem.typeOf(stack).equals(NoteType.DEW.id()))
                .mapToInt(EssenceBottleItem::amountOf).sum();
        assertEquals(SmokelandsConfig.CLOT_ML.get(), bottled);

        player.getInventory().add(new ItemStack(Items.ENDER_PEARL));
        player.getInventory().add(new ItemStack(Items.CHORUS_FRUIT));
        // The pearl's 200-tick cooldown is the longer one, so the sachet must clear it while the
        // 40-tick chorus cooldown remains.
        player.getCooldowns().addCooldown(Items.ENDER_PEARL, 200);
        player.getCooldowns().addCooldown(Items.CHORUS_FRUIT, 40);
        ItemStack sachets = new ItemStack(SmokelandsItems.ASH_SACHET.get(), 2);
        Kit.useItem(player, sachets);
        assertFalse(player.getCooldowns().isOnCooldown(Items.ENDER_PEARL));
        assertTrue(player.getCooldowns().isOnCooldown(Items.CHORUS_FRUIT));
        // A main-hand count of 1 after using a stack of two shows that exactly one sachet was
        // used.
        assertEquals(1, player.getMainHandItem().getCount());

        // The jukebox goes where the clot was, which is now air.
        Kit.place(pos, Blocks.JUKEBOX);
        Kit.use(player, pos, new ItemStack(SmokelandsItems.MUSIC_DISC_ASH_LOFI.get()));
        JukeboxSong song = ((JukeboxBlockEntity) Kit.level().getBlockEntity(pos)).getSongPlayer().getSong();
        // The playing song is mapped back to its registry key and compared with the ash lofi song
        // key.
        assertEquals(SmokelandsItems.ASH_LOFI_SONG, Kit.level().registryAccess().registryOrThrow(Registries.JUKEBOX_SONG).getResourceKey(song).orElseThrow());
    }

    /** Smolder takes kaif once per second however often it is touched, and no health. */
    @Test
    void smolderDrainsKaifOncePerSecond() {
        BlockPos pos = Kit.spot();
        Kit.place(pos, SmokelandsBlocks.SMOLDER.get());
        ServerPlayer player = Kit.player(pos);
        PlayerKaifData.setKaifValue(player, 40);
        float health = player.getHealth();
        SmolderBlock.drain(player);
        // Both drains happen on the same tick, and only one deduction may result.
        SmolderBlock.drain(player);
        assertEquals(40 - SmokelandsConfig.SMOLDER_KAIF_PER_SECOND.get(), PlayerKaifData.getKaifValue(player));
        assertEquals(health, player.getHealth());
    }

    /** A cast in the storm turns the aim 25 to 45 degrees aside for one tick, then the exact aim comes back. */
    @Test
    void stormThrowsTheAimAsideForOneTick() {
        ServerPlayer player = Kit.player(Kit.spot());
        player.setYRot(30);
        StormEvents.deflect(player);
        // wrapDegrees folds the difference into -180 to 180 before the absolute value; for
        // example, a new yaw of -10 gives a miss of 40.
        float miss = Math.abs(net.minecraft.util.Mth.wrapDegrees(player.getYRot() - 30));
        assertTrue(miss >= 25 && miss <= 45, "turned " + miss);
        StormEvents.restore(player);
        assertEquals(30F, player.getYRot());
    }

    /** A defeated Sultan stays gone; the respawn ritual right after his death is too early, and after his days it calls him back. */
    @Test
    void sultanReturnWaitsHisDays() {
        ServerLevel level = smokelands();
        BlockPos throne = new BlockPos(400, 80, 400);
        level.setBlockAndUpdate(throne, Sultans.THRONE.get().defaultBlockState());
        SultanArena arena = SultanArena.of(level);
        arena.rise(level, throne).orElseThrow().kill();
        assertTrue(arena.rise(level, throne).isEmpty(), "a defeated Sultan rose without the ritual");
        ServerPlayer caller = Kit.player(Kit.spot());
        NeoForge.EVENT_BUS.post(new RitualCompleteEvent(level, throne.above(), SultanEvents.RESPAWN_RITUAL, List.of(caller)));
        assertTrue(arena.rise(level, throne).isEmpty(), "the ritual right after his death called him");
        // One Minecraft day is 24000 ticks, and the long literal keeps the product from
        // overflowing int.
        long days = SmokelandsConfig.RESPAWN_DAYS.get() * 24000L;
        // One tick before the wait ends is TOO_EARLY, and the exact end tick is already CALLED, so
        // the boundary is inclusive.
        assertEquals(SultanArena.Call.TOO_EARLY, arena.call(throne.above(), level.getGameTime() + days - 1, java.util.Set.of()));
        assertEquals(SultanArena.Call.CALLED, arena.call(throne.above(), level.getGameTime() + days, java.util.Set.of()));
        // After a CALLED result the throne raises him again, and he is discarded so he does not
        // remain in the Smokelands level.
        Optional<SultanOfSmoke> back = arena.rise(level, throne);
        assertTrue(back.isPresent());
        back.get().discard();
    }

    /** Budding dream quartz sprouts a bud on the given face, and the next growth ripens it into a cluster. */
    @Test
    void buddingDreamQuartzGrowsBudThenCluster() {
        BlockPos budding = Kit.spot();
        Kit.place(budding, SmokelandsBlocks.BUDDING_DREAM_QUARTZ.get());
        // Growing twice on the UP face first places a bud above the block and then turns that bud
        // into a cluster.
        BuddingDreamQuartzBlock.grow(Kit.level(), budding, Direction.UP);
        assertTrue(Kit.level().getBlockState(budding.above()).is(SmokelandsBlocks.DREAM_QUARTZ_BUD.get()));
        BuddingDreamQuartzBlock.grow(Kit.level(), budding, Direction.UP);
        assertTrue(Kit.level().getBlockState(budding.above()).is(SmokelandsBlocks.DREAM_QUARTZ_CLUSTER.get()));
    }
}
