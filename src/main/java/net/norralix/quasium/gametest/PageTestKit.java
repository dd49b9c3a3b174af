package net.norralix.quasium.gametest;

import java.util.List;

import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;
import net.norralix.quasium.magic.CastContext;
import net.norralix.quasium.magic.page.CompiledPage;
import net.norralix.quasium.magic.page.PageCompiler;
import net.norralix.quasium.magic.page.PageStrike;
import net.norralix.quasium.magic.page.SpellPage;

/**
 * Shared builders for the page game-tests: compile a page, make a cast from it,
 * place a duelist. One place knows the constructor shapes.
 */
final class PageTestKit {

	private PageTestKit() {}

	/**
	 * Hearts only, no tops. orElseThrow fails the test right here if the page does not compile.
	 */
	static CompiledPage page(String form, String... hearts) {
		return PageCompiler.compile(new SpellPage("", form, List.of(hearts), List.of(), "", ""), 0, null).orElseThrow();
	}

	static CastContext cast(ServerPlayer caster, CompiledPage page, float power) {
		return new CastContext(caster.serverLevel(), caster, page.id(), page.spell(), power, null);
	}

	/** Strikes the target with the page at full power. */
	static void strike(ServerPlayer caster, CompiledPage page, LivingEntity target) {
		// Full power, both in the cast and in the hit itself.
		PageStrike.hit(cast(caster, page, 1.0f), page, target, 1.0f);
	}

	/**
	 * Coordinates are relative to the test structure and converted to absolute. Yaw and pitch are
	 * zero.
	 */
	static ServerPlayer duelist(GameTestHelper helper, String name, double x, double y, double z) {
		ServerPlayer player = AdvancementTestKit.realPlayer(helper, name);
		Vec3 at = helper.absoluteVec(new Vec3(x, y, z));
		player.moveTo(at.x, at.y, at.z, 0, 0);
		return player;
	}
}
