// Stand-in for net.minecraft (not served by any registry): only what quasium calls.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.phys.AABB;

// The world renderer: nothing is drawn; marking sections dirty is counted.
public class LevelRenderer {
    private int dirtyMarks;

    public void setSectionDirty(int sectionX, int sectionY, int sectionZ) {
        this.dirtyMarks++;
    }

    public void setBlocksDirty(int minX, int minY, int minZ, int maxX, int maxY, int maxZ) {
        this.dirtyMarks++;
    }

    public void allChanged() {
        this.dirtyMarks++;
    }

    public int dirtyMarks() {
        return this.dirtyMarks;
    }

    // The stand-in has no light engine: every block is fully lit.
    public static int getLightColor(BlockGetter level, BlockPos pos) {
        return LightTexture.FULL_BRIGHT;
    }

    public static void renderLineBox(PoseStack pose, VertexConsumer consumer, AABB box, float red, float green, float blue, float alpha) {
    }
}
