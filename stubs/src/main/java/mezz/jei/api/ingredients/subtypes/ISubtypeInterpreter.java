// Stand-in for mezz.jei (not served by any registry): only what quasium calls.
package mezz.jei.api.ingredients.subtypes;

import org.jetbrains.annotations.Nullable;

/** Tells stacks of one item apart: stacks with equal subtype data are one entry. */
public interface ISubtypeInterpreter<T> {
    @Nullable
    Object getSubtypeData(T ingredient, UidContext context);

    String getLegacyStringSubtypeInfo(T ingredient, UidContext context);
}
