/*
 * Bootstraps the mod. The constructor hooks each content registry and config spec onto the mod
 * event bus and container, and registers this instance on the game event bus so its annotated
 * instance handlers fire. Common setup then fills recipe tables and compost chances once registry
 * entries resolve, and capability registration attaches item handlers to four block entity types.
 * The nested client-only class wires up screens, renderers, particles, extra models, item model
 * properties and tints, all of which read registry entries and so rely on registration having
 * finished. A progression article manager is rebuilt on every data reload and shared through a
 * static getter.
 */
package net.norralix.quasium;

import com.mojang.logging.LogUtils;

import net.minecraft.client.particle.SuspendedTownParticle;
import net.minecraft.client.renderer.entity.NoopRenderer;
import net.minecraft.client.renderer.item.ItemProperties;
import net.minecraft.client.resources.model.ModelResourceLocation;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.level.block.ComposterBlock;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.ModelEvent;
import net.neoforged.neoforge.client.event.RegisterColorHandlersEvent;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;
import net.neoforged.neoforge.client.event.RegisterParticleProvidersEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.AddReloadListenerEvent;
import net.neoforged.neoforge.event.brewing.RegisterBrewingRecipesEvent;
import net.norralix.quasium.advancements.triggers.QuasiumModAdvancements;
import net.norralix.quasium.block.LoungeBlocks;
import net.norralix.quasium.block.MixingBlocks;
import net.norralix.quasium.block.ModBlocks;
import net.norralix.quasium.block.entity.BonsaiPotBlockEntity;
import net.norralix.quasium.block.entity.BowlAutomation;
import net.norralix.quasium.block.entity.ModBlockEntities;
import net.norralix.quasium.block.entity.TobaccoAutomation;
import net.norralix.quasium.cart.HookahCarts;
import net.norralix.quasium.client.QuasiumClientConfig;
import net.norralix.quasium.client.particle.NoteSmokeParticle;
import net.norralix.quasium.client.renderer.blockentity.BonsaiPotRenderer;
import net.norralix.quasium.client.renderer.blockentity.DryingShelfRenderer;
import net.norralix.quasium.client.renderer.blockentity.ModularHookahRenderer;
import net.norralix.quasium.client.renderer.blockentity.NoteJarRenderer;
import net.norralix.quasium.client.renderer.blockentity.QuasiumAnvilRenderer;
import net.norralix.quasium.client.renderer.blockentity.SoakingBowlRenderer;
import net.norralix.quasium.client.renderer.blockentity.TobaccoPoleRenderer;
import net.norralix.quasium.client.renderer.entity.HookahConnectionRenderer;
import net.norralix.quasium.client.renderer.entity.ToxicSmokeRenderer;
import net.norralix.quasium.component.ModDataComponents;
import net.norralix.quasium.curios.ModCurios;
import net.norralix.quasium.draft.DraftBlocks;
import net.norralix.quasium.draft.ForgeBlocks;
import net.norralix.quasium.draft.GeneratorBlocks;
import net.norralix.quasium.draft.MachineBlocks;
import net.norralix.quasium.ecology.EcologyConfig;
import net.norralix.quasium.ecology.EcologyRegistry;
import net.norralix.quasium.ecology.SmokeDensity;
import net.norralix.quasium.effect.ModEffects;
import net.norralix.quasium.entity.ModEntityTypes;
import net.norralix.quasium.golem.CalloudGolems;
import net.norralix.quasium.golem.ClayGolems;
import net.norralix.quasium.golem.MarkBlocks;
import net.norralix.quasium.golem.WardenGolems;
import net.norralix.quasium.golem.program.ProgramBlocks;
import net.norralix.quasium.item.ModArmorMaterials;
import net.norralix.quasium.item.ModCreativeModeTabs;
import net.norralix.quasium.item.ModItems;
import net.norralix.quasium.kiln.KilnBlocks;
import net.norralix.quasium.loot.ModLootModifiers;
import net.norralix.quasium.magic.NoteType;
import net.norralix.quasium.magic.SmokecraftEvents;
import net.norralix.quasium.magic.page.PageConfig;
import net.norralix.quasium.magic.page.PageRegistry;
import net.norralix.quasium.magic.page.effect.HeartRegistry;
import net.norralix.quasium.magic.page.form.PageFormRegistry;
import net.norralix.quasium.magic.page.spirit.SpiritRegistry;
import net.norralix.quasium.mind.MindConfig;
import net.norralix.quasium.mind.MindRegistry;
import net.norralix.quasium.network.ModPackets;
import net.norralix.quasium.particle.ModParticles;
import net.norralix.quasium.progression.BookRewards;
import net.norralix.quasium.progression.manager.ProgressionArticleManager;
import net.norralix.quasium.recipe.AnvilRecipes;
import net.norralix.quasium.recipe.DryingRecipes;
import net.norralix.quasium.ritual.RitualConfig;
import net.norralix.quasium.ritual.RitualRegistry;
import net.norralix.quasium.screen.BackpackHookahMenu;
import net.norralix.quasium.screen.BackpackHookahScreen;
import net.norralix.quasium.screen.CalloudMenu;
import net.norralix.quasium.screen.CalloudScreen;
import net.norralix.quasium.screen.DistillationCubeMenu;
import net.norralix.quasium.screen.DistillationCubeScreen;
import net.norralix.quasium.screen.HeaterMenu;
import net.norralix.quasium.screen.HeaterScreen;
import net.norralix.quasium.screen.HookahBowlMenu;
import net.norralix.quasium.screen.HookahBowlScreen;
import net.norralix.quasium.screen.HookahMenu;
import net.norralix.quasium.screen.HookahScreen;
import net.norralix.quasium.screen.ModMenuTypes;
import net.norralix.quasium.selection.SelectionConfig;
import net.norralix.quasium.selection.SelectionRegistry;
import net.norralix.quasium.smokelands.SmokelandsConfig;
import net.norralix.quasium.smokelands.SmokelandsRegistry;
import net.norralix.quasium.sound.ModSoundEvents;

