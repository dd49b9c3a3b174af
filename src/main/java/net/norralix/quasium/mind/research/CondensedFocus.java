/*
 * Listens for smoke cast events and, for a player who owns the Condensates perk, shrinks a
 * positive essence cost by the configured percent, rounding the fractional result with a random
 * draw.
 */
package net.norralix.quasium.mind.research;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.norralix.quasium.api.SmokeCastEvent;
import net.norralix.quasium.mind.MindConfig;
import net.norralix.quasium.mind.MindMath;

/// The Condensates perk: essence spells cost less.
@EventBusSubscriber(modid = "quasium")
public final class CondensedFocus {

    private CondensedFocus() {
    }

    @SubscribeEvent
    public static void onCast(SmokeCastEvent event) {
        ServerPlayer player = event.player();
        // A zero or negative cost, or a caster without the perk, leaves the event untouched.
        if (event.essenceCost() <= 0 || !Perk.CONDENSATES.ownedBy(player)) {
            return;
        }
        // Example: cost 7 at 30 percent gives 7*70 = 490, then 490/100.0F = 4.9, and this fraction
        // is what MindMath.round receives.
        float left = event.essenceCost() * (100 - MindConfig.CONDENSATES_PCT.getAsInt()) / 100.0F;
        event.setEssenceCost(MindMath.round(left, player.getRandom().nextFloat()));
    }
}
