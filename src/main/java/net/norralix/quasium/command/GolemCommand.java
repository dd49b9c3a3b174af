/*
 * Registers an operator command that changes the mood of worker golems among chosen entities. Each
 * branch builds a change for WorkerGolem.setMood and hands it to the shared mood method, which
 * applies it to each worker golem target, reports the new state and meter, and counts them.
 */
package net.norralix.quasium.command;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.FloatArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;

import java.util.Collection;
import java.util.function.Consumer;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;
import net.norralix.quasium.golem.GolemMood;
import net.norralix.quasium.golem.WorkerGolem;

/**
 * {@code /golem mood <targets> meter <n> | state <n> | reset}: sets a worker golem's mood.
 */
public final class GolemCommand {

    private GolemCommand() {
    }

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        // Level 2 permission is required. The meter argument is bounded to 0 through
        // GolemMood.FULL, the state to GolemMood.BEST through GolemMood.WORST, and reset sets both
        // back to BEST and FULL.
        dispatcher.register(Commands.literal("golem")
                .requires(source -> source.hasPermission(2))
                .then(Commands.literal("mood")
                        .then(Commands.argument("targets", EntityArgument.entities())
                                // The meter changes and the misses clear; the state stays.
                                .then(Commands.literal("meter")
                                        .then(Commands.argument("meter", FloatArgumentType.floatArg(0.0F, GolemMood.FULL))
                                                .executes(context -> mood(context.getSource(), EntityArgument.getEntities(context, "targets"),
                                                        golem -> golem.setMood(golem.mood().state(),
                                                                FloatArgumentType.getFloat(context, "meter"))))))
                                // The state changes and the meter stays; the face follows at once.
                                .then(Commands.literal("state")
                                        .then(Commands.argument("state", IntegerArgumentType.integer(GolemMood.BEST, GolemMood.WORST))
                                                .executes(context -> mood(context.getSource(), EntityArgument.getEntities(context, "targets"),
                                                        golem -> golem.setMood(IntegerArgumentType.getInteger(context, "state"),
                                                                golem.mood().meter())))))
                                .then(Commands.literal("reset")
                                        .executes(context -> mood(context.getSource(), EntityArgument.getEntities(context, "targets"),
                                                golem -> golem.setMood(GolemMood.BEST, GolemMood.FULL)))))));
    }

    /** Applies the change to every worker golem among the targets; other entities are skipped. */
    private static int mood(CommandSourceStack source, Collection<? extends Entity> targets,
                            Consumer<WorkerGolem> change) {
        // Counts only worker golems, so targets with none give a result of 0 and no message.
        int changed = 0;
        for (Entity target : targets) {
            if (target instanceof WorkerGolem golem) {
                change.accept(golem);
                changed++;
                // The meter is rounded for display, and true also sends the message to other
                // operators and the log.
                source.sendSuccess(() -> Component.translatable("commands.quasium.golem.mood",
                        golem.getDisplayName(), golem.mood().state(), Math.round(golem.mood().meter())), true);
            }
        }
        return changed;
    }
}
