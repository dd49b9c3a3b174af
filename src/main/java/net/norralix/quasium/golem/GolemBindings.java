package net.norralix.quasium.golem;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.norralix.quasium.Config;

import org.jetbrains.annotations.Nullable;

/**
 * Which golem may use which smoke mark. The set itself lives on the
 * {@link SmokeMarkBlockEntity}; this holds the rules and the way to change it.
 */
public final class GolemBindings {

    /**
     * Static helpers only; never instantiated.
     */
    private GolemBindings() {}

    /** Binding radius, from the config. */
    public static int markRadius() {
        return Config.GOLEM_MARK_RADIUS.getAsInt();
    }

    /** How far a golem sees its bound marks: twice the binding radius. */
    static int shownRadius() {
        // With a binding radius of 8 a golem sees and unbinds marks up to 16 blocks away.
        return markRadius() * 2;
    }

    /** The reach for a mark of the given type: program marks use the shown radius. */
    public static int reach(MarkType type) {
        return type == MarkType.PROGRAM ? shownRadius() : markRadius();
    }

    /**
     * Checks whether the player may bind this golem to the mark; if not, tells
     * the player and journals why.
     *
     * @return true when refused
     */
    static boolean refuse(Player player, @Nullable WorkerGolem golem, SmokeMarkBlockEntity feeder) {
        // With no golem there is nothing to journal on, so only the player is told.
        if (golem == null) {
            player.displayClientMessage(Component.translatable("quasium.staff.golem_missing"), true);
            return true;
        }
        // Checks run in this order and stop at the first failure, so the player sees only that
        // reason.
        if (!golem.isOwnedBy(player)) {
            return refuse(player, golem, feeder, "quasium.golem.not_owner", "refused_owner");
        }
        if (!feeder.mayEdit(player)) {
            return refuse(player, golem, feeder, "quasium.staff.not_your_mark", "refused_mark");
        }
        if (!golem.worksWith(feeder.type())) {
            return refuse(player, golem, feeder, "quasium.staff.useless_pair", "refused_useless");
        }
        return false;
    }

    /**
     * Always returns true, so each caller can return its result directly.
     */
    private static boolean refuse(Player player, WorkerGolem golem, SmokeMarkBlockEntity feeder, String message, String event) {
        player.displayClientMessage(Component.translatable(message, golem.getDisplayName()), true);
        golem.note(event, feeder.getBlockPos());
        return true;
    }

    /**
     * Flips the golem's binding to the mark, resets the golem's mark cache and
     * journals the change. A new program-mark binding also adopts the program.
     *
     * @return the new state
     */
    static boolean toggle(Player player, WorkerGolem golem, SmokeMarkBlockEntity mark) {
        // The set changes before the cache is dropped, so the next read of bound marks sees the
        // new state.
        boolean added = mark.toggleGolem(player, golem.getUUID());
        golem.boundMarks.forget();
        golem.note(added ? "bound" : "unbound", MarkBlocks.item(mark.type()).getDescriptionId(), mark.getBlockPos());
        // Only a new binding adopts a program; unbinding leaves the golem's program as it is.
        if (added && mark.type() == MarkType.PROGRAM) GolemPrograms.adopt(golem, mark);
        return added;
    }

    /**
     * Binds or unbinds with range and permission checks included.
     *
     * @return whether the set changed
     */
    public static boolean set(Player player, WorkerGolem golem, BlockPos pos, boolean bind) {
        Level level = golem.level();
        // Binding needs the binding radius; unbinding works across the shown radius.
        int reach = bind ? markRadius() : shownRadius();
        // The distance is squared and the cast makes the square in double, so large radii can't
        // overflow int. With reach 8 the limit is 64.
        if (!level.isLoaded(pos) || pos.distSqr(golem.blockPosition()) > (double) reach * reach) return false;
        if (!(level.getBlockEntity(pos) instanceof SmokeMarkBlockEntity mark)) return false;
        // Refusal is checked before the no-op test, so a refused player is told and journaled even
        // when nothing would change.
        if (refuse(player, golem, mark) || mark.golems().contains(golem.getUUID()) == bind) return false;
        toggle(player, golem, mark);
        return true;
    }

    /** Removes this golem from every mark within its shown radius. */
    static void forgetAll(WorkerGolem golem) {
        // Covers every mark type, including ones the golem doesn't work with, and needs no
        // permission.
        for (MarkType type : MarkType.values())
            for (BlockPos pos : SmokeMarks.near(golem.level(), golem.blockPosition(), shownRadius(), type))
                if (golem.level().getBlockEntity(pos) instanceof SmokeMarkBlockEntity mark) mark.forget(golem.getUUID());
    }

    /** Marks bound to this golem, within the shown radius. */
    static List<GolemProfile.Spot> bound(WorkerGolem golem)
            { return spots(golem, shownRadius(), mark -> mark.golems().contains(golem.getUUID())); }

    /** Marks it could be bound to: editable by the player, not yet bound, in the binding reach. */
    static List<GolemProfile.Spot> bindable(WorkerGolem golem, Player player)
            { return spots(golem, markRadius(),
            mark -> mark.mayEdit(player) && !mark.golems().contains(golem.getUUID())); }

    /**
     * Skips mark types the golem can't work with.
     */
    private static List<GolemProfile.Spot> spots(WorkerGolem golem, int radius, Predicate<SmokeMarkBlockEntity> keep) {
        List<GolemProfile.Spot> spots = new ArrayList<>();
        for (MarkType type : MarkType.values()) {
            if (!golem.worksWith(type)) continue;
            for (BlockPos pos : SmokeMarks.near(golem.level(), golem.blockPosition(), radius, type)) {
                if (golem.level().getBlockEntity(pos) instanceof SmokeMarkBlockEntity mark && keep.test(mark))
                    spots.add(new GolemProfile.Spot(pos, type));
            }
        }
        // Nearest first. The sort is stable, so equal distances keep mark type order.
        spots.sort(Comparator.comparingDouble(spot -> spot.pos().distSqr(golem.blockPosition())));
        return spots;
    }
}
