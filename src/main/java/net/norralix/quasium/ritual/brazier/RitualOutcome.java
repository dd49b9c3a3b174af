package net.norralix.quasium.ritual.brazier;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.norralix.quasium.Config;
import net.norralix.quasium.QuasiumMod;
import net.norralix.quasium.advancements.triggers.SmokecraftTrigger;
import net.norralix.quasium.api.RitualCompleteEvent;
import net.norralix.quasium.block.entity.NoteJarBlockEntity;
import net.norralix.quasium.data.PlayerKaifData;
import net.norralix.quasium.ecology.SmokeDensity;
import net.norralix.quasium.item.EssenceBottleItem;
import net.norralix.quasium.magic.NoteType;
import net.norralix.quasium.ritual.RitualConfig;
import net.norralix.quasium.ritual.RitualRegistry;

// The two ways a ritual ends: completion pops the crafted item and rewards the participants; failure spills the catalyst and pedestal items, returns part of the drawn notes and thickens the smoke.
public final class RitualOutcome {

	public static final ResourceLocation DYMNIK = ResourceLocation.fromNamespaceAndPath("quasium", "dymnik");

	private static final double BLAST_RADIUS = 4.0;
	private static final double POP_SPEED = 0.25;

	private RitualOutcome() {}

	// Crafts the result from the catalyst, empties the pedestals, pops the item out above the brazier and fires the advancement triggers for everyone at the site.
	static void complete(ServerLevel level, RitualBrazierBlockEntity brazier, RitualRun run) {
		// Positions whose block entity is gone or is no longer a pedestal are left out, so a
		// shorter list means a pedestal was broken mid-ritual.
		List<RitualPedestalBlockEntity> pedestals = reserved(level, run);

		// A missing or emptied pedestal means the offering is short, so the ritual fails instead.
		if (pedestals.size() < run.pedestals().size() || pedestals.stream().anyMatch(pedestal -> pedestal.item().isEmpty())) {
			fail(level, brazier, run);

			return;
		}

		BlockPos pos = brazier.getBlockPos();
		// The result is crafted before the catalyst is cleared on the next line; swapped, craft
		// would be handed an empty stack.
		ItemStack made = run.recipe().craft(brazier.catalyst());

		brazier.setCatalyst(ItemStack.EMPTY);
		pedestals.forEach(pedestal -> pedestal.setItem(ItemStack.EMPTY));

		// Block centre is half a block up, so this lands 1.1 blocks above the brazier's base, just
		// over its top face.
		Vec3 top = Vec3.atCenterOf(pos).add(0.0, 0.6, 0.0);

		popOut(level, top, made);
		level.playSound(null, pos, RitualRegistry.RITUAL_COMPLETE.get(), SoundSource.BLOCKS, 1.0F, 1.0F);

		if (run.recipe().result().filter(stack -> stack.is(RitualRegistry.SMOKE_PORTAL_ACTIVATOR.get())).isPresent())
			level.playSound(null, pos, RitualRegistry.PORTAL_OPEN.get(), SoundSource.BLOCKS, 1.0F, 1.0F);

		level.sendParticles(ParticleTypes.END_ROD, top.x, top.y, top.z, 40, 0.5, 0.8, 0.5, 0.06);
		level.sendParticles(ParticleTypes.CAMPFIRE_COSY_SMOKE, top.x, top.y, top.z, 12, 0.3, 0.2, 0.3, 0.02);

		// The list is gathered once, so the completion event reports the same players that got the
		// triggers and messages.
		List<ServerPlayer> participants = RitualSite.participants(level, pos);

		for (ServerPlayer player : participants) {
			SmokecraftTrigger.fire(player, "ritual");
			SmokecraftTrigger.fire(player, "ritual:" + run.id().getPath());

			if (run.group()) SmokecraftTrigger.fire(player, "ritual_group");
			if (run.recipe().needsNirvana()) SmokecraftTrigger.fire(player, "ritual_nirvana");

			player.displayClientMessage(Component.translatable("quasium.ritual.done", RitualRun.displayName(run.id())).withStyle(ChatFormatting.LIGHT_PURPLE), true);
		}

		// Lets other mods react to a finished ritual.
		NeoForge.EVENT_BUS.post(new RitualCompleteEvent(level, pos, run.id(), participants));
	}

