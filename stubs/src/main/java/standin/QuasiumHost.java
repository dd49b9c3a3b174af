// Stand-in host: the start of the stand-in. It does what NeoForge does when it loads this mod, as a
// client with its integrated server, and no more. Not NeoForge's loader: a short example for the stand-in.
package standin;

import net.minecraft.world.level.dimension.LevelStem;
import java.util.function.Function;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.client.gui.screens.worldselection.WorldOpenFlows;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.LevelSettings;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.levelgen.FlatLevelSource;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.NoiseGeneratorSettings;
import net.minecraft.world.level.levelgen.WorldDimensions;
import net.minecraft.world.level.levelgen.WorldOptions;
import net.minecraft.world.level.levelgen.presets.WorldPreset;
import net.minecraft.world.level.levelgen.presets.WorldPresets;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.levelgen.feature.ConfiguredFeature;
import net.minecraft.world.level.levelgen.placement.PlacedFeature;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureSet;
import net.minecraft.world.level.levelgen.structure.pools.StructureTemplatePool;
import net.neoforged.neoforge.common.world.BiomeModifier;
import java.util.Arrays;
import it.unimi.dsi.fastutil.ints.Int2ObjectMap;
import it.unimi.dsi.fastutil.ints.Int2ObjectOpenHashMap;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.network.protocol.common.ClientboundCustomPayloadPacket;
import net.minecraft.network.protocol.common.ServerboundCustomPayloadPacket;
import net.minecraft.network.protocol.game.ClientboundUpdateAdvancementsPacket;
import net.minecraft.world.entity.npc.VillagerProfession;
import net.minecraft.world.entity.npc.VillagerTrades;
import net.minecraft.world.item.alchemy.PotionBrewing;
import net.minecraft.world.item.enchantment.Enchantments;
import net.neoforged.neoforge.event.brewing.RegisterBrewingRecipesEvent;
import net.neoforged.neoforge.event.village.VillagerTradesEvent;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.handling.SimplePayloadContext;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.mojang.authlib.GameProfile;
import com.mojang.serialization.Codec;
import com.mojang.serialization.JsonOps;
import com.mojang.serialization.Lifecycle;
import com.mojang.serialization.MapCodec;
import dev.emi.emi.api.EmiEntrypoint;
import dev.emi.emi.api.EmiPlugin;
import dev.emi.emi.api.recording.EmiRecorder;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.Reader;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.function.Consumer;
import java.util.stream.Stream;
import mezz.jei.api.IModPlugin;
import mezz.jei.api.JeiPlugin;
import mezz.jei.api.recording.JeiRecorder;
import net.minecraft.client.ClientRecipeBook;
import net.minecraft.client.Minecraft;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.renderer.ItemInHandRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.server.IntegratedServer;
import net.minecraft.commands.CommandSource;
import net.minecraft.commands.Commands;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.HolderSet;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.RegistrationInfo;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.WritableRegistry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.data.DataGenerator;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.network.protocol.configuration.ServerConfigurationPacketListener;
import net.minecraft.resources.RegistryOps;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ClientInformation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ConfigurationTask;
import net.minecraft.server.packs.resources.PreparableReloadListener;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.SimplePreparableReloadListener;
import net.minecraft.tags.TagKey;
import net.minecraft.util.profiling.ProfilerFiller;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.item.JukeboxSong;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.level.Level;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.event.IModBusEvent;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.fml.event.lifecycle.InterModEnqueueEvent;
import net.neoforged.fml.event.lifecycle.ParallelDispatchEvent;
import net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.ModelEvent;
import net.neoforged.neoforge.client.event.RegisterColorHandlersEvent;
import net.neoforged.neoforge.client.event.RegisterDimensionSpecialEffectsEvent;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;
import net.neoforged.neoforge.client.event.RegisterParticleProvidersEvent;
import net.neoforged.neoforge.client.extensions.common.RegisterClientExtensionsEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.common.data.ExistingFileHelper;
import net.neoforged.neoforge.common.loot.IGlobalLootModifier;
import net.neoforged.neoforge.data.event.GatherDataEvent;
import net.neoforged.neoforge.event.AddReloadListenerEvent;
import net.neoforged.neoforge.event.OnDatapackSyncEvent;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.EntityAttributeCreationEvent;
import net.neoforged.neoforge.event.entity.RegisterSpawnPlacementsEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerAboutToStartEvent;
import net.neoforged.neoforge.event.server.ServerStartedEvent;
import net.neoforged.neoforge.event.server.ServerStartingEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import net.neoforged.neoforge.network.event.RegisterConfigurationTasksEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.NetworkRegistry;
import net.neoforged.neoforge.network.registration.PayloadRegistration;
import net.neoforged.neoforge.registries.NeoForgeRegistries;
import net.neoforged.neoforge.registries.RegisterEvent;
import top.theillusivec4.curios.api.CuriosApi;
import top.theillusivec4.curios.api.client.CuriosRendererRegistry;

/**
 * Starts the mod: buses, the mod's constructor, its subscribers, the registries and mod-bus events,
 * the configs, the integrated server with its data and the local player, the JEI/EMI plugins; then
 * a server console on standard input. With {@code --data <dir>} it runs the data generators instead.
 */
public final class QuasiumHost {
    public static final String MOD_ID = "quasium";
    private static final String MOD_PACKAGE = "net.norralix.quasium";
    private static final String PLAYER_NAME = "Dev";

