/*
 * Registers the mod's block entity types in one deferred register under the quasium namespace,
 * each holder pairing a block entity constructor with the blocks allowed to carry it. Nothing is
 * created until register attaches the register to the mod event bus. The suppliers run only when
 * the registry event fires, so the ModBlocks holders they call are resolved then, not at class
 * load. Block entity classes read their own type back through these holders in their constructors.
 */
package net.norralix.quasium.block.entity;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.norralix.quasium.block.ModBlocks;

/** Registration of block entity types. */
public class ModBlockEntities {

    /**
     * The namespace string becomes the prefix of every registry name below, for example
     * quasium:hookah_be; the holder fields stay unbound until this register has been attached by
     * register.
     */
    public static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITIES =
            DeferredRegister.create(Registries.BLOCK_ENTITY_TYPE, "quasium");

    /**
     * Each supplier calls get on block holders, which only works once those blocks are registered;
     * passing null to build means no data-fixer type is attached to the block entity type.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<BonsaiPotBlockEntity>> BONSAI_POT_BE =
            BLOCK_ENTITIES.register("bonsai_pot_be", () ->
                    BlockEntityType.Builder.of(BonsaiPotBlockEntity::new, ModBlocks.BONSAI_POT.get()).build(null));

    /**
     * The plain and modular hookahs have separate types even though ModularHookahBlockEntity
     * extends HookahBlockEntity; the subclass passes MODULAR_HOOKAH_BE to the base constructor, so
     * a modular hookah is saved under modular_hookah_be rather than hookah_be.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<HookahBlockEntity>> HOOKAH_BE =
            BLOCK_ENTITIES.register("hookah_be", () ->
                    BlockEntityType.Builder.of(HookahBlockEntity::new, ModBlocks.HOOKAH_BLOCK.get()).build(null));

    /**
     * One type serves all eight coloured modular hookah blocks; a block left out of this list is
     * not a valid block for the type, so a new colour must be listed here as well as in ModBlocks.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<ModularHookahBlockEntity>> MODULAR_HOOKAH_BE =
            BLOCK_ENTITIES.register("modular_hookah_be", () ->
                    BlockEntityType.Builder.of(ModularHookahBlockEntity::new,
                            ModBlocks.MODULAR_HOOKAH_WHITE.get(), ModBlocks.MODULAR_HOOKAH_BLACK.get(),
                            ModBlocks.MODULAR_HOOKAH_RED.get(), ModBlocks.MODULAR_HOOKAH_BLUE.get(),
                            ModBlocks.MODULAR_HOOKAH_AMBER.get(), ModBlocks.MODULAR_HOOKAH_JADE.get(),
                            ModBlocks.MODULAR_HOOKAH_VIOLET.get(), ModBlocks.MODULAR_HOOKAH_GOLD.get()).build(null));

    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<DryingShelfBlockEntity>> DRYING_SHELF_BE =
            BLOCK_ENTITIES.register("drying_shelf_be", () ->
                    BlockEntityType.Builder.of(DryingShelfBlockEntity::new, ModBlocks.DRYING_SHELF.get()).build(null));

    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<FermentationBarrelBlockEntity>> FERMENTATION_BARREL_BE =
            BLOCK_ENTITIES.register("fermentation_barrel_be", () ->
                    BlockEntityType.Builder.of(FermentationBarrelBlockEntity::new, ModBlocks.FERMENTATION_BARREL.get()).build(null));

    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<SoakingBowlBlockEntity>> SOAKING_BOWL_BE =
            BLOCK_ENTITIES.register("soaking_bowl_be", () ->
                    BlockEntityType.Builder.of(SoakingBowlBlockEntity::new, ModBlocks.SOAKING_BOWL.get()).build(null));

    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<EssencePressBlockEntity>> ESSENCE_PRESS_BE =
            BLOCK_ENTITIES.register("essence_press_be", () ->
                    BlockEntityType.Builder.of(EssencePressBlockEntity::new, ModBlocks.ESSENCE_PRESS.get()).build(null));

    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<QuasiumAnvilBlockEntity>> QUASIUM_ANVIL_BE =
            BLOCK_ENTITIES.register("quasium_anvil_be", () ->
                    BlockEntityType.Builder.of(QuasiumAnvilBlockEntity::new, ModBlocks.QUASIUM_ANVIL.get()).build(null));

    /**
     * Four pole blocks share one type, so the single TobaccoPoleBlockEntity class must handle
     * every one of them.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<TobaccoPoleBlockEntity>> TOBACCO_POLE_BE =
            BLOCK_ENTITIES.register("tobacco_pole_be", () ->
                    BlockEntityType.Builder.of(TobaccoPoleBlockEntity::new,
                            ModBlocks.WOODEN_TOBACCO_POLE.get(), ModBlocks.REINFORCED_TOBACCO_POLE.get(),
                            ModBlocks.GOLDEN_TOBACCO_POLE.get(), ModBlocks.DIAMOND_TOBACCO_POLE.get()).build(null));

    /**
     * Nine crop blocks share TobaccoCropBlockEntity; as with the poles and hookahs, a new crop
     * block must be listed here to carry this block entity.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<TobaccoCropBlockEntity>> TOBACCO_CROP_BE =
            BLOCK_ENTITIES.register("tobacco_crop_be", () ->
                    BlockEntityType.Builder.of(TobaccoCropBlockEntity::new,
                            ModBlocks.DIKAR_CROP.get(), ModBlocks.PESCHANIK_CROP.get(), ModBlocks.BOLOTNIK_CROP.get(),
                            ModBlocks.LEDYANOY_CROP.get(), ModBlocks.HYBRID_TOBACCO_CROP.get(), ModBlocks.ECHO_CROP.get(),
                            ModBlocks.ASHEN_CROP.get(), ModBlocks.CHORUS_CROP.get(), ModBlocks.PRIMORDIAL_CROP.get()).build(null));

    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<HeaterBlockEntity>> HEATER_BE =
            BLOCK_ENTITIES.register("heater_be", () ->
                    BlockEntityType.Builder.of(HeaterBlockEntity::new, ModBlocks.HEATER.get()).build(null));

    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<DistillationCubeBlockEntity>> DISTILLATION_CUBE_BE =
            BLOCK_ENTITIES.register("distillation_cube_be", () ->
                    BlockEntityType.Builder.of(DistillationCubeBlockEntity::new, ModBlocks.DISTILLATION_CUBE.get()).build(null));

    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<SmokeJarBlockEntity>> SMOKE_JAR_BE =
            BLOCK_ENTITIES.register("smoke_jar_be", () ->
                    BlockEntityType.Builder.of(SmokeJarBlockEntity::new, ModBlocks.SMOKE_JAR.get()).build(null));

    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<NoteJarBlockEntity>> NOTE_JAR_BE =
            BLOCK_ENTITIES.register("note_jar_be", () ->
                    BlockEntityType.Builder.of(NoteJarBlockEntity::new, ModBlocks.NOTE_JAR.get()).build(null));

    /**
     * Call this with the mod event bus during mod construction; until it runs, none of the holders
     * above are bound and calling get on them fails.
     */
    public static void register(IEventBus eventBus) {
        BLOCK_ENTITIES.register(eventBus);
    }
}
