// Stand-in for net.neoforged (not served by any registry): only what quasium calls.
package net.neoforged.neoforge.event.tick;

public abstract class PlayerTickEvent extends net.neoforged.bus.api.Event {
    private final net.minecraft.world.entity.player.Player entity;

    public PlayerTickEvent(net.minecraft.world.entity.player.Player entity) {
        this.entity = entity;
    }

    public net.minecraft.world.entity.player.Player getEntity() {
        return entity;
    }

    public static class Pre extends PlayerTickEvent {

        public Pre(net.minecraft.world.entity.player.Player entity) {
            super(entity);
        }
    }

    public static class Post extends PlayerTickEvent {

        public Post(net.minecraft.world.entity.player.Player entity) {
            super(entity);
        }
    }
}
