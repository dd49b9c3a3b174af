// Stand-in for net.neoforged (not served by any registry): only what quasium calls.
package net.neoforged.neoforge.client.event;

public abstract class ClientPlayerNetworkEvent extends net.neoforged.bus.api.Event {
    private final net.minecraft.client.multiplayer.MultiPlayerGameMode multiPlayerController;
    private final net.minecraft.client.player.LocalPlayer player;
    private final net.minecraft.network.Connection connection;

    public ClientPlayerNetworkEvent(net.minecraft.client.multiplayer.MultiPlayerGameMode multiPlayerController, net.minecraft.client.player.LocalPlayer player, net.minecraft.network.Connection connection) {
        this.multiPlayerController = multiPlayerController;
        this.player = player;
        this.connection = connection;
    }

    public net.minecraft.client.multiplayer.MultiPlayerGameMode getMultiPlayerController() {
        return multiPlayerController;
    }

    public net.minecraft.client.player.LocalPlayer getPlayer() {
        return player;
    }

    public net.minecraft.network.Connection getConnection() {
        return connection;
    }

    public static class LoggingIn extends ClientPlayerNetworkEvent {

        public LoggingIn(net.minecraft.client.multiplayer.MultiPlayerGameMode multiPlayerController, net.minecraft.client.player.LocalPlayer player, net.minecraft.network.Connection connection) {
            super(multiPlayerController, player, connection);
        }
    }

    public static class LoggingOut extends ClientPlayerNetworkEvent {

        public LoggingOut(net.minecraft.client.multiplayer.MultiPlayerGameMode multiPlayerController, net.minecraft.client.player.LocalPlayer player, net.minecraft.network.Connection connection) {
            super(multiPlayerController, player, connection);
        }
    }

    public static class Clone extends ClientPlayerNetworkEvent {
        private final net.minecraft.client.player.LocalPlayer oldPlayer;
        private final net.minecraft.client.player.LocalPlayer newPlayer;

        public net.minecraft.client.player.LocalPlayer getOldPlayer() {
            return oldPlayer;
        }

        public net.minecraft.client.player.LocalPlayer getNewPlayer() {
            return newPlayer;
        }
        public Clone(net.minecraft.client.multiplayer.MultiPlayerGameMode pc, net.minecraft.client.player.LocalPlayer oldPlayer, net.minecraft.client.player.LocalPlayer newPlayer, net.minecraft.network.Connection connection) {
            super(pc, newPlayer, connection);
            this.oldPlayer = oldPlayer;
            this.newPlayer = newPlayer;
        }
    }
}