import org.slf4j.Logger;

/**
 * Entry class that FML builds once at load; the annotation value is the same constant used for
 * resource namespaces and the client subscriber below.
 */
@Mod(QuasiumMod.MOD_ID)
public class QuasiumMod
{
    /**
     * Namespace for every resource location built in this class, such as quasium:note or
     * quasium:block/modular_bowl_part.
     */
    public static final String MOD_ID = "quasium";
    public static final Logger LOGGER = LogUtils.getLogger();

    /**
     * FML injects the mod event bus and this mod's container; nothing here touches registry
     * entries directly, because the deferred registers only fill in when registration events run
     * later.
     */
    public QuasiumMod(IEventBus modEventBus, ModContainer modContainer)
    {
        // addListener picks the event type from the method's parameter, so commonSetup and
        // onRegisterCapabilities need no annotation, and registering them on the game bus would
        // not fire them.
        modEventBus.addListener(this::commonSetup);
        modEventBus.addListener(this::onRegisterCapabilities);
        // Only the non-static @SubscribeEvent methods, onAddReloadListeners and onRegisterBrewing,
        // are picked up from this instance on the game bus.
        NeoForge.EVENT_BUS.register(this);

        // Each register call hands a deferred register to the mod bus; entries resolved later
        // through get() are only valid after these have run.
        ModItems.register(modEventBus);

        ModBlocks.register(modEventBus);

        ModBlockEntities.register(modEventBus);

        ModMenuTypes.register(modEventBus);

        // The armor material register is exposed as a field and attached directly rather than
        // through a helper method.
        ModArmorMaterials.ARMOR_MATERIALS.register(modEventBus);

        ModDataComponents.register(modEventBus);

        QuasiumModAdvancements.register(modEventBus);

        ModEntityTypes.register(modEventBus);

        // The method reference's parameter type selects which mod bus event ModPackets::register
        // receives.
        modEventBus.addListener(ModPackets::register);

        ModCurios.register(modEventBus);

        ModLootModifiers.register(modEventBus);

        ModCreativeModeTabs.register(modEventBus);

        ModSoundEvents.register(modEventBus);
        ModParticles.register(modEventBus);
        ModEffects.register(modEventBus);
        LoungeBlocks.register(modEventBus);
        MixingBlocks.register(modEventBus);
        DraftBlocks.register(modEventBus);
        GeneratorBlocks.register(modEventBus);
        MachineBlocks.register(modEventBus);
        ForgeBlocks.register(modEventBus);
        HookahCarts.register(modEventBus);
        MarkBlocks.register(modEventBus);
        ProgramBlocks.register(modEventBus);
        CalloudGolems.register(modEventBus);
        ClayGolems.register(modEventBus);
        WardenGolems.register(modEventBus);
        KilnBlocks.register(modEventBus);
        PageRegistry.register(modEventBus);
        SpiritRegistry.register(modEventBus);
        // The page form registry is the only one that also receives the mod container.
        PageFormRegistry.register(modEventBus, modContainer);
        HeartRegistry.register(modEventBus);
        SelectionRegistry.register(modEventBus);
        EcologyRegistry.register(modEventBus);
        MindRegistry.register(modEventBus);
        RitualRegistry.register(modEventBus);
        SmokelandsRegistry.register(modEventBus);
        SmokeDensity.register(modEventBus);
        BookRewards.register(modEventBus);
        modEventBus.addListener(SmokecraftEvents::onRegisterConfigurationTasks);

        modContainer.registerConfig(ModConfig.Type.COMMON, Config.SPEC);
        modContainer.registerConfig(ModConfig.Type.CLIENT, QuasiumClientConfig.SPEC);
        // Each extra COMMON spec gets its own file name so it is written to a separate file
        // instead of colliding with the default common file used by Config.SPEC.
        modContainer.registerConfig(ModConfig.Type.COMMON, SelectionConfig.SPEC, "quasium-selection.toml");
        modContainer.registerConfig(ModConfig.Type.COMMON, EcologyConfig.SPEC, "quasium-ecology.toml");
        modContainer.registerConfig(ModConfig.Type.COMMON, MindConfig.SPEC, "quasium-mind.toml");
        modContainer.registerConfig(ModConfig.Type.COMMON, RitualConfig.SPEC, "quasium-ritual.toml");
        modContainer.registerConfig(ModConfig.Type.COMMON, SmokelandsConfig.SPEC, "quasium-smokelands.toml");
        modContainer.registerConfig(ModConfig.Type.COMMON, PageConfig.SPEC, "quasium-pages.toml");
    }

