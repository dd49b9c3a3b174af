// Stand-in for net.minecraft (not served by any registry): only what quasium calls.
package net.minecraft.data.advancements;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.serialization.Codec;
import com.mojang.serialization.JsonOps;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import net.minecraft.advancements.Advancement;
import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.advancements.Criterion;
import net.minecraft.advancements.CriterionTrigger;
import net.minecraft.advancements.DisplayInfo;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.data.CachedOutput;
import net.minecraft.data.DataProvider;
import net.minecraft.data.PackOutput;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

/** Writes the advancements of its sub-providers to data/<ns>/advancement/<path>.json. */
public class AdvancementProvider implements DataProvider {
    private final PackOutput.PathProvider pathProvider;
    private final List<AdvancementSubProvider> subProviders;
    private final CompletableFuture<HolderLookup.Provider> registries;

    public AdvancementProvider(PackOutput output, CompletableFuture<HolderLookup.Provider> registries, List<AdvancementSubProvider> subProviders) {
        this.pathProvider = output.createPathProvider(PackOutput.Target.DATA_PACK, "advancement");
        this.subProviders = subProviders;
        this.registries = registries;
    }

    @Override
    public CompletableFuture<?> run(CachedOutput output) {
        return registries.thenCompose(lookup -> {
            Set<net.minecraft.resources.ResourceLocation> seen = new HashSet<>();
            List<CompletableFuture<?>> writes = new ArrayList<>();
            for (AdvancementSubProvider sub : subProviders) {
                sub.generate(lookup, holder -> {
                    if (!seen.add(holder.id())) {
                        throw new IllegalStateException("Duplicate advancement " + holder.id());
                    }
                    // The JSON comes from toJson below rather than from Advancement.CODEC with the
                    // registries, as in Minecraft, so the lookup reaches the sub-providers but
                    // never shapes the written file.
                    writes.add(DataProvider.saveStable(output, toJson(holder.value()), pathProvider.json(holder.id())));
                });
            }
            return CompletableFuture.allOf(writes.toArray(CompletableFuture[]::new));
        });
    }

    @Override
    public String getName() {
        return "Advancements";
    }

    /** An advancement as advancement JSON. */
    public static JsonObject toJson(Advancement advancement) {
        JsonObject json = new JsonObject();
        advancement.parent().ifPresent(parent -> json.addProperty("parent", parent.toString()));
        advancement.display().ifPresent(display -> json.add("display", displayJson(display)));
        JsonObject criteria = new JsonObject();
        advancement.criteria().forEach((name, criterion) -> criteria.add(name, criterionJson(criterion)));
        json.add("criteria", criteria);
        JsonArray requirements = new JsonArray();
        advancement.requirements().requirements().forEach(group -> {
            JsonArray names = new JsonArray();
            group.forEach(names::add);
            requirements.add(names);
        });
        json.add("requirements", requirements);
        JsonObject rewards = new JsonObject();
        if (advancement.rewards().experience() != 0) rewards.addProperty("experience", advancement.rewards().experience());
        if (!advancement.rewards().loot().isEmpty()) {
            JsonArray loot = new JsonArray();
            advancement.rewards().loot().forEach(key -> loot.add(key.location().toString()));
            rewards.add("loot", loot);
        }
        if (!advancement.rewards().recipes().isEmpty()) {
            JsonArray recipes = new JsonArray();
            advancement.rewards().recipes().forEach(id -> recipes.add(id.toString()));
            rewards.add("recipes", recipes);
        }
        if (rewards.size() > 0) json.add("rewards", rewards);
        json.addProperty("sends_telemetry_event", advancement.sendsTelemetryEvent());
        return json;
    }

    private static JsonObject displayJson(DisplayInfo display) {
        JsonObject json = new JsonObject();
        ItemStack icon = display.getIcon();
        JsonObject iconJson = new JsonObject();
        // Only the item id and a count other than one are written; the stack's components, which
        // Minecraft's codec keeps, are dropped.
        iconJson.addProperty("id", String.valueOf(BuiltInRegistries.ITEM.getKey(icon.getItem())));
        if (icon.getCount() != 1) iconJson.addProperty("count", icon.getCount());
        json.add("icon", iconJson);
        json.add("title", componentJson(display.getTitle()));
        json.add("description", componentJson(display.getDescription()));
        display.getBackground().ifPresent(background -> json.addProperty("background", background.toString()));
        json.addProperty("frame", display.getType().getSerializedName());
        json.addProperty("show_toast", display.shouldShowToast());
        json.addProperty("announce_to_chat", display.shouldAnnounceChat());
        json.addProperty("hidden", display.isHidden());
        return json;
    }

    private static JsonObject componentJson(Component component) {
        JsonObject json = new JsonObject();
        // Only a translation key or the flattened plain string is kept; arguments, style and
        // siblings, which Minecraft's component codec writes, are lost.
        if (component.getContents() instanceof TranslatableContents translatable) {
            json.addProperty("translate", translatable.getKey());
        } else {
            json.addProperty("text", component.getString());
        }
        return json;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static JsonObject criterionJson(Criterion<?> criterion) {
        JsonObject json = new JsonObject();
        json.addProperty("trigger", String.valueOf(triggerName(criterion.trigger())));
        Codec codec = criterion.trigger().codec();
        if (codec != null) {
            Object conditions = codec.encodeStart(JsonOps.INSTANCE, criterion.triggerInstance()).getOrThrow();
            if (conditions instanceof JsonObject object && object.size() > 0) json.add("conditions", object);
        }
        return json;
    }

    /** The registered name of a trigger; an unregistered one is named by its class. */
    private static Object triggerName(CriterionTrigger<?> trigger) {
        ResourceLocation key = BuiltInRegistries.TRIGGER_TYPE.getKey(trigger);
        // Minecraft's registry codec gives an encoding error for such a trigger rather than any
        // name.
        return key != null ? key : trigger.getClass().getName();
    }
}
