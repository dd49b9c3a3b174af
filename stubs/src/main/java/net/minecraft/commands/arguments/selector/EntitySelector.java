// Stand-in for net.minecraft (not served by any registry): only what quasium calls.
package net.minecraft.commands.arguments.selector;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

/**
 * Neither find method checks the source's permission level, unlike Minecraft, where an @ selector
 * used by a source below level 2 fails when entities or players are looked up.
 */
public class EntitySelector {
    public static final SimpleCommandExceptionType NO_ENTITIES_FOUND = new SimpleCommandExceptionType(Component.translatable("argument.entity.notfound.entity"));
    public static final SimpleCommandExceptionType NO_PLAYERS_FOUND = new SimpleCommandExceptionType(Component.translatable("argument.entity.notfound.player"));
    public static final SimpleCommandExceptionType ERROR_TOO_MANY_ENTITIES = new SimpleCommandExceptionType(Component.translatable("argument.entity.toomany"));
    public static final SimpleCommandExceptionType ERROR_TOO_MANY_PLAYERS = new SimpleCommandExceptionType(Component.translatable("argument.player.toomany"));
    public static final SimpleCommandExceptionType ERROR_ONLY_PLAYERS_ALLOWED = new SimpleCommandExceptionType(Component.translatable("argument.player.entities"));
    private final int maxResults;
    private final boolean includesEntities;
    private final boolean currentEntity;
    private final boolean nearestPlayer;
    private final boolean randomPlayer;
    private final String playerName;
    private final UUID entityUUID;

    public EntitySelector(int maxResults, boolean includesEntities, boolean currentEntity, boolean nearestPlayer, boolean randomPlayer,
                          String playerName, UUID entityUUID) {
        this.maxResults = maxResults;
        this.includesEntities = includesEntities;
        this.currentEntity = currentEntity;
        this.nearestPlayer = nearestPlayer;
        this.randomPlayer = randomPlayer;
        this.playerName = playerName;
        this.entityUUID = entityUUID;
    }

    public int getMaxResults() {
        return maxResults;
    }

    public boolean includesEntities() {
        return includesEntities;
    }

    public boolean isSelfSelector() {
        return currentEntity;
    }

    public Entity findSingleEntity(CommandSourceStack source) throws CommandSyntaxException {
        List<? extends Entity> found = findEntities(source);
        if (found.isEmpty()) throw NO_ENTITIES_FOUND.create();
        if (found.size() > 1) throw ERROR_TOO_MANY_ENTITIES.create();
        return found.get(0);
    }

    public List<? extends Entity> findEntities(CommandSourceStack source) throws CommandSyntaxException {
        if (!includesEntities) return findPlayers(source);
        if (playerName != null) {
            ServerPlayer player = source.getServer().getPlayerList().getPlayerByName(playerName);
            return player == null ? List.of() : List.of(player);
        }
        if (entityUUID != null) {
            for (ServerLevel level : source.getServer().getAllLevels()) {
                Entity entity = level.getEntity(entityUUID);
                if (entity != null) return List.of(entity);
            }
            return List.of();
        }
        if (currentEntity) return source.getEntity() == null ? List.of() : List.of(source.getEntity());
        List<Entity> out = new ArrayList<>();
        for (ServerLevel level : source.getServer().getAllLevels()) {
            for (Entity entity : level.getAllEntities()) {
                if (entity.isAlive()) out.add(entity);
            }
        }
        return limit(out);
    }

    public ServerPlayer findSinglePlayer(CommandSourceStack source) throws CommandSyntaxException {
        List<ServerPlayer> found = findPlayers(source);
        if (found.size() != 1) throw NO_PLAYERS_FOUND.create();
        return found.get(0);
    }

    public List<ServerPlayer> findPlayers(CommandSourceStack source) throws CommandSyntaxException {
        if (playerName != null) {
            ServerPlayer player = source.getServer().getPlayerList().getPlayerByName(playerName);
            return player == null ? List.of() : List.of(player);
        }
        if (entityUUID != null) {
            ServerPlayer player = source.getServer().getPlayerList().getPlayer(entityUUID);
            return player == null ? List.of() : List.of(player);
        }
        if (currentEntity) return source.getEntity() instanceof ServerPlayer player ? List.of(player) : List.of();
        List<ServerPlayer> players = new ArrayList<>(source.getServer().getPlayerList().getPlayers());
        if (nearestPlayer) {
            players.removeIf(p -> p.level() != source.getLevel());
            players.sort(Comparator.comparingDouble(p -> p.position().distanceToSqr(source.getPosition())));
        } else if (randomPlayer) {
            java.util.Collections.shuffle(players);
        }
        return limit(players);
    }

    private <T> List<T> limit(List<T> list) {
        return list.size() > maxResults ? list.subList(0, maxResults) : list;
    }
}
