package net.norralix.quasium.magic.page;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.norralix.quasium.magic.Spell;

/**
 * Display names of the page records, each catalog id under its own translation key.
 *
 * <p>A {@code #} prefix marks a form id, an {@code @} prefix marks a seal id, and any other
 * label is shown as it is.
 */
public final class PageLabels {
    private PageLabels() {
    }

    public static Component of(final String id) {
        if (id.startsWith("#")) {
            return form(id.substring(1));
        }
        if (id.startsWith("@")) {
            ResourceLocation seal = ResourceLocation.tryParse(id.substring(1));
            if (seal != null) {
                return Spell.displayName(seal);
            }
        }
        return Component.literal(id);
    }

    public static Component form(final String id) {
        return Component.translatable("quasium.page.form." + id);
    }

    public static Component effect(final String id) {
        return Component.translatable("quasium.page.effect." + id);
    }

    public static Component top(final String id) {
        return Component.translatable("quasium.page.top." + id);
    }

    public static Component accord(final String id) {
        return Component.translatable("quasium.page.accord." + id);
    }
}
