// Stand-in for dev.emi (not served by any registry): only what quasium calls.
package dev.emi.emi.api.recipe;

public class BasicEmiRecipe {
}
