// Stand-in for mezz.jei (not served by any registry): only what quasium calls.
package mezz.jei.api.recipe;

public interface IFocusGroup {
    /** No focus: the recipe is shown on its own. */
    IFocusGroup EMPTY = new IFocusGroup() {
    };
}
