package net.norralix.quasium.selection.variety;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.warden.Warden;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.VanillaGameEvent;
import net.norralix.quasium.advancements.triggers.SmokecraftTrigger;
import net.norralix.quasium.effect.ModEffects;

/**
 * Echo-leaf smoke muffles the smoker: while the Echo Muffle effect runs, every
 * {@link VanillaGameEvent} they cause is cancelled, so sculk sensors, Wardens and other vibration
 * listeners hear nothing. A player muffled with a Warden nearby is reported to Smokecraft.
 */
@EventBusSubscriber(modid = "quasium")
public final class EchoMuffle {

    public static final String WARDEN_EVENT = "echo_warden";
    /** Search radius for Wardens, and the minimum ticks between two reports for one player. */
    private static final int WARDEN_RADIUS = 16;
    private static final int WARDEN_THROTTLE_TICKS = 20;
    private static final String WARDEN_FOOLED_AT = "quasium_echo_warden_at";

    private EchoMuffle() {
    }

    @SubscribeEvent
    public static void onGameEvent(VanillaGameEvent event) {
        // Any living cause counts, mobs included; events with no cause or a non-living cause pass
        // through untouched.
        if (!(event.getCause() instanceof LivingEntity entity)) {
            return;
        }
        if (!entity.hasEffect(ModEffects.ECHO_MUFFLE)) {
            return;
        }
        // Cancelled before the Warden check, so muffling never depends on a Warden being near.
        event.setCanceled(true);
        if (entity instanceof ServerPlayer player) {
            noteFooledWarden(player);
        }
    }

    private static void noteFooledWarden(ServerPlayer player) {
        long now = player.level().getGameTime();
        CompoundTag data = player.getPersistentData();
        // A missing key reads as 0, so the first report is allowed once game time reaches 20
        // ticks. After that, reports come at most once per 20 ticks per player.
        if (now - data.getLong(WARDEN_FOOLED_AT) < WARDEN_THROTTLE_TICKS) {
            return;
        }
        if (player.level().getEntitiesOfClass(Warden.class,
                player.getBoundingBox().inflate(WARDEN_RADIUS)).isEmpty()) {
            return;
        }
        // Stored only when a Warden is found, so muffled events with no Warden in range do not
        // delay the next report.
        data.putLong(WARDEN_FOOLED_AT, now);
        SmokecraftTrigger.fire(player, WARDEN_EVENT);
    }
}
