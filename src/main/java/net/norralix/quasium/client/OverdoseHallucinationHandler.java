/*
 * Produces client-side hallucinations while the player is overdosed or inside a forced haunting
 * window, as long as the synced intensity setting is above zero. Each client tick, clientTick may
 * create a fake living entity at a random spot around the player, drops phantoms whose lifetime is
 * over, and plays positional sounds at random intervals. renderPhantoms draws the surviving
 * phantoms after the entity stage, each with a faded alpha and translucent render types. All state
 * is static and shared by these methods. clearHallucinations resets that state once the effect
 * ends, so the next active period starts with an immediate spawn and sound.
 */
package net.norralix.quasium.client;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.logging.LogUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;
import net.norralix.quasium.mind.MindConfig;
import net.norralix.quasium.progression.ConfigArgs;

import org.slf4j.Logger;

@OnlyIn(Dist.CLIENT)
public class OverdoseHallucinationHandler {
    private static final Logger LOGGER = LogUtils.getLogger();

    /**
     * Bounds, in game ticks, for the wait after each phantom spawn; at 20 ticks per second this is
     * 5 to 25 seconds.
     */
    private static final int MIN_HALLUCINATION_INTERVAL_TICKS = 100;
    private static final int MAX_HALLUCINATION_INTERVAL_TICKS = 500;

    /**
     * Phantom lifetime in ticks; the minimum of 80 is more than twice FADE_TICKS, so the fade-in
     * and fade-out ranges never overlap.
     */
    private static final int MIN_PHANTOM_LIFETIME_TICKS = 80;
    private static final int MAX_PHANTOM_LIFETIME_TICKS = 240;

    /**
     * Base cap on live phantoms, scaled by the intensity percentage in maxPhantoms.
     */
    private static final int MAX_CONCURRENT_PHANTOMS = 4;

    private static final int MIN_SOUND_INTERVAL_TICKS = 80;
    private static final int MAX_SOUND_INTERVAL_TICKS = 360;

    /**
     * Phantoms are placed on a horizontal ring between these radii, in blocks, around the player.
     */
    private static final int PHANTOM_MIN_DISTANCE = 4;
    private static final int PHANTOM_MAX_DISTANCE = 15;

    private static final float PHANTOM_BASE_ALPHA = 0.55f;
    private static final int FADE_TICKS = 20;

    /**
     * Types skipped before getEntityTypes test-creates them. The ender dragon and wither are
     * living entities, so without this set they would become phantoms.
     */
    private static final Set<ResourceLocation> EXCLUDED_ENTITY_TYPES = Set.of(
            ResourceLocation.fromNamespaceAndPath("minecraft", "player"),
            ResourceLocation.fromNamespaceAndPath("minecraft", "lightning_bolt"),
            ResourceLocation.fromNamespaceAndPath("minecraft", "experience_orb"),
            ResourceLocation.fromNamespaceAndPath("minecraft", "ender_dragon"),
            ResourceLocation.fromNamespaceAndPath("minecraft", "wither"),
            ResourceLocation.fromNamespaceAndPath("minecraft", "item"),
            ResourceLocation.fromNamespaceAndPath("minecraft", "tnt"),
            ResourceLocation.fromNamespaceAndPath("minecraft", "falling_block"),
            ResourceLocation.fromNamespaceAndPath("minecraft", "area_effect_cloud"),
            ResourceLocation.fromNamespaceAndPath("minecraft", "evoker_fangs"),
            ResourceLocation.fromNamespaceAndPath("minecraft", "marker"),
            ResourceLocation.fromNamespaceAndPath("minecraft", "display"),
            ResourceLocation.fromNamespaceAndPath("minecraft", "interaction"),
            ResourceLocation.fromNamespaceAndPath("minecraft", "fishing_bobber")
    );

