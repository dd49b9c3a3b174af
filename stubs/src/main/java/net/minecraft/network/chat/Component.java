// Stand-in for net.minecraft (not served by any registry): only what quasium calls.
package net.minecraft.network.chat;

import com.mojang.brigadier.Message;
import java.util.List;
import net.minecraft.network.chat.contents.KeybindContents;
import net.minecraft.network.chat.contents.PlainTextContents;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;

public interface Component extends Message {
    Style getStyle();

    ComponentContents getContents();

    List<Component> getSiblings();

    @Override
    default String getString() {
        StringBuilder out = new StringBuilder(getContents().render());
        for (Component sibling : getSiblings()) out.append(sibling.getString());
        return out.toString();
    }

    default String getString(int maxLength) {
        String text = getString();
        return text.length() > maxLength ? text.substring(0, maxLength) : text;
    }

    default MutableComponent plainCopy() {
        return MutableComponent.create(getContents());
    }

    default MutableComponent copy() {
        MutableComponent copy = MutableComponent.create(getContents()).setStyle(getStyle());
        for (Component sibling : getSiblings()) copy.append(sibling.copy());
        return copy;
    }

    default FormattedCharSequence getVisualOrderText() {
        List<FormattedCharSequence> parts = new java.util.ArrayList<>();
        collect(this, Style.EMPTY, parts);
        return FormattedCharSequence.composite(parts);
    }

    private static void collect(Component component, Style parent, List<FormattedCharSequence> parts) {
        Style style = component.getStyle().applyTo(parent);
        parts.add(FormattedCharSequence.forward(component.getContents().render(), style));
        for (Component sibling : component.getSiblings()) collect(sibling, style, parts);
    }

    /**
     * Each entry keeps its component's contents and own style, empty ones included. Minecraft's
     * version instead yields a literal for each non-empty piece of text, carrying the style merged
     * from its parents.
     */
    default List<Component> toFlatList() {
        List<Component> out = new java.util.ArrayList<>();
        out.add(plainCopy().setStyle(getStyle()));
        for (Component sibling : getSiblings()) out.addAll(sibling.toFlatList());
        return out;
    }

    static Component nullToEmpty(String text) {
        return text != null ? literal(text) : CommonComponents.EMPTY;
    }

    static MutableComponent literal(String text) {
        return MutableComponent.create(PlainTextContents.create(text));
    }

    static MutableComponent translatable(String key) {
        return MutableComponent.create(new TranslatableContents(key, null, TranslatableContents.NO_ARGS));
    }

    static MutableComponent translatable(String key, Object... args) {
        return MutableComponent.create(new TranslatableContents(key, null, args));
    }

    /**
     * Args are passed on unchanged. Minecraft's version first turns each arg that is neither a
     * Component nor an allowed primitive into its String form.
     */
    static MutableComponent translatableEscape(String key, Object... args) {
        return translatable(key, args);
    }

    static MutableComponent translatableWithFallback(String key, String fallback) {
        return MutableComponent.create(new TranslatableContents(key, fallback, TranslatableContents.NO_ARGS));
    }

    static MutableComponent translatableWithFallback(String key, String fallback, Object... args) {
        return MutableComponent.create(new TranslatableContents(key, fallback, args));
    }

    static MutableComponent empty() {
        return MutableComponent.create(PlainTextContents.EMPTY);
    }

    static MutableComponent keybind(String name) {
        return MutableComponent.create(new KeybindContents(name));
    }

    static Component translationArg(ResourceLocation id) {
        return literal(id.toString());
    }

    static Component translationArg(java.util.UUID id) {
        return literal(id.toString());
    }

    static Component translationArg(Message message) {
        return message instanceof Component component ? component : literal(message.getString());
    }
}
