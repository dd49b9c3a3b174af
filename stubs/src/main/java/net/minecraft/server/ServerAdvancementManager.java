// Stand-in for net.minecraft (not served by any registry): only what quasium calls.
package net.minecraft.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.serialization.Codec;
import com.mojang.serialization.JsonOps;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import net.minecraft.advancements.Advancement;
import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.advancements.AdvancementRequirements;
import net.minecraft.advancements.AdvancementRewards;
import net.minecraft.advancements.AdvancementTree;
import net.minecraft.advancements.AdvancementType;
import net.minecraft.advancements.CriteriaTriggers;
import net.minecraft.advancements.Criterion;
import net.minecraft.advancements.CriterionTrigger;
import net.minecraft.advancements.CriterionTriggerInstance;
import net.minecraft.advancements.DisplayInfo;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.ComponentSerialization;
import net.minecraft.resources.RegistryOps;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

/** The advancements the server knows, by id: read from data/<ns>/advancement (the host loads them). */
public class ServerAdvancementManager {
    static {
        // The game's own triggers are registered when CriteriaTriggers loads.
        CriteriaTriggers.IMPOSSIBLE.codec();
    }

    private final Map<ResourceLocation, AdvancementHolder> advancements = new LinkedHashMap<>();
    private final AdvancementTree tree = new AdvancementTree();

    public void add(AdvancementHolder holder) {
        advancements.put(holder.id(), holder);
        tree.addAll(advancements.values());
    }

    /** Reads an advancement from its JSON, each criterion's conditions through its trigger's codec, and keeps it. */
    public AdvancementHolder load(ResourceLocation id, JsonObject json, HolderLookup.Provider registries) {
        RegistryOps<JsonElement> ops = RegistryOps.create(JsonOps.INSTANCE, registries);
        Optional<ResourceLocation> parent = json.has("parent")
                ? Optional.of(ResourceLocation.parse(json.get("parent").getAsString())) : Optional.empty();
        Optional<DisplayInfo> display = json.has("display")
                ? Optional.of(display(json.getAsJsonObject("display"), ops)) : Optional.empty();
        Map<String, Criterion<?>> criteria = new LinkedHashMap<>();
        for (Map.Entry<String, JsonElement> entry : json.getAsJsonObject("criteria").entrySet()) {
            JsonObject criterion = entry.getValue().getAsJsonObject();
            ResourceLocation trigger = ResourceLocation.parse(criterion.get("trigger").getAsString());
            CriterionTrigger<?> type = BuiltInRegistries.TRIGGER_TYPE.get(trigger);
            if (type == null) {
                throw new IllegalArgumentException("unknown trigger " + trigger);
            }
            JsonElement conditions = criterion.has("conditions") ? criterion.get("conditions") : new JsonObject();
            criteria.put(entry.getKey(), criterion(type, conditions, ops));
        }
        AdvancementRequirements requirements;
        if (json.has("requirements")) {
            List<List<String>> groups = new ArrayList<>();
            for (JsonElement group : json.getAsJsonArray("requirements")) {
                List<String> names = new ArrayList<>();
                group.getAsJsonArray().forEach(name -> names.add(name.getAsString()));
                groups.add(List.copyOf(names));
            }
            requirements = new AdvancementRequirements(List.copyOf(groups));
        } else {
            requirements = AdvancementRequirements.allOf(criteria.keySet());
        }
        AdvancementRewards rewards = json.has("rewards") ? rewards(json.getAsJsonObject("rewards")) : AdvancementRewards.EMPTY;
        AdvancementHolder holder = new AdvancementHolder(id, new Advancement(parent, display, rewards, Map.copyOf(criteria),
                requirements, (json.has("sends_telemetry_event") ? json.get("sends_telemetry_event").getAsBoolean() : false)));
        add(holder);
        return holder;
    }

    private static <T extends CriterionTriggerInstance> Criterion<T> criterion(CriterionTrigger<T> trigger, JsonElement conditions,
            RegistryOps<JsonElement> ops) {
        Codec<T> codec = trigger.codec();
        return new Criterion<>(trigger, codec.parse(ops, conditions).getOrThrow());
    }

    private static DisplayInfo display(JsonObject json, RegistryOps<JsonElement> ops) {
        ItemStack icon = ItemStack.CODEC.parse(ops, json.get("icon")).getOrThrow();
        Component title = ComponentSerialization.CODEC.parse(ops, json.get("title")).getOrThrow();
        Component description = ComponentSerialization.CODEC.parse(ops, json.get("description")).getOrThrow();
        Optional<ResourceLocation> background = json.has("background")
                ? Optional.of(ResourceLocation.parse(json.get("background").getAsString())) : Optional.empty();
        String frame = json.has("frame") ? json.get("frame").getAsString() : "task";
        AdvancementType type = AdvancementType.TASK;
        // An unknown frame name falls back to task here, where the game's codec rejects the
        // advancement.
        for (AdvancementType candidate : AdvancementType.values()) {
            if (candidate.getSerializedName().equals(frame)) {
                type = candidate;
            }
        }
        return new DisplayInfo(icon, title, description, background, type, (json.has("show_toast") ? json.get("show_toast").getAsBoolean() : true),
                (json.has("announce_to_chat") ? json.get("announce_to_chat").getAsBoolean() : true), (json.has("hidden") ? json.get("hidden").getAsBoolean() : false));
    }

    private static AdvancementRewards rewards(JsonObject json) {
        // Only experience, loot and recipes are read; a function reward, which the game runs when
        // the advancement is done, is ignored here.
        AdvancementRewards.Builder builder = AdvancementRewards.Builder.experience(json.has("experience") ? json.get("experience").getAsInt() : 0);
        for (JsonElement table : json.has("loot") ? json.getAsJsonArray("loot") : new JsonArray()) {
            builder.addLootTable(ResourceKey.create(Registries.LOOT_TABLE, ResourceLocation.parse(table.getAsString())));
        }
        for (JsonElement recipe : json.has("recipes") ? json.getAsJsonArray("recipes") : new JsonArray()) {
            builder.addRecipe(ResourceLocation.parse(recipe.getAsString()));
        }
        return builder.build();
    }

    public AdvancementHolder get(ResourceLocation id) {
        return advancements.get(id);
    }

    public Collection<AdvancementHolder> getAllAdvancements() {
        return advancements.values();
    }

    public AdvancementTree tree() {
        return tree;
    }
}
