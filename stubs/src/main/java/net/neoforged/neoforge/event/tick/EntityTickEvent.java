// Stand-in for net.neoforged (not served by any registry): only what quasium calls.
package net.neoforged.neoforge.event.tick;

public abstract class EntityTickEvent extends net.neoforged.bus.api.Event {
    private final net.minecraft.world.entity.Entity entity;

    public EntityTickEvent(net.minecraft.world.entity.Entity entity) {
        this.entity = entity;
    }

    public net.minecraft.world.entity.Entity getEntity() {
        return entity;
    }

    public static class Pre extends EntityTickEvent implements net.neoforged.bus.api.ICancellableEvent {

        public Pre(net.minecraft.world.entity.Entity entity) {
            super(entity);
        }
    }

    public static class Post extends EntityTickEvent {

        public Post(net.minecraft.world.entity.Entity entity) {
            super(entity);
        }
    }
}
