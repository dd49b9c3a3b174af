/*
 * Keeps the latest backpack hookah snapshot sent by the server in one static field on the client.
 * handle replaces it on the client thread. getClientBackpackHookahData returns it, or null before
 * any packet has arrived and after clearData, and each new packet overwrites the previous one
 * entirely.
 */
package net.norralix.quasium.network;

import com.mojang.logging.LogUtils;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.norralix.quasium.component.ModDataComponents;

import org.slf4j.Logger;

public class PacketBackpackHookahPuffDataClientHandler {

    private static final Logger LOGGER = LogUtils.getLogger();

    // Latest backpack hookah data received from the server
    private static ClientBackpackHookahData cachedData = null;

    public record ClientBackpackHookahData(
            float totalHeat,
            int totalTobaccoWeight,
            int warmup,
            @Nullable ModDataComponents.HookahBowlContents bowlContents
    ) {}

    public static void handle(PacketBackpackHookahPuffData payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            Minecraft minecraft = Minecraft.getInstance();
            // A packet that arrives while there is no local player is dropped, and the cached
            // value it would have replaced is left in place.
            if (minecraft.player == null) return;

            cachedData = new ClientBackpackHookahData(
                    payload.totalHeat(),
                    payload.totalTobaccoWeight(),
                    payload.warmup(),
                    payload.bowlContents()
            );
        });
    }

    @Nullable
    public static ClientBackpackHookahData getClientBackpackHookahData() {
        return cachedData;
    }

    public static void clearData() {
        cachedData = null;
    }
}
