// Stand-in for net.minecraft (not served by any registry): only what quasium calls.
package net.minecraft.client.model.geom;

import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.stream.Stream;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import org.joml.Quaternionf;

// A tree of boxes with a pose; render walks the tree through the pose stack and draws nothing.
public final class ModelPart {
    public float x;
    public float y;
    public float z;
    public float xRot;
    public float yRot;
    public float zRot;
    public float xScale = 1.0F;
    public float yScale = 1.0F;
    public float zScale = 1.0F;
    public boolean visible = true;
    public boolean skipDraw;
    private final List<Cube> cubes;
    private final Map<String, ModelPart> children;
    private PartPose initialPose = PartPose.ZERO;

    public ModelPart(List<Cube> cubes, Map<String, ModelPart> children) {
        this.cubes = cubes;
        this.children = children;
    }

    public PartPose storePose() {
        return PartPose.offsetAndRotation(this.x, this.y, this.z, this.xRot, this.yRot, this.zRot);
    }

    public PartPose getInitialPose() {
        return this.initialPose;
    }

    public void setInitialPose(PartPose pose) {
        this.initialPose = pose;
    }

    public void resetPose() {
        this.loadPose(this.initialPose);
    }

    public void loadPose(PartPose pose) {
        this.x = pose.x();
        this.y = pose.y();
        this.z = pose.z();
        this.xRot = pose.xRot();
        this.yRot = pose.yRot();
        this.zRot = pose.zRot();
        this.xScale = 1.0F;
        this.yScale = 1.0F;
        this.zScale = 1.0F;
    }

    public void copyFrom(ModelPart other) {
        this.xScale = other.xScale;
        this.yScale = other.yScale;
        this.zScale = other.zScale;
        this.xRot = other.xRot;
        this.yRot = other.yRot;
        this.zRot = other.zRot;
        this.x = other.x;
        this.y = other.y;
        this.z = other.z;
    }

    public boolean hasChild(String name) {
        return this.children.containsKey(name);
    }

    public ModelPart getChild(String name) {
        ModelPart child = this.children.get(name);
        if (child == null) throw new NoSuchElementException("Can't find part " + name);
        return child;
    }

    public void setPos(float x, float y, float z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public void setRotation(float xRot, float yRot, float zRot) {
        this.xRot = xRot;
        this.yRot = yRot;
        this.zRot = zRot;
    }

    public void offsetPos(float x, float y, float z) {
        this.x += x;
        this.y += y;
        this.z += z;
    }

    public void render(PoseStack pose, VertexConsumer buffer, int packedLight, int packedOverlay) {
        this.render(pose, buffer, packedLight, packedOverlay, -1);
    }

    public void render(PoseStack pose, VertexConsumer buffer, int packedLight, int packedOverlay, int color) {
        if (!this.visible || this.cubes.isEmpty() && this.children.isEmpty()) return;
        pose.pushPose();
        this.translateAndRotate(pose);
        // Children are walked, but no cube is drawn; Minecraft's part compiles its cubes into the
        // buffer here unless skipDraw is set.
        for (ModelPart child : this.children.values()) child.render(pose, buffer, packedLight, packedOverlay, color);
        pose.popPose();
    }

    public void translateAndRotate(PoseStack pose) {
        pose.translate(this.x / 16.0F, this.y / 16.0F, this.z / 16.0F);
        if (this.xRot != 0.0F || this.yRot != 0.0F || this.zRot != 0.0F) {
            pose.mulPose(new Quaternionf().rotationZYX(this.zRot, this.yRot, this.xRot));
        }
        if (this.xScale != 1.0F || this.yScale != 1.0F || this.zScale != 1.0F) {
            pose.scale(this.xScale, this.yScale, this.zScale);
        }
    }

    public boolean isEmpty() {
        return this.cubes.isEmpty();
    }

    public List<Cube> cubes() {
        return this.cubes;
    }

    public Stream<ModelPart> getAllParts() {
        return Stream.concat(Stream.of(this), this.children.values().stream().flatMap(ModelPart::getAllParts));
    }

    // One box of a part, in model units.
    public static final class Cube {
        public final float minX;
        public final float minY;
        public final float minZ;
        public final float maxX;
        public final float maxY;
        public final float maxZ;

        public Cube(int texCoordU, int texCoordV, float originX, float originY, float originZ, float dimensionX, float dimensionY, float dimensionZ,
                    float growX, float growY, float growZ, boolean mirror, float texWidthScaled, float texHeightScaled) {
            // These bounds include the grow; Minecraft's cube keeps min and max ungrown, applies
            // grow only to its vertices, and builds textured faces, which this stub skips.
            this.minX = originX - growX;
            this.minY = originY - growY;
            this.minZ = originZ - growZ;
            this.maxX = originX + dimensionX + growX;
            this.maxY = originY + dimensionY + growY;
            this.maxZ = originZ + dimensionZ + growZ;
        }
    }
}
