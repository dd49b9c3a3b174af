// Stand-in for mezz.jei (not served by any registry): only what quasium calls.
package mezz.jei.api.helpers;

public interface IJeiHelpers {
    IGuiHelper getGuiHelper();
}
