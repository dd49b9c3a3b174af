package net.norralix.quasium.draft;

import java.util.ArrayList;
import java.util.List;
import java.util.function.IntSupplier;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.norralix.quasium.Config;
import net.norralix.quasium.progression.ConfigArgs;

/**
 * The draft network's machines, gathered in one place so they need not be repeated
 * in each printout. Producer, consumer and shot numbers are read as synced config
 * values rather than defaults typed into a translation file.
 */
public final class DraftCatalog {

    /** What a machine does with draft, which is what a printout has to say. */
    public enum Role {
        /** Carries draft. */
        PIPE,
        /** Joins, filters or splits. */
        FITTING,
        /** Puts draft into the network. */
        PRODUCER,
        /** Takes draft out, or needs it to run. */
        CONSUMER,
        /** Spends draft per shot. */
        SHOT
    }

    /**
     * One row of the catalog. {@code draft} is read each time the lines are built, so
     * the number shown is always the current value.
     */
    public record Entry(String id, Role role, IntSupplier draft) {

        public ResourceLocation location() {
            // Every catalog id is read as a path under the "quasium" namespace.
            return ResourceLocation.fromNamespaceAndPath("quasium", id);
        }

        public Item item() {
            return BuiltInRegistries.ITEM.get(location());
        }

        /** The lines a printout gives for this machine. */
        public List<Component> lines() {
            List<Component> out = new ArrayList<>();
            // The value is read once, so both numbers in the pipe line come from the same read.
            int d = draft.getAsInt();
            switch (role) {
                // d / 8 is integer division, so 20 gives 2 and 7 gives 0.
                case PIPE -> out.add(Component.translatable("quasium.draft.info.pipe_rate", d, d / 8));
                case PRODUCER -> out.add(Component.translatable("quasium.draft.info.gives", d));
                case CONSUMER -> out.add(Component.translatable("quasium.draft.info.asks", d));
                case SHOT -> out.add(Component.translatable("quasium.draft.info.shot", d));
                // Fittings get no number line, only their description.
                default -> {
                }
            }
            // Every role, fittings too, gets a description key built from the id, such as
            // quasium.draft.info.bellows.
            out.add(Component.translatable("quasium.draft.info." + id));
            return out;
        }
    }

    /**
     * The list order is kept by registered(), so it sets the order of a printout and which entry
     * roleOf finds first.
     */
    private static final List<Entry> ENTRIES = List.of(
            new Entry("clay_pipe", Role.PIPE, PipeTier.CLAY::draftPerSecond),
            new Entry("copper_pipe", Role.PIPE, PipeTier.COPPER::draftPerSecond),
            new Entry("glass_pipe", Role.PIPE, PipeTier.GLASS::draftPerSecond),
            new Entry("quasium_pipe", Role.PIPE, PipeTier.QUASIUM::draftPerSecond),
            new Entry("smoke_valve", Role.FITTING, () -> 0),
            new Entry("note_filter", Role.FITTING, () -> 0),
            new Entry("smoke_splitter", Role.FITTING, () -> 0),
            new Entry("smoke_sorter", Role.FITTING, () -> 0),
            new Entry("bellows", Role.PRODUCER, () -> ConfigArgs.synced(Config.BELLOWS_PULSE_DRAFT)),
            new Entry("smoke_boiler", Role.PRODUCER, () -> ConfigArgs.synced(Config.BOILER_DRAFT)),
            new Entry("quasium_fan", Role.PRODUCER, () -> ConfigArgs.synced(Config.FAN_DRAFT)),
            new Entry("auto_distiller", Role.CONSUMER, () -> ConfigArgs.synced(Config.DISTILLER_DEMAND)),
            new Entry("essence_pump", Role.CONSUMER, () -> ConfigArgs.synced(Config.PUMP_DEMAND)),
            new Entry("flask_charger", Role.CONSUMER, () -> ConfigArgs.synced(Config.CHARGER_DEMAND)),
            new Entry("ventilation", Role.CONSUMER, () -> ConfigArgs.synced(Config.VENT_DEMAND)),
            new Entry("pneumatic_hammer", Role.CONSUMER, () -> ConfigArgs.synced(Config.HAMMER_DEMAND)),
            new Entry("smoke_cannon", Role.SHOT, () -> ConfigArgs.synced(Config.CANNON_DRAFT_PER_SHOT)));

    private DraftCatalog() {
    }

    /** Every entry whose item exists. */
    public static List<Entry> registered() {
        // The item registry returns AIR for an unknown id, so entries whose item is not registered
        // are dropped here.
        return ENTRIES.stream().filter(e -> e.item() != Items.AIR).toList();
    }

    /**
     * The role of a block's item in the catalog, or {@link Role#FITTING} if it has none.
     */
    public static Role roleOf(Block block) {
        // A block with no item gives AIR, which never matches a registered entry, so it falls back
        // to FITTING.
        var item = block.asItem();
        // The filtered list is rebuilt on every call, so any change in which items are registered
        // is picked up.
        return registered().stream().filter(e -> e.item() == item).map(Entry::role)
                .findFirst().orElse(Role.FITTING);
    }
}
