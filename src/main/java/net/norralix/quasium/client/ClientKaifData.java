/*
 * Caches the local player's Kaif value on the client, and every write is clamped to -100..100, so
 * 150 is stored as 100.
 */
package net.norralix.quasium.client;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

@OnlyIn(Dist.CLIENT)
public class ClientKaifData {

    private static int clientKaifValue = 0;

    public static int getKaifValue() {
        return clientKaifValue;
    }

    public static void setKaifValue(int value) {
        clientKaifValue = Math.max(-100, Math.min(100, value));
    }
}
