package net.norralix.quasium.smokelands;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.neoforged.neoforge.registries.DeferredHolder;

/**
 * Sound events for the dimension — ambience, and the Sultan battle's cues (ring, hurt, stun,
 * burnout) plus its music track. Each is a variable-range event registered under
 * {@code quasium:<id>}. {@link #load()} force-loads them so they are included in the registry
 * that {@link SmokelandsRegistry#register} binds.
 */
public final class SmokelandsSounds {
    /**
     * Each initializer adds an entry to SOUNDS when the class initialises. Nothing is registered
     * until load() or another access triggers that.
     */
    public static final DeferredHolder<SoundEvent, SoundEvent> AMBIENCE = register("smokelands_ambience");
    public static final DeferredHolder<SoundEvent, SoundEvent> CINDER_STORM = register("cinder_storm");
    public static final DeferredHolder<SoundEvent, SoundEvent> PORTAL_TRAVEL = register("portal_travel");
    public static final DeferredHolder<SoundEvent, SoundEvent> WISP_TAME = register("wisp_tame");
    public static final DeferredHolder<SoundEvent, SoundEvent> SULTAN_THEME = register("sultan_theme");
    public static final DeferredHolder<SoundEvent, SoundEvent> SULTAN_INHALE = register("sultan_inhale");
    public static final DeferredHolder<SoundEvent, SoundEvent> SULTAN_RING = register("sultan_ring");
    public static final DeferredHolder<SoundEvent, SoundEvent> SULTAN_HURT = register("sultan_hurt");
    public static final DeferredHolder<SoundEvent, SoundEvent> SULTAN_STUN = register("sultan_stun");
    public static final DeferredHolder<SoundEvent, SoundEvent> SULTAN_BURNOUT = register("sultan_burnout");
    /**
     * The dot is part of the path, so the id is quasium:music_disc.ash_lofi and the sound
     * definition key must match it exactly.
     */
    public static final DeferredHolder<SoundEvent, SoundEvent> ASH_LOFI = register("music_disc.ash_lofi");

    private SmokelandsSounds() {}

    /**
     * Left empty on purpose: calling it only forces class initialisation.
     */
    public static void load() {}

    private static DeferredHolder<SoundEvent, SoundEvent> register(String id) {
        // The event's location is built from the same id as the registry name, so the two always
        // agree. A variable-range event's hearing distance scales with volume.
        return SmokelandsRegistry.SOUNDS.register(id,
                () -> SoundEvent.createVariableRangeEvent(ResourceLocation.fromNamespaceAndPath("quasium", id)));
    }
}
