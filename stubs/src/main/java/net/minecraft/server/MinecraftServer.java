// Stand-in for net.minecraft (not served by any registry): only what quasium calls.
package net.minecraft.server;

import com.mojang.brigadier.CommandDispatcher;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.players.GameProfileCache;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager;

/** A plain server: its levels (one per dimension key), a player list, a command dispatcher and a tick. */
public class MinecraftServer {
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final List<Runnable> pending = new ArrayList<>();
    private final long[] tickTimesNanos = new long[100];
    private final PlayerList playerList;
    private final ServerAdvancementManager advancements = new ServerAdvancementManager();
    private final ReloadableServerRegistries.Holder reloadableRegistries = new ReloadableServerRegistries.Holder(this);
    private final StructureTemplateManager structureManager = new StructureTemplateManager();
    private final GameProfileCache profileCache = new GameProfileCache();
    private RegistryAccess registryAccess;
    private ResourceManager resourceManager = ResourceManager.Empty.INSTANCE;
    private RecipeManager recipeManager;
    private Commands commands;
    private boolean pvp = true;
    private boolean running = true;
    private int tickCount;

    public MinecraftServer() {
        this.playerList = new PlayerList(this);
        // The running server, as NeoForge records it when a server starts.
        net.neoforged.neoforge.server.ServerLifecycleHooks.setCurrentServer(this);
    }

    public ServerLevel createLevel(ResourceKey<Level> dimension) {
        return levels.computeIfAbsent(dimension, key -> new ServerLevel(this, key));
    }

    public void addLevel(ServerLevel level) {
        levels.put(level.dimension(), level);
    }

    public ServerLevel overworld() {
        ServerLevel level = levels.get(Level.OVERWORLD);
        return level != null ? level : createLevel(Level.OVERWORLD);
    }

    public ServerLevel getLevel(ResourceKey<Level> dimension) {
        return levels.get(dimension);
    }

    public Iterable<ServerLevel> getAllLevels() {
        return List.copyOf(levels.values());
    }

    public Set<ResourceKey<Level>> levelKeys() {
        return levels.keySet();
    }

    public PlayerList getPlayerList() {
        return playerList;
    }

    public int getPlayerCount() {
        return playerList.getPlayerCount();
    }

    public ServerAdvancementManager getAdvancements() {
        return advancements;
    }

    public ReloadableServerRegistries.Holder reloadableRegistries() {
        return reloadableRegistries;
    }

    public StructureTemplateManager getStructureManager() {
        return structureManager;
    }

    public GameProfileCache getProfileCache() {
        return profileCache;
    }

    /**
     * Fixed false in this stub, while the game's server answers whether it runs in online mode.
     */
    public boolean usesAuthentication() {
        return false;
    }

    public RegistryAccess registryAccess() {
        return registryAccess;
    }

    public void setRegistryAccess(RegistryAccess registryAccess) {
        this.registryAccess = registryAccess;
    }

    public ResourceManager getResourceManager() {
        return resourceManager;
    }

    public void setResourceManager(ResourceManager resourceManager) {
        this.resourceManager = resourceManager;
        this.structureManager.onResourceManagerReload(resourceManager);
    }

    public RecipeManager getRecipeManager() {
        return recipeManager;
    }

    public void setRecipeManager(RecipeManager recipeManager) {
        this.recipeManager = recipeManager;
    }

    public Commands getCommands() {
        return commands;
    }

    public void setCommands(Commands commands) {
        this.commands = commands;
    }

    public CommandDispatcher<CommandSourceStack> getCommandDispatcher() {
        return commands.getDispatcher();
    }

    public CommandSourceStack createCommandSourceStack() {
        return CommandSourceStack.forServer(this);
    }

    public boolean isPvpAllowed() {
        return pvp;
    }

    public void setPvpAllowed(boolean pvp) {
        this.pvp = pvp;
    }

    /**
     * Fixed false in this stub; in the game this method is abstract and a dedicated server returns
     * true.
     */
    public boolean isDedicatedServer() {
        return false;
    }

    public boolean isRunning() {
        return running;
    }

    public int getTickCount() {
        return tickCount;
    }

    public long[] getTickTimesNanos() {
        return tickTimesNanos;
    }

    /**
     * Fixed true in this stub, where the game compares the calling thread with the server thread.
     */
    public boolean isSameThread() {
        return true;
    }

    /** Runs the task at the end of the next tick (it runs now when no tick is going to come). */
    public void execute(Runnable task) {
        // Always queued here, although isSameThread is true; the game runs a task at once when it
        // is called on the server thread.
        pending.add(task);
    }

    public void tell(TickTask task) {
        pending.add(task);
    }

    public void executeIfPossible(Runnable task) {
        execute(task);
    }

    /** One server tick: every level ticks, then the queued work runs. */
    public void tickServer() {
        long start = System.nanoTime();
        tickCount++;
        net.neoforged.neoforge.common.NeoForge.EVENT_BUS.post(new net.neoforged.neoforge.event.tick.ServerTickEvent.Pre(this));
        for (ServerLevel level : getAllLevels()) {
            level.tick(() -> true);
        }
        runPending();
        net.neoforged.neoforge.common.NeoForge.EVENT_BUS.post(new net.neoforged.neoforge.event.tick.ServerTickEvent.Post(this));
        tickTimesNanos[tickCount % tickTimesNanos.length] = System.nanoTime() - start;
    }

    public void runPending() {
        while (!pending.isEmpty()) {
            List<Runnable> now = new ArrayList<>(pending);
            pending.clear();
            now.forEach(Runnable::run);
        }
    }

    /**
     * wait is ignored: the stop runs at once on the caller's thread, where the game flags the
     * server to stop and joins its thread when wait is true.
     */
    public void halt(boolean wait) {
        stopServer();
    }

    public void stopServer() {
        running = false;
        runPending();
        for (var player : List.copyOf(playerList.getPlayers())) {
            playerList.remove(player);
        }
        levels().forEach(ServerLevel::dropChunks);
    }

    public Collection<ServerLevel> levels() {
        return levels.values();
    }
}
