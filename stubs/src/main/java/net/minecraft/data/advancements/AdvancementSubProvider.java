// Stand-in for net.minecraft (not served by any registry): only what quasium calls.
package net.minecraft.data.advancements;

import java.util.function.Consumer;
import net.minecraft.advancements.Advancement;
import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.core.HolderLookup;
import net.minecraft.resources.ResourceLocation;

/** Hands advancements to the advancement provider. */
@FunctionalInterface
public interface AdvancementSubProvider {
    void generate(HolderLookup.Provider registries, Consumer<AdvancementHolder> saver);

    /** An advancement that stands only for its id, to be named as a parent; it is not written. */
    static AdvancementHolder createPlaceholder(String id) {
        Advancement advancement = Advancement.Builder.advancement().build(ResourceLocation.parse(id)).value();
        return new AdvancementHolder(ResourceLocation.parse(id), advancement);
    }
}
