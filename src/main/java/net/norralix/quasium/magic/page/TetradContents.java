package net.norralix.quasium.magic.page;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import io.netty.buffer.ByteBuf;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.util.Mth;

/**
 * The scribed pages inside a tetrad, with the index of the active page.
 */
public record TetradContents(List<SpellPage> pages, int active) {

	/** Most pages the codecs accept. */
	public static final int MAX_PAGES = 16;

	public static final Codec<TetradContents> CODEC = RecordCodecBuilder.create(i -> i.group(
			SpellPage.CODEC.listOf(0, MAX_PAGES).fieldOf("pages").forGetter(TetradContents::pages),
			Codec.INT.optionalFieldOf("active", 0).forGetter(TetradContents::active)
	).apply(i, TetradContents::new));

	public static final StreamCodec<ByteBuf, TetradContents> STREAM_CODEC = StreamCodec.composite(
			SpellPage.STREAM_CODEC.apply(ByteBufCodecs.list(MAX_PAGES)), TetradContents::pages,
			ByteBufCodecs.VAR_INT, TetradContents::active,
			TetradContents::new);

	public TetradContents {
		pages = List.copyOf(pages);
		// Active is always a valid index. With 4 pages, 7 clamps to 3 and -2 to 0; with no pages
		// it is 0.
		active = pages.isEmpty() ? 0 : Mth.clamp(active, 0, pages.size() - 1);
	}

	public static TetradContents empty(int size) {
		return new TetradContents(Collections.nCopies(size, SpellPage.EMPTY), 0);
	}

	public int size() {
		return pages.size();
	}

	public SpellPage page(int index) {
		// Out-of-range reads give an empty page instead of throwing.
		return index >= 0 && index < pages.size() ? pages.get(index) : SpellPage.EMPTY;
	}

	public SpellPage activePage() {
		return page(active);
	}

	public TetradContents with(int index, SpellPage page) {
		if (index < 0 || index >= pages.size()) {
			return this;
		}
		List<SpellPage> next = new ArrayList<>(pages);
		next.set(index, page);
		return new TetradContents(next, active);
	}

	public TetradContents withActive(int index) {
		return new TetradContents(pages, index);
	}

	/** Grows or shrinks to a new page count, padding or dropping at the end. */
	public TetradContents resized(int size) {
		List<SpellPage> next = new ArrayList<>(pages.subList(0, Math.min(size, pages.size())));
		while (next.size() < size) {
			next.add(SpellPage.EMPTY);
		}
		// The constructor re-clamps active, so shrinking below it moves it to the last page.
		return new TetradContents(next, active);
	}

	/** The next page that has content, stepping by the given direction; {@code from} if there is none. */
	public int nextFilled(int from, int step) {
		// Counting from 1 up to size checks the start page last. With size 4, from 1 and step -1,
		// it tries 0, 3, 2, 1. With no pages the loop never runs.
		for (int i = 1; i <= pages.size(); i++) {
			int index = Math.floorMod(from + step * i, pages.size());
			if (!pages.get(index).isEmpty()) {
				return index;
			}
		}
		return from;
	}
}
