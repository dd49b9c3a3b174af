// Stand-in for mezz.jei (not served by any registry): the recording side the host runs the plugins against.
package mezz.jei.api.recording;

import mezz.jei.api.gui.drawable.IDrawable;
import mezz.jei.api.helpers.IGuiHelper;
import net.minecraft.world.level.ItemLike;

public class PlainGuiHelper implements IGuiHelper {
    @Override
    public IDrawable createDrawableItemLike(ItemLike item) {
        return new PlainDrawable("item:" + item.asItem(), 16, 16);
    }

    @Override
    public IDrawable createBlankDrawable(int width, int height) {
        return new PlainDrawable("blank", width, height);
    }

    @Override
    public IDrawable getRecipeArrow() {
        return new PlainDrawable("arrow", 24, 17);
    }

    @Override
    public IDrawable getRecipePlusSign() {
        return new PlainDrawable("plus", 13, 13);
    }
}
