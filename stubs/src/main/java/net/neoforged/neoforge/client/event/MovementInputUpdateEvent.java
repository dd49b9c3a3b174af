// Stand-in for net.neoforged (not served by any registry): only what quasium calls.
package net.neoforged.neoforge.client.event;

public class MovementInputUpdateEvent extends net.neoforged.neoforge.event.entity.player.PlayerEvent {
    private final net.minecraft.client.player.Input input;

    public MovementInputUpdateEvent(net.minecraft.world.entity.player.Player player, net.minecraft.client.player.Input input) {
        super(player);
        this.input = input;
    }

    public net.minecraft.client.player.Input getInput() {
        return input;
    }
}
