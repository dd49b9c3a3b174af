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
import net.minecraft.world.phys.Vec3;

// The client's own player. With the integrated server, syncFrom brings it to its server player's state after each server
// tick, as the sync packets would, but for its position and look, which are the client's: sendPosition hands them to the
// server player each client tick, and only the server's own moves come back; closing its menu tells the server player, as
// the close packet would.
public class LocalPlayer extends AbstractClientPlayer {
    private final ClientRecipeBook recipeBook;
    /** The server player's position and look when this player last sent or took them; another is the server's own move. */
    private Vec3 agreedPos;
    private float agreedYRot;
    private float agreedXRot;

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

    /**
     * The server's state of this player: level, the server's own moves (a teleport, a new level, a respawn), inventory,
     * game mode and abilities, food, recipe book, open menu.
     */
    public void syncFrom(ServerPlayer server) {
        Minecraft minecraft = Minecraft.getInstance();
        boolean newLevel = !server.level().dimension().equals(this.level().dimension());
        if (newLevel) {
            minecraft.level = new ClientLevel(server.level().dimension(), server.registryAccess());
            this.setLevel(minecraft.level);
            this.clientLevel = minecraft.level;
        }
        if (newLevel || !server.position().equals(this.agreedPos) || server.getYRot() != this.agreedYRot || server.getXRot() != this.agreedXRot) {
            this.moveTo(server.getX(), server.getY(), server.getZ(), server.getYRot(), server.getXRot());
            this.setYHeadRot(server.getYHeadRot());
            this.agree(server);
        }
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

    /** As the movement packet, each client tick: the server player takes this player's position and look. */
    public void sendPosition() {
        ServerPlayer server = net.minecraft.client.multiplayer.MultiPlayerGameMode.served(this);
        if (server == null) return;
        server.absMoveTo(this.getX(), this.getY(), this.getZ(), this.getYRot(), this.getXRot());
        server.setYHeadRot(this.getYHeadRot());
        this.agree(server);
    }

    private void agree(ServerPlayer server) {
        this.agreedPos = server.position();
        this.agreedYRot = server.getYRot();
        this.agreedXRot = server.getXRot();
    }
}
