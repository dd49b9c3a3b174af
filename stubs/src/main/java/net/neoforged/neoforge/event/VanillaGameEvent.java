// Stand-in for net.neoforged (not served by any registry): only what quasium calls.
package net.neoforged.neoforge.event;

public class VanillaGameEvent extends net.neoforged.bus.api.Event implements net.neoforged.bus.api.ICancellableEvent {
    private final net.minecraft.world.level.Level level;
    private final net.minecraft.core.Holder<net.minecraft.world.level.gameevent.GameEvent> vanillaEvent;
    private final net.minecraft.world.phys.Vec3 eventPosition;
    private final net.minecraft.world.level.gameevent.GameEvent.Context context;

    public VanillaGameEvent(net.minecraft.world.level.Level level, net.minecraft.core.Holder<net.minecraft.world.level.gameevent.GameEvent> vanillaEvent, net.minecraft.world.phys.Vec3 eventPosition, net.minecraft.world.level.gameevent.GameEvent.Context context) {
        this.level = level;
        this.vanillaEvent = vanillaEvent;
        this.eventPosition = eventPosition;
        this.context = context;
    }

    public net.minecraft.world.level.Level getLevel() {
        return level;
    }

    public net.minecraft.core.Holder<net.minecraft.world.level.gameevent.GameEvent> getVanillaEvent() {
        return vanillaEvent;
    }

    public net.minecraft.world.phys.Vec3 getEventPosition() {
        return eventPosition;
    }

    public net.minecraft.world.level.gameevent.GameEvent.Context getContext() {
        return context;
    }
    public net.minecraft.world.entity.Entity getCause() {
        return context.sourceEntity();
    }
}
