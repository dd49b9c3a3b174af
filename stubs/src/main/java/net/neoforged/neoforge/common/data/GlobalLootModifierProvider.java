// Stand-in for net.neoforged (not served by any registry): only what quasium calls.
package net.neoforged.neoforge.common.data;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.serialization.JsonOps;
import com.mojang.serialization.MapCodec;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import net.minecraft.core.HolderLookup;
import net.minecraft.data.CachedOutput;
import net.minecraft.data.DataProvider;
import net.minecraft.data.PackOutput;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.common.conditions.ICondition;
import net.neoforged.neoforge.common.loot.IGlobalLootModifier;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

/**
 * Writes one file per modifier under data/&lt;modid&gt;/loot_modifiers, each with the modifier's
 * registered codec as its type, and lists them in data/neoforge/loot_modifiers/global_loot_modifiers.json.
 */
public abstract class GlobalLootModifierProvider implements DataProvider {
    private final PackOutput output;
    private final CompletableFuture<HolderLookup.Provider> registries;
    private final String modid;
    private final Map<String, IGlobalLootModifier> toSerialize = new LinkedHashMap<>();

    public GlobalLootModifierProvider(PackOutput output, CompletableFuture<HolderLookup.Provider> registries, String modid) {
        this.output = output;
        this.registries = registries;
        this.modid = modid;
    }

    /** Adds the modifiers with {@link #add}. */
    protected abstract void start();

    /**
     * The conditions are ignored, so the written modifier files carry none, unlike NeoForge's
     * provider, which writes them into each modifier's file.
     */
    public <T extends IGlobalLootModifier> void add(String modifier, T instance, ICondition... conditions) {
        if (toSerialize.putIfAbsent(modifier, instance) != null) {
            throw new IllegalStateException("Duplicate loot modifier " + modifier);
        }
    }

    @Override
    public CompletableFuture<?> run(CachedOutput cache) {
        return registries.thenCompose(lookup -> {
            toSerialize.clear();
            start();
            Path root = output.getOutputFolder(PackOutput.Target.DATA_PACK);
            List<CompletableFuture<?>> writes = new ArrayList<>();
            JsonArray entries = new JsonArray();
            toSerialize.forEach((name, modifier) -> {
                ResourceLocation id = ResourceLocation.fromNamespaceAndPath(modid, name);
                entries.add(id.toString());
                writes.add(DataProvider.saveStable(cache, toJson(modifier),
                        root.resolve(modid).resolve("loot_modifiers").resolve(name + ".json")));
            });
            JsonObject list = new JsonObject();
            list.addProperty("replace", false);
            list.add("entries", entries);
            writes.add(DataProvider.saveStable(cache, list,
                    root.resolve("neoforge").resolve("loot_modifiers").resolve("global_loot_modifiers.json")));
            return CompletableFuture.allOf(writes.toArray(CompletableFuture[]::new));
        });
    }

    @SuppressWarnings("unchecked")
    private static <T extends IGlobalLootModifier> JsonElement toJson(T modifier) {
        MapCodec<T> codec = (MapCodec<T>) modifier.codec();
        ResourceLocation type = NeoForgeRegistries.GLOBAL_LOOT_MODIFIER_SERIALIZERS.getKey(codec);
        if (type == null) {
            throw new IllegalStateException("Loot modifier codec not registered: " + modifier.getClass().getName());
        }
        JsonObject json = codec.codec().encodeStart(JsonOps.INSTANCE, modifier).getOrThrow().getAsJsonObject();
        JsonObject out = new JsonObject();
        out.addProperty("type", type.toString());
        json.entrySet().forEach(e -> out.add(e.getKey(), e.getValue()));
        return out;
    }

    @Override
    public String getName() {
        return "Global Loot Modifiers : " + modid;
    }
}
