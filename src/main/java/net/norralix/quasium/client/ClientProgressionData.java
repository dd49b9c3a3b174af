/*
 * Client copy of the progression articles, keyed by id in arrival order, plus the keys of claimed
 * articles; each setter replaces its whole collection.
 */
package net.norralix.quasium.client;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import net.minecraft.resources.ResourceLocation;
import net.norralix.quasium.progression.ProgressionArticle;

public class ClientProgressionData {

    private static Map<ResourceLocation, ProgressionArticle> articles = Map.of();
    /** Keys of articles the player has already claimed. */
    private static Set<String> claimed = Set.of();

    public static void setArticles(Collection<ProgressionArticle> received) {
        Map<ResourceLocation, ProgressionArticle> byId = new LinkedHashMap<>();
        for (ProgressionArticle article : received) {
            // A later article with the same id replaces the earlier value but keeps its first
            // position in iteration order.
            byId.put(article.getId(), article);
        }
        articles = byId;
    }

    public static Map<ResourceLocation, ProgressionArticle> getArticles() {
        return articles;
    }

    public static void setClaimed(Collection<String> received) {
        claimed = Set.copyOf(received);
    }

    public static boolean isClaimed(ResourceLocation article) {
        // Claims are matched on the id's string form, namespace:path.
        return claimed.contains(article.toString());
    }
}