    /**
     * Runs during parallel mod setup, so the work that writes shared vanilla state is deferred to
     * the main thread with enqueueWork.
     */
    private void commonSetup(FMLCommonSetupEvent event)
    {
        event.enqueueWork(() -> {
            // Recipe tables are filled here, after item registries resolve, because they reference
            // registered items.
            DryingRecipes.init();
            AnvilRecipes.init();
            // A chance of 0.5 means each leaf put into a composter raises its level half the time,
            // on average once every two leaves.
            ComposterBlock.COMPOSTABLES.put(ModItems.DIKAR_LEAVES.get(), 0.5F);
            ComposterBlock.COMPOSTABLES.put(ModItems.PESCHANIK_LEAVES.get(), 0.5F);
            ComposterBlock.COMPOSTABLES.put(ModItems.BOLOTNIK_LEAVES.get(), 0.5F);
            ComposterBlock.COMPOSTABLES.put(ModItems.LEDYANOY_LEAVES.get(), 0.5F);
        });
    }

    /**
     * Stays null until the first AddReloadListenerEvent, so getProgressionArticleManager returns
     * null before that point.
     */
    private static ProgressionArticleManager progressionArticleManager;

    @SubscribeEvent
    public void onAddReloadListeners(AddReloadListenerEvent event) {
        // A fresh manager replaces the previous one on every reload, so callers should fetch it
        // through the getter each time rather than hold on to an older instance.
        progressionArticleManager = new ProgressionArticleManager();
        event.addListener(progressionArticleManager);
    }

    /**
     * Returns whichever manager the most recent reload event created, or null if none has run yet.
     */
    public static ProgressionArticleManager getProgressionArticleManager() {
        return progressionArticleManager;
    }

