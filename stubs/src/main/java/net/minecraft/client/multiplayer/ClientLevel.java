// Stand-in for net.minecraft (not served by any registry): only what quasium calls.
package net.minecraft.client.multiplayer;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.Predicate;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

// The client's copy of a level: a plain Level on the client side. With an integrated server it shows the served level of
// its dimension (blocks, block entities, entities, time), as the chunk and entity packets would; what the client sets itself
// stays in its own plain level.
public class ClientLevel extends Level {
    public ClientLevel(ResourceKey<Level> dimension, RegistryAccess registryAccess) {
        super(dimension, true, registryAccess);
    }

    /** The level the integrated server runs for this dimension, or null. */
    private ServerLevel served() {
        Minecraft minecraft = Minecraft.getInstance();
        return minecraft.hasSingleplayerServer() ? minecraft.getSingleplayerServer().getLevel(this.dimension()) : null;
    }

    /** The client keeps the game time the server sends it: with an integrated server, its level's time. */
    @Override
    public long getGameTime() {
        ServerLevel served = this.served();
        return served != null ? served.getGameTime() : super.getGameTime();
    }

    @Override
    public long getDayTime() {
        ServerLevel served = this.served();
        return served != null ? served.getDayTime() : super.getDayTime();
    }

    @Override
    public float getRainLevel(float partialTick) {
        ServerLevel served = this.served();
        return served != null ? served.getRainLevel(partialTick) : super.getRainLevel(partialTick);
    }

    @Override
    public float getThunderLevel(float partialTick) {
        ServerLevel served = this.served();
        return served != null ? served.getThunderLevel(partialTick) : super.getThunderLevel(partialTick);
    }

    @Override
    public Holder<Biome> getBiome(BlockPos pos) {
        ServerLevel served = this.served();
        return served != null ? served.getBiome(pos) : super.getBiome(pos);
    }

    @Override
    public BlockState getBlockState(BlockPos pos) {
        ServerLevel served = this.served();
        return served != null ? served.getBlockState(pos) : super.getBlockState(pos);
    }

    @Override
    public BlockEntity getBlockEntity(BlockPos pos) {
        ServerLevel served = this.served();
        return served != null ? served.getBlockEntity(pos) : super.getBlockEntity(pos);
    }

    @Override
    public List<Entity> getAllEntities() {
        ServerLevel served = this.served();
        if (served == null) return super.getAllEntities();
        // Apart from the local player, the entities returned are the server's own objects, not
        // client copies as in Minecraft, so changing them changes the served level.
        List<Entity> all = this.shown(served.getAllEntities(), Entity.class, entity -> true);
        all.addAll(super.getAllEntities());
        return all;
    }

    @Override
    public Entity getEntity(int id) {
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.player != null && minecraft.player.getId() == id) return minecraft.player;
        ServerLevel served = this.served();
        Entity entity = served != null ? served.getEntity(id) : null;
        return entity != null ? this.shown(entity) : super.getEntity(id);
    }

    @Override
    public Entity getEntity(UUID uuid) {
        ServerLevel served = this.served();
        Entity entity = served != null ? served.getEntity(uuid) : null;
        return entity != null ? this.shown(entity) : super.getEntity(uuid);
    }

    @Override
    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box, Predicate<? super T> filter) {
        ServerLevel served = this.served();
        if (served == null) return super.getEntitiesOfClass(type, box, filter);
        List<T> found = this.shown(served.getEntitiesOfClass(Entity.class, box, entity -> true), type, filter);
        found.addAll(super.getEntitiesOfClass(type, box, filter));
        return found;
    }

    @Override
    public <T extends Entity> List<T> getEntities(net.minecraft.world.level.entity.EntityTypeTest<Entity, T> test, AABB box, Predicate<? super T> filter) {
        ServerLevel served = this.served();
        if (served == null) return super.getEntities(test, box, filter);
        List<T> found = new ArrayList<>();
        for (Entity entity : this.shown(served.getEntitiesOfClass(Entity.class, box, any -> true), Entity.class, any -> true)) {
            T typed = test.tryCast(entity);
            if (typed != null && filter.test(typed)) found.add(typed);
        }
        found.addAll(super.getEntities(test, box, filter));
        return found;
    }

    @Override
    public List<Entity> getEntities(Entity except, AABB box, Predicate<? super Entity> filter) {
        ServerLevel served = this.served();
        if (served == null) return super.getEntities(except, box, filter);
        List<Entity> found = this.shown(served.getEntitiesOfClass(Entity.class, box, any -> true), Entity.class, entity -> entity != except && filter.test(entity));
        found.addAll(super.getEntities(except, box, filter));
        return found;
    }

    @Override
    public List<? extends Player> players() {
        ServerLevel served = this.served();
        // Other players come back as the server's ServerPlayer objects; Minecraft's client level
        // lists its own client-side player copies instead.
        return served != null ? this.shown(List.copyOf(served.players()), Player.class, player -> true) : super.players();
    }

    /** The served entities as the client sees them: the local player stands in for its own server copy. */
    private <T extends Entity> List<T> shown(List<? extends Entity> served, Class<T> type, Predicate<? super T> filter) {
        List<T> found = new ArrayList<>();
        for (Entity entity : served) {
            Entity shown = this.shown(entity);
            if (type.isInstance(shown) && filter.test(type.cast(shown))) found.add(type.cast(shown));
        }
        return found;
    }

    private Entity shown(Entity served) {
        Minecraft minecraft = Minecraft.getInstance();
        return minecraft.player != null && served.getUUID().equals(minecraft.player.getUUID()) ? minecraft.player : served;
    }
}