    /** Registries that others' entries need first; every other registry follows in its own order. */
    private static final List<ResourceKey<? extends Registry<?>>> FIRST = List.of(
            Registries.DATA_COMPONENT_TYPE, Registries.SOUND_EVENT, Registries.PARTICLE_TYPE, Registries.MOB_EFFECT,
            Registries.ATTRIBUTE, NeoForgeRegistries.Keys.FLUID_TYPES, Registries.FLUID, Registries.BLOCK,
            Registries.ARMOR_MATERIAL, Registries.ITEM, Registries.ENTITY_TYPE, Registries.BLOCK_ENTITY_TYPE,
            Registries.MENU, Registries.RECIPE_TYPE, Registries.POINT_OF_INTEREST_TYPE);
    /** NeoForge's own registries: those the stand-in does not hold are made here. */
    private static final List<ResourceKey<? extends Registry<?>>> NEOFORGE = List.of(
            NeoForgeRegistries.Keys.FLUID_TYPES, NeoForgeRegistries.Keys.ATTACHMENT_TYPES,
            NeoForgeRegistries.Keys.GLOBAL_LOOT_MODIFIER_SERIALIZERS, NeoForgeRegistries.Keys.INGREDIENT_TYPES);
    /**
     * Registries filled from data packs, each after those its files name; those with a codec here are read from the
     * stand-in's data and the mod's data/, and a file that does not read stops the start.
     */
    private static final List<ResourceKey<? extends Registry<?>>> DATAPACK = List.of(
            Registries.DAMAGE_TYPE, Registries.JUKEBOX_SONG, Registries.ENCHANTMENT, Registries.CONFIGURED_FEATURE,
            Registries.PLACED_FEATURE, Registries.BIOME, Registries.DIMENSION_TYPE, Registries.NOISE_SETTINGS,
            Registries.LEVEL_STEM, Registries.TEMPLATE_POOL, Registries.STRUCTURE, Registries.STRUCTURE_SET,
            NeoForgeRegistries.Keys.BIOME_MODIFIERS, Registries.WORLD_PRESET);
    private static final Map<ResourceKey<? extends Registry<?>>, Codec<?>> DATAPACK_CODECS = Map.ofEntries(
            Map.entry(Registries.DAMAGE_TYPE, DamageType.DIRECT_CODEC), Map.entry(Registries.JUKEBOX_SONG, JukeboxSong.DIRECT_CODEC),
            Map.entry(Registries.ENCHANTMENT, Enchantment.DIRECT_CODEC), Map.entry(Registries.DIMENSION_TYPE, DimensionType.DIRECT_CODEC),
            Map.entry(Registries.BIOME, Biome.DIRECT_CODEC), Map.entry(Registries.NOISE_SETTINGS, NoiseGeneratorSettings.DIRECT_CODEC),
            Map.entry(Registries.LEVEL_STEM, LevelStem.CODEC),
            Map.entry(Registries.CONFIGURED_FEATURE, ConfiguredFeature.DIRECT_CODEC), Map.entry(Registries.PLACED_FEATURE, PlacedFeature.DIRECT_CODEC),
            Map.entry(Registries.TEMPLATE_POOL, StructureTemplatePool.DIRECT_CODEC), Map.entry(Registries.STRUCTURE, Structure.DIRECT_CODEC),
            Map.entry(Registries.STRUCTURE_SET, StructureSet.DIRECT_CODEC), Map.entry(NeoForgeRegistries.Keys.BIOME_MODIFIERS, BiomeModifier.DIRECT_CODEC));

    public final IEventBus modBus = BusBuilder.builder().markerType(IModBusEvent.class).build();
    public final IEventBus gameBus = NeoForge.EVENT_BUS;
    public final ModContainer container = new ModContainer(MOD_ID, modBus);
    public final List<Class<?>> subscribers = new ArrayList<>();
    public final Map<ResourceLocation, Integer> registered = new LinkedHashMap<>();
    public final List<String> reloadListeners = new ArrayList<>();
    public final List<String> failures = new ArrayList<>();
    public final JeiRecorder jei = new JeiRecorder();
    public EmiRecorder emi;
    public RegistryAccess registryAccess;
    public ResourceManager data;
    public MinecraftServer server;
    public ServerLevel overworld;
    public ServerPlayer player;
    public PotionBrewing brewing;

    private final List<String> feedback = new ArrayList<>();
    private final List<Class<?>> modClasses = new ArrayList<>();

    private static QuasiumHost started;

    private QuasiumHost() {
    }

    /** Starts the mod once per JVM (no console) and returns the running host. */
    public static synchronized QuasiumHost get() {
        if (started == null) {
            started = new QuasiumHost();
            started.load();
            started.startServer();
        }
        return started;
    }

