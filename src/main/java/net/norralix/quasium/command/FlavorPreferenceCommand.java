/*
 * Registers an operator command that reports flavour preference scores from
 * PlayerFlavorPreferenceData. With no arguments it reports on the player running it, with a player
 * it lists that player's scores, and with a flavour as well it reports one score and whether it is
 * liked. The value each branch returns becomes the command's result.
 */
package net.norralix.quasium.command;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;

import java.util.Map;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.norralix.quasium.data.PlayerFlavorPreferenceData;

/**
 * {@code /flavorpreference [player] [flavor]}: shows a player's flavour scores, all of them or
 * one.
 */
public final class FlavorPreferenceCommand {

    private FlavorPreferenceCommand() {
    }

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        // Level 2 permission is required. The bare form needs the source to be a player, as
        // getPlayerOrException throws otherwise; the flavour can only be given after a player.
        dispatcher.register(Commands.literal("flavorpreference")
                .requires(source -> source.hasPermission(2))
                .executes(context -> all(context.getSource(), context.getSource().getPlayerOrException()))
                .then(Commands.argument("player", EntityArgument.player())
                        .executes(context -> all(context.getSource(), EntityArgument.getPlayer(context, "player")))
                        .then(Commands.argument("flavor", StringArgumentType.word())
                                .suggests((context, builder) -> SharedSuggestionProvider.suggest(PlayerFlavorPreferenceData.FLAVORS, builder))
                                .executes(context -> one(context.getSource(), EntityArgument.getPlayer(context, "player"),
                                        StringArgumentType.getString(context, "flavor"))))));
    }

    /**
     * A header line comes first, then one line per flavour with its score and translated name; the
     * result is how many flavours were listed, so an empty map gives 0.
     */
    private static int all(CommandSourceStack source, ServerPlayer player) {
        Map<String, Integer> preferences = PlayerFlavorPreferenceData.getAllPreferences(player);
        source.sendSuccess(() -> Component.translatable("commands.quasium.flavor_preference.all", player.getDisplayName()), false);
        for (Map.Entry<String, Integer> entry : preferences.entrySet()) {
            source.sendSuccess(() -> Component.literal(entry.getValue() + " ")
                    .append(Component.translatable("quasium.flavor." + entry.getKey())), false);
        }
        return preferences.size();
    }

    private static int one(CommandSourceStack source, ServerPlayer player, String flavor) {
        // liked picks which message key is sent; the raw score is both shown and returned as the
        // command result.
        int score = PlayerFlavorPreferenceData.score(player, flavor);
        boolean liked = PlayerFlavorPreferenceData.liked(player, flavor);
        source.sendSuccess(() -> Component.translatable(liked ? "commands.quasium.flavor_preference.liked"
                        : "commands.quasium.flavor_preference.score",
                player.getDisplayName(), Component.translatable("quasium.flavor." + flavor), score), false);
        return score;
    }
}
