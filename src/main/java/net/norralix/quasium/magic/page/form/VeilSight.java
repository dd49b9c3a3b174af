package net.norralix.quasium.magic.page.form;

import net.minecraft.world.entity.LivingEntity;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingChangeTargetEvent;

/// Smoke veils keep mobs from locking onto a target a veil hides from them.
@EventBusSubscriber(modid = "quasium")
public final class VeilSight {

    private VeilSight() {
    }

    /// Cancels a new target when a veil hides it from the entity picking it.
    @SubscribeEvent
    public static void onChangeTarget(LivingChangeTargetEvent event) {
        LivingEntity target = event.getNewAboutToBeSetTarget();
        // Cancelling keeps the mob's current target. Only active veils hide, so a lurking veil
        // lets the new target through.
        if (target != null && SmokeVeilEntity.hides(event.getEntity(), target)) {
            event.setCanceled(true);
        }
    }
}
