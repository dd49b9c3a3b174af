// Stand-in for net.minecraft (not served by any registry): only what quasium calls.
package net.minecraft.client.multiplayer;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.network.protocol.Packet;
import net.minecraft.world.item.crafting.RecipeManager;

// The client's connection: its recipe manager and advancements, and the packets it sends (recorded, then handed to the host's sink).
public class ClientPacketListener {
    private final RecipeManager recipeManager;
    private final ClientAdvancements advancements = new ClientAdvancements();
    private final List<Packet<?>> sent = new ArrayList<>();
    private Consumer<Packet<?>> sink = packet -> {
    };

    public ClientPacketListener(RecipeManager recipeManager) {
        this.recipeManager = recipeManager;
    }

    public RecipeManager getRecipeManager() {
        return this.recipeManager;
    }

    public ClientAdvancements getAdvancements() {
        return this.advancements;
    }

    public void setSink(Consumer<Packet<?>> sink) {
        this.sink = sink;
    }

    public void send(Packet<?> packet) {
        this.sent.add(packet);
        this.sink.accept(packet);
    }

    public List<Packet<?>> sent() {
        return this.sent;
    }
}
