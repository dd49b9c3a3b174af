// Stand-in for mezz.jei (not served by any registry): only what quasium calls.
package mezz.jei.api.helpers;

import mezz.jei.api.gui.drawable.IDrawable;
import net.minecraft.world.level.ItemLike;

public interface IGuiHelper {
    IDrawable createDrawableItemLike(ItemLike item);

    IDrawable createBlankDrawable(int width, int height);

    IDrawable getRecipeArrow();

    IDrawable getRecipePlusSign();
}
