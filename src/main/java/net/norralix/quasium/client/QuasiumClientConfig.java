package net.norralix.quasium.client;

import net.neoforged.neoforge.common.ModConfigSpec;

/**
 * Client-side options for the progression book and the recipe viewers.
 */
public final class QuasiumClientConfig {
    private static final ModConfigSpec.Builder BUILDER = new ModConfigSpec.Builder();

    /**
     * Hide the recipes that have not been unlocked from the book and the recipe viewers.
     */
    public static final ModConfigSpec.BooleanValue HIDE_LOCKED_RECIPES = BUILDER
            .comment("Hide how to craft mod items in the progression book, JEI and EMI until the recipe is unlocked")
            .define("hideLockedRecipes", true);

    /**
     * Dark pages with light words. The book carries a moon-and-sun button that flips this
     * same option.
     */
    public static final ModConfigSpec.BooleanValue DARK_BOOK = BUILDER
            .comment("Dark pages with light text in the progression book; the moon and sun button in the book flips it")
            .define("darkBook", false);

    /**
     * Static fields initialize top to bottom, so only options defined above this line are in the
     * spec.
     */
    public static final ModConfigSpec SPEC = BUILDER.build();

    private QuasiumClientConfig() {}

    /** Flip the theme and save it. */
    public static void flipDarkBook() {
        DARK_BOOK.set(!DARK_BOOK.get());
        // set only changes the value in memory. save writes it to the config file so the flip
        // persists.
        DARK_BOOK.save();
    }
}
