// Stand-in for net.neoforged (not served by any registry): only what quasium calls.
package net.neoforged.neoforge.event;

public class RegisterCommandsEvent extends net.neoforged.bus.api.Event {
    private final com.mojang.brigadier.CommandDispatcher<net.minecraft.commands.CommandSourceStack> dispatcher;
    private final net.minecraft.commands.Commands.CommandSelection commandSelection;
    private final net.minecraft.commands.CommandBuildContext buildContext;

    public RegisterCommandsEvent(com.mojang.brigadier.CommandDispatcher<net.minecraft.commands.CommandSourceStack> dispatcher, net.minecraft.commands.Commands.CommandSelection commandSelection, net.minecraft.commands.CommandBuildContext buildContext) {
        this.dispatcher = dispatcher;
        this.commandSelection = commandSelection;
        this.buildContext = buildContext;
    }

    public com.mojang.brigadier.CommandDispatcher<net.minecraft.commands.CommandSourceStack> getDispatcher() {
        return dispatcher;
    }

    public net.minecraft.commands.Commands.CommandSelection getCommandSelection() {
        return commandSelection;
    }

    public net.minecraft.commands.CommandBuildContext getBuildContext() {
        return buildContext;
    }
}
