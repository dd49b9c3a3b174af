// Stand-in for net.neoforged (not served by any registry): only what quasium calls.
package net.neoforged.neoforge.event.level;

public class LevelEvent extends net.neoforged.bus.api.Event {
    private final net.minecraft.world.level.LevelAccessor level;

    public LevelEvent(net.minecraft.world.level.LevelAccessor level) {
        this.level = level;
    }

    public net.minecraft.world.level.LevelAccessor getLevel() {
        return level;
    }

    public static class Load extends LevelEvent {

        public Load(net.minecraft.world.level.LevelAccessor level) {
            super(level);
        }
    }

    public static class Unload extends LevelEvent {

        public Unload(net.minecraft.world.level.LevelAccessor level) {
            super(level);
        }
    }

    public static class Save extends LevelEvent {

        public Save(net.minecraft.world.level.LevelAccessor level) {
            super(level);
        }
    }
}
