// Stand-in for net.minecraft (not served by any registry): only what quasium calls.
package net.minecraft.world.level.storage.loot.functions;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.util.List;
import net.minecraft.core.Holder;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.predicates.LootItemCondition;

/**
 * Turns a map into one that points at the nearest structure of a tag. The stand-in's world
 * generates no structures, so there is nothing to point at and the map stays as it is.
 */
public class ExplorationMapFunction extends LootItemConditionalFunction {
    public static final LootItemFunctionType<ExplorationMapFunction> TYPE = new LootItemFunctionType<>(null);

    private final TagKey<Structure> destination;
    private final Holder<?> mapDecoration;
    private final byte zoom;
    private final boolean skipKnownStructures;

    ExplorationMapFunction(List<LootItemCondition> conditions, TagKey<Structure> destination,
            Holder<?> mapDecoration, byte zoom, boolean skipKnownStructures) {
        super(conditions);
        this.destination = destination;
        this.mapDecoration = mapDecoration;
        this.zoom = zoom;
        this.skipKnownStructures = skipKnownStructures;
    }

    public static Builder makeExplorationMap() {
        return new Builder();
    }

    @Override
    public LootItemFunctionType<ExplorationMapFunction> getType() {
        return TYPE;
    }

    @Override
    protected ItemStack run(ItemStack stack, LootContext context) {
        return stack;
    }

    @Override
    public JsonElement toJson() {
        JsonObject json = json("minecraft:exploration_map");
        if (destination != null) json.addProperty("destination", "#" + destination.location());
        if (mapDecoration != null) mapDecoration.unwrapKey().ifPresent(key -> json.addProperty("decoration", key.location().toString()));
        json.addProperty("zoom", zoom);
        json.addProperty("skip_existing_chunks", skipKnownStructures);
        return json;
    }

    public static class Builder extends LootItemConditionalFunction.Builder<Builder> {
        /**
         * The destination and decoration default to null here, whereas vanilla's builder starts
         * from the treasure-map structure tag and the woodland mansion decoration, and vanilla's
         * search radius has no field or setter here.
         */
        private TagKey<Structure> destination;
        private Holder<?> mapDecoration;
        private byte zoom = 2;
        private boolean skipKnownStructures = true;

        public Builder setDestination(TagKey<Structure> destination) {
            this.destination = destination;
            return this;
        }

        public Builder setMapDecoration(Holder<?> mapDecoration) {
            this.mapDecoration = mapDecoration;
            return this;
        }

        public Builder setZoom(byte zoom) {
            this.zoom = zoom;
            return this;
        }

        public Builder setSkipKnownStructures(boolean skipKnownStructures) {
            this.skipKnownStructures = skipKnownStructures;
            return this;
        }

        @Override
        protected Builder getThis() {
            return this;
        }

        @Override
        public LootItemFunction build() {
            return new ExplorationMapFunction(getConditions(), destination, mapDecoration, zoom, skipKnownStructures);
        }
    }
}
