// Stand-in for net.minecraft (not served by any registry): only what quasium calls.
package net.minecraft.commands.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import java.util.Collection;
import java.util.List;
import java.util.UUID;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.arguments.selector.EntitySelector;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

public class EntityArgument implements ArgumentType<EntitySelector> {
    public static final SimpleCommandExceptionType ERROR_NOT_SINGLE_ENTITY = new SimpleCommandExceptionType(Component.translatable("argument.entity.toomany"));
    public static final SimpleCommandExceptionType ERROR_NOT_SINGLE_PLAYER = new SimpleCommandExceptionType(Component.translatable("argument.player.toomany"));
    public static final SimpleCommandExceptionType ERROR_ONLY_PLAYERS_ALLOWED = new SimpleCommandExceptionType(Component.translatable("argument.player.entities"));
    public static final SimpleCommandExceptionType NO_ENTITIES_FOUND = EntitySelector.NO_ENTITIES_FOUND;
    public static final SimpleCommandExceptionType NO_PLAYERS_FOUND = EntitySelector.NO_PLAYERS_FOUND;
    public static final SimpleCommandExceptionType ERROR_SELECTOR_UNSUPPORTED = new SimpleCommandExceptionType(Component.translatable("argument.entity.selector.unknown"));
    private final boolean single;
    private final boolean playersOnly;

    protected EntityArgument(boolean single, boolean playersOnly) {
        this.single = single;
        this.playersOnly = playersOnly;
    }

    public static EntityArgument entity() {
        return new EntityArgument(true, false);
    }

    public static EntityArgument entities() {
        return new EntityArgument(false, false);
    }

    public static EntityArgument player() {
        return new EntityArgument(true, true);
    }

    public static EntityArgument players() {
        return new EntityArgument(false, true);
    }

    public static Entity getEntity(CommandContext<CommandSourceStack> context, String name) throws CommandSyntaxException {
        return context.getArgument(name, EntitySelector.class).findSingleEntity(context.getSource());
    }

    public static Collection<? extends Entity> getEntities(CommandContext<CommandSourceStack> context, String name) throws CommandSyntaxException {
        Collection<? extends Entity> found = getOptionalEntities(context, name);
        if (found.isEmpty()) throw NO_ENTITIES_FOUND.create();
        return found;
    }

    public static Collection<? extends Entity> getOptionalEntities(CommandContext<CommandSourceStack> context, String name) throws CommandSyntaxException {
        return context.getArgument(name, EntitySelector.class).findEntities(context.getSource());
    }

    public static Collection<ServerPlayer> getOptionalPlayers(CommandContext<CommandSourceStack> context, String name) throws CommandSyntaxException {
        return context.getArgument(name, EntitySelector.class).findPlayers(context.getSource());
    }

    public static ServerPlayer getPlayer(CommandContext<CommandSourceStack> context, String name) throws CommandSyntaxException {
        return context.getArgument(name, EntitySelector.class).findSinglePlayer(context.getSource());
    }

    public static Collection<ServerPlayer> getPlayers(CommandContext<CommandSourceStack> context, String name) throws CommandSyntaxException {
        List<ServerPlayer> found = context.getArgument(name, EntitySelector.class).findPlayers(context.getSource());
        if (found.isEmpty()) throw NO_PLAYERS_FOUND.create();
        return found;
    }

    @Override
    public EntitySelector parse(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        EntitySelector selector;
        if (reader.canRead() && reader.peek() == '@') {
            reader.skip();
            if (!reader.canRead()) throw CommandSyntaxException.error("Missing selector type", reader);
            char type = reader.read();
            selector = switch (type) {
                case 's' -> new EntitySelector(1, true, true, false, false, null, null);
                case 'p' -> new EntitySelector(1, false, false, true, false, null, null);
                case 'r' -> new EntitySelector(1, false, false, false, true, null, null);
                case 'a' -> new EntitySelector(Integer.MAX_VALUE, false, false, false, false, null, null);
                case 'e' -> new EntitySelector(Integer.MAX_VALUE, true, false, false, false, null, null);
                default -> {
                    reader.setCursor(start);
                    throw CommandSyntaxException.error("Unknown selector type '@" + type + "'", reader);
                }
            };
            // Any selector options in square brackets are rejected, while Minecraft parses them,
            // such as limit, type or distance, into the selector.
            if (reader.canRead() && reader.peek() == '[') {
                throw CommandSyntaxException.error("Selector options are not supported by the stand-in", reader);
            }
        } else {
            // A quoted name is not read here (a quote yields an empty string and fails), whereas
            // Minecraft reads the name or UUID as a possibly quoted string.
            String text = reader.readUnquotedString();
            if (text.isEmpty()) throw CommandSyntaxException.error("Invalid name or UUID", reader);
            UUID uuid = null;
            // Only the 36-character form with four dashes is tried as a UUID, while Minecraft
            // passes any text to UUID.fromString, so shorter forms that method accepts are UUIDs
            // there but names here.
            if (text.length() == 36 && text.chars().filter(c -> c == '-').count() == 4) {
                try {
                    uuid = UUID.fromString(text);
                } catch (IllegalArgumentException ignored) {
                }
            }
            if (uuid != null) {
                selector = new EntitySelector(1, true, false, false, false, null, uuid);
            } else if (text.length() <= 16) {
                selector = new EntitySelector(1, false, false, false, false, text, null);
            } else {
                reader.setCursor(start);
                throw CommandSyntaxException.error("Invalid name or UUID", reader);
            }
        }
        if (single && selector.getMaxResults() > 1) {
            reader.setCursor(start);
            throw playersOnly ? ERROR_NOT_SINGLE_PLAYER.createWithContext(reader) : ERROR_NOT_SINGLE_ENTITY.createWithContext(reader);
        }
        // The added maxResults check lets a single-result selector that includes entities, such as
        // a UUID, pass as a player argument, while Minecraft rejects any non-self selector that
        // includes entities.
        if (playersOnly && selector.includesEntities() && !selector.isSelfSelector() && selector.getMaxResults() > 1) {
            reader.setCursor(start);
            throw ERROR_ONLY_PLAYERS_ALLOWED.createWithContext(reader);
        }
        return selector;
    }
}
