// Stand-in for mezz.jei (not served by any registry): only what quasium calls.
package mezz.jei.api.ingredients.subtypes;

public enum UidContext {
    Ingredient,
    Recipe
}
