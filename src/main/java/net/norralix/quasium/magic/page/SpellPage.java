/*
 * The scribed content of one spell page, as an immutable record. It has two codecs: `CODEC` for
 * stored data, where every field is optional and defaults to empty within the length limits, and
 * `STREAM_CODEC` for the network. `isEmpty` and `canonical` let callers skip blank pages and
 * compare pages by their content alone.
 */
package net.norralix.quasium.magic.page;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import io.netty.buffer.ByteBuf;

import java.util.List;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;

/**
 * One page's scribed content: a name, a form, up to three heart modifiers and four top
 * modifiers, an overflow and a seal, all optional.
 */
public record SpellPage(
		String name,
		String form,
		List<String> hearts,
		List<String> tops,
		String overflow,
		String seal) {

	public static final int MAX_NAME = 32;
	public static final int MAX_HEARTS = 3;
	public static final int MAX_TOPS = 4;

	public static final SpellPage EMPTY = new SpellPage("", "", List.of(), List.of(), "", "");

	/**
	 * Stored form: a name of up to 32 characters, at most 3 hearts and 4 tops; any missing field
	 * decodes as an empty string or list.
	 */
	public static final Codec<SpellPage> CODEC = RecordCodecBuilder.create(i -> i.group(
			Codec.string(0, MAX_NAME).optionalFieldOf("name", "").forGetter(SpellPage::name),
			Codec.STRING.optionalFieldOf("form", "").forGetter(SpellPage::form),
			Codec.STRING.listOf(0, MAX_HEARTS).optionalFieldOf("hearts", List.of()).forGetter(SpellPage::hearts),
			Codec.STRING.listOf(0, MAX_TOPS).optionalFieldOf("tops", List.of()).forGetter(SpellPage::tops),
			Codec.STRING.optionalFieldOf("overflow", "").forGetter(SpellPage::overflow),
			Codec.STRING.optionalFieldOf("seal", "").forGetter(SpellPage::seal)
	).apply(i, SpellPage::new));

	/**
	 * Network form: the name uses a 128 length bound, hearts and tops are bounded by `MAX_HEARTS`
	 * and `MAX_TOPS`, and the other strings use `STRING_UTF8`'s limit.
	 */
	public static final StreamCodec<ByteBuf, SpellPage> STREAM_CODEC = StreamCodec.composite(
			ByteBufCodecs.stringUtf8(128), SpellPage::name,
			ByteBufCodecs.STRING_UTF8, SpellPage::form,
			ByteBufCodecs.STRING_UTF8.apply(ByteBufCodecs.list(MAX_HEARTS)), SpellPage::hearts,
			ByteBufCodecs.STRING_UTF8.apply(ByteBufCodecs.list(MAX_TOPS)), SpellPage::tops,
			ByteBufCodecs.STRING_UTF8, SpellPage::overflow,
			ByteBufCodecs.STRING_UTF8, SpellPage::seal,
			SpellPage::new);

	public SpellPage {
		// `List.copyOf` gives unmodifiable lists and throws on null elements, so the record cannot
		// be changed through a list passed to it.
		hearts = List.copyOf(hearts);
		tops = List.copyOf(tops);
	}

	public boolean isEmpty() {
		// Only form and seal count; a page with just a name or modifiers is still empty.
		return form.isEmpty() && seal.isEmpty();
	}

	/** Whether this page carries a seal. */
	public boolean isSeal() {
		return !seal.isEmpty();
	}

	public SpellPage named(String newName) {
		return new SpellPage(newName, form, hearts, tops, overflow, seal);
	}

	/** A pipe-separated key of the page's content, leaving out its name. */
	public String canonical() {
		// For example, form "bolt" with hearts [a, b] and nothing else gives "bolt|a,b|||", and
		// renamed copies of that page share the key.
		return form + "|" + String.join(",", hearts) + "|" + String.join(",", tops)
				+ "|" + overflow + "|" + seal;
	}
}