	// Breaks the ritual: the catalyst and pedestal items drop, nearby entities are pushed back, participants lose kaif, part of the drawn notes returns, the smoke thickens and a dymnik may spawn.
	static void fail(ServerLevel level, RitualBrazierBlockEntity brazier, RitualRun run) {
		BlockPos pos = brazier.getBlockPos();

		// The catalyst is dropped before it is cleared; swapped, an empty stack would drop.
		Block.popResource(level, pos.above(), brazier.catalyst());
		brazier.setCatalyst(ItemStack.EMPTY);

		// takeItem empties each pedestal as its item drops, so nothing is left behind to
		// duplicate.
		for (RitualPedestalBlockEntity pedestal : reserved(level, run))
			Block.popResource(level, pedestal.getBlockPos().above(), pedestal.takeItem());

		Vec3 center = Vec3.atCenterOf(pos);

		level.playSound(null, pos, RitualRegistry.RITUAL_FAIL.get(), SoundSource.BLOCKS, 1.2F, 1.0F);
		level.sendParticles(ParticleTypes.EXPLOSION, center.x, center.y + 0.5, center.z, 3, 0.6, 0.3, 0.6, 0.0);
		level.sendParticles(ParticleTypes.LARGE_SMOKE, center.x, center.y + 0.5, center.z, 60, 1.2, 0.6, 1.2, 0.05);
		level.sendParticles(ParticleTypes.CAMPFIRE_COSY_SMOKE, center.x, center.y + 0.8, center.z, 20, 1.0, 0.4, 1.0, 0.03);

		// Pushes nearby entities away from the brazier.
		for (Entity entity : level.getEntities((Entity) null, new AABB(pos).inflate(BLAST_RADIUS), Entity::isPushable)) {
			// Height is zeroed so the shove is horizontal with a fixed lift of 0.35; an entity
			// straight above the centre normalizes to zero and only gets the lift.
			Vec3 away = entity.position().subtract(center).multiply(1.0, 0.0, 1.0).normalize().scale(0.6);

			entity.push(away.x, 0.35, away.z);
			// Marks the velocity to be sent to clients, without which players would not feel the
			// push.
			entity.hurtMarked = true;
		}

		for (ServerPlayer player : RitualSite.participants(level, pos)) {
			PlayerKaifData.subtractKaif(player, RitualConfig.FAIL_KAIF_LOSS.getAsInt());
			SmokecraftTrigger.fire(player, "ritual_failed");

			player.displayClientMessage(Component.translatable("quasium.ritual.broken", RitualRun.displayName(run.id()), RitualConfig.FAIL_NOTE_RETURN_PCT.getAsInt()).withStyle(ChatFormatting.RED), true);
		}

		returnNotes(level, pos, run.drawn());

		SmokeDensity.add(level, pos, RitualConfig.FAIL_DENSITY.getAsInt());

		// The spawn happens only if that entity type is registered, so a missing dymnik is skipped
		// quietly.
		if (RitualConfig.FAIL_SPAWNS_DYMNIK.get()) BuiltInRegistries.ENTITY_TYPE.getOptional(DYMNIK).ifPresent(type -> type.spawn(level, pos.above(2), MobSpawnType.EVENT));

		QuasiumMod.LOGGER.info("Ritual {} at {} broke at {}% with instability {}", run.id(), pos, Math.round(run.progress() * 100), Math.round(run.instability()));
	}

	// Drops the made item above the brazier with a small upward pop.
	private static void popOut(ServerLevel level, Vec3 top, ItemStack made) {
		if (made.isEmpty()) return;

		ItemEntity drop = new ItemEntity(level, top.x, top.y + 0.2, top.z, made, 0.0, POP_SPEED, 0.0);

		// Keeps the item from being picked up the instant it appears.
		drop.setDefaultPickUpDelay();
		level.addFreshEntity(drop);
	}

	// Pours the returned share of each drawn note back into the site's jars, jars already holding that note first; whatever doesn't fit leaves in bottles.
	private static void returnNotes(ServerLevel level, BlockPos brazier, Map<NoteType, Integer> drawn) {
		List<NoteJarBlockEntity> jars = RitualSite.jars(level, brazier);
		int pct = RitualConfig.FAIL_NOTE_RETURN_PCT.getAsInt();

		drawn.forEach((note, ml) -> {
			// Integer division rounds down: 250 ml at 30% gives 75, and 7 ml at 10% gives 0, so
			// nothing comes back.
			int left = ml * pct / 100;

			// false sorts before true, so jars already holding this note come first; the list is
			// re-sorted for every note.
			jars.sort(Comparator.comparing(jar -> jar.note() != note));

			for (NoteJarBlockEntity jar : jars) {
				if (left <= 0) break;

				// Whatever a jar reports it took is taken off the remainder before trying the next
				// jar.
				left -= jar.pour(note, left);
			}

			// With nothing left, the bottling loop does not run.
			bottle(level, brazier, note, left);
		});
	}

	/**
	 * Splits the remainder into bottles of at most capacity, e.g. 250 ml at 100 gives 100, 100 and
	 * 50. Capacity is held at 1 or more so a zero setting can't loop forever.
	 */
	private static void bottle(ServerLevel level, BlockPos brazier, NoteType note, int ml) {
		int capacity = Math.max(1, Config.NOTE_BOTTLE_CAPACITY.getAsInt());

		for (int left = ml; left > 0; left -= capacity)
			Block.popResource(level, brazier.above(), EssenceBottleItem.of(note.id(), Math.min(capacity, left)));
	}

	private static List<RitualPedestalBlockEntity> reserved(ServerLevel level, RitualRun run) {
		List<RitualPedestalBlockEntity> found = new ArrayList<>();

		for (BlockPos pos : run.pedestals())
			if (level.getBlockEntity(pos) instanceof RitualPedestalBlockEntity pedestal) found.add(pedestal);

		return found;
	}
}
