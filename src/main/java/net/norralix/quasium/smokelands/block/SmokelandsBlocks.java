/*
 * Declares and registers the Smokelands blocks through SmokelandsRegistry, most via the block
 * helper so each also gets a plain block item. The static fields are initialised in declaration
 * order when the class first loads, so the register calls run in that order, including the
 * per-note mosaic and clot maps built from NoteType. The empty load method exists so that calling
 * it forces that class initialisation. Shared property builders keep stone-like and crystal blocks
 * consistent.
 */
package net.norralix.quasium.smokelands.block;

import java.util.EnumMap;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.util.ColorRGBA;
import net.minecraft.world.level.block.AmethystClusterBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.ColoredFallingBlock;
import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.level.block.MudBlock;
import net.minecraft.world.level.block.RotatedPillarBlock;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.VineBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.material.PushReaction;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.norralix.quasium.magic.NoteType;
import net.norralix.quasium.smokelands.SmokelandsRegistry;

public final class SmokelandsBlocks {
/**
 * Every field here runs its register call during class initialisation, so load() must be called
 * before the deferred registers are attached or fired. MOSAICS sits between PETRIFIED_SMOKE and
 * ASH_CACTUS, so the mosaics register in that position. PRIMORDIAL_TOBACCO goes straight to
 * BLOCKS.register instead of through block(), so this class gives it no block item. SMOLDER always
 * emits light 6 and renders emissive in every state. The two dream quartz blocks reuse the vanilla
 * cluster class with their own shape sizes and crystal() light levels 2 and 5.
 */
private SmokelandsBlocks() {} public static final DeferredBlock<Block> ASH_SAND = block("ash_sand", () -> new ColoredFallingBlock(new ColorRGBA(0x7A746E), BlockBehaviour.Properties.of().mapColor(MapColor.COLOR_LIGHT_GRAY).strength(0.5F).sound(SoundType.SAND))); public static final DeferredBlock<Block> ASH_STONE = block("ash_stone", () -> new Block(stone(MapColor.COLOR_GRAY, 1.5F))); public static final DeferredBlock<Block> ASH_BRICKS = block("ash_bricks", () -> new Block(stone(MapColor.COLOR_GRAY, 2.0F))); public static final DeferredBlock<Block> CRACKED_ASH_BRICKS = block("cracked_ash_bricks", () -> new Block(stone(MapColor.COLOR_GRAY, 2.0F))); public static final DeferredBlock<Block> PETRIFIED_SMOKE = block("petrified_smoke", () -> new PetrifiedSmokeBlock(stone(MapColor.COLOR_PURPLE, 3.0F).sound(SoundType.CALCITE))); public static final Map<NoteType, DeferredBlock<Block>> MOSAICS = mosaics(); public static final DeferredBlock<Block> ASH_CACTUS = block("ash_cactus", () -> new AshCactusBlock(BlockBehaviour.Properties.of().mapColor(MapColor.COLOR_GRAY).randomTicks().strength(0.4F).sound(SoundType.WOOL).pushReaction(PushReaction.DESTROY))); public static final DeferredBlock<Block> SMOLDER = block("smolder", () -> new SmolderBlock(BlockBehaviour.Properties.of().mapColor(MapColor.COLOR_ORANGE).strength(0.6F).sound(SoundType.GRAVEL).lightLevel(state -> 6).emissiveRendering((state, level, pos) -> true))); public static final DeferredBlock<Block> SOOT_MUD = block("soot_mud", () -> new MudBlock(BlockBehaviour.Properties.ofFullCopy(Blocks.MUD).mapColor(MapColor.COLOR_BLACK))); public static final DeferredBlock<Block> NICOTINE_MOSS = block("nicotine_moss", () -> new Block(BlockBehaviour.Properties.of().mapColor(MapColor.COLOR_GREEN).strength(0.3F).sound(SoundType.MOSS))); public static final DeferredBlock<Block> HOOKAH_LOG = block("hookah_log", () -> new RotatedPillarBlock(BlockBehaviour.Properties.ofFullCopy(Blocks.JUNGLE_LOG).mapColor(MapColor.COLOR_BROWN))); public static final DeferredBlock<Block> NICOTINE_LEAVES = block("nicotine_leaves", () -> new LeavesBlock(BlockBehaviour.Properties.ofFullCopy(Blocks.JUNGLE_LEAVES).mapColor(MapColor.COLOR_LIGHT_GREEN))); public static final DeferredBlock<Block> HOSE_VINE = block("hose_vine", () -> new VineBlock(BlockBehaviour.Properties.ofFullCopy(Blocks.VINE).mapColor(MapColor.COLOR_BROWN))); public static final DeferredBlock<PrimordialTobaccoBlock> PRIMORDIAL_TOBACCO = SmokelandsRegistry.BLOCKS.register("primordial_tobacco", () -> new PrimordialTobaccoBlock(BlockBehaviour.Properties.of().mapColor(MapColor.PLANT).randomTicks().noCollission().instabreak().sound(SoundType.SWEET_BERRY_BUSH).pushReaction(PushReaction.DESTROY))); public static final Map<NoteType, DeferredBlock<NoteClotBlock>> CLOTS = clots(); public static final DeferredBlock<Block> BUDDING_DREAM_QUARTZ = block("budding_dream_quartz", () -> new BuddingDreamQuartzBlock(BlockBehaviour.Properties.of().mapColor(MapColor.COLOR_LIGHT_BLUE).randomTicks().strength(1.5F).sound(SoundType.AMETHYST).requiresCorrectToolForDrops().pushReaction(PushReaction.DESTROY))); public static final DeferredBlock<Block> DREAM_QUARTZ_BUD = block("dream_quartz_bud", () -> new AmethystClusterBlock(4.0F, 4.0F, crystal(SoundType.SMALL_AMETHYST_BUD, 2))); public static final DeferredBlock<Block> DREAM_QUARTZ_CLUSTER = block("dream_quartz_cluster", () -> new AmethystClusterBlock(7.0F, 3.0F, crystal(SoundType.AMETHYST_CLUSTER, 5))); public static final DeferredBlock<Block> ANCIENT_FLASK = block("ancient_flask", () -> new AncientFlaskBlock(BlockBehaviour.Properties.of().mapColor(MapColor.COLOR_PURPLE).strength(0.3F).sound(SoundType.GLASS).lightLevel(state -> 9).noOcclusion())); public static void load() {}
/**
 * Hardness varies per block, but blast resistance is fixed at 6.0 and a correct tool is required
 * for drops. For example, ASH_BRICKS gets stone(COLOR_GRAY, 2.0F), which gives hardness 2.0 and
 * resistance 6.0.
 */
static BlockBehaviour.Properties stone(MapColor color, float strength) { return BlockBehaviour.Properties.of().mapColor(color).requiresCorrectToolForDrops().strength(strength, 6.0F).sound(SoundType.STONE); }
// Registers the block together with a plain block item.
static <T extends Block> DeferredBlock<T> block(String name, Supplier<T> factory) {
// The returned holder is the one the block item is built from, so callers and the item share the
// same entry. The factory is not run here; the deferred register invokes it later during
// registration.
var block = SmokelandsRegistry.BLOCKS.register(name, factory); SmokelandsRegistry.ITEMS.registerSimpleBlockItem(block); return block;
} private static BlockBehaviour.Properties crystal(SoundType sound, int light) { return BlockBehaviour.Properties.of().mapColor(MapColor.COLOR_LIGHT_BLUE).forceSolidOn().noOcclusion().sound(sound).strength(1.5F).lightLevel(state -> light).pushReaction(PushReaction.DESTROY); } private static Map<NoteType, DeferredBlock<NoteClotBlock>> clots() { Map<NoteType, DeferredBlock<NoteClotBlock>> clots = new EnumMap<>(NoteType.class);
// The clots are registered in enum order, each named from the note id plus "_clot". Each lambda
// captures its own loop note. The light level follows the block state: with CHARGES at 2, a clot
// emits 3 + 2 = 5.
for (NoteType note : NoteType.values()) clots.put(note, block(note.id() + "_clot", () -> new NoteClotBlock(note, BlockBehaviour.Properties.of().mapColor(MapColor.COLOR_PURPLE).strength(1.0F).sound(SoundType.AMETHYST).lightLevel(state -> 3 + state.getValue(NoteClotBlock.CHARGES)).noOcclusion())));
// Because the map is an EnumMap, iterating it yields notes in declaration order regardless of
// insertion. The mosaics follow the same per-note pattern as the clots.
return clots; } private static Map<NoteType, DeferredBlock<Block>> mosaics() { Map<NoteType, DeferredBlock<Block>> mosaics = new EnumMap<>(NoteType.class);
// Each mosaic is a gray stone block with hardness 1.5, the same settings as ASH_STONE, named from
// the note id plus "_mosaic".
for (NoteType note : NoteType.values()) mosaics.put(note, block(note.id() + "_mosaic", () -> new Block(stone(MapColor.COLOR_GRAY, 1.5F)))); return mosaics; }
}
