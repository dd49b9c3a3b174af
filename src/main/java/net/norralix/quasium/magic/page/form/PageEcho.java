package net.norralix.quasium.magic.page.form;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.norralix.quasium.magic.FocusUpgrade;
import net.norralix.quasium.magic.Spell;
import net.norralix.quasium.magic.SpellCaster;

import org.jetbrains.annotations.Nullable;

/**
 * Exhales spoken twice.
 *
 * <p>The echo goes through a server-side delayed queue and calls {@link SpellCaster#exhale}
 * directly, at a fraction of the original power.
 */
@EventBusSubscriber(modid = "quasium")
public final class PageEcho {

	/**
	 * Shared by every caster and emptied when the server stops, so queued echoes never outlive the
	 * server they were scheduled on.
	 */
	private static final List<Pending> PENDING = new ArrayList<>();

	private PageEcho() {
	}

	/** Schedule a weakened repeat of an exhale that has just happened. */
	public static void schedule(ServerPlayer caster, ResourceLocation spellId, Spell spell,
			float power, @Nullable FocusUpgrade upgrade) {
		// A 3.0 exhale at the default 50 percent echoes at 1.5.
		float echoPower = power * FormConfig.ECHO_POWER_PCT.getAsInt() / 100f;
		// The delay is at least 1 tick, so an echo never fires in the same tick it was scheduled.
		long dueAt = caster.level().getGameTime() + FormConfig.ECHO_DELAY_TICKS.getAsInt();
		PENDING.add(new Pending(caster, spellId, spell, echoPower, upgrade, dueAt));
	}

	@SubscribeEvent
	public static void onServerTick(ServerTickEvent.Post event) {
		if (PENDING.isEmpty()) {
			return;
		}
		List<Pending> due = new ArrayList<>();
		Iterator<Pending> waiting = PENDING.iterator();
		while (waiting.hasNext()) {
			Pending pending = waiting.next();
			ServerPlayer caster = pending.caster();
			// A caster who has died or been removed loses their echoes unfired. They are dropped,
			// not kept for later.
			if (caster.isRemoved() || !caster.isAlive()) {
				waiting.remove();
				continue;
			}
			// At or past due, so a tick that runs late still fires the echo instead of skipping
			// it.
			if (caster.level().getGameTime() >= pending.dueAt()) {
				waiting.remove();
				due.add(pending);
			}
		}
		// Fired after the loop, so an exhale that schedules another echo does not change PENDING mid-iteration.
		due.forEach(echo -> SpellCaster.exhale(
				echo.caster(), echo.spellId(), echo.spell(), echo.power(), echo.upgrade()));
	}

	@SubscribeEvent
	public static void onServerStopped(ServerStoppedEvent event) {
		PENDING.clear();
	}

	private record Pending(ServerPlayer caster, ResourceLocation spellId, Spell spell, float power,
			@Nullable FocusUpgrade upgrade, long dueAt) {
	}
}
