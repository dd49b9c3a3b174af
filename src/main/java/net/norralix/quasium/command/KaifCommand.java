/*
 * Registers a Brigadier command tree under "kaif" that reads and changes the Kaif held in
 * PlayerKaifData. The get branch reports one player's value, and the set, add and subtract
 * branches all pass through change() with a lambda that first changes the data and then reads it
 * back. Each report therefore shows the stored result rather than the typed argument.
 */
package net.norralix.quasium.command;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;

import java.util.Collection;
import java.util.function.ToIntFunction;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.norralix.quasium.data.PlayerKaifData;

/**
 * {@code /kaif get [player]}, {@code /kaif set|add|subtract <players> <amount>}: reads and edits
 * players' Kaif. Registers itself in its constructor.
 */
public class KaifCommand {

    public KaifCommand(CommandDispatcher<CommandSourceStack> dispatcher) {
        // The permission check sits on the root literal, so every branch below needs level 2.
        dispatcher.register(Commands.literal("kaif")
                .requires(source -> source.hasPermission(2))
                .then(Commands.literal("get")
                        .executes(context -> get(context.getSource(), context.getSource().getPlayerOrException()))
                        .then(Commands.argument("player", EntityArgument.player())
                                .executes(context -> get(context.getSource(), EntityArgument.getPlayer(context, "player")))))
                .then(Commands.literal("set")
                        .then(Commands.argument("players", EntityArgument.players())
                                .then(Commands.argument("value", IntegerArgumentType.integer(PlayerKaifData.MIN_KAIF, PlayerKaifData.MAX_KAIF))
                                        .executes(context -> change(context.getSource(), EntityArgument.getPlayers(context, "players"),
                                                player -> {
                                                    PlayerKaifData.setKaifValue(player, IntegerArgumentType.getInteger(context, "value"));
                                                    // Reads the value back after setting it, so the
                                                    // message shows what the data class stored.
                                                    return PlayerKaifData.getKaifValue(player);
                                                })))))
                .then(Commands.literal("add")
                        .then(Commands.argument("players", EntityArgument.players())
                                .then(Commands.argument("amount", IntegerArgumentType.integer(0))
                                        .executes(context -> change(context.getSource(), EntityArgument.getPlayers(context, "players"),
                                                player -> {
                                                    PlayerKaifData.addKaif(player, IntegerArgumentType.getInteger(context, "amount"));
                                                    return PlayerKaifData.getKaifValue(player);
                                                })))))
                .then(Commands.literal("subtract")
                        .then(Commands.argument("players", EntityArgument.players())
                                .then(Commands.argument("amount", IntegerArgumentType.integer(0))
                                        .executes(context -> change(context.getSource(), EntityArgument.getPlayers(context, "players"),
                                                player -> {
                                                    PlayerKaifData.subtractKaif(player, IntegerArgumentType.getInteger(context, "amount"));
                                                    return PlayerKaifData.getKaifValue(player);
                                                }))))));
    }

    /**
     * Returns the Kaif itself as the command result, so a value of 42 yields 42 to anything that
     * captures command results. The message goes only to the source (broadcast false).
     */
    private static int get(CommandSourceStack source, ServerPlayer player) {
        int kaif = PlayerKaifData.getKaifValue(player);
        source.sendSuccess(() -> Component.translatable("commands.quasium.kaif.get", player.getDisplayName(), kaif), false);
        return kaif;
    }

    /** Applies the change to each player and reports the Kaif it leaves. */
    private static int change(CommandSourceStack source, Collection<ServerPlayer> players,
                              ToIntFunction<ServerPlayer> change) {
        // Each target gets its own message, broadcast to operators (true), with the value captured
        // in an effectively final local for the supplier.
        for (ServerPlayer player : players) {
            int kaif = change.applyAsInt(player);
            source.sendSuccess(() -> Component.translatable("commands.quasium.kaif.set", player.getDisplayName(), kaif), true);
        }
        // The result is the number of targets, not a Kaif value; three players selected give 3.
        return players.size();
    }
}
