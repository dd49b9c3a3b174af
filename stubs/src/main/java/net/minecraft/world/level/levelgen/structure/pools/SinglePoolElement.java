// Stand-in for net.minecraft (not served by any registry): only what quasium calls.
package net.minecraft.world.level.levelgen.structure.pools;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager;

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
    public BoundingBox getBoundingBox(StructureTemplateManager manager, BlockPos pos, Rotation rotation) {
        return template(manager).getBoundingBox(pos, rotation);
    }

    @Override
    public void place(StructureTemplateManager manager, WorldGenLevel level, BlockPos offset, Rotation rotation, BoundingBox box) {
        // No processors are applied here, unlike Minecraft's pool element, which runs the
        // element's processors while placing.
        template(manager).placeInWorld(level, offset, rotation, box, Block.UPDATE_CLIENTS);
    }

    private StructureTemplate template(StructureTemplateManager manager) {
        // Throws for a missing template, whereas Minecraft's element calls getOrCreate, which
        // yields an empty template instead.
        return manager.get(template).orElseThrow(() -> new IllegalStateException("no structure template " + template));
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
