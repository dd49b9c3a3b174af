/*
 * Builds the snapshot only when run executes, so the connecting client receives whatever the
 * stores hold at that moment.
 */
package net.norralix.quasium.network;

import java.util.function.Consumer;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.network.protocol.configuration.ServerConfigurationPacketListener;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.network.ConfigurationTask;
import net.neoforged.neoforge.network.configuration.ICustomConfigurationTask;

/**
 * Configuration-phase task: sends Smokecraft data (notes/spells/pages) to the
 * client before entering play.
 */
public record SmokecraftDataTask(ServerConfigurationPacketListener listener) implements ICustomConfigurationTask {
	public static final ConfigurationTask.Type TYPE = new ConfigurationTask.Type(
			ResourceLocation.fromNamespaceAndPath("quasium", "smokecraft_data"));

	@Override
	public void run(Consumer<CustomPacketPayload> sender) {
		sender.accept(SmokecraftDataPacket.current());
		// Finishing with this task's TYPE tells the listener that the task is done. Without this
		// call the connection would stay waiting in the configuration phase.
		listener.finishCurrentTask(TYPE);
	}

	@Override
	public ConfigurationTask.Type type() {
		return TYPE;
	}
}
