package net.norralix.quasium.magic.page.form;

import java.util.List;

import net.minecraft.resources.ResourceLocation;
import net.norralix.quasium.magic.page.SpellPage;

/**
 * The four first pages: each a single form with its hearts and an echo top.
 */
public final class FirstPages {

	private static final String ECHO = "echo";

	public static final List<SpellPage> ALL = List.of(
			page("first_embers", "beam", List.of("heat")),
			page("first_frost", "bolt", List.of("frost")),
			page("first_ash", "cone", List.of("choke", "blind")),
			page("first_nectar", "cloud", List.of("healing")));

	private FirstPages() {
	}

	private static SpellPage page(String name, String form, List<String> hearts) {
		// Every first page carries the echo top.
		return new SpellPage(ClassicPages.label(ResourceLocation.fromNamespaceAndPath("quasium", name)), form, hearts, List.of(ECHO), "", "");
	}
}
