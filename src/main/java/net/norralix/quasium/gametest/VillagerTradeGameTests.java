package net.norralix.quasium.gametest;

import java.lang.reflect.Field;
import java.util.Arrays;

import net.minecraft.core.registries.Registries;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.npc.VillagerProfession;
import net.minecraft.world.entity.npc.VillagerTrades;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;
import net.norralix.quasium.selection.trade.CartographerMaps;

/**
 * Tests for the villager trades the mod adds.
 */
@GameTestHolder("quasium")
@PrefixGameTestTemplate(false)
public final class VillagerTradeGameTests {

    private static final String TEMPLATE = "empty";

    private static final ResourceLocation ABANDONED_LOUNGE =
            ResourceLocation.fromNamespaceAndPath("quasium", "abandoned_lounge");

    private VillagerTradeGameTests() {}

    /**
     * A cartographer of level 2 must be offering to sell its map to the
     * abandoned lounge, and the structure tag that map leads to must
     * hold the lounge.
     */
    @GameTest(template = TEMPLATE)
    public static void cartographerSellsAMapToAnAbandonedLounge(GameTestHelper helper) {
        // The cartographer's trade listings offered at level 2.
        VillagerTrades.ItemListing[] listings =
                VillagerTrades.TRADES.get(VillagerProfession.CARTOGRAPHER).get(2);

        // Matches by the map's destination tag, not by the item it hands over.
        boolean sold = Arrays.stream(listings)
                .anyMatch(listing -> listing instanceof VillagerTrades.TreasureMapForEmeralds map
                        && CartographerMaps.ON_ABANDONED_LOUNGE_MAPS.equals(destination(map)));

        helper.assertTrue(sold, "a cartographer of level 2 should offer a map to an abandoned lounge");

        // The map's tag must hold the lounge, or no map ever leads there.
        boolean tagged = helper.getLevel().registryAccess()
                .registryOrThrow(Registries.STRUCTURE)
                .getTag(CartographerMaps.ON_ABANDONED_LOUNGE_MAPS)
                .map(tag -> tag.stream().anyMatch(structure -> structure.is(ABANDONED_LOUNGE)))
                .orElse(false);

        helper.assertTrue(tagged, "the lounge map tag should hold " + ABANDONED_LOUNGE);
        helper.succeed();
    }

    /**
     * Where a {@link VillagerTrades.TreasureMapForEmeralds} leads. The
     * field has no accessor, so it is read by reflection.
     */
    private static TagKey<?> destination(VillagerTrades.TreasureMapForEmeralds map) {
        try {
            // Looked up by name among the class's own declared fields, so a renamed field ends in
            // the exception below.
            Field field = VillagerTrades.TreasureMapForEmeralds.class
                    .getDeclaredField("destination");
            // Lifts the access check so the non-public field can be read.
            field.setAccessible(true);
            return (TagKey<?>) field.get(map);
        } catch (ReflectiveOperationException hidden) {
            // Wrapped unchecked, so the test fails with this message instead of callers handling a
            // checked exception.
            throw new IllegalStateException("cannot read where a treasure map leads", hidden);
        }
    }
}