    /**
     * Registered as an explicit mod bus listener in the constructor; it attaches the block
     * item-handler capability to four block entity types.
     */
    public void onRegisterCapabilities(RegisterCapabilitiesEvent event) {
        // Only the bonsai pot passes the queried side on; the other three providers ignore side
        // and expose the same handler from every face.
        event.registerBlockEntity(
                Capabilities.ItemHandler.BLOCK,
                ModBlockEntities.BONSAI_POT_BE.get(),
                (entity, side) -> BonsaiPotBlockEntity.getCapability(entity, side));
        // Item handlers for the drying shelf, fermentation barrel and soaking bowl
        // are built by their automation adapters.
        event.registerBlockEntity(
                Capabilities.ItemHandler.BLOCK,
                ModBlockEntities.DRYING_SHELF_BE.get(),
                (entity, side) -> TobaccoAutomation.shelf(entity));
        // The fermentation barrel's handler comes from the same automation helper as the drying
        // shelf.
        event.registerBlockEntity(
                Capabilities.ItemHandler.BLOCK,
                ModBlockEntities.FERMENTATION_BARREL_BE.get(),
                (entity, side) -> TobaccoAutomation.barrel(entity));
        // A new BowlAutomation wrapper is built each time this provider is invoked, so it holds no
        // state between queries beyond what it reads from the block entity.
        event.registerBlockEntity(
                Capabilities.ItemHandler.BLOCK,
                ModBlockEntities.SOAKING_BOWL_BE.get(),
                (entity, side) -> new BowlAutomation(entity));
    }

    /**
     * Adds a brewing stand recipe: a bottled ghast acid in a bottle slot with tallow as the
     * ingredient brews into a glycerin bottle.
     */
    @SubscribeEvent
    public void onRegisterBrewing(RegisterBrewingRecipesEvent event) {
        event.getBuilder().addRecipe(
                Ingredient.of(ModItems.BOTTLED_GHAST_ACID.get()),
                Ingredient.of(ModItems.TALLOW.get()),
                new ItemStack(ModItems.GLYCERIN_BOTTLE.get())
        );
    }

