// Stand-in for net.minecraft (not served by any registry): only what quasium calls.
package net.minecraft.world.level.storage.loot.functions;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.util.List;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.predicates.LootItemCondition;

/** Names the item, as a custom name or as its own item name. */
public class SetNameFunction extends LootItemConditionalFunction {
    public static final LootItemFunctionType<SetNameFunction> TYPE = new LootItemFunctionType<>(null);

    private final Component name;
    private final Target target;

    SetNameFunction(List<LootItemCondition> conditions, Component name, Target target) {
        super(conditions);
        this.name = name;
        this.target = target;
    }

    public static LootItemConditionalFunction.Builder<?> setName(Component name, Target target) {
        return simpleBuilder(conditions -> new SetNameFunction(conditions, name, target));
    }

    @Override
    public LootItemFunctionType<SetNameFunction> getType() {
        return TYPE;
    }

    @Override
    protected ItemStack run(ItemStack stack, LootContext context) {
        // Sets the name exactly as given; the vanilla function can first resolve it against an
        // entity of the roll, which this stub never does.
        stack.set(target == Target.ITEM_NAME ? DataComponents.ITEM_NAME : DataComponents.CUSTOM_NAME, name.copy());
        return stack;
    }

    @Override
    public JsonElement toJson() {
        JsonObject json = json("minecraft:set_name");
        JsonObject text = new JsonObject();
        if (name.getContents() instanceof TranslatableContents translatable) {
            text.addProperty("translate", translatable.getKey());
        } else {
            text.addProperty("text", name.getString());
        }
        json.add("name", text);
        json.addProperty("target", target == Target.ITEM_NAME ? "item_name" : "custom_name");
        return json;
    }

    public enum Target {
        CUSTOM_NAME,
        ITEM_NAME
    }
}
