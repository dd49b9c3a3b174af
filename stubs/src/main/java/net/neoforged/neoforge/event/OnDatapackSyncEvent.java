// Stand-in for net.neoforged (not served by any registry): only what quasium calls.
package net.neoforged.neoforge.event;

public class OnDatapackSyncEvent extends net.neoforged.bus.api.Event {
    private final net.minecraft.server.players.PlayerList playerList;
    private final net.minecraft.server.level.ServerPlayer player;

    public OnDatapackSyncEvent(net.minecraft.server.players.PlayerList playerList, net.minecraft.server.level.ServerPlayer player) {
        this.playerList = playerList;
        this.player = player;
    }

    public net.minecraft.server.players.PlayerList getPlayerList() {
        return playerList;
    }

    public net.minecraft.server.level.ServerPlayer getPlayer() {
        return player;
    }
    /** The players to send data to: the joining player, or everyone on a reload. */
    public java.util.stream.Stream<net.minecraft.server.level.ServerPlayer> getRelevantPlayers() {
        return player == null ? java.util.List.copyOf(playerList.getPlayers()).stream() : java.util.stream.Stream.of(player);
    }
}
