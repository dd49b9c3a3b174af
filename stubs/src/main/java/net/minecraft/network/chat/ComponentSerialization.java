// Stand-in for net.minecraft (not served by any registry): only what quasium calls.
package net.minecraft.network.chat;

import com.mojang.datafixers.util.Either;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import io.netty.buffer.ByteBuf;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.chat.contents.KeybindContents;
import net.minecraft.network.chat.contents.PlainTextContents;
import net.minecraft.network.chat.contents.TranslatableContents;

public class ComponentSerialization {
    public static final Codec<Component> CODEC = Codec.recursive("Component", ComponentSerialization::createCodec);
    /**
     * In Minecraft, FLAT_CODEC stores a component as one JSON string. Here it is the same codec as
     * CODEC, so it encodes to the same nested structure.
     */
    public static final Codec<Component> FLAT_CODEC = CODEC;
    public static final StreamCodec<RegistryFriendlyByteBuf, Component> STREAM_CODEC = ByteBufCodecs.fromCodecWithRegistries(CODEC);
    public static final StreamCodec<RegistryFriendlyByteBuf, Optional<Component>> OPTIONAL_STREAM_CODEC = ByteBufCodecs.optional(STREAM_CODEC);
    /**
     * The trusted codecs equal the plain ones here. Minecraft's trusted variants read NBT without
     * its size limit.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, Component> TRUSTED_STREAM_CODEC = STREAM_CODEC;
    public static final StreamCodec<RegistryFriendlyByteBuf, Optional<Component>> TRUSTED_OPTIONAL_STREAM_CODEC = OPTIONAL_STREAM_CODEC;
    public static final StreamCodec<ByteBuf, Component> TRUSTED_CONTEXT_FREE_STREAM_CODEC = ByteBufCodecs.fromCodec(CODEC);

    /**
     * Only color and the five boolean formats are encoded. Minecraft's style codec also carries
     * click and hover events, insertion and font.
     */
    private static final MapCodec<Style> STYLE_CODEC = RecordCodecBuilder.mapCodec(i -> i.group(
            TextColor.CODEC.optionalFieldOf("color").forGetter(s -> Optional.ofNullable(s.getColor())),
            Codec.BOOL.optionalFieldOf("bold").forGetter(s -> s.isBold() ? Optional.of(true) : Optional.empty()),
            Codec.BOOL.optionalFieldOf("italic").forGetter(s -> s.isItalic() ? Optional.of(true) : Optional.empty()),
            Codec.BOOL.optionalFieldOf("underlined").forGetter(s -> s.isUnderlined() ? Optional.of(true) : Optional.empty()),
            Codec.BOOL.optionalFieldOf("strikethrough").forGetter(s -> s.isStrikethrough() ? Optional.of(true) : Optional.empty()),
            Codec.BOOL.optionalFieldOf("obfuscated").forGetter(s -> s.isObfuscated() ? Optional.of(true) : Optional.empty())
    ).apply(i, (color, bold, italic, underlined, strikethrough, obfuscated) -> Style.EMPTY.withColor(color.orElse(null))
            .withBold(bold.orElse(null)).withItalic(italic.orElse(null)).withUnderlined(underlined.orElse(null))
            .withStrikethrough(strikethrough.orElse(null)).withObfuscated(obfuscated.orElse(null))));

    private static Codec<Component> createCodec(Codec<Component> self) {
        Codec<Object> argCodec = Codec.either(self, Codec.STRING).xmap(
                either -> either.map(c -> (Object) c, s -> (Object) s),
                arg -> arg instanceof Component c ? Either.left(c) : Either.right(String.valueOf(arg)));
        // Only text, translate and keybind contents are handled, and any other contents encode as
        // empty text. Minecraft's codec also handles score, selector and nbt contents.
        Codec<Component> full = RecordCodecBuilder.create(i -> i.group(
                Codec.STRING.optionalFieldOf("text").forGetter(c -> c.getContents() instanceof PlainTextContents p ? Optional.of(p.text()) : Optional.empty()),
                Codec.STRING.optionalFieldOf("translate").forGetter(c -> c.getContents() instanceof TranslatableContents t ? Optional.of(t.getKey()) : Optional.empty()),
                Codec.STRING.optionalFieldOf("fallback").forGetter(c -> c.getContents() instanceof TranslatableContents t ? Optional.ofNullable(t.getFallback()) : Optional.empty()),
                argCodec.listOf().optionalFieldOf("with").forGetter(c -> c.getContents() instanceof TranslatableContents t && t.getArgs().length > 0
                        ? Optional.of(Arrays.asList(t.getArgs())) : Optional.empty()),
                Codec.STRING.optionalFieldOf("keybind").forGetter(c -> c.getContents() instanceof KeybindContents k ? Optional.of(k.getName()) : Optional.empty()),
                STYLE_CODEC.forGetter(Component::getStyle),
                self.listOf().optionalFieldOf("extra", List.of()).forGetter(Component::getSiblings)
        ).apply(i, (text, translate, fallback, with, keybind, style, extra) -> {
            MutableComponent out;
            if (translate.isPresent()) {
                out = MutableComponent.create(new TranslatableContents(translate.get(), fallback.orElse(null), with.map(List::toArray).orElse(TranslatableContents.NO_ARGS)));
            } else if (keybind.isPresent()) {
                out = Component.keybind(keybind.get());
            } else {
                out = Component.literal(text.orElse(""));
            }
            out.setStyle(style);
            new ArrayList<>(extra).forEach(out::append);
            return out;
        }));
        return Codec.either(Codec.STRING, full).xmap(
                either -> either.map(Component::literal, c -> c),
                c -> c.getContents() instanceof PlainTextContents && c.getStyle().isEmpty() && c.getSiblings().isEmpty()
                        ? Either.left(c.getString()) : Either.right(c));
    }

}
