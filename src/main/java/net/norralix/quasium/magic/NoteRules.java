package net.norralix.quasium.magic;

import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import net.minecraft.resources.ResourceLocation;

/** The active derivation rules, highest priority first. */
public final class NoteRules {

	private static volatile List<NoteRule> rules = List.of();

	private NoteRules() {
	}

	/**
	 * Install the loaded rule files. Files apply in id order, then the whole set stable-sorts by
	 * priority, highest first, so equal priorities keep a deterministic id order.
	 */
	public static void set(Map<ResourceLocation, List<NoteRule>> loaded) {
		// The TreeMap walks files in id order. The sort is stable, so rules with equal priority
		// keep that file order and their order within each file.
		rules = new TreeMap<>(loaded).values().stream()
				.flatMap(Collection::stream)
				.sorted(Comparator.comparingInt(NoteRule::priority).reversed())
				.toList();
	}

	public static List<NoteRule> all() {
		return rules;
	}
}
