/*
 * Registers a hookah hut house in each listed vanilla village house pool when the server is about
 * to start, using the hut's wood variant for that village type. The handler reads the structure
 * template pool registry, finds each village's houses pool by name and adds the hut element to its
 * template list WEIGHT times. A village type whose pool is missing is skipped.
 */
package net.norralix.quasium.selection.trade;

import java.util.Map;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.levelgen.structure.pools.StructurePoolElement;
import net.minecraft.world.level.levelgen.structure.pools.StructureTemplatePool;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.server.ServerAboutToStartEvent;

/**
 * Adds the hookah hut to the vanilla village house pools, with the wood
 * variant matching each village type, before the server starts.
 */
@EventBusSubscriber(modid = "quasium")
public final class HutPools {

    /**
     * Number of copies added per pool, so 2 puts the hut in each pool's list twice.
     */
    public static final int WEIGHT = 2;

    /**
     * Village type mapped to hut wood variant; taiga and snowy share the spruce hut, and plains
     * and savanna share the oak hut.
     */
    public static final Map<String, String> HUT_BY_VILLAGE = Map.of(
            "plains", "oak",
            "savanna", "oak",
            "taiga", "spruce",
            "snowy", "spruce",
            "desert", "sandstone");

    private HutPools() {
    }

    @SubscribeEvent
    public static void onServerAboutToStart(ServerAboutToStartEvent event) {
        Registry<StructureTemplatePool> pools = event.getServer()
                .registryAccess()
                .registryOrThrow(Registries.TEMPLATE_POOL);

        HUT_BY_VILLAGE.forEach((village, wood) -> {
            // Builds a vanilla-namespace name, for example "taiga" gives village/taiga/houses.
            StructureTemplatePool houses = pools.get(ResourceLocation
                    .withDefaultNamespace("village/" + village + "/houses"));
            if (houses == null) {
                return;
            }
            // The element is built once per village and the same instance is added for every copy;
            // RIGID keeps the hut from following the terrain.
            StructurePoolElement hut = StructurePoolElement.single(hutTemplate(wood))
                    .apply(StructureTemplatePool.Projection.RIGID);
            // Each copy in the pool adds one unit of selection weight.
            for (int copy = 0; copy < WEIGHT; copy++) {
                houses.templates.add(hut);
            }
        });
    }

    /**
     * Builds the template id for a wood variant, for example "spruce" gives
     * quasium:village/hookah_hut_spruce.
     */
    public static String hutTemplate(String wood) {
        return "quasium:village/hookah_hut_" + wood;
    }

}
