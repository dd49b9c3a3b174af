// Stand-in for net.minecraft (not served by any registry): only what quasium calls.
package net.minecraft.world.entity.ai.village.poi;

import java.util.HashSet;
import java.util.Optional;
import java.util.Set;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.BedBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BedPart;

/** The vanilla POI kinds the mod names, and the lookup from a block state to its POI kind. */
public class PoiTypes {
    public static final ResourceKey<PoiType> HOME = key("home");
    public static final ResourceKey<PoiType> BEEHIVE = key("beehive");

    private static boolean registered;

    private PoiTypes() {
    }

    private static ResourceKey<PoiType> key(String name) {
        return ResourceKey.create(Registries.POINT_OF_INTEREST_TYPE, ResourceLocation.withDefaultNamespace(name));
    }

    /** Registers the vanilla kinds the stand-in knows (bed heads are homes), once. */
    private static synchronized void registerVanilla() {
        if (registered) {
            return;
        }
        registered = true;
        Set<BlockState> beds = new HashSet<>();
        // Only red bed heads become homes here, unlike the game, where the head of a bed of any
        // color is one.
        for (BlockState state : Blocks.RED_BED.getStateDefinition().getPossibleStates()) {
            if (state.getValue(BedBlock.PART) == BedPart.HEAD) {
                beds.add(state);
            }
        }
        register(HOME, beds, 1, 1);
        register(BEEHIVE, states(Blocks.BEEHIVE), 0, 1);
    }

    private static void register(ResourceKey<PoiType> key, Set<BlockState> states, int maxTickets, int validRange) {
        if (!BuiltInRegistries.POINT_OF_INTEREST_TYPE.containsKey(key.location())) {
            Registry.register(BuiltInRegistries.POINT_OF_INTEREST_TYPE, key, new PoiType(states, maxTickets, validRange));
        }
    }

    private static Set<BlockState> states(Block block) {
        return Set.copyOf(block.getStateDefinition().getPossibleStates());
    }

    /** The registered POI kind this state is, if any. */
    public static Optional<Holder<PoiType>> forState(BlockState state) {
        // The game registers its kinds at startup, but here they appear on the first lookup.
        registerVanilla();
        for (PoiType type : BuiltInRegistries.POINT_OF_INTEREST_TYPE) {
            if (type.is(state)) {
                return Optional.of(BuiltInRegistries.POINT_OF_INTEREST_TYPE.wrapAsHolder(type));
            }
        }
        return Optional.empty();
    }

    public static boolean hasPoi(BlockState state) {
        return forState(state).isPresent();
    }
}
