package net.norralix.quasium.magic.page;

import net.minecraft.world.entity.LivingEntity;
import net.norralix.quasium.magic.CastContext;
import net.norralix.quasium.magic.page.effect.AccordStrike;

/** Reactions that follow a page hit. */
public final class PageReactions {
    private PageReactions() {
    }

    /** Sounds every accord of the page on the hit target. */
    static void afterHit(final CastContext ctx, final CompiledPage page, final LivingEntity target, final float power) {
        // Every accord of the page sounds on each hit, in the page's order; a page without accords
        // adds nothing.
        for (String accord : page.accords()) {
            AccordStrike.sound(ctx, page, accord, target, power);
        }
    }
}
