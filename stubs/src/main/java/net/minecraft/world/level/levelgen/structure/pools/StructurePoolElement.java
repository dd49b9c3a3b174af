// Stand-in for net.minecraft (not served by any registry): only what quasium calls.
package net.minecraft.world.level.levelgen.structure.pools;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.Decoder;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.Encoder;
import com.mojang.serialization.JsonOps;
import java.util.Locale;
import java.util.function.Function;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager;

/** An element of a template pool: a template id and how it follows the terrain. */
public abstract class StructurePoolElement {
    /** Reads and writes single elements as {element_type, location, projection, processors}. */
    public static final Codec<StructurePoolElement> CODEC = Codec.of(new Encoder<StructurePoolElement>() {
        @Override
        public <T> DataResult<T> encode(StructurePoolElement input, DynamicOps<T> ops, T prefix) {
            JsonObject json = new JsonObject();
            json.addProperty("element_type", input.typeName());
            if (input instanceof SinglePoolElement single) json.addProperty("location", single.getTemplateLocation().toString());
            json.addProperty("projection", input.getProjection().getName());
            // Always writes the empty processor list, because this stub keeps no processors;
            // Minecraft writes the element's own list.
            json.addProperty("processors", "minecraft:empty");
            return DataResult.success(JsonOps.INSTANCE.convertTo(ops, json));
        }
    }, new Decoder<StructurePoolElement>() {
        @Override
        public <T> DataResult<Pair<StructurePoolElement, T>> decode(DynamicOps<T> ops, T input) {
            JsonElement json = ops.convertTo(JsonOps.INSTANCE, input);
            // Any object with a location decodes as a single element, whatever its element_type,
            // and its processors are ignored; Minecraft dispatches on element_type.
            if (!json.isJsonObject() || !json.getAsJsonObject().has("location")) {
                return DataResult.error(() -> "the stand-in reads only single pool elements: " + json);
            }
            JsonObject object = json.getAsJsonObject();
            // A missing projection becomes rigid, and byName turns an unknown name into rigid,
            // while Minecraft's codec requires the field and rejects unknown names.
            String projection = object.has("projection") ? object.get("projection").getAsString() : "rigid";
            StructureTemplatePool.Projection mode = StructureTemplatePool.Projection.byName(projection);
            StructurePoolElement element = new SinglePoolElement(ResourceLocation.parse(object.get("location").getAsString()), mode);
            return DataResult.success(Pair.of(element, ops.empty()));
        }
    });

    private final StructureTemplatePool.Projection projection;

    protected StructurePoolElement(StructureTemplatePool.Projection projection) {
        this.projection = projection;
    }

    public static Function<StructureTemplatePool.Projection, SinglePoolElement> single(String id) {
        return projection -> new SinglePoolElement(ResourceLocation.parse(id), projection);
    }

    public StructureTemplatePool.Projection getProjection() {
        return projection;
    }

    protected abstract String typeName();

    /** The box the element fills when placed at pos, turned by the rotation. */
    public abstract BoundingBox getBoundingBox(StructureTemplateManager manager, BlockPos pos, Rotation rotation);

    /** Places the element at offset, turned by the rotation, inside the box. */
    public abstract void place(StructureTemplateManager manager, WorldGenLevel level, BlockPos offset, Rotation rotation, BoundingBox box);

    public int getGroundLevelDelta() {
        return 1;
    }

    static String lower(String name) {
        return name.toLowerCase(Locale.ROOT);
    }
}
