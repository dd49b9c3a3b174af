// Stand-in for net.minecraft (not served by any registry): only what quasium calls.
package net.minecraft.client.player;

import com.mojang.authlib.GameProfile;
import net.minecraft.client.ClientRecipeBook;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.level.GameType;

// The client's own player. With the integrated server, syncFrom brings it to its server player's state after each server
// tick, as the sync packets would; closing its menu tells the server player, as the close packet would.
public class LocalPlayer extends AbstractClientPlayer {
    private final ClientRecipeBook recipeBook;

    public LocalPlayer(ClientLevel level, GameProfile profile, ClientRecipeBook recipeBook) {
        super(level, profile);
        this.recipeBook = recipeBook;
    }

    public ClientRecipeBook getRecipeBook() {
        return this.recipeBook;
    }

    @Override
    public boolean isLocalPlayer() {
        return true;
    }

    @Override
    public boolean isCreative() {
        Minecraft minecraft = Minecraft.getInstance();
        return minecraft.gameMode != null && minecraft.gameMode.getPlayerMode() == GameType.CREATIVE;
    }

    @Override
    public boolean isSpectator() {
        Minecraft minecraft = Minecraft.getInstance();
        return minecraft.gameMode != null && minecraft.gameMode.getPlayerMode() == GameType.SPECTATOR;
    }

    @Override
    public void closeContainer() {
        ServerPlayer server = net.minecraft.client.multiplayer.MultiPlayerGameMode.served(this);
        if (server != null && server.containerMenu != server.inventoryMenu && server.containerMenu.containerId == this.containerMenu.containerId) {
            server.closeContainer();
        }
        this.clientSideCloseContainer();
    }

    public void clientSideCloseContainer() {
        super.closeContainer();
        Minecraft.getInstance().setScreen(null);
    }

    /** The server's state of this player: level, position and look, inventory, game mode and abilities, food, recipe book, open menu. */
    public void syncFrom(ServerPlayer server) {
        Minecraft minecraft = Minecraft.getInstance();
        if (!server.level().dimension().equals(this.level().dimension())) {
            minecraft.level = new ClientLevel(server.level().dimension(), server.registryAccess());
            this.setLevel(minecraft.level);
            this.clientLevel = minecraft.level;
        }
        this.moveTo(server.getX(), server.getY(), server.getZ(), server.getYRot(), server.getXRot());
        this.setYHeadRot(server.getYHeadRot());
        this.setShiftKeyDown(server.isShiftKeyDown());
        for (int slot = 0; slot < server.getInventory().getContainerSize(); slot++) {
            ItemStack stack = server.getInventory().getItem(slot);
            if (!ItemStack.matches(stack, this.getInventory().getItem(slot))) this.getInventory().setItem(slot, stack.copy());
        }
        this.getInventory().selected = server.getInventory().selected;
        if (minecraft.gameMode != null) minecraft.gameMode.setLocalMode(server.gameMode.getGameModeForPlayer());
        this.getAbilities().invulnerable = server.getAbilities().invulnerable;
        this.getAbilities().flying = server.getAbilities().flying;
        this.getAbilities().mayfly = server.getAbilities().mayfly;
        this.getAbilities().instabuild = server.getAbilities().instabuild;
        this.getAbilities().mayBuild = server.getAbilities().mayBuild;
        this.getFoodData().setFoodLevel(server.getFoodData().getFoodLevel());
        this.getFoodData().setSaturation(server.getFoodData().getSaturationLevel());
        for (RecipeHolder<?> recipe : server.getServer().getRecipeManager().getRecipes()) {
            if (server.getRecipeBook().contains(recipe.id())) this.recipeBook.add(recipe.id());
            else this.recipeBook.remove(recipe.id());
        }
        if (server.containerMenu == server.inventoryMenu && this.containerMenu != this.inventoryMenu) this.clientSideCloseContainer();
    }
}
