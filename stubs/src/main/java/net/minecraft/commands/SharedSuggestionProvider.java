// Stand-in for net.minecraft (not served by any registry): only what quasium calls.
package net.minecraft.commands;

import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import java.util.Arrays;
import java.util.Locale;
import java.util.concurrent.CompletableFuture;
import java.util.function.Function;
import java.util.stream.Stream;
import net.minecraft.resources.ResourceLocation;

public interface SharedSuggestionProvider {
    boolean hasPermission(int level);

    static boolean matchesSubStr(String input, String candidate) {
        for (int i = 0; !candidate.startsWith(input, i); i++) {
            i = candidate.indexOf('_', i);
            if (i < 0) return false;
        }
        return true;
    }

    static CompletableFuture<Suggestions> suggest(Iterable<String> values, SuggestionsBuilder builder) {
        String remaining = builder.getRemaining().toLowerCase(Locale.ROOT);
        for (String value : values) {
            if (matchesSubStr(remaining, value.toLowerCase(Locale.ROOT))) builder.suggest(value);
        }
        return builder.buildFuture();
    }

    static CompletableFuture<Suggestions> suggest(Stream<String> values, SuggestionsBuilder builder) {
        return suggest(values::iterator, builder);
    }

    static CompletableFuture<Suggestions> suggest(String[] values, SuggestionsBuilder builder) {
        return suggest(Arrays.asList(values), builder);
    }

    static CompletableFuture<Suggestions> suggestResource(Iterable<ResourceLocation> values, SuggestionsBuilder builder) {
        String remaining = builder.getRemaining().toLowerCase(Locale.ROOT);
        for (ResourceLocation id : values) {
            String text = id.toString();
            if (matchesSubStr(remaining, text) || matchesSubStr(remaining, id.getPath())) builder.suggest(text);
        }
        return builder.buildFuture();
    }

    static CompletableFuture<Suggestions> suggestResource(Stream<ResourceLocation> values, SuggestionsBuilder builder) {
        return suggestResource(values::iterator, builder);
    }

    /**
     * The tooltip function is never applied, so each suggestion carries no tooltip, unlike
     * Minecraft, which attaches the tooltip to every suggestion it makes here.
     */
    static <T> CompletableFuture<Suggestions> suggestResource(Iterable<T> values, SuggestionsBuilder builder, Function<T, ResourceLocation> toId,
                                                              Function<T, com.mojang.brigadier.Message> tooltip) {
        String remaining = builder.getRemaining().toLowerCase(Locale.ROOT);
        for (T value : values) {
            ResourceLocation id = toId.apply(value);
            if (matchesSubStr(remaining, id.toString()) || matchesSubStr(remaining, id.getPath())) builder.suggest(id.toString());
        }
        return builder.buildFuture();
    }
}
