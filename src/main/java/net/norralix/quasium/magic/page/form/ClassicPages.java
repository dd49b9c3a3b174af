package net.norralix.quasium.magic.page.form;

import java.util.List;
import java.util.stream.Stream;

import net.minecraft.resources.ResourceLocation;
import net.norralix.quasium.magic.page.SpellPage;
import net.norralix.quasium.magic.page.TetradContents;

/**
 * The classic Quasium spells as pages.
 *
 * <p>{@link #starter} fills a tetrad's first two slots with the frost and ember breaths. Hidden spells
 * are given as seals rather than composed pages.
 */
public final class ClassicPages {

	/* Composed pages: each labelled with its spell id, with its form, hearts and tops. */
	public static final SpellPage FROST_BREATH = composed("frost_breath", "cone", List.of("frost", "soak"), List.of());
	public static final SpellPage EMBER_BREATH = composed("ember_breath", "beam", List.of("heat"), List.of());

	/**
	 * FROST_BREATH and EMBER_BREATH appear here as the same instances that starter places, in this
	 * listed order.
	 */
	public static final List<SpellPage> COMPOSED = List.of(
			FROST_BREATH,
			EMBER_BREATH,
			composed("healing_steam", "cloud", List.of("healing", "soak"), List.of()),
			composed("smoke_screen", "cloud", List.of("blind", "soak"), List.of("length")),
			composed("heavy_smoke", "cloud", List.of("heaviness", "blind"), List.of()),
			composed("whisper_of_coals", "wave", List.of("whisper"), List.of()),
			composed("ring_trap", "ring", List.of("shackles"), List.of()),
			composed("sprout", "cone", List.of("growth", "soak"), List.of()));

	/*
	 * Hidden spells appear as seals rather than composed pages: no form or hearts, only the spell id as the seal.
	 */
	public static final List<SpellPage> SEALS = Stream.of(
					"ring_shield", "ring_portal", "smoke_step",
					"waking_dream", "fume", "delirium_breath", "delocalization")
			.map(spell -> seal(ResourceLocation.fromNamespaceAndPath("quasium", spell)))
			.toList();

	private ClassicPages() {
	}

	/** The seal a hidden spell arrives as — its spell id as the seal text. */
	public static SpellPage seal(ResourceLocation spell) {
		// A seal has no form, hearts or tops. Its last field is spell.toString(), the exact string
		// PageSeals.fill compares against, so the two must stay in the same form.
		return new SpellPage(label(spell), "", List.of(), List.of(), "", spell.toString());
	}

	/** A tetrad of the given size holding the two starter breaths in its first slots. */
	public static TetradContents starter(int size) {
		// Writes slots 0 and 1, so size is expected to be at least two.
		return TetradContents.empty(size)
				.with(0, FROST_BREATH)
				.with(1, EMBER_BREATH);
	}

	/** The page label for a spell — @ plus its id. */
	static String label(ResourceLocation spell) {
		// ResourceLocation prints as namespace:path, so quasium's frost_breath becomes
		// "@quasium:frost_breath".
		return "@" + spell;
	}

	private static SpellPage composed(String spell, String form, List<String> hearts, List<String> tops) {
		// The seal field is empty, so PageSeals.fill never mistakes a composed page for a seal.
		return new SpellPage(label(ResourceLocation.fromNamespaceAndPath("quasium", spell)), form, hearts, tops, "", "");
	}
}
