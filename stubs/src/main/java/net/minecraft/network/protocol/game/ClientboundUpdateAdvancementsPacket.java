// Stand-in for net.minecraft (not served by any registry): the server's advancement sync to the client (PlayerAdvancements sends it).
package net.minecraft.network.protocol.game;

import java.util.Collection;
import java.util.Map;
import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.advancements.AdvancementProgress;
import net.minecraft.network.protocol.Packet;
import net.minecraft.resources.ResourceLocation;

public record ClientboundUpdateAdvancementsPacket(boolean reset, Collection<AdvancementHolder> added,
        Map<ResourceLocation, AdvancementProgress> progress) implements Packet<ClientGamePacketListener> {
}
