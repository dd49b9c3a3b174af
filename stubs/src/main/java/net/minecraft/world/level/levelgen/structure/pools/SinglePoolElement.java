// Stand-in for net.minecraft (not served by any registry): only what quasium calls.
package net.minecraft.world.level.levelgen.structure.pools;

import net.minecraft.resources.ResourceLocation;

/** A pool element of one structure template. */
public class SinglePoolElement extends StructurePoolElement {
    private final ResourceLocation template;

    protected SinglePoolElement(ResourceLocation template, StructureTemplatePool.Projection projection) {
        super(projection);
        this.template = template;
    }

    public ResourceLocation getTemplateLocation() {
        return template;
    }

    @Override
    protected String typeName() {
        return "minecraft:single_pool_element";
    }

    @Override
    public String toString() {
        return "Single[" + template + "]";
    }
}
