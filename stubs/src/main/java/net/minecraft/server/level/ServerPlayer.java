// Stand-in for net.minecraft (not served by any registry): only what quasium calls.
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.OptionalInt;
import java.util.function.Consumer;
import net.minecraft.advancements.CriteriaTriggers;
import net.minecraft.core.BlockPos;
import net.minecraft.core.NonNullList;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundSystemChatPacket;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.PlayerAdvancements;
import net.minecraft.server.network.CommonListenerCookie;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.stats.ServerRecipeBook;
import net.minecraft.stats.ServerStatsCounter;
import net.minecraft.stats.Stat;
import net.minecraft.stats.Stats;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerSynchronizer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.level.GameType;

/**
 * A player on the server. Its connection records every packet sent to it; it keeps its advancement
 * progress, stats and known recipes.
 */
public class ServerPlayer extends net.minecraft.world.entity.player.Player {
    public final MinecraftServer server;
    public ServerGamePacketListenerImpl connection;
    public final ServerPlayerGameMode gameMode;
    private PlayerAdvancements advancements;
    private ServerStatsCounter stats = new ServerStatsCounter();
    private ServerRecipeBook recipeBook = new ServerRecipeBook();
    private ClientInformation clientInformation;
    private boolean disconnected;
    private int containerCounter;
    private final Map<Integer, ItemStack> seenSlots = new HashMap<>();

    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile profile, ClientInformation information) {
        super(level, level.getSharedSpawnPos(), level.getSharedSpawnAngle(), profile);
        this.server = server;
        this.clientInformation = information;
        this.gameMode = new ServerPlayerGameMode(this);
        this.advancements = new PlayerAdvancements(this);
        // Minecraft's constructor leaves the connection unset for PlayerList to attach later; this
        // stub gives each player its own listener at once.
        this.connection = new ServerGamePacketListenerImpl(server, new net.minecraft.network.Connection(net.minecraft.network.protocol.PacketFlow.SERVERBOUND), this, CommonListenerCookie.createInitial(profile, false));
    }

    public MinecraftServer getServer() {
        return server;
    }

    public ServerLevel serverLevel() {
        return (ServerLevel) level();
    }

    public void setServerLevel(ServerLevel level) {
        setLevel(level);
    }

    /** A sound only this player hears: sound is a no-op in the stand-in. */
    public void playNotifySound(net.minecraft.sounds.SoundEvent sound, net.minecraft.sounds.SoundSource source, float volume, float pitch) {
    }

    public ClientInformation clientInformation() {
        return clientInformation;
    }

    public void updateOptions(ClientInformation information) {
        this.clientInformation = information;
    }

    public PlayerAdvancements getAdvancements() {
        return advancements;
    }

    /** Coming back as a new player (PlayerList.respawn), it keeps the old one's advancements, stats, recipes and game mode. */
    public void keepRecordsOf(ServerPlayer old) {
        advancements.stopListening();
        advancements = old.advancements;
        advancements.setPlayer(this);
        stats = old.stats;
        recipeBook = old.recipeBook;
        gameMode.changeGameModeForPlayer(old.gameMode.getGameModeForPlayer());
    }

    public ServerStatsCounter getStats() {
        return stats;
    }

    public ServerRecipeBook getRecipeBook() {
        return recipeBook;
    }

    public boolean hasDisconnected() {
        return disconnected;
    }

    /**
     * This stub only sets the flag; Minecraft also ejects passengers and wakes a sleeping player.
     */
    public void disconnect() {
        disconnected = true;
    }

    public boolean setGameMode(GameType gameType) {
        return gameMode.changeGameModeForPlayer(gameType);
    }

    public boolean isSpectator() {
        return gameMode.getGameModeForPlayer() == GameType.SPECTATOR;
    }

    public boolean isCreative() {
        return gameMode.getGameModeForPlayer() == GameType.CREATIVE;
    }

    /**
     * Unlike Minecraft, scoreboard objectives that track the stat are not updated, either here or
     * in resetStat.
     */
    public void awardStat(Stat<?> stat, int amount) {
        stats.increment(this, stat, amount);
    }

    public void awardStat(Stat<?> stat) {
        awardStat(stat, 1);
    }

    public void awardStat(ResourceLocation stat, int amount) {
        awardStat(Stats.CUSTOM.get(stat), amount);
    }

    public void awardStat(ResourceLocation stat) {
        awardStat(stat, 1);
    }

    public void resetStat(Stat<?> stat) {
        stats.setValue(this, stat, 0);
    }

    /**
     * The client gets no recipe-book packet here, unlike Minecraft.
     */
    public int awardRecipes(Collection<RecipeHolder<?>> recipes) {
        int added = 0;
        for (RecipeHolder<?> recipe : recipes) {
            if (!recipeBook.contains(recipe.id())) {
                recipeBook.add(recipe.id());
                CriteriaTriggers.RECIPE_UNLOCKED.trigger(this, recipe.id());
                added++;
            }
        }
        return added;
    }

    /**
     * Ids go into the book unchecked here, while Minecraft looks each one up in the recipe manager
     * and drops the ones it does not know.
     */
    public void awardRecipesByKey(List<ResourceLocation> recipes) {
        for (ResourceLocation recipe : recipes) {
            if (!recipeBook.contains(recipe)) {
                recipeBook.add(recipe);
                CriteriaTriggers.RECIPE_UNLOCKED.trigger(this, recipe);
            }
        }
    }

    /** The open menu sends its changes, the tick criterion fires, and each inventory slot changed since the last tick fires inventory_changed. */
    @Override
    public void tick() {
        // Minecraft fires inventory_changed from a slot listener on each change. This stub
        // compares slots once per tick, so a stack that is changed and put back within one tick
        // fires nothing.
        super.tick();
        containerMenu.broadcastChanges();
        CriteriaTriggers.TICK.trigger(this);
        Inventory inventory = getInventory();
        for (int slot = 0; slot < inventory.getContainerSize(); slot++) {
            ItemStack stack = inventory.getItem(slot);
            if (!ItemStack.matches(stack, seenSlots.getOrDefault(slot, ItemStack.EMPTY))) {
                seenSlots.put(slot, stack.copy());
                CriteriaTriggers.INVENTORY_CHANGED.trigger(this, inventory, stack);
            }
        }
    }

    public int resetRecipes(Collection<RecipeHolder<?>> recipes) {
        int removed = 0;
        for (RecipeHolder<?> recipe : recipes) {
            if (recipeBook.contains(recipe.id())) {
                recipeBook.remove(recipe.id());
                removed++;
            }
        }
        return removed;
    }

    public OptionalInt openMenu(MenuProvider provider) {
        return openMenu(provider, (Consumer<RegistryFriendlyByteBuf>) null);
    }

    public OptionalInt openMenu(MenuProvider provider, BlockPos pos) {
        return openMenu(provider, buf -> buf.writeBlockPos(pos));
    }

    /** Creates the provider's menu under a fresh window id and makes it the open window; the local player's client opens its screen. */
    public OptionalInt openMenu(MenuProvider provider, Consumer<RegistryFriendlyByteBuf> extraData) {
        if (provider == null) {
            return OptionalInt.empty();
        }
        if (containerMenu != inventoryMenu) {
            closeContainer();
        }
        containerCounter = containerCounter % 100 + 1;
        AbstractContainerMenu menu = provider.createMenu(containerCounter, getInventory(), this);
        if (menu == null) {
            return OptionalInt.empty();
        }
        containerMenu = menu;
        // No open-screen packet is sent and no PlayerContainerEvent.Open is posted, unlike
        // NeoForge.
        net.minecraft.client.gui.screens.MenuScreens.open(this, menu, provider.getDisplayName(), extraData);
        menu.setSynchronizer(containerSynchronizer);
        return OptionalInt.of(containerCounter);
    }

    /** What the container packets do on the local player's client: its open menu of the same id takes the server menu's slots, carried stack and data. */
    private final ContainerSynchronizer containerSynchronizer = new ContainerSynchronizer() {
        @Override
        public void sendInitialData(AbstractContainerMenu menu, NonNullList<ItemStack> items, ItemStack carried, int[] data) {
            for (int slot = 0; slot < items.size(); slot++) sendSlotChange(menu, slot, items.get(slot));
            sendCarriedChange(menu, carried);
            for (int id = 0; id < data.length; id++) sendDataChange(menu, id, data[id]);
        }

        @Override
        public void sendSlotChange(AbstractContainerMenu menu, int slot, ItemStack stack) {
            AbstractContainerMenu client = clientMenu(menu);
            // The client level shows the served block entities, so a slot may already hold this very stack.
            if (client != null && !ItemStack.matches(client.getSlot(slot).getItem(), stack)) client.setItem(slot, menu.getStateId(), stack.copy());
        }

        @Override
        public void sendCarriedChange(AbstractContainerMenu menu, ItemStack stack) {
            AbstractContainerMenu client = clientMenu(menu);
            if (client != null) client.setCarried(stack.copy());
        }

        @Override
        public void sendDataChange(AbstractContainerMenu menu, int id, int value) {
            AbstractContainerMenu client = clientMenu(menu);
            if (client != null) client.setData(id, value);
        }

        private AbstractContainerMenu clientMenu(AbstractContainerMenu menu) {
            net.minecraft.client.player.LocalPlayer local = net.minecraft.client.Minecraft.getInstance().player;
            return local != null && local.getUUID().equals(getUUID()) && local.containerMenu.containerId == menu.containerId ? local.containerMenu : null;
        }
    };

    /**
     * Unlike Minecraft, no close packet is sent to the client.
     */
    public void closeContainer() {
        containerMenu.removed(this);
        containerMenu = inventoryMenu;
    }

    public void sendSystemMessage(Component message) {
        sendSystemMessage(message, false);
    }

    public void sendSystemMessage(Component message, boolean overlay) {
        connection.send(new ClientboundSystemChatPacket(message, overlay));
    }

    public void displayClientMessage(Component message, boolean overlay) {
        sendSystemMessage(message, overlay);
    }

    /** As NeoForge does, every attempt first posts CanPlayerSleepEvent; lying down resets the time since rest. */
    @Override
    public boolean startSleepInBed(BlockPos pos) {
        net.neoforged.neoforge.common.NeoForge.EVENT_BUS.post(new net.neoforged.neoforge.event.entity.player.CanPlayerSleepEvent(this, pos));
        // The event's answer is not read here, though NeoForge lets a listener's problem refuse
        // the bed. The sleep_in_bed stat and the slept_in_bed criterion are not awarded either.
        boolean slept = super.startSleepInBed(pos);
        if (slept) {
            resetStat(Stats.CUSTOM.get(Stats.TIME_SINCE_REST));
        }
        return slept;
    }

    /** A player is not copied to the new level: it goes there itself, and PlayerChangedDimensionEvent is posted. */
    @Override
    public net.minecraft.world.entity.Entity changeDimension(net.minecraft.world.level.portal.DimensionTransition transition) {
        if (isRemoved()) {
            return null;
        }
        ServerLevel from = serverLevel();
        teleportTo(transition.newLevel(), transition.pos().x, transition.pos().y, transition.pos().z, transition.yRot(), transition.xRot());
        setDeltaMovement(transition.speed());
        transition.postDimensionTransition().onTransition(this);
        if (from != transition.newLevel()) {
            net.neoforged.neoforge.common.NeoForge.EVENT_BUS.post(new net.neoforged.neoforge.event.entity.player.PlayerEvent.PlayerChangedDimensionEvent(this, from.dimension(), transition.newLevel().dimension()));
        }
        return this;
    }

    public void teleportTo(ServerLevel level, double x, double y, double z, float yRot, float xRot) {
        if (level != level()) {
            serverLevel().removePlayerImmediately(this);
            unsetRemoved();
            setLevel(level);
            level.addNewPlayer(this);
        }
        moveTo(x, y, z, yRot, xRot);
    }
}
