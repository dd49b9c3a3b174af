/*
 * Loads progression articles from JSON on each resource reload and keeps them in a map keyed by
 * resource id. The superclass reads every JSON file in the progression_articles folder and passes
 * them to apply, keyed by id. apply turns each one into a ProgressionArticle with Gson and stamps
 * it with that id.
 */
package net.norralix.quasium.progression.manager;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.mojang.logging.LogUtils;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.SimpleJsonResourceReloadListener;
import net.minecraft.util.profiling.ProfilerFiller;
import net.norralix.quasium.progression.ProgressionArticle;

import org.slf4j.Logger;

/**
 * A data manager for progression articles.
 */
public class ProgressionArticleManager extends SimpleJsonResourceReloadListener {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().disableHtmlEscaping().create();
    private static final Logger LOGGER = LogUtils.getLogger();
    private static final String FOLDER_NAME = "progression_articles";

    private Map<ResourceLocation, ProgressionArticle> articles = new HashMap<>();

    public ProgressionArticleManager() {
        super(GSON, FOLDER_NAME);
    }

    @Override
    protected void apply(Map<ResourceLocation, JsonElement> pObject, ResourceManager pResourceManager, ProfilerFiller pProfiler) {
        // Emptying the map first means articles whose files were removed do not survive a reload.
        articles.clear();
        
        for (Map.Entry<ResourceLocation, JsonElement> entry : pObject.entrySet()) {
            ResourceLocation id = entry.getKey();
            try {
                ProgressionArticle article = GSON.fromJson(entry.getValue(), ProgressionArticle.class);
                // The id comes from the file's location, not from its JSON, so it is set after
                // parsing.
                article.setId(id);
                articles.put(id, article);
            } catch (Exception e) {
                // A malformed file is logged and skipped, and the other articles still load.
                LOGGER.error("Failed to load progression article: {}", id, e);
            }
        }
        
        LOGGER.debug("Loaded {} progression articles.", articles.size());
    }

    public Map<ResourceLocation, ProgressionArticle> getArticles() {
        // This is the same map object that apply clears and refills, not a snapshot.
        return articles;
    }
}
