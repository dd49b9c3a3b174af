package net.norralix.quasium.ecology.client;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.material.FogType;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.ViewportEvent;
import net.norralix.quasium.ecology.EcologyConfig;
import net.norralix.quasium.ecology.EcologyRegistry;
import net.norralix.quasium.progression.ConfigArgs;

/**
 * How thick the air looks from where the player stands. Fog distance and fog colour
 * derive from one number, which eases towards its target each tick rather than
 * following the air instantly. Smoggy chunks also spawn ash particles around the
 * player and play an ambient sound.
 */
@EventBusSubscriber(modid = "quasium", value = Dist.CLIENT)
public final class SmogSky {

    /** Thickness of a plain haze, and the base that smog levels add to. */
    private static final float HAZE = 0.25F;
    /** Each step of smog adds this much on top of the haze. */
    private static final float PER_LEVEL = 0.15F;
    /**
     * Each tick, shown moves 4% of the remaining gap to its target. Rising from 0 toward 1, it is
     * about halfway after 17 ticks, since 0.96^17 ≈ 0.5.
     */
    private static final float EASE = 0.04F;
    /** How far the fog colour is pulled towards the ash colour at full thickness. */
    private static final float TINT = 0.75F;
    /** The fog's far plane reaches this close once the air is fully thick. */
    private static final float THINNEST_FOG = 20.0F;
    /** How dark the ash colour is relative to the fog colour's luminance. */
    private static final float SHADE = 0.55F;

    /** The thickness actually being rendered, eased - see {@link #EASE}. */
    private static float shown;

    private SmogSky() {
    }

    /**
     * Any smog sets the thickness by its level; without smog, a density at or above
     * {@link EcologyConfig#HAZE_THRESHOLD} gives a plain haze. The result is scaled by
     * {@link EcologyConfig#SMOG_TINT_PCT}, both read through {@link ConfigArgs}.
     */
    public static float thickness(int density, int smog) {
        // At 100% tint, smog levels 1 to 5 give 0.40, 0.55, 0.70, 0.85 and 1.0, capped at 1. A
        // plain haze gives 0.25.
        float air = smog > 0
                ? Math.min(1f, HAZE + smog * PER_LEVEL)
                : density >= ConfigArgs.synced(EcologyConfig.HAZE_THRESHOLD) ? HAZE : 0f;
        return air * ConfigArgs.synced(EcologyConfig.SMOG_TINT_PCT) / 100f;
    }

    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Post event) {
        Minecraft client = Minecraft.getInstance();
        LocalPlayer player = client.player;
        if (player == null || client.level == null) {
            // Resetting here means the next world fades in from clear air, not from the last
            // world's fog.
            shown = 0f;
            return;
        }

        // Hold the haze steady while the game is paused.
        if (client.isPaused()) {
            return;
        }

        BlockPos here = player.blockPosition();
        int smog = ClientSmog.smog(here);
        float target = thickness(ClientSmog.density(here), smog);
        // The easing runs per tick, not per frame, so the fade speed does not depend on frame
        // rate.
        shown += (target - shown) * EASE;

        if (smog <= 0) {
            return;
        }

        // One particle per smog level around the player: white ash below level three, ash from it.
        RandomSource random = client.level.random;
        // Particles land in a 24 by 24 area centred on the player, from 2 blocks below to 6 above
        // the feet.
        for (int i = 0; i < smog; i++) {
            client.level.addParticle(smog >= 3 ? ParticleTypes.ASH : ParticleTypes.WHITE_ASH,
                    player.getX() + (random.nextDouble() - 0.5) * 24.0,
                    player.getY() + random.nextDouble() * 8.0 - 2.0,
                    player.getZ() + (random.nextDouble() - 0.5) * 24.0,
                    0.0, 0.0, 0.0);
        }

        // This plays every 80 ticks of the player's life. Volume is 0.4 at level 2, rising to 0.7
        // at level 5.
        if (smog >= 2 && player.tickCount % 80 == 0) {
            client.getSoundManager().play(SimpleSoundInstance.forLocalAmbience(
                    EcologyRegistry.SMOG_AMBIENCE.get(), 0.2F + 0.1F * smog, 1F));
        }
    }

    /** The fog's colour pulled towards a darkened grey, by how much the eased thickness is. */
    @SubscribeEvent
    public static void onFogColor(ViewportEvent.ComputeFogColor event) {
        // Near-zero thickness leaves the game's own fog colour untouched.
        if (shown <= 0.01F) {
            return;
        }

        float amount = shown * TINT;
        float ash = ashen(event.getRed(), event.getGreen(), event.getBlue());
        // All three channels move toward one grey, so the fog loses its colour as well as
        // darkening.
        event.setRed(Mth.lerp(amount, event.getRed(), ash));
        event.setGreen(Mth.lerp(amount, event.getGreen(), ash));
        event.setBlue(Mth.lerp(amount, event.getBlue(), ash));
    }

    /** The fog colour's luminance, darkened by {@link #SHADE}. */
    private static float ashen(float red, float green, float blue) {
        // These are the usual luma weights. Pure white fog gives 1.0 * 0.55 = 0.55.
        return (0.299F * red + 0.587F * green + 0.114F * blue) * SHADE;
    }

    /**
     * Pulls the open-air fog in towards {@link #THINNEST_FOG} by the eased thickness.
     * Fog inside water, lava and the like is left alone.
     */
    @SubscribeEvent
    public static void onRenderFog(ViewportEvent.RenderFog event) {
        if (shown <= 0.01F || event.getType() != FogType.NONE) {
            return;
        }

        // The min keeps an already short fog distance from being pushed out. Example: far 192 at
        // thickness 0.5 gives 106.
        float far = Mth.lerp(shown, event.getFarPlaneDistance(), Math.min(event.getFarPlaneDistance(), THINNEST_FOG));
        event.setFarPlaneDistance(far);
        // Near never passes far, and thicker air starts the fog closer. At full thickness the near
        // plane is 0.
        event.setNearPlaneDistance(Math.min(event.getNearPlaneDistance(), far * (1f - shown)));
        // NeoForge only applies changed fog distances when this event is cancelled.
        event.setCanceled(true);
    }
}
