// Stand-in for net.minecraft (not served by any registry): only what quasium calls.
package net.minecraft.commands;

import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import java.util.function.Supplier;
import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public class CommandSourceStack implements SharedSuggestionProvider {
    public static final SimpleCommandExceptionType ERROR_NOT_PLAYER = new SimpleCommandExceptionType(Component.translatable("permissions.requires.player"));
    public static final SimpleCommandExceptionType ERROR_NOT_ENTITY = new SimpleCommandExceptionType(Component.translatable("permissions.requires.entity"));
    private final CommandSource source;
    private final Vec3 worldPosition;
    private final ServerLevel level;
    private final int permissionLevel;
    private final String textName;
    private final Component displayName;
    private final MinecraftServer server;
    private final boolean silent;
    private final Entity entity;

    public CommandSourceStack(CommandSource source, Vec3 worldPosition, ServerLevel level, int permissionLevel, String textName,
                              Component displayName, MinecraftServer server, Entity entity) {
        this(source, worldPosition, level, permissionLevel, textName, displayName, server, entity, false);
    }

    protected CommandSourceStack(CommandSource source, Vec3 worldPosition, ServerLevel level, int permissionLevel, String textName,
                                 Component displayName, MinecraftServer server, Entity entity, boolean silent) {
        this.source = source;
        this.worldPosition = worldPosition;
        this.level = level;
        this.permissionLevel = permissionLevel;
        this.textName = textName;
        this.displayName = displayName;
        this.server = server;
        this.entity = entity;
        this.silent = silent;
    }

    /** The server console: feedback goes to standard output, as a dedicated server's console shows it. */
    public static CommandSourceStack forServer(MinecraftServer server) {
        CommandSource console = server instanceof CommandSource own ? own : new CommandSource() {
            @Override
            public void sendSystemMessage(Component message) {
                System.out.println(message.getString());
            }

            @Override
            public boolean acceptsSuccess() {
                return true;
            }

            @Override
            public boolean acceptsFailure() {
                return true;
            }

            @Override
            public boolean shouldInformAdmins() {
                return false;
            }
        };
        // Position is always the origin; Minecraft's server source sits at the overworld's shared
        // spawn.
        return new CommandSourceStack(console, Vec3.ZERO, server.overworld(), 4, "Server", Component.literal("Server"), server, null);
    }

    /** A player's own source: feedback is sent to the player as system messages. */
    public static CommandSourceStack forPlayer(ServerPlayer player, int permissionLevel) {
        CommandSource chat = player instanceof CommandSource own ? own : new CommandSource() {
            @Override
            public void sendSystemMessage(Component message) {
                player.sendSystemMessage(message);
            }

            @Override
            public boolean acceptsSuccess() {
                return true;
            }

            @Override
            public boolean acceptsFailure() {
                return true;
            }

            @Override
            public boolean shouldInformAdmins() {
                return true;
            }
        };
        return new CommandSourceStack(chat, player.position(), (ServerLevel) player.level(), permissionLevel, player.getName().getString(),
                player.getDisplayName(), player.getServer(), player);
    }

    /**
     * Always a new stack; Minecraft returns the same stack when the source is already this one.
     */
    public CommandSourceStack withSource(CommandSource source) {
        return new CommandSourceStack(source, worldPosition, level, permissionLevel, textName, displayName, server, entity, silent);
    }

    public CommandSourceStack withEntity(Entity entity) {
        return this.entity == entity ? this : new CommandSourceStack(source, worldPosition, level, permissionLevel, entity.getName().getString(),
                entity.getDisplayName(), server, entity, silent);
    }

    /**
     * Always a new stack; Minecraft returns the same stack when the position is equal.
     */
    public CommandSourceStack withPosition(Vec3 position) {
        return new CommandSourceStack(source, position, level, permissionLevel, textName, displayName, server, entity, silent);
    }

    /**
     * Silences even a source whose alwaysAccepts is true; Minecraft leaves such a source
     * unsilenced.
     */
    public CommandSourceStack withSuppressedOutput() {
        return silent ? this : new CommandSourceStack(source, worldPosition, level, permissionLevel, textName, displayName, server, entity, true);
    }

    public CommandSourceStack withPermission(int permissionLevel) {
        return permissionLevel == this.permissionLevel ? this
                : new CommandSourceStack(source, worldPosition, level, permissionLevel, textName, displayName, server, entity, silent);
    }

    public CommandSourceStack withMaximumPermission(int permissionLevel) {
        return permissionLevel <= this.permissionLevel ? this : withPermission(permissionLevel);
    }

    public CommandSourceStack withLevel(ServerLevel level) {
        return level == this.level ? this : new CommandSourceStack(source, worldPosition, level, permissionLevel, textName, displayName, server, entity, silent);
    }

    public Component getDisplayName() {
        return displayName;
    }

    public String getTextName() {
        return textName;
    }

    @Override
    public boolean hasPermission(int level) {
        return permissionLevel >= level;
    }

    public Vec3 getPosition() {
        return worldPosition;
    }

    public ServerLevel getLevel() {
        return level;
    }

    public Entity getEntity() {
        return entity;
    }

    public Entity getEntityOrException() throws CommandSyntaxException {
        if (entity == null) throw ERROR_NOT_ENTITY.create();
        return entity;
    }

    public ServerPlayer getPlayerOrException() throws CommandSyntaxException {
        if (entity instanceof ServerPlayer player) return player;
        throw ERROR_NOT_PLAYER.create();
    }

    public ServerPlayer getPlayer() {
        return entity instanceof ServerPlayer player ? player : null;
    }

    public boolean isPlayer() {
        return entity instanceof ServerPlayer;
    }

    public boolean isSilent() {
        return silent;
    }

    public MinecraftServer getServer() {
        return server;
    }

    public CommandSource getSource() {
        return source;
    }

    public void sendSystemMessage(Component message) {
        if (!silent) source.sendSystemMessage(message);
    }

    /**
     * allowLogging is ignored; in Minecraft, when it is true and the source informs admins, the
     * message is also broadcast to operators.
     */
    public void sendSuccess(Supplier<Component> message, boolean allowLogging) {
        if (!silent && (source.acceptsSuccess() || source.alwaysAccepts())) source.sendSystemMessage(message.get());
    }

    public void sendFailure(Component message) {
        if (!silent && (source.acceptsFailure() || source.alwaysAccepts())) {
            source.sendSystemMessage(Component.empty().append(message).withStyle(ChatFormatting.RED));
        }
    }
}
