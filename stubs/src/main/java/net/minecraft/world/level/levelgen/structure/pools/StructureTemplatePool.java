// Stand-in for net.minecraft (not served by any registry): only what quasium calls.
package net.minecraft.world.level.levelgen.structure.pools;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.Codec;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.Holder;
import net.minecraft.util.RandomSource;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.RegistryFileCodec;
import net.minecraft.resources.ResourceKey;

/** A pool of structure elements: each listed once per unit of its weight. */
public class StructureTemplatePool {
    /** The fallback is held by its key only: the stand-in lays out no children, so no fallback is taken. */
    public static final Codec<StructureTemplatePool> DIRECT_CODEC = RecordCodecBuilder.create(instance -> instance.group(
            ResourceKey.codec(Registries.TEMPLATE_POOL).<Holder<StructureTemplatePool>>xmap(key -> Holder.Reference.createStandAlone(null, key),
                    holder -> holder.unwrapKey().orElseThrow()).fieldOf("fallback").forGetter(StructureTemplatePool::getFallback),
            RecordCodecBuilder.<Pair<StructurePoolElement, Integer>>create(element -> element.group(
                    StructurePoolElement.CODEC.fieldOf("element").forGetter(Pair::getFirst),
                    Codec.INT.fieldOf("weight").forGetter(Pair::getSecond)
            ).apply(element, Pair::of)).listOf().fieldOf("elements").forGetter(pool -> pool.templates.stream().map(element -> Pair.of(element, 1)).toList())
    ).apply(instance, StructureTemplatePool::new));
    /** Pools are named in structure JSON by registry id. */
    public static final Codec<Holder<StructureTemplatePool>> CODEC = RegistryFileCodec.create(Registries.TEMPLATE_POOL, DIRECT_CODEC);

    private final Holder<StructureTemplatePool> fallback;
    /** Public through the mod's access transformer. */
    public final List<StructurePoolElement> templates = new ArrayList<>();

    /**
     * rawTemplates is not kept, so encoding writes each copy as its own entry of weight 1 (weight
     * 3 comes back as three entries); Minecraft keeps the raw list and writes that instead.
     */
    public StructureTemplatePool(Holder<StructureTemplatePool> fallback, List<Pair<StructurePoolElement, Integer>> rawTemplates) {
        this.fallback = fallback;
        // Weights are taken as any int here, and a weight of zero or less adds no copies, while
        // Minecraft's codec accepts only weights from 1 to 150.
        for (Pair<StructurePoolElement, Integer> entry : rawTemplates) {
            for (int i = 0; i < entry.getSecond(); i++) {
                templates.add(entry.getFirst());
            }
        }
    }

    public Holder<StructureTemplatePool> getFallback() {
        return fallback;
    }

    public StructurePoolElement getRandomTemplate(RandomSource random) {
        return templates.isEmpty() ? null : templates.get(random.nextInt(templates.size()));
    }

    public List<StructurePoolElement> getShuffledTemplates(RandomSource random) {
        List<StructurePoolElement> shuffled = new ArrayList<>(templates);
        for (int i = shuffled.size() - 1; i > 0; i--) {
            int j = random.nextInt(i + 1);
            StructurePoolElement swap = shuffled.get(i);
            shuffled.set(i, shuffled.get(j));
            shuffled.set(j, swap);
        }
        return shuffled;
    }

    public int size() {
        return templates.size();
    }

    public enum Projection {
        TERRAIN_MATCHING("terrain_matching"),
        RIGID("rigid");

        private final String name;

        Projection(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }

        public static Projection byName(String name) {
            for (Projection projection : values()) {
                if (projection.name.equals(name)) return projection;
            }
            return RIGID;
        }
    }
}
