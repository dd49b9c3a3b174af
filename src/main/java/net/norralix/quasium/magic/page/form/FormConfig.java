/*
 * Each field adds one entry, in declaration order, to a single shared builder, and SPEC is built
 * from that builder after every entry is defined.
 */
package net.norralix.quasium.magic.page.form;

import net.neoforged.neoforge.common.ModConfigSpec;

/**
 * Tunables for the composable forms, kept in the common config.
 *
 * <p>Registered as {@code quasium-forms.toml}.
 */
public final class FormConfig {

	/**
	 * Static fields initialise top to bottom, so every entry must be declared between this builder
	 * and SPEC.
	 */
	private static final ModConfigSpec.Builder BUILDER = new ModConfigSpec.Builder();

	// Smoke
	public static final ModConfigSpec.DoubleValue VEIL_DEPTH = BUILDER
			.comment("Thickness of a smoke veil in blocks")
			.defineInRange("veilDepth", 1.5, 0.5, 8.0);
	public static final ModConfigSpec.IntValue VEIL_PROJECTILE_KEEP_PCT = BUILDER
			.comment("Percent of its speed a projectile keeps every tick it spends in a smoke veil")
			.defineInRange("veilProjectileKeepPct", 25, 0, 100);
	public static final ModConfigSpec.DoubleValue VEIL_SIGHT_REACH = BUILDER
			.comment("Blocks around a smoke veil in which mobs lose a target hidden in or behind it")
			.defineInRange("veilSightReach", 24.0, 1.0, 64.0);

	// Lurking
	public static final ModConfigSpec.DoubleValue LURK_REACH = BUILDER
			.comment("Blocks from a lurking bolt or veil at which a foe wakes it; a lurking cloud wakes on a foe inside its radius")
			.defineInRange("lurkReach", 3.0, 0.5, 16.0);

	// Echo
	public static final ModConfigSpec.IntValue ECHO_DELAY_TICKS = BUILDER
			.comment("Ticks between an exhale and its echo")
			.defineInRange("echoDelayTicks", 20, 1, 200);
	/**
	 * PageEcho computes the echo's power as power times this over 100, so an exhale of 4.0 at the
	 * default 50 echoes at 2.0; the minimum of 1 means an echo never has zero power.
	 */
	public static final ModConfigSpec.IntValue ECHO_POWER_PCT = BUILDER
			.comment("Power of an echo, percent of the exhale it repeats")
			.defineInRange("echoPowerPct", 50, 1, 100);

	// Homing
	public static final ModConfigSpec.DoubleValue HOMING_REACH = BUILDER
			.comment("Blocks in which a homing ring looks for a foe")
			.defineInRange("homingReach", 10.0, 1.0, 32.0);
	/**
	 * PageRingFlight scales this by the homing knob and caps the result at 1, so 12 with homing 2
	 * turns 0.24 of the way toward the foe, while homing 10 gives 1.2, which is capped at 1.
	 */
	public static final ModConfigSpec.IntValue HOMING_TURN_PCT = BUILDER
			.comment("Percent of the way to its foe a homing ring turns every tick")
			.defineInRange("homingTurnPct", 12, 1, 100);

	/**
	 * Any entry declared below this line would be left out of the built spec.
	 */
	public static final ModConfigSpec SPEC = BUILDER.build();

	private FormConfig() {
	}
}