    public static void main(String[] args) throws IOException {
        QuasiumHost host = new QuasiumHost();
        started = host;
        host.load();
        if (args.length >= 2 && args[0].equals("--data")) {
            host.gatherData(Path.of(args[1]));
            host.report(System.out);
            return;
        }
        if (args.length >= 2 && args[0].equals("--client")) {
            host.client(Integer.parseInt(args[1]));
            return;
        }
        host.startServer();
        host.report(System.out);
        host.console(new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8)), System.out);
    }

    /** Steps 1 to 3: the mod is constructed, registered, set up and configured. */
    private void load() {
        scan();
        construct();
        subscribe();
        registries();
        modEvents();
        for (ModConfig config : container.getConfigs()) {
            // Every config the mod registered is read from ./config here, once, before the server
            // starts, whatever its type; NeoForge reads server-type configs from the world's
            // serverconfig folder each time a server starts.
            config.load(Path.of("config"));
        }
    }

    // ---- 1. construction and subscribers ----

    private void construct() {
        try {
            // The mod class is found by this fixed name, and only a constructor taking exactly
            // (IEventBus, ModContainer) is accepted; NeoForge finds the class by its @Mod
            // annotation and also accepts other constructor parameter lists, such as the Dist
            // alone or in another order.
            Class<?> mod = Class.forName(MOD_PACKAGE + ".QuasiumMod");
            mod.getConstructor(IEventBus.class, ModContainer.class).newInstance(modBus, container);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot construct the mod", e.getCause() != null ? e.getCause() : e);
        }
    }

    /** Registers every @EventBusSubscriber class, routing each static method by its event type. */
    private void subscribe() {
        for (Class<?> type : modClasses) {
            // The annotation's own attributes (mod id, Dist, bus) are not read: every annotated
            // class of the mod is registered, on the client and the server side alike, and each
            // method goes to the bus its event type selects.
            if (!type.isAnnotationPresent(EventBusSubscriber.class)) continue;
            subscribers.add(type);
            for (Method method : type.getDeclaredMethods()) {
                SubscribeEvent subscribe = method.getAnnotation(SubscribeEvent.class);
                // A @SubscribeEvent method that is not static or does not take exactly one
                // parameter is skipped without a word; NeoForge's bus rejects a non-static method
                // when it registers a class.
                if (subscribe == null || !Modifier.isStatic(method.getModifiers()) || method.getParameterCount() != 1) continue;
                route(method, subscribe);
            }
        }
    }

    @SuppressWarnings("unchecked")
    private <T extends Event> void route(Method method, SubscribeEvent subscribe) {
        Class<T> eventType = (Class<T>) method.getParameterTypes()[0];
        method.setAccessible(true);
        Consumer<T> listener = event -> {
            try {
                method.invoke(null, event);
            } catch (ReflectiveOperationException e) {
                Throwable cause = e.getCause() != null ? e.getCause() : e;
                if (cause instanceof RuntimeException runtime) throw runtime;
                if (cause instanceof Error error) throw error;
                throw new IllegalStateException(cause);
            }
        };
        busFor(eventType).addListener(subscribe.priority(), subscribe.receiveCanceled(), eventType, listener);
    }

    private IEventBus busFor(Class<?> eventType) {
        return IModBusEvent.class.isAssignableFrom(eventType) ? modBus : gameBus;
    }

    /** Posts the event on the bus its type belongs to. */
    public <E extends Event> E post(E event) {
        busFor(event.getClass()).post(event);
        return event;
    }

    /** Loads the mod's classes (without initialising them), found beside QuasiumMod on the class path. */
    private void scan() {
        try {
            Path root = Path.of(Class.forName(MOD_PACKAGE + ".QuasiumMod").getProtectionDomain().getCodeSource().getLocation().toURI());
            Path base = root.resolve(MOD_PACKAGE.replace('.', '/'));
            List<String> names;
            try (Stream<Path> walk = Files.walk(base)) {
                names = walk.map(p -> root.relativize(p).toString().replace('\\', '/'))
                        .filter(p -> p.endsWith(".class"))
                        .map(p -> p.substring(0, p.length() - ".class".length()).replace('/', '.'))
                        .sorted()
                        .toList();
            }
            for (String name : names) {
                try {
                    // A class that fails to load is listed in the failures and loading goes on
                    // without it, where NeoForge would stop with an error.
                    modClasses.add(Class.forName(name, false, QuasiumHost.class.getClassLoader()));
                } catch (Throwable e) {
                    failures.add("class " + name + ": " + e);
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("cannot list the mod's classes", e);
        }
    }

    // ---- 2. registries and mod-bus events ----

    @SuppressWarnings({"unchecked", "rawtypes"})
    private void registries() {
        WritableRegistry<Registry<?>> root = (WritableRegistry) BuiltInRegistries.REGISTRY;
        for (Registry<?> registry : NeoForgeRegistries.registries()) {
            if (!root.containsKey(registry.key().location())) {
                root.register((ResourceKey) registry.key(), registry, RegistrationInfo.BUILT_IN);
            }
        }
        for (ResourceKey key : NEOFORGE) {
            if (!root.containsKey(key.location())) {
                root.register(key, new MappedRegistry<>(key, Lifecycle.stable()), RegistrationInfo.BUILT_IN);
            }
        }
        Set<ResourceKey<? extends Registry<?>>> order = new LinkedHashSet<>(FIRST);
        for (Registry<?> registry : BuiltInRegistries.REGISTRY) {
            order.add(registry.key());
        }
        for (ResourceKey<? extends Registry<?>> key : order) {
            Registry<?> registry = BuiltInRegistries.REGISTRY.get((ResourceKey) key);
            if (registry == null) continue;
            RegisterEvent event = post(new RegisterEvent(key, registry,
                    (into, id, value) -> Registry.register((Registry) into, id, value)));
            if (!event.getRegistered().isEmpty()) {
                registered.put(key.location(), event.getRegistered().size());
            }
        }
    }

    /** The mod-bus events the mod listens to, in the order NeoForge posts them while loading a client. */
    private void modEvents() {
        EntityAttributeCreationEvent attributes = post(new EntityAttributeCreationEvent(new HashMap<>()));
        attributes.getAttributes().forEach(DefaultAttributes::put);
        post(new RegisterSpawnPlacementsEvent());
        RegisterCapabilitiesEvent capabilities = post(new RegisterCapabilitiesEvent());
        // as NeoForge does for the vanilla containers the stand-in has: their slots are their item handler
        capabilities.registerBlockEntity(net.neoforged.neoforge.capabilities.Capabilities.ItemHandler.BLOCK,
                net.minecraft.world.level.block.entity.BlockEntityType.CHEST, (chest, side) -> new net.neoforged.neoforge.items.wrapper.InvWrapper(chest));
        capabilities.registerBlockEntity(net.neoforged.neoforge.capabilities.Capabilities.ItemHandler.BLOCK,
                net.minecraft.world.level.block.entity.BlockEntityType.HOPPER, (hopper, side) -> new net.neoforged.neoforge.items.wrapper.InvWrapper(hopper));
        post(new RegisterPayloadHandlersEvent());
        // The setup events run one after the other on this thread, and each one's enqueued work
        // runs straight after it; NeoForge dispatches these events to mods in parallel on worker
        // threads.
        setup(new FMLCommonSetupEvent());
        setup(new FMLClientSetupEvent());
        // NeoForge follows this with InterModProcessEvent and then FMLLoadCompleteEvent; neither
        // is posted here.
        setup(new InterModEnqueueEvent());
        net.minecraft.client.gui.screens.MenuScreens.register(post(new RegisterMenuScreensEvent()));
        EntityRenderersEvent.RegisterRenderers renderers = post(new EntityRenderersEvent.RegisterRenderers());
        EntityRenderersEvent.RegisterLayerDefinitions layers = post(new EntityRenderersEvent.RegisterLayerDefinitions());
        EntityModelSet models = new EntityModelSet();
        layers.getLayers().forEach((location, definition) -> models.register(location, definition.get()));
        Minecraft minecraft = Minecraft.getInstance();
        EntityRendererProvider.Context context = new EntityRendererProvider.Context(minecraft.getEntityRenderDispatcher(),
                minecraft.getItemRenderer(), minecraft.getBlockRenderer(), new ItemInHandRenderer(), models, minecraft.font);
        // A renderer whose construction throws is listed in the failures and that entity type is
        // left without a renderer; the game itself stops with an error when it cannot create an
        // entity's renderer.
        renderers.getEntityRenderers().forEach((type, provider) -> {
            try {
                minecraft.getEntityRenderDispatcher().getRenderers().put(type, provider.create(context));
            } catch (RuntimeException e) {
                failures.add("renderer " + BuiltInRegistries.ENTITY_TYPE.getKey(type) + ": " + e);
            }
        });
        post(new EntityRenderersEvent.AddLayers(minecraft.getEntityRenderDispatcher().getRenderers(), models));
        post(new RegisterParticleProvidersEvent());
        post(new RegisterKeyMappingsEvent());
        post(new RegisterColorHandlersEvent.Block());
        post(new RegisterColorHandlersEvent.Item());
        post(new ModelEvent.RegisterAdditional());
        Minecraft.getInstance().gui.setLayers(post(new RegisterGuiLayersEvent()).getLayers());
        post(new RegisterClientExtensionsEvent());
        post(new RegisterDimensionSpecialEffectsEvent());
    }

    private void setup(ParallelDispatchEvent event) {
        post(event);
        event.runEnqueuedWork();
    }

    // ---- 3. the integrated server, its data and the local player ----

    private void startServer() {
        startServer(null, null, null);
    }

    /** With settings: the server of a world made on the title screen, with that world's dimensions, rules and game type. */
    private void startServer(LevelSettings settings, WorldOptions options, Function<RegistryAccess, WorldDimensions> dimensions) {
        data = ResourceManager.ofDirectory(dataRoot());
        registryAccess = registryAccess();
        server = new IntegratedServer();
        server.setRegistryAccess(registryAccess);
        server.setResourceManager(data);
        server.setRecipeManager(new RecipeManager());
        server.setCommands(new Commands());
        Minecraft.getInstance().setSingleplayerServer((IntegratedServer) server);
        // Only the overworld and one level for each data/<ns>/dimension file are made; the game
        // also creates the nether and the end from the world's level stems.
        overworld = server.createLevel(Level.OVERWORLD);
        data.listResources("dimension", id -> id.getPath().endsWith(".json")).keySet().forEach(file ->
                server.createLevel(ResourceKey.create(Registries.DIMENSION, strip(file, "dimension"))));
        if (settings != null) newWorld(settings, options, dimensions.apply(registryAccess));

        serverData();
        AddReloadListenerEvent reload = post(new AddReloadListenerEvent(registryAccess));
        for (PreparableReloadListener listener : reload.getListeners()) {
            // Each listener runs at once, on this thread, with an empty profiler, and one that is
            // not a SimplePreparableReloadListener is never run; the game runs every reload
            // listener, with its prepare and apply stages on separate executors.
            if (listener instanceof SimplePreparableReloadListener<?> simple) {
                reloadListeners.add(simple.getName());
                simple.reload(data, ProfilerFiller.EMPTY);
            } else {
                failures.add("reload listener " + listener.getClass().getName() + ": not a SimplePreparableReloadListener");
            }
        }
        post(new RegisterCommandsEvent(server.getCommandDispatcher()));
        trades();
        brewing = post(new RegisterBrewingRecipesEvent(new PotionBrewing.Builder())).getBuilder().build();
        post(new ServerAboutToStartEvent(server));
        post(new ServerStartingEvent(server));
        post(new ServerStartedEvent(server));
        login();
        if (settings != null) player.setGameMode(settings.gameType());
        plugins();
    }

    /**
     * A new world's levels: the overworld generates its dimension's ground, from the world's seed, and players appear
     * on it at 0, 0; every level keeps the world's rules and difficulty.
     */
    private void newWorld(LevelSettings settings, WorldOptions options, WorldDimensions dimensions) {
        LevelStem stem = dimensions.dimensions().get(ResourceKey.create(Registries.LEVEL_STEM, Level.OVERWORLD.location()));
        overworld.setSeed(options.seed());
        if (stem != null) {
            overworld.getChunkSource().setGenerator(stem.generator());
            overworld.setDefaultSpawnPos(new BlockPos(0, stem.generator().getBaseHeight(0, 0, Heightmap.Types.WORLD_SURFACE,
                    overworld, overworld.getChunkSource().randomState()), 0), 0);
        }
        for (ServerLevel level : server.getAllLevels()) {
            level.getGameRules().assignFrom(settings.gameRules());
            level.setDifficulty(settings.difficulty());
        }
    }

    /**
     * As the game's client: it opens at the title screen with no world; a world made there (WorldOpenFlows) starts the
     * integrated server and the player joins it. The game then ticks at its own pace, 20 ticks a second, until the
     * client stops, at most the given ticks; the client's crash report, if any, is printed and the server stops.
     */
    private void client(int ticks) {
        Minecraft minecraft = Minecraft.getInstance();
        WorldOpenFlows.setStarter(this::startServer);
        minecraft.setScreen(new TitleScreen());
        for (int i = 0; i < ticks && minecraft.isRunning(); i++) {
            long due = System.nanoTime() + 50_000_000L;
            if (server == null) {
                minecraft.tick();
                minecraft.render();
            } else {
                tick(1);
            }
            java.util.concurrent.locks.LockSupport.parkNanos(due - System.nanoTime());
        }
        report(System.out);
        if (minecraft.getDelayedCrash() != null) System.out.println("crash: " + minecraft.getDelayedCrash().getTitle() + ": " + minecraft.getDelayedCrash().getException());
        if (server != null) stop();
        System.out.println(minecraft.isRunning() ? "stopped after " + ticks + " ticks" : "the client stopped");
    }

    /** The mod's recipes, loot tables (after the stand-in's vanilla ones), advancements and global loot modifiers from data/ (what its data generators wrote). */
    private void serverData() {
        // Only the mod's recipes and advancements are read, from data/; unlike the game, no
        // vanilla recipes or advancements are loaded alongside them.
        eachJson("recipe", "recipe", (id, json) ->
                server.getRecipeManager().add(RecipeManager.fromJson(id, json.getAsJsonObject(), registryAccess)));
        for (ResourceManager pack : List.of(ResourceManager.ofDirectory(dataRoot("standin/data")), data)) {
            eachJson(pack, "loot_table", "loot table", (id, json) ->
                    server.reloadableRegistries().loadLootTable(registryAccess, id, json));
        }
        eachJson("advancement", "advancement", (id, json) ->
                server.getAdvancements().load(id, json.getAsJsonObject(), registryAccess));
        lootModifiers();
    }

    /** As NeoForge: the modifiers named in neoforge:loot_modifiers/global_loot_modifiers, each read by its registered codec. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private void lootModifiers() {
        RegistryOps<JsonElement> ops = RegistryOps.create(JsonOps.INSTANCE, registryAccess);
        Map<ResourceLocation, JsonElement> modifiers = new HashMap<>();
        eachJson("loot_modifiers", "loot modifier", modifiers::put);
        JsonElement list = modifiers.get(ResourceLocation.fromNamespaceAndPath("neoforge", "global_loot_modifiers"));
        if (list == null) return;
        for (JsonElement entry : list.getAsJsonObject().getAsJsonArray("entries")) {
            ResourceLocation id = ResourceLocation.parse(entry.getAsString());
            try {
                JsonElement json = modifiers.get(id);
                ResourceLocation type = ResourceLocation.parse(json.getAsJsonObject().get("type").getAsString());
                MapCodec codec = NeoForgeRegistries.GLOBAL_LOOT_MODIFIER_SERIALIZERS.get(type);
                server.reloadableRegistries().addLootModifier((IGlobalLootModifier) codec.codec().parse(ops, json).getOrThrow());
            } catch (RuntimeException e) {
                failures.add("loot modifier " + id + ": " + e);
            }
        }
    }

    /** Each data/<ns>/<folder>/**.json, parsed, with its id; a file that fails is listed in the failures. */
    private void eachJson(String folder, String what, java.util.function.BiConsumer<ResourceLocation, JsonElement> action) {
        eachJson(data, folder, what, action);
    }

    private void eachJson(ResourceManager pack, String folder, String what, java.util.function.BiConsumer<ResourceLocation, JsonElement> action) {
        pack.listResources(folder, id -> id.getPath().endsWith(".json")).forEach((file, resource) -> {
            try (Reader reader = resource.openAsReader()) {
                action.accept(strip(file, folder), JsonParser.parseReader(reader));
            } catch (Exception e) {
                failures.add(what + " " + file + ": " + e.getMessage());
            }
        });
    }

    /** As NeoForge's trade manager: each profession's trades, levels 1 to 5, pass through VillagerTradesEvent. */
    private void trades() {
        // NeoForge's trade manager also posts WandererTradesEvent for the wandering trader's
        // trades; that event is not posted here.
        Set<VillagerProfession> professions = new LinkedHashSet<>(VillagerTrades.TRADES.keySet());
        BuiltInRegistries.VILLAGER_PROFESSION.forEach(professions::add);
        for (VillagerProfession profession : professions) {
            Int2ObjectMap<VillagerTrades.ItemListing[]> known = VillagerTrades.TRADES.getOrDefault(profession, new Int2ObjectOpenHashMap<>());
            Int2ObjectMap<List<VillagerTrades.ItemListing>> lists = new Int2ObjectOpenHashMap<>();
            for (int level = 1; level <= 5; level++) {
                lists.put(level, new ArrayList<>(Arrays.asList(known.getOrDefault(level, new VillagerTrades.ItemListing[0]))));
            }
            post(new VillagerTradesEvent(lists, profession));
            Int2ObjectMap<VillagerTrades.ItemListing[]> result = new Int2ObjectOpenHashMap<>();
            lists.forEach((level, list) -> result.put((int) level, list.toArray(VillagerTrades.ItemListing[]::new)));
            VillagerTrades.TRADES.put(profession, result);
        }
    }

    /** The local player connects: configuration tasks, then it joins the overworld (server and client side). */
    private void login() {
        GameProfile profile = new GameProfile(
                UUID.nameUUIDFromBytes(("OfflinePlayer:" + PLAYER_NAME).getBytes(StandardCharsets.UTF_8)), PLAYER_NAME);
        player = new ServerPlayer(server, overworld, profile, ClientInformation.createDefault());
        Minecraft minecraft = Minecraft.getInstance();
        minecraft.level = new ClientLevel(Level.OVERWORLD, registryAccess);
        minecraft.player = new LocalPlayer(minecraft.level, profile, new ClientRecipeBook());
        minecraft.gameMode = new net.minecraft.client.multiplayer.MultiPlayerGameMode();
        ClientPacketListener connection = new ClientPacketListener(server.getRecipeManager());
        // The client's connection carries only custom payloads to the server, which are handled at
        // once; any other packet the client sends is dropped.
        connection.setSink(packet -> {
            if (packet instanceof ServerboundCustomPayloadPacket custom) {
                NetworkRegistry.handle(custom.payload(), new SimplePayloadContext(player, PacketFlow.SERVERBOUND,
                        player.connection.getConnection(), reply -> PacketDistributor.sendToPlayer(player, reply)));
            }
        });
        minecraft.setConnection(connection);
        // Only custom payloads and advancement updates reach the client; every other packet the
        // server sends is recorded but never applied on the client side.
        player.connection.deliverTo(packet -> {
            if (packet instanceof ClientboundCustomPayloadPacket custom) {
                try {
                    NetworkRegistry.handle(custom.payload(), new SimplePayloadContext(minecraft.player, PacketFlow.CLIENTBOUND,
                            player.connection.getConnection(), reply -> connection.send(new ServerboundCustomPayloadPacket(reply))));
                } catch (RuntimeException e) {
                    failures.add("client payload " + custom.payload().type().id() + ": " + e);
                }
            } else if (packet instanceof ClientboundUpdateAdvancementsPacket advancements) {
                connection.getAdvancements().update(advancements);
            }
        });
        Configuration configuration = new Configuration();
        for (ConfigurationTask task : post(new RegisterConfigurationTasksEvent(configuration)).getTasks()) {
            // Each task starts straight away, and the loop does not wait for one to finish before
            // the next starts; with finishCurrentTask empty, nothing else in this flow moves the
            // connection on.
            task.start(player.connection::send);
        }
        server.getPlayerList().placeNewPlayer(player);
        // The client player is copied from the server player directly instead of being built from
        // the game's login and entity packets.
        minecraft.player.syncFrom(player);
        player.getAdvancements().flushDirty(player);
        post(new OnDatapackSyncEvent(server.getPlayerList(), player));
        // The event gets no Connection here (null), where NeoForge passes the client's connection.
        post(new ClientPlayerNetworkEvent.LoggingIn(minecraft.gameMode, minecraft.player, null));
    }

    /** The connection's configuration side: the host runs each task in turn, so finishing one asks nothing more. */
    private static final class Configuration implements ServerConfigurationPacketListener {
        @Override
        public void finishCurrentTask(ConfigurationTask.Type type) {
        }
    }

    /** Like JEI and EMI when installed: runs the mod's plugins against the recording registrations. */
    private void plugins() {
        emi = new EmiRecorder(server.getRecipeManager());
        for (Class<?> type : modClasses) {
            try {
                if (type.isAnnotationPresent(JeiPlugin.class) && IModPlugin.class.isAssignableFrom(type)) {
                    IModPlugin plugin = (IModPlugin) type.getDeclaredConstructor().newInstance();
                    jei.register(plugin);
                    plugin.onRuntimeAvailable(jei);
                }
                if (type.isAnnotationPresent(EmiEntrypoint.class) && EmiPlugin.class.isAssignableFrom(type)) {
                    emi.register((EmiPlugin) type.getDeclaredConstructor().newInstance());
                }
            } catch (Throwable e) {
                failures.add("plugin " + type.getName() + ": " + e);
            }
        }
    }

    /** The built-in registries plus the data-pack ones, filled from data/ where a codec is known, with tags. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private RegistryAccess registryAccess() {
        Map<ResourceKey<? extends Registry<?>>, Registry<?>> all = new LinkedHashMap<>();
        for (Registry<?> registry : BuiltInRegistries.REGISTRY) {
            all.put(registry.key(), registry);
        }
        for (ResourceKey key : DATAPACK) {
            MappedRegistry registry = new MappedRegistry<>(key, Lifecycle.stable());
            Codec<?> codec = DATAPACK_CODECS.get(key);
            if (codec != null) {
                String folder = Registries.elementsDirPath(key);
                RegistryOps<JsonElement> ops = RegistryOps.create(JsonOps.INSTANCE, new RegistryAccess.ImmutableRegistryAccess(all));
                int failed = failures.size();
                for (ResourceManager pack : List.of(ResourceManager.ofDirectory(dataRoot("standin/data")), data)) {
                    eachJson(pack, folder, "data", (id, json) ->
                            registry.register(ResourceKey.create(key, id), codec.parse(ops, json).getOrThrow(), RegistrationInfo.BUILT_IN));
                }
                if (failures.size() > failed) throw new IllegalStateException("broken " + folder + " data: " + failures.subList(failed, failures.size()));
            }
            if (key.equals(Registries.ENCHANTMENT)) builtInEnchantments(registry);
            if (key.equals(Registries.WORLD_PRESET)) builtInPresets(registry);
            all.put(key, registry);
        }
        all.values().forEach(registry -> bindTags((Registry) registry));
        return new RegistryAccess.ImmutableRegistryAccess(all).freeze();
    }

    /** Minecraft's own enchantments that the mod names, from the game's built-in pack, where data leaves them out. */
    private static void builtInEnchantments(MappedRegistry<Enchantment> registry) {
        // Only these six enchantments, with the game's maximum levels, are added; other vanilla
        // enchantments are absent unless the data supplies them.
        Map<ResourceKey<Enchantment>, Integer> levels = Map.of(Enchantments.EFFICIENCY, 5, Enchantments.SILK_TOUCH, 1,
                Enchantments.FORTUNE, 3, Enchantments.UNBREAKING, 3, Enchantments.LUCK_OF_THE_SEA, 3, Enchantments.LURE, 3);
        levels.forEach((key, max) -> {
            if (!registry.containsKey(key)) {
                registry.register(key, new Enchantment(Component.translatable("enchantment.minecraft." + key.location().getPath()), max),
                        RegistrationInfo.BUILT_IN);
            }
        });
    }

    /** Minecraft's flat world preset: its overworld is the classic flat ground, bedrock, two dirt and grass. */
    private static void builtInPresets(MappedRegistry<WorldPreset> registry) {
        LevelStem overworld = new LevelStem(Holder.direct(new DimensionType(true, false, false, true, 1.0, -64, 384, 384)),
                new FlatLevelSource(List.of(Blocks.BEDROCK.defaultBlockState(), Blocks.DIRT.defaultBlockState(),
                        Blocks.DIRT.defaultBlockState(), Blocks.GRASS_BLOCK.defaultBlockState())));
        // Only the flat preset is added; the game's other presets, such as normal and amplified,
        // exist here only if the data supplies them.
        registry.register(WorldPresets.FLAT, new WorldPreset(Map.of(ResourceKey.create(Registries.LEVEL_STEM, Level.OVERWORLD.location()), overworld)),
                RegistrationInfo.BUILT_IN);
    }

    /**
     * Reads data/<ns>/tags/<registry>/**.json into the registry's tags (entries and #tags; missing ones skipped),
     * the stand-in's vanilla tags (standin/data, outside the mod's jar) first, the mod's added to them.
     */
    private <T> void bindTags(Registry<T> registry) {
        String folder = Registries.tagsDirPath(registry.key());
        Map<ResourceLocation, List<String>> raw = new LinkedHashMap<>();
        for (ResourceManager pack : List.of(ResourceManager.ofDirectory(dataRoot("standin/data")), data)) {
            eachJson(pack, folder, "tag", (id, json) -> {
                List<String> values = raw.computeIfAbsent(id, key -> new ArrayList<>());
                // Every file adds its values to those read before: a tag file's "replace" field
                // and an entry's "required" flag are not read, while the game honours both and
                // fails on a required entry that is missing.
                for (JsonElement value : json.getAsJsonObject().getAsJsonArray("values")) {
                    values.add(value.isJsonObject() ? value.getAsJsonObject().get("id").getAsString() : value.getAsString());
                }
            });
        }
        if (raw.isEmpty()) return;
        Map<TagKey<T>, List<Holder<T>>> tags = new LinkedHashMap<>();
        raw.keySet().forEach(id -> tags.put(TagKey.create(registry.key(), id), resolve(registry, raw, id, new LinkedHashSet<>())));
        registry.bindTags(tags);
    }

    private static <T> List<Holder<T>> resolve(Registry<T> registry, Map<ResourceLocation, List<String>> raw, ResourceLocation tag, Set<ResourceLocation> seen) {
        List<Holder<T>> holders = new ArrayList<>();
        if (!seen.add(tag)) return holders;
        for (String value : raw.getOrDefault(tag, List.of())) {
            if (value.startsWith("#")) {
                holders.addAll(resolve(registry, raw, ResourceLocation.parse(value.substring(1)), seen));
            } else {
                registry.getHolder(ResourceLocation.parse(value)).ifPresent(holders::add);
            }
        }
        return holders;
    }

    private static ResourceLocation strip(ResourceLocation file, String folder) {
        String path = file.getPath();
        return ResourceLocation.fromNamespaceAndPath(file.getNamespace(), path.substring(folder.length() + 1, path.length() - ".json".length()));
    }

    /** The mod's data/ folder on the class path. */
    private static Path dataRoot() {
        return dataRoot("data");
    }

    private static Path dataRoot(String folder) {
        try {
            URL url = QuasiumHost.class.getClassLoader().getResource(folder);
            return url == null ? Path.of(folder) : Path.of(url.toURI());
        } catch (Exception e) {
            throw new IllegalStateException("cannot open the mod's data", e);
        }
    }

    // ---- data run ----

    /** Posts GatherDataEvent and runs every provider added, writing under the folder. */
    private void gatherData(Path output) {
        data = ResourceManager.ofDirectory(dataRoot());
        registryAccess = registryAccess();
        DataGenerator generator = new DataGenerator(output);
        HolderLookup.Provider lookup = HolderLookup.Provider.create(registryAccess.registries().map(entry -> dataRunLookup(entry.value())));
        post(new GatherDataEvent(generator, CompletableFuture.completedFuture(lookup), new ExistingFileHelper(List.of(), false), true, true));
        for (String name : generator.run()) {
            System.out.println("provider: " + name);
        }
    }

    /**
     * As in a data run: a tag the providers name exists even when no data fills it, and a vanilla
     * element (vanilla content is not in the stand-in) is a reference by its key.
     */
    private static <T> HolderLookup.RegistryLookup<T> dataRunLookup(Registry<T> registry) {
        HolderLookup.RegistryLookup<T> lookup = registry.asLookup();
        return new HolderLookup.RegistryLookup<>() {
            @Override
            public ResourceKey<? extends Registry<? extends T>> key() {
                return lookup.key();
            }

            @Override
            public Stream<Holder.Reference<T>> listElements() {
                return lookup.listElements();
            }

            @Override
            public Stream<HolderSet.Named<T>> listTags() {
                return lookup.listTags();
            }

            @Override
            public Optional<Holder.Reference<T>> get(ResourceKey<T> key) {
                return lookup.get(key).or(() -> key.location().getNamespace().equals("minecraft")
                        ? Optional.of(Holder.Reference.createStandAlone(this, key)) : Optional.empty());
            }

            @Override
            public Optional<HolderSet.Named<T>> get(TagKey<T> tag) {
                return Optional.of(registry.getOrCreateTag(tag));
            }
        };
    }

    // ---- for tests and the console ----

    /** Runs one command as the console (permission 4) and returns its feedback lines; a bad line gives the error. */
    public List<String> command(String line) {
        feedback.clear();
        server.getCommands().performPrefixedCommand(server.createCommandSourceStack().withSource(console).withPermission(4), line);
        server.runPending();
        return List.copyOf(feedback);
    }

    private final CommandSource console = new CommandSource() {
        @Override
        public void sendSystemMessage(Component message) {
            feedback.add(message.getString());
        }

        @Override
        public boolean acceptsSuccess() {
            return true;
        }

        @Override
        public boolean acceptsFailure() {
            return true;
        }

        @Override
        public boolean shouldInformAdmins() {
            return false;
        }
    };

    /** Ticks the game n times: the server, the local player's sync, then the client's tick and one frame. */
    public void tick(int n) {
        Minecraft minecraft = Minecraft.getInstance();
        for (int i = 0; i < n; i++) {
            // Server and client tick in turn on this one thread, and the client renders exactly
            // one frame a tick; in the game the integrated server runs on its own thread and
            // frames are drawn independently of ticks.
            server.tickServer();
            ServerPlayer served = server.getPlayerList().getPlayer(minecraft.player.getUUID());
            // The local player's state is copied straight from the server player, not sent through
            // the game's packets.
            if (served != null) minecraft.player.syncFrom(served);
            minecraft.tick();
            minecraft.render();
        }
    }

    /** Every packet sent to the local player so far. */
    public List<Packet<?>> sentToPlayer() {
        return player.connection.sentPackets();
    }

    /** Every custom payload sent to the local player so far. */
    public List<CustomPacketPayload> payloadsToPlayer() {
        return player.connection.sentPayloads();
    }

    /** The server stops: the player logs out, then the stopping events. */
    public void stop() {
        post(new ServerStoppingEvent(server));
        Minecraft minecraft = Minecraft.getInstance();
        // As at login, the event gets a null Connection here, where NeoForge passes the client's
        // connection.
        post(new ClientPlayerNetworkEvent.LoggingOut(minecraft.gameMode, minecraft.player, null));
        post(new PlayerEvent.PlayerLoggedOutEvent(player));
        server.stopServer();
        post(new ServerStoppedEvent(server));
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private void report(PrintStream out) {
        out.println("subscribers: " + subscribers.size());
        registered.forEach((registry, count) -> out.println("registry " + registry + ": " + count));
        List<PayloadRegistration<?>> payloads = List.copyOf(NetworkRegistry.getRegistrations());
        out.println("payloads: " + payloads.size());
        for (PayloadRegistration<?> payload : payloads) {
            out.println("  " + payload.type().id() + " " + payload.protocols() + (payload.flow() == null ? "" : " " + payload.flow()));
        }
        if (server != null) {
            out.println("commands: " + server.getCommandDispatcher().getRoot().getChildren().stream().map(node -> node.getName()).toList());
            out.println("reload listeners: " + reloadListeners);
            for (ResourceKey key : DATAPACK) {
                int size = registryAccess.registryOrThrow(key).keySet().size();
                if (size > 0) out.println("data registry " + key.location() + ": " + size);
            }
            out.println("recipes: " + server.getRecipeManager().getRecipes().size() + ", loot tables: " + server.reloadableRegistries().lootTables().size()
                    + ", advancements: " + server.getAdvancements().getAllAdvancements().size()
                    + ", loot modifiers: " + server.reloadableRegistries().getLootModifiers().size());
            out.println("levels: " + server.levelKeys().stream().map(key -> key.location().toString()).toList());
            out.println("jei plugins: " + jei.plugins());
            jei.categories().keySet().forEach(type -> out.println("  jei " + type.getUid() + ": " + jei.recipes(type).size() + " recipes"));
            out.println("emi categories: " + emi.categories().size());
            emi.categories().forEach(category -> out.println("  emi " + category.getId() + ": " + emi.recipes(category).size() + " recipes"));
            out.println("curios: " + CuriosApi.getCurioPredicates().keySet() + ", renderers " + CuriosRendererRegistry.getRenderers().size());
        }
        out.println("failures: " + failures.size());
        failures.forEach(failure -> out.println("  " + failure));
    }

    /** Reads commands, one a line, runs them and prints their feedback; at end of input the server stops. */
    private void console(BufferedReader in, PrintStream out) throws IOException {
        String line;
        while ((line = in.readLine()) != null) {
            if (line.isBlank()) continue;
            out.println("> " + line);
            command(line).forEach(out::println);
        }
        stop();
        out.println("stopped");
    }
}
