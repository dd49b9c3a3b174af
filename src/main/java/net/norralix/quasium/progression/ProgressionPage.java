package net.norralix.quasium.progression;

import java.util.List;

/**
 * One page of a book article, read by Gson with the article. Every field may be left out.
 */
public class ProgressionPage {

    /** Translation key of the page text. */
    private String text;
    /** Recipe id shown on the page. */
    private String recipe;
    /** Output item id of the anvil recipe shown on the page. */
    private String anvil;
    /** Ritual recipe id shown on the page. */
    private String ritual;
    /** Item ids shown on the page. */
    private List<String> items = List.of();
    /** Config value names filled into the text. */
    private List<String> args = List.of();

    public String getText() {
        return text;
    }

    public String getRecipe() {
        return recipe;
    }

    public String getAnvil() {
        return anvil;
    }

    public String getRitual() {
        return ritual;
    }

    public List<String> getItems() {
        // A null list, as Gson leaves an explicit null, reads as empty.
        return items == null ? List.of() : items;
    }

    public List<String> getArgs() {
        return args == null ? List.of() : args;
    }
}