    /**
     * Static handlers here are registered automatically on the mod bus and only on the physical
     * client, which keeps renderer and screen classes out of dedicated server loading.
     */
    @EventBusSubscriber(modid = MOD_ID, bus = EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
    public static class ModBusClientEvents
    {
        @SubscribeEvent
        public static void onClientSetup(FMLClientSetupEvent event)
        {
            // ItemProperties.register writes a shared vanilla map, so it is deferred to the main
            // thread like the common setup work.
            event.enqueueWork(() -> ItemProperties.register(
                    ModItems.ESSENCE_BOTTLE.get(), ResourceLocation.fromNamespaceAndPath(MOD_ID, "note"),
                    (stack, level, entity, seed) -> {
                        // A missing essence type falls back to an empty id; any id NoteType.byId
                        // does not recognise yields null.
                        NoteType note = NoteType.byId(stack.getOrDefault(ModDataComponents.ESSENCE_TYPE.get(), ""));
                        // Non-note bottles get 0 and notes get (ordinal + 1) / 10, so the first
                        // note maps to 0.1 and the third to 0.3, letting model overrides pick a
                        // texture per note by threshold.
                        return note == null ? 0f : (note.ordinal() + 1) / 10f;
                    }));
        }

        @SubscribeEvent
        public static void registerParticles(RegisterParticleProvidersEvent event)
        {
            event.registerSpriteSet(ModParticles.NOTE_SMOKE.get(), NoteSmokeParticle.Provider::new);
            // Aphid particles reuse the vanilla happy villager particle provider rather than a
            // custom one.
            event.registerSpriteSet(ModParticles.APHID.get(), SuspendedTownParticle.HappyVillagerProvider::new);
        }

        @SubscribeEvent
        public static void registerScreens(RegisterMenuScreensEvent event)
        {
            // Lambdas spell out the menu, inventory and title types so each screen constructor
            // matches its menu type.
            event.register(ModMenuTypes.HOOKAH_MENU.get(), (HookahMenu menu, net.minecraft.world.entity.player.Inventory inv, net.minecraft.network.chat.Component title) -> new HookahScreen(menu, inv, title));
            event.register(ModMenuTypes.BACKPACK_HOOKAH_MENU.get(), (BackpackHookahMenu menu, net.minecraft.world.entity.player.Inventory inv, net.minecraft.network.chat.Component title) -> new BackpackHookahScreen(menu, inv, title));
            event.register(ModMenuTypes.HOOKAH_BOWL_MENU.get(), (HookahBowlMenu menu, net.minecraft.world.entity.player.Inventory inv, net.minecraft.network.chat.Component title) -> new HookahBowlScreen(menu, inv, title));
            event.register(ModMenuTypes.HEATER_MENU.get(), (HeaterMenu menu, net.minecraft.world.entity.player.Inventory inv, net.minecraft.network.chat.Component title) -> new HeaterScreen(menu, inv, title));
            event.register(ModMenuTypes.CALLOUD_MENU.get(), (CalloudMenu menu, net.minecraft.world.entity.player.Inventory inv, net.minecraft.network.chat.Component title) -> new CalloudScreen(menu, inv, title));
            event.register(ModMenuTypes.DISTILLATION_CUBE_MENU.get(), (DistillationCubeMenu menu, net.minecraft.world.entity.player.Inventory inv, net.minecraft.network.chat.Component title) -> new DistillationCubeScreen(menu, inv, title));
        }

        @SubscribeEvent
        public static void registerEntityRenderers(EntityRenderersEvent.RegisterRenderers event)
        {
            event.registerEntityRenderer(ModEntityTypes.HOOKAH_CONNECTION.get(), HookahConnectionRenderer::new);
            event.registerEntityRenderer(ModEntityTypes.TOXIC_SMOKE.get(), ToxicSmokeRenderer::new);
            // These entity types are given renderers that draw nothing, so they have no model of
            // their own.
            event.registerEntityRenderer(ModEntityTypes.SMOKE_CAST.get(), NoopRenderer::new);
            // The smoke bolt entity type is registered by PageRegistry rather than ModEntityTypes.
            event.registerEntityRenderer(PageRegistry.SMOKE_BOLT.get(), NoopRenderer::new);
            event.registerEntityRenderer(ModEntityTypes.SMOKE_RING.get(), NoopRenderer::new);
            event.registerEntityRenderer(ModEntityTypes.SMOKE_TRICK.get(), NoopRenderer::new);
            event.registerBlockEntityRenderer(ModBlockEntities.NOTE_JAR_BE.get(), NoteJarRenderer::new);
            event.registerBlockEntityRenderer(ModBlockEntities.BONSAI_POT_BE.get(), BonsaiPotRenderer::new);
            event.registerBlockEntityRenderer(ModBlockEntities.DRYING_SHELF_BE.get(), DryingShelfRenderer::new);
            event.registerBlockEntityRenderer(ModBlockEntities.SOAKING_BOWL_BE.get(), SoakingBowlRenderer::new);
            event.registerBlockEntityRenderer(ModBlockEntities.QUASIUM_ANVIL_BE.get(), QuasiumAnvilRenderer::new);
            event.registerBlockEntityRenderer(ModBlockEntities.TOBACCO_POLE_BE.get(), TobaccoPoleRenderer::new);
            event.registerBlockEntityRenderer(ModBlockEntities.MODULAR_HOOKAH_BE.get(), ModularHookahRenderer::new);
        }

        // Registers the modular hookah part models as standalone models so they get loaded and baked.
        @SubscribeEvent
        public static void registerAdditionalModels(ModelEvent.RegisterAdditional event)
        {
            // Five colours give paths such as block/modular_shaft_part_red, and each name must
            // match a model file under the mod's namespace.
            String[] shaftColors = {"white", "black", "red", "blue", "amber"};
            for (String color : shaftColors)
            {
                event.register(ModelResourceLocation.standalone(ResourceLocation.fromNamespaceAndPath(
                        MOD_ID, "block/modular_shaft_part_" + color)));
            }
            // Parts with a single variant are registered by bare name under block/.
            String[] plainParts = {"modular_diffuser_part", "modular_bowl_part", "modular_calloud_part"};
            for (String part : plainParts)
            {
                event.register(ModelResourceLocation.standalone(ResourceLocation.fromNamespaceAndPath(
                        MOD_ID, "block/" + part)));
            }
            // The bounds are inclusive, giving modular_calloud_coals_1 through
            // modular_calloud_coals_8.
            for (int n = 1; n <= 8; n++)
            {
                event.register(ModelResourceLocation.standalone(ResourceLocation.fromNamespaceAndPath(
                        MOD_ID, "block/modular_calloud_coals_" + n)));
            }
        }

        @SubscribeEvent
        public static void registerItemColors(RegisterColorHandlersEvent.Item event)
        {
            // One handler tints both essence bottles and aroma vials from the stored essence type.
            event.register((stack, tintIndex) -> {
                    // Only tint layer 0 is coloured; -1 leaves every other layer untinted.
                    if (tintIndex != 0) return -1;
                    String type = stack.getOrDefault(ModDataComponents.ESSENCE_TYPE.get(), "");
                    NoteType note = NoteType.byId(type);
                    // OR-ing in 0xFF000000 forces full alpha, so a note colour of 0x123456 becomes
                    // 0xFF123456.
                    if (note != null) return 0xFF000000 | note.color();
                    // Types that are not notes fall through to a fixed colour table keyed by
                    // essence id.
                    return switch (type)
                    {
                        case "nether" -> 0xFF880E4F;
                        case "ice" -> 0xFF64B5F6;
                        case "watermelon" -> 0xFFF25C6B;
                        case "coconut" -> 0xFFE8DFC8;
                        case "cocoa" -> 0xFF6D3B25;
                        case "grape" -> 0xFF7746B5;
                        case "cherry" -> 0xFFB5163A;
                        case "grapefruit" -> 0xFFFF6F61;
                        case "lavender" -> 0xFFB06CCF;
                        case "rose" -> 0xFFF07FA5;
                        case "mint" -> 0xFF3CD070;
                        case "anise" -> 0xFF9BCB75;
                        case "cinnamon" -> 0xFFB65A2A;
                        case "berry" -> 0xFFC2185B;
                        case "apple" -> 0xFFD84A3A;
                        case "orange" -> 0xFFFF9D2E;
                        case "honey" -> 0xFFFFB300;
                        case "vanilla" -> 0xFFF1E0A6;
                        case "coffee" -> 0xFF4B2E22;
                        case "lime" -> 0xFF8CD63F;
                        case "lemon" -> 0xFFFFF15A;
                        // An empty type stays untinted, while any unlisted non-empty type gets one
                        // shared fallback colour.
                        default -> type.isEmpty() ? -1 : 0xFF9C27B0;
                    };
                }, ModItems.ESSENCE_BOTTLE.get(), ModItems.AROMA_VIAL.get());

            // Tobacco leaves tint by drying stage: the fresh strain colour at
            // stage 0, then blended toward a dried tone for stages 1, 2 and the
            // fully dried leaf.
            java.util.Map<net.minecraft.world.item.Item, Integer> freshLeaves = java.util.Map.of(
                    ModItems.DIKAR_LEAVES.get(), 0xFF7EDC72,
                    ModItems.PESCHANIK_LEAVES.get(), 0xFFFFD27A,
                    ModItems.BOLOTNIK_LEAVES.get(), 0xFF6CC4A4,
                    ModItems.LEDYANOY_LEAVES.get(), 0xFFA6E2FF,
                    ModItems.HYBRID_TOBACCO_LEAVES.get(), 0xFFDCA2F2,
                    ModItems.ECHO_LEAVES.get(), 0xFF8FE8E2,
                    ModItems.ASHEN_LEAVES.get(), 0xFFD8CEC4,
                    ModItems.CHORUS_LEAVES.get(), 0xFFE6BEF4,
                    ModItems.PRIMORDIAL_LEAVES.get(), 0xFFFFE394);
            // Tints every layer of the leaf item, whatever the tint index, from its fresh colour
            // and drying stage.
            event.register((stack, tintIndex) -> {
                    // The handler is registered only for the map's keys, so this lookup always
                    // finds a colour before unboxing.
                    int fresh = freshLeaves.get(stack.getItem());
                    // Leaves without a drying stage count as fresh.
                    int stage = stack.getOrDefault(ModDataComponents.DRYING_STAGE.get(), 0);
                    // Each stage blends channel by channel toward the dried tone; for the first
                    // leaf's red channel, stage 1 gives 126 + 0.40 × (200 − 126), about 155.
                    return switch (stage)
                    {
                        case 0 -> fresh;
                        case 1 -> net.minecraft.util.FastColor.ARGB32.lerp(0.40f, fresh, 0xFFC89A58);
                        case 2 -> net.minecraft.util.FastColor.ARGB32.lerp(0.70f, fresh, 0xFFC89A58);
                        // Stage 3 and any other value outside 0 to 2 blend 85% toward a darker
                        // brown, so out-of-range stages still show as fully dried.
                        default -> net.minecraft.util.FastColor.ARGB32.lerp(0.85f, fresh, 0xFF5A3A22);
                    };
                }, freshLeaves.keySet().toArray(net.minecraft.world.item.Item[]::new));
        }
    }
}
