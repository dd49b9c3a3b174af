// Stand-in for net.minecraft (not served by any registry): only what quasium calls.
package net.minecraft.world.level.storage.loot.providers.number;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import net.minecraft.world.level.storage.loot.LootContext;

/** A number drawn evenly between min and max; as a whole number both ends are included. */
public record UniformGenerator(NumberProvider min, NumberProvider max) implements NumberProvider {
    public static UniformGenerator between(float min, float max) {
        return new UniformGenerator(ConstantValue.exactly(min), ConstantValue.exactly(max));
    }

    @Override
    public int getInt(LootContext context) {
        int low = min.getInt(context);
        int high = max.getInt(context);
        return low >= high ? low : low + context.getRandom().nextInt(high - low + 1);
    }

    @Override
    public float getFloat(LootContext context) {
        float low = min.getFloat(context);
        float high = max.getFloat(context);
        return low >= high ? low : low + context.getRandom().nextFloat() * (high - low);
    }

    @Override
    public JsonElement toJson() {
        JsonObject json = new JsonObject();
        json.addProperty("type", "minecraft:uniform");
        json.add("min", min.toJson());
        json.add("max", max.toJson());
        return json;
    }
}
