package net.norralix.quasium.magic;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.norralix.quasium.component.ModDataComponents;

import org.jetbrains.annotations.Nullable;

/**
 * A device that burns tobacco into the lungs. Each source tells where its smoke bowl is, and how casting
 * burns it.
 */
public interface SmokeSource {
    /** Tobacco units per gram. */
    int UNITS_PER_GRAM = 250;

    /** The bowl whose tobacco the cast should burn. */
    ItemStack smokeBowl();

    /**
     * Burns units of tobacco for a cast. Returns false when there is not enough left.
     */
    boolean burnForCast(ServerPlayer player, int units);

    /**
     * Whether the lungs first fill from a flask charge. The default is no.
     */
    default boolean useFlaskCharge() {
        // With no flask charge the lungs fill from puffs alone.
        return false;
    }

    /**
     * Whether the device is at full strength right now.
     */
    default boolean atPeak() {
        // Sources without their own notion of strength always count as at peak.
        return true;
    }

    /**
     * The bowl contents row this device is burning right now, if any.
     */
    @Nullable
    default ModDataComponents.HookahBowlContents burningRow() {
        // Null means no bowl row is burning.
        return null;
    }
}
