package net.norralix.quasium.smokelands.sultan;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import net.norralix.quasium.advancements.triggers.SmokecraftTrigger;
import net.norralix.quasium.magic.page.PageRegistry;
import net.norralix.quasium.mind.MindData;
import net.norralix.quasium.smokelands.SmokelandsConfig;
import net.norralix.quasium.smokelands.SmokelandsDimension;
import net.norralix.quasium.smokelands.item.SmokelandsItems;

/**
 * What the duel pays out at the throne. The pick logic lives in {@link #loot}; {@link SultanOfSmoke} wires it up.
 */
public final class SultanRewards
{
	/**
	 * Looked up at runtime; nothing is handed out if the item isn't registered.
	 */
	public static final ResourceLocation BOTTOMLESS_FLASK = SmokelandsDimension.id("bottomless_flask");

	public static final ResourceLocation DREAM_QUARTZ = SmokelandsDimension.id("dream_quartz");

	public static final ResourceLocation ETERNAL_COAL = SmokelandsDimension.id("eternal_coal");

	private SultanRewards()
	{
	}

	/**
	 * A bottomless flask if no survivor carries one, a spell tetrad for each survivor without one, dream quartz, eternal coal
	 * and the disc; each vow adds more dream quartz and an ash of time.
	 */
	public static List<ItemStack> loot(List<ServerPlayer> survivors, Set<SultanVows.Vow> vows)
	{
		List<ItemStack> loot = new ArrayList<>();
		// At most one flask, and only if the item is registered and no survivor already carries
		// one.
		item(BOTTOMLESS_FLASK).filter(flask -> survivors.stream().noneMatch(player -> player.getInventory().hasAnyMatching(stack -> stack.is(flask)))).ifPresent(flask -> loot.add(new ItemStack(flask)));
		// One tetrad for each survivor lacking one, so no survivors means no tetrads.
		survivors.stream().filter(player -> !player.getInventory().hasAnyMatching(stack -> stack.is(PageRegistry.LARGE_SPELL_TETRAD.get()))).forEach(player -> loot.add(new ItemStack(PageRegistry.LARGE_SPELL_TETRAD.get())));
		item(DREAM_QUARTZ).ifPresent(quartz -> loot.add(new ItemStack(quartz, SmokelandsConfig.REWARD_DREAM_QUARTZ.get())));
		item(ETERNAL_COAL).ifPresent(coal -> loot.add(new ItemStack(coal)));
		loot.add(new ItemStack(SmokelandsItems.MUSIC_DISC_ASH_LOFI.get()));
		// A fight with no vows pays only the base loot.
		if (vows.isEmpty())
		{
			return loot;
		}
		// A separate quartz stack. For example, 3 vows with VOW_DREAM_QUARTZ at 4 gives 12 more.
		item(DREAM_QUARTZ).ifPresent(quartz -> loot.add(new ItemStack(quartz, vows.size() * SmokelandsConfig.VOW_DREAM_QUARTZ.get())));
		// One ash of time per vow.
		loot.add(new ItemStack(SmokelandsItems.ASH_OF_TIME.get(), vows.size()));
		return loot;
	}

	private static Optional<Item> item(ResourceLocation id)
	{
		return BuiltInRegistries.ITEM.getOptional(id);
	}

	/**
	 * Drops the loot for the players in the arena at the sultan.
	 */
	static void drop(SultanOfSmoke sultan, ServerLevel level)
	{
		// Each stack is spawned one block above the sultan's position.
		loot(sultan.arenaPlayers(), sultan.vows()).forEach(stack -> sultan.spawnAtLocation(stack, 1.0f));
	}

	/**
	 * Records the defeat at the arena and rewards the players in it.
	 */
	static void defeated(SultanOfSmoke sultan, ServerLevel level)
	{
		// The defeat is stored with the current game time at his home pos.
		SultanArena.of(level).defeated(sultan.home(), level.getGameTime());
		Component news = Component.translatable("quasium.sultan.defeated", SmokelandsConfig.RESPAWN_DAYS.get());
		// Only a fight with every vow taken raises the outsmoked mind flag.
		boolean outsmoked = SultanVows.all(sultan.vows());
		for (ServerPlayer player : sultan.arenaPlayers())
		{
			SmokecraftTrigger.fire(player, "sultan_defeated");
			player.displayClientMessage(news, false);
			if (outsmoked)
			{
				MindData.raise(player, "sultan_outsmoked");
			}
		}
	}
}
