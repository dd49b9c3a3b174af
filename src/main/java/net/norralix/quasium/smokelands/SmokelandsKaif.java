package net.norralix.quasium.smokelands;

import java.util.function.IntSupplier;

import net.minecraft.world.entity.player.Player;
import net.norralix.quasium.data.PlayerKaifData;

/**
 * Counts kaif on both sides of the wire. The server asks the player's data, the client reads whatever supplier was handed to
 * {@link #readClientFrom(IntSupplier)}, 0 until one is.
 */
public final class SmokelandsKaif {

    private static IntSupplier client = () -> 0;

    private SmokelandsKaif() {}

    public static void readClientFrom(IntSupplier supplier) {
        client = supplier;
    }

    public static int of(Player player) {
        // The side is chosen by the player's level. A client-side player always reads the
        // supplier, which returns 0 until readClientFrom is called.
        return player.level().isClientSide ? client.getAsInt() : PlayerKaifData.getKaifValue(player);
    }

}
