// Stand-in for net.minecraft (not served by any registry): only what quasium calls.
package net.minecraft.client.player;

import com.mojang.authlib.GameProfile;
import net.minecraft.client.ClientRecipeBook;
import net.minecraft.client.multiplayer.ClientLevel;

// The client's own player.
public class LocalPlayer extends AbstractClientPlayer {
    private final ClientRecipeBook recipeBook;

    public LocalPlayer(ClientLevel level, GameProfile profile, ClientRecipeBook recipeBook) {
        super(level, profile);
        this.recipeBook = recipeBook;
    }

    public ClientRecipeBook getRecipeBook() {
        return this.recipeBook;
    }
}