    /**
     * Sounds used for 70% of phantom sounds, and as the fallback when a registry pick fails;
     * AMBIENT_CAVE is a holder, hence value().
     */
    private static final SoundEvent[] SOUND_POOL = {
        SoundEvents.ZOMBIE_AMBIENT, SoundEvents.ZOMBIE_HURT, SoundEvents.ZOMBIE_STEP,
        SoundEvents.SKELETON_AMBIENT, SoundEvents.SKELETON_STEP,
        SoundEvents.CREEPER_HURT, SoundEvents.CREEPER_DEATH,
        SoundEvents.ENDERMAN_AMBIENT, SoundEvents.ENDERMAN_STARE, SoundEvents.ENDERMAN_HURT,
        SoundEvents.SPIDER_AMBIENT, SoundEvents.SPIDER_STEP,
        SoundEvents.VILLAGER_AMBIENT, SoundEvents.VILLAGER_HURT,
        SoundEvents.PIG_AMBIENT, SoundEvents.PIG_HURT, SoundEvents.PIG_DEATH,
        SoundEvents.SHEEP_AMBIENT, SoundEvents.SHEEP_HURT,
        SoundEvents.GHAST_AMBIENT, SoundEvents.GHAST_HURT,
        SoundEvents.BLAZE_BURN, SoundEvents.BLAZE_DEATH,
        SoundEvents.WOLF_HOWL, SoundEvents.WOLF_HURT,
        SoundEvents.COW_AMBIENT, SoundEvents.COW_HURT, SoundEvents.COW_DEATH,
        SoundEvents.CHICKEN_AMBIENT, SoundEvents.CHICKEN_HURT,
        SoundEvents.BAT_AMBIENT, SoundEvents.BAT_HURT,
        SoundEvents.FIRE_AMBIENT, SoundEvents.LAVA_AMBIENT, SoundEvents.WATER_AMBIENT,
        SoundEvents.AMBIENT_CAVE.value(), SoundEvents.PLAYER_BURP, SoundEvents.PLAYER_HURT,
        SoundEvents.ENDER_DRAGON_AMBIENT, SoundEvents.ENDER_DRAGON_HURT,
        SoundEvents.WITHER_AMBIENT, SoundEvents.WITHER_HURT,
        SoundEvents.WARDEN_AMBIENT, SoundEvents.WARDEN_HURT,
        SoundEvents.ALLAY_AMBIENT_WITH_ITEM, SoundEvents.ALLAY_AMBIENT_WITHOUT_ITEM, SoundEvents.ALLAY_DEATH,
        SoundEvents.FOX_AMBIENT, SoundEvents.FOX_HURT,
        SoundEvents.HOGLIN_AMBIENT, SoundEvents.HOGLIN_HURT,
        SoundEvents.PILLAGER_AMBIENT, SoundEvents.PILLAGER_HURT,
        SoundEvents.RAVAGER_ROAR, SoundEvents.RAVAGER_HURT,
        SoundEvents.BELL_RESONATE, SoundEvents.ANVIL_LAND,
        SoundEvents.IRON_TRAPDOOR_CLOSE, SoundEvents.IRON_TRAPDOOR_OPEN,
        SoundEvents.CHEST_CLOSE, SoundEvents.CHEST_OPEN,
        SoundEvents.PORTAL_TRIGGER, SoundEvents.PORTAL_AMBIENT,
    };


    /**
     * Phantom positions and yaw are stored here and fed to the dispatcher when rendering.
     * spawnTime is the level game time at creation and is used for expiry and fading.
     */
    private static class PhantomEntity {
        final Entity entity;
        final double x, y, z;
        final float yaw;
        final long spawnTime;
        final int lifetimeTicks;

        PhantomEntity(Entity entity, double x, double y, double z, float yaw, long spawnTime, int lifetimeTicks) {
            this.entity = entity;
            this.x = x;
            this.y = y;
            this.z = z;
            this.yaw = yaw;
            this.spawnTime = spawnTime;
            this.lifetimeTicks = lifetimeTicks;
        }
    }

    private static final List<PhantomEntity> phantomEntities = new ArrayList<>();

    /**
     * Zero makes the first active tick spawn at once; clientTick also treats a non-zero value as a
     * sign that state needs clearing.
     */
    private static long nextPhantomSpawnTick = 0;
    private static long hauntedUntil = 0; // game time until which a haunting is forced
    private static long nextSoundSpawnTick = 0;

    /**
     * Lazily built lists, dropped by clearHallucinations so the next active period rebuilds them
     * against the current level and sound manager.
     */
    private static List<ResourceLocation> cachedAvailableSounds = null;
    private static List<EntityType<?>> cachedEntityTypes = null;

