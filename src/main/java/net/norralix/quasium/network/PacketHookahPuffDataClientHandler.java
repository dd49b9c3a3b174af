/*
 * Client-side cache of hookah snapshots, one per block position, filled from PacketHookahPuffData
 * on the client thread. Each packet replaces the entry for its position. Entries stay until
 * removeData is called for that position or clearAllData is called, and getClientHookahData
 * returns null for positions that have no entry.
 */
package net.norralix.quasium.network;

import com.mojang.logging.LogUtils;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.norralix.quasium.component.ModDataComponents;

import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;

public class PacketHookahPuffDataClientHandler {

    private static final Logger LOGGER = LogUtils.getLogger();

    public record ClientHookahData(
            float totalHeat,
            int totalTobaccoWeight,
            int warmup,
            @Nullable ModDataComponents.HookahBowlContents bowlContents) {}

    /**
     * A plain HashMap with no locking; the handler writes to it only from enqueued work on the
     * client thread.
     */
    private static final Map<BlockPos, ClientHookahData> clientHookahStates = new HashMap<>();

    public static void handle(PacketHookahPuffData payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            clientHookahStates.put(payload.blockPos(), new ClientHookahData(payload.totalHeat(), payload.totalTobaccoWeight(), payload.warmup(), payload.bowlContents()));
        });
    }

    public static @Nullable ClientHookahData getClientHookahData(BlockPos pos) {
        return clientHookahStates.get(pos);
    }

    public static void clearAllData() {
        clientHookahStates.clear();
    }

    public static void removeData(BlockPos pos) {
        clientHookahStates.remove(pos);
    }
}
