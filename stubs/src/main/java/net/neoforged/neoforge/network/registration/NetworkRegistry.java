// Stand-in for net.neoforged (not served by any registry): only what quasium calls.
package net.neoforged.neoforge.network.registration;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/** Every payload registered through a PayloadRegistrar, by id. */
public class NetworkRegistry {
    private static final Map<ResourceLocation, PayloadRegistration<?>> PAYLOADS = new LinkedHashMap<>();

    static void add(PayloadRegistration<?> registration) {
        ResourceLocation id = registration.type().id();
        if (PAYLOADS.containsKey(id)) {
            throw new IllegalStateException("Payload " + id + " registered twice");
        }
        PAYLOADS.put(id, registration);
    }

    public static Collection<PayloadRegistration<?>> getRegistrations() {
        return Collections.unmodifiableCollection(PAYLOADS.values());
    }

    public static PayloadRegistration<?> get(ResourceLocation id) {
        return PAYLOADS.get(id);
    }

    public static boolean isRegistered(ResourceLocation id) {
        return PAYLOADS.containsKey(id);
    }

    /** Runs the registered handler for the payload; false when none is registered. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static boolean handle(CustomPacketPayload payload, IPayloadContext context) {
        // Looks the handler up by id alone and runs it directly, without the direction and phase
        // checks NeoForge makes before it handles a modded payload.
        PayloadRegistration registration = PAYLOADS.get(payload.type().id());
        if (registration == null) {
            return false;
        }
        registration.handler().handle(payload, context);
        return true;
    }

    public static void clear() {
        PAYLOADS.clear();
    }
}