    /**
     * Test-creates one instance of each non-excluded registered type in the current level and
     * keeps the types whose instance is a LivingEntity. Every probe instance is discarded. A type
     * whose creation throws is left out silently. The list is built once and reused until
     * clearHallucinations nulls it.
     */
    private static List<EntityType<?>> getEntityTypes(Minecraft mc) {
        if (cachedEntityTypes == null) {
            cachedEntityTypes = new ArrayList<>();
            for (EntityType<?> type : BuiltInRegistries.ENTITY_TYPE) {
                ResourceLocation key = BuiltInRegistries.ENTITY_TYPE.getKey(type);
                if (EXCLUDED_ENTITY_TYPES.contains(key)) {
                    continue;
                }
                // keep only types that create a living entity
                try {
                    Entity testEntity = type.create(mc.level);
                    if (testEntity instanceof LivingEntity) {
                        testEntity.discard();
                        cachedEntityTypes.add(type);
                    } else if (testEntity != null) {
                        testEntity.discard();
                    }
                } catch (Exception ignored) {
                }
            }
        }
        return cachedEntityTypes;
    }

    /** Forces a haunting for the given number of ticks. */
    public static void haunt(int ticks) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.level != null) {
            hauntedUntil = mc.level.getGameTime() + ticks;
        }
    }

    /**
     * Overdose or haunting only counts when intensity is above zero, so an intensity of 0 switches
     * everything off.
     */
    private static boolean active() {
        Minecraft mc = Minecraft.getInstance();
        boolean haunted = mc.level != null && mc.level.getGameTime() < hauntedUntil;
        return (ClientOverdoseData.isOverdosed() || haunted) && ConfigArgs.synced(MindConfig.HALLUCINATION_INTENSITY_PCT) > 0;
    }

    /**
     * For example, 50% gives round(4 × 0.5) = 2 and 200% gives 8; 10% rounds to 0 and is raised to
     * 1, so an active effect always allows at least one phantom.
     */
    private static int maxPhantoms() {
        return Math.max(1, Math.round(MAX_CONCURRENT_PHANTOMS * ConfigArgs.synced(MindConfig.HALLUCINATION_INTENSITY_PCT) / 100f));
    }

    public static void clientTick() {
        if (!active()) {
            // Clears only when there is state to clear, so idle ticks cost nothing.
            if (!phantomEntities.isEmpty() || nextPhantomSpawnTick != 0) {
                clearHallucinations();
            }
            return;
        }
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null || mc.level == null) {
            return;
        }
        long currentTick = mc.level.getGameTime();
        RandomSource random = mc.level.random;
        // While the list is at the cap the spawn timer is not advanced, so a new phantom appears
        // on the first tick after one expires.
        if (currentTick >= nextPhantomSpawnTick && phantomEntities.size() < maxPhantoms()) {
            spawnPhantomEntity(mc, currentTick, random);
            nextPhantomSpawnTick = currentTick + random.nextIntBetweenInclusive(
                    MIN_HALLUCINATION_INTERVAL_TICKS,
                    MAX_HALLUCINATION_INTERVAL_TICKS);
        }
        // Expiry runs after the spawn check, so a phantom that expires on this tick still counts
        // toward the cap until the next tick.
        phantomEntities.removeIf(p -> (currentTick - p.spawnTime) >= p.lifetimeTicks);

        if (currentTick >= nextSoundSpawnTick) {
            spawnPhantomSound(mc, random);
            nextSoundSpawnTick = currentTick + random.nextIntBetweenInclusive(
                    MIN_SOUND_INTERVAL_TICKS,
                    MAX_SOUND_INTERVAL_TICKS);
        }
    }

    /**
     * Draws only at the AFTER_ENTITIES stage. For each phantom it sets blend and a shader alpha,
     * renders the phantom at its offset from the camera, flushes the buffers, and then restores
     * the shader colour and blend state.
     */
    public static void renderPhantoms(RenderLevelStageEvent event) {
        if (!active() || phantomEntities.isEmpty()) {
            return;
        }
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_ENTITIES) {
            return;
        }

        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null || mc.player == null) {
            return;
        }

        long currentTick = mc.level.getGameTime();
        RandomSource random = mc.level.random;

        EntityRenderDispatcher dispatcher = mc.getEntityRenderDispatcher();
        MultiBufferSource.BufferSource bufferSource = mc.renderBuffers().bufferSource();
        Vec3 camPos = event.getCamera().getPosition();

        for (PhantomEntity phantom : phantomEntities) {
            long age = currentTick - phantom.spawnTime;

            // fade
            float alpha = calculateAlpha(age, phantom.lifetimeTicks, random);
            // Skips phantoms that are near-invisible, such as age 0, whose alpha is 0, or a
            // phantom past its lifetime between ticks, whose alpha is negative.
            if (alpha <= 0.01f) {
                continue;
            }

            double relX = phantom.x - camPos.x;
            double relY = phantom.y - camPos.y;
            double relZ = phantom.z - camPos.z;

            RenderSystem.enableBlend();
            RenderSystem.defaultBlendFunc();
            RenderSystem.setShaderColor(1.0f, 1.0f, 1.0f, alpha);

            try {
                // The body's opaque render types are swapped for a translucent one, so the blend
                // and alpha above survive the flush.
                ResourceLocation texture = dispatcher.getRenderer(phantom.entity).getTextureLocation(phantom.entity);
                RenderType translucent = RenderType.entityTranslucent(texture);
                // Wraps the shared buffer source so that only the solid and cutout variants for
                // this texture are redirected to the translucent type; all other requests pass
                // through.
                MultiBufferSource phantomBuffers = type -> bufferSource.getBuffer(
                        type == RenderType.entitySolid(texture) || type == RenderType.entityCutout(texture)
                                || type == RenderType.entityCutoutNoCull(texture) ? translucent : type);
                // Renders with partial tick 0 and full-bright light, so phantoms look the same
                // however dark their spot is.
                dispatcher.render(
                        phantom.entity,
                        relX, relY, relZ,
                        phantom.yaw,
                        0.0f,
                        event.getPoseStack(),
                        phantomBuffers,
                        LightTexture.FULL_BRIGHT
                );
            } catch (Exception e) {
                // some entities fail to render; log and go on
                LOGGER.warn("Failed to render hallucination phantom {}: {}", phantom.entity.getType(), e.toString());
            }

            // Flushes while this phantom's alpha is still set, so the alpha applies to this body
            // only; the colour reset that follows keeps it from tinting later rendering.
            bufferSource.endBatch();
            RenderSystem.setShaderColor(1, 1, 1, 1);
            RenderSystem.disableBlend();
        }
    }

    /**
     * Uses a linear ramp over the first and last 20 ticks. With lifetime 80, ages 10 and 70 both
     * give 0.55 × 0.5 = 0.275. In between, the flicker keeps alpha within 0.525 to 0.575 and
     * changes every frame.
     */
    private static float calculateAlpha(long ageTicks, int lifetimeTicks, RandomSource random) {
        if (ageTicks < FADE_TICKS) {
            return PHANTOM_BASE_ALPHA * (ageTicks / (float) FADE_TICKS);
        }
        if (ageTicks > lifetimeTicks - FADE_TICKS) {
            return PHANTOM_BASE_ALPHA * ((lifetimeTicks - ageTicks) / (float) FADE_TICKS);
        }
        // slight flicker for unsettling effect
        float flicker = (random.nextFloat() - 0.5f) * 0.05f;
        return Mth.clamp(PHANTOM_BASE_ALPHA + flicker, 0.3f, 0.7f);
    }

    // creates an entity that is never added to the level, only kept for rendering
    private static void spawnPhantomEntity(Minecraft mc, long currentTick, RandomSource random) {
        List<EntityType<?>> types = getEntityTypes(mc);
        if (types.isEmpty()) {
            return;
        }

        // Returns early if no living types were found; otherwise it picks a type uniformly.
        EntityType<?> type = types.get(random.nextInt(types.size()));

        Entity entity;
        try {
            entity = type.create(mc.level);
        } catch (Exception e) {
            return;
        }
        if (entity == null) {
            return;
        }

        Player player = mc.player;

        double angle = random.nextDouble() * Math.PI * 2;
        // For example, a roll of 0.5 gives 4 + 0.5 × 11 = 9.5 blocks; height ranges from 1 below
        // to 2 above the player's feet.
        double distance = PHANTOM_MIN_DISTANCE + random.nextDouble() * (PHANTOM_MAX_DISTANCE - PHANTOM_MIN_DISTANCE);

        double x = player.getX() + Math.cos(angle) * distance;
        double z = player.getZ() + Math.sin(angle) * distance;
        double y = player.getY() + random.nextDouble() * 3 - 1;
        float yaw = random.nextFloat() * 360f;

        int lifetime = random.nextIntBetweenInclusive(
                MIN_PHANTOM_LIFETIME_TICKS,
                MAX_PHANTOM_LIFETIME_TICKS);

        entity.setPos(x, y, z);
        entity.setYRot(yaw);
        entity.setYBodyRot(yaw);
        // The head pitch is random within ±15 degrees.
        entity.setXRot(random.nextFloat() * 30 - 15);

        // Randomises the entity's tick counter (0 to 999), so phantoms of the same type do not
        // share one value.
        entity.tickCount = random.nextInt(1000);

        phantomEntities.add(new PhantomEntity(entity, x, y, z, yaw, currentTick, lifetime));
    }

    // 70% chance to pick from the fixed pool, otherwise any available sound
    private static void spawnPhantomSound(Minecraft mc, RandomSource random) {
        SoundEvent sound;

        if (random.nextFloat() < 0.7f) {
            sound = SOUND_POOL[random.nextInt(SOUND_POOL.length)];
        } else {
            // try to pick a sound from the registry
            sound = pickRandomFromAllSounds(mc, random);
            if (sound == null) {
                sound = SOUND_POOL[random.nextInt(SOUND_POOL.length)];
            }
        }

        Player player = mc.player;

        double angle = random.nextDouble() * Math.PI * 2;
        // Sounds play 3 to 15 blocks away horizontally, from 2 below to 3 above the player, at
        // volume 0.3 to 0.8 and pitch 0.5 to 2.0.
        double distance = 3 + random.nextDouble() * 12;
        double x = player.getX() + Math.cos(angle) * distance;
        double z = player.getZ() + Math.sin(angle) * distance;
        double y = player.getY() + random.nextDouble() * 5 - 2;

        float pitch = 0.5f + random.nextFloat() * 1.5f;
        float volume = 0.3f + random.nextFloat() * 0.5f;

        // The source is HOSTILE 70% of the time, and AMBIENT or NEUTRAL 15% each (0.3 × 0.5).
        SoundSource source = SoundSource.HOSTILE;
        if (random.nextFloat() < 0.3f) {
            source = random.nextFloat() < 0.5f ? SoundSource.AMBIENT : SoundSource.NEUTRAL;
        }

        SimpleSoundInstance soundInstance = new SimpleSoundInstance(
                sound,
                source,
                volume,
                pitch,
                random,
                x, y, z
        );

        mc.getSoundManager().play(soundInstance);
    }

    /**
     * Copies the sound manager's available sound locations into a list once, for indexed random
     * access. It returns null when that list is empty or when the picked location has no
     * registered SoundEvent; the caller then uses the pool instead.
     */
    private static SoundEvent pickRandomFromAllSounds(Minecraft mc, RandomSource random) {
        if (cachedAvailableSounds == null) {
            Collection<ResourceLocation> available = mc.getSoundManager().getAvailableSounds();
            cachedAvailableSounds = new ArrayList<>(available);
        }
        if (cachedAvailableSounds.isEmpty()) {
            return null;
        }

        ResourceLocation loc = cachedAvailableSounds.get(random.nextInt(cachedAvailableSounds.size()));
        // look up the sound event in the registry
        return BuiltInRegistries.SOUND_EVENT.get(loc);
    }

    /**
     * Discards every phantom and resets both timers to zero, so the next activation spawns and
     * plays a sound on its first tick. It also drops both caches.
     */
    public static void clearHallucinations() {
        for (PhantomEntity phantom : phantomEntities) {
            phantom.entity.discard();
        }
        phantomEntities.clear();
        nextPhantomSpawnTick = 0;
        nextSoundSpawnTick = 0;
        cachedAvailableSounds = null;
        cachedEntityTypes = null;
    }
}
