// Stand-in for net.minecraft (not served by any registry): only what quasium calls.
package net.minecraft.world.level.gameevent;

import javax.annotation.Nullable;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.state.BlockState;

public record GameEvent(int notificationRadius) {
    public static final Holder<GameEvent> BLOCK_DESTROY = register("block_destroy");
    public static final Holder<GameEvent> BLOCK_PLACE = register("block_place");
    public static final Holder<GameEvent> BLOCK_CHANGE = register("block_change");
    public static final Holder<GameEvent> ENTITY_PLACE = register("entity_place");
    public static final Holder<GameEvent> ENTITY_INTERACT = register("entity_interact");
    public static final Holder<GameEvent> SHEAR = register("shear");
    public static final Holder<GameEvent> TELEPORT = register("teleport");
    public static final int DEFAULT_NOTIFICATION_RADIUS = 16;

    private static Holder<GameEvent> register(String name) {
        return BuiltInRegistries.GAME_EVENT.wrapAsHolder(Registry.register(BuiltInRegistries.GAME_EVENT, ResourceLocation.withDefaultNamespace(name), new GameEvent(DEFAULT_NOTIFICATION_RADIUS)));
    }

    public record Context(@Nullable Entity sourceEntity, @Nullable BlockState affectedState) {
        public static Context of(@Nullable Entity entity) {
            return new Context(entity, null);
        }

        public static Context of(@Nullable BlockState state) {
            return new Context(null, state);
        }

        public static Context of(@Nullable Entity entity, @Nullable BlockState state) {
            return new Context(entity, state);
        }
    }
}
