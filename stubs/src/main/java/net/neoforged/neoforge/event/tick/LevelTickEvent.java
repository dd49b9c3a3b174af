// Stand-in for net.neoforged (not served by any registry): only what quasium calls.
package net.neoforged.neoforge.event.tick;

public abstract class LevelTickEvent extends net.neoforged.bus.api.Event {
    private final net.minecraft.world.level.Level level;

    public LevelTickEvent(net.minecraft.world.level.Level level) {
        this.level = level;
    }

    public net.minecraft.world.level.Level getLevel() {
        return level;
    }

    public static class Pre extends LevelTickEvent {

        public Pre(net.minecraft.world.level.Level level) {
            super(level);
        }
    }

    public static class Post extends LevelTickEvent {

        public Post(net.minecraft.world.level.Level level) {
            super(level);
        }
    }
}
