package net.norralix.quasium.magic;

import java.util.Set;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;
import net.norralix.quasium.Config;
import net.norralix.quasium.advancements.triggers.SmokecraftTrigger;
import net.norralix.quasium.data.PlayerKaifData;
import net.norralix.quasium.mind.research.Perk;

import org.jetbrains.annotations.Nullable;

/**
 * Shared helpers for spell effects: scaled parameters, caster protection,
 * and damage that credits kaif to the caster on a kill.
 * The mounted focus {@link #upgrade()} is applied in {@link #param}: the collimator
 * scales reach and width parameters, so effects stay unaware of it.
 */
public record CastContext(ServerLevel level, @Nullable ServerPlayer caster,
                          ResourceLocation spellId, Spell spell, float power,
                          @Nullable Entity carrier, @Nullable FocusUpgrade upgrade,
                          Vec3 direction) {

    /** No upgrade; the direction is the caster's look angle, or zero without a caster. */
    public CastContext(ServerLevel level, @Nullable ServerPlayer caster, ResourceLocation spellId,
                       Spell spell, float power, @Nullable Entity carrier) {
        // Keeps the carrier and mounts no upgrade.
        this(level, caster, spellId, spell, power, carrier, null,
                caster == null ? Vec3.ZERO : caster.getLookAngle());
    }

    /** Same context at a new power. */
    public CastContext withPower(float newPower) {
        // Only the power changes; upgrade and direction carry over.
        return new CastContext(level, caster, spellId, spell, newPower, carrier, upgrade, direction);
    }

    /** Default damage type of spells. */
    public static final ResourceKey<DamageType> SMOKE_MAGIC = ResourceKey.create(
            Registries.DAMAGE_TYPE, ResourceLocation.fromNamespaceAndPath("quasium", "smoke_magic"));

    /** Spell params scaled by the collimator. */
    private static final Set<String> REACH_KEYS = Set.of("range", "length", "throw");
    private static final Set<String> WIDTH_KEYS = Set.of("width");

    /** Spell parameter with the current upgrade mounted (fallback = code default, as in {@link Spell#param}). */
    public float param(String key, float fallback) {
        float value = spell.param(key, fallback);
        // Without the collimator, every parameter comes back unscaled.
        if (upgrade != FocusUpgrade.COLLIMATOR) return value;
        // The percent is 100 plus what Perk.focusBonus returns for the configured excess. If that
        // gives 50, a range of 10 becomes 15.
        if (REACH_KEYS.contains(key)) return value * (100 + Perk.focusBonus(caster,
                Config.UPGRADE_COLLIMATOR_RANGE_PCT.getAsInt() - 100)) / 100f;
        // Width uses the configured percent directly, with no perk: at 80, a width of 5 becomes 4.
        if (WIDTH_KEYS.contains(key)) return value * Config.UPGRADE_COLLIMATOR_WIDTH_PCT.getAsInt() / 100f;
        return value;
    }

    /** Duration in ticks of a seconds parameter, scaled by power. */
    public int scaledTicks(String key, float fallbackSeconds) {
        // Rounded after scaling: 40 ticks at power 1.5 gives 60.
        return Math.round(spell.ticks(key, fallbackSeconds) * power);
    }

    /** The caster is protected from their own magic. */
    public boolean isCaster(Entity entity) {
        // Compared by UUID. With no caster, nothing counts as the caster.
        return caster != null && entity.getUUID().equals(caster.getUUID());
    }

    public DamageSource damageSource() {
        return damageSource(SMOKE_MAGIC);
    }

    /** Damage source of the given type, caused by the carrier (or the caster) and owned by the caster. */
    public DamageSource damageSource(ResourceKey<DamageType> type) {
        // The direct entity is the carrier when there is one, else the caster. The lookup throws
        // if the damage type is not registered.
        return new DamageSource(
                level.registryAccess().registryOrThrow(Registries.DAMAGE_TYPE).getHolderOrThrow(type),
                carrier != null ? carrier : caster, caster
        );
    }

    /** Smoke magic damage, scaled by power. */
    public void damage(LivingEntity target, float amount) {
        damage(target, amount, SMOKE_MAGIC);
    }

    public void damage(LivingEntity target, float amount, ResourceKey<DamageType> type) {
        // Read before the hit, so only a kill by this hit counts, not damage to an entity that was
        // already dead.
        boolean wasAlive = target.isAlive();
        // Power scales the amount. If hurt returns false, no kaif and no trigger are given.
        if (target.hurt(damageSource(type), amount * power) && wasAlive && !target.isAlive()
                && caster != null) {
            // Trigger key: kill:<spell path>:<entity type path>
            PlayerKaifData.addKaif(caster, Config.KAIF_PER_CAST_KILL.getAsInt());
            SmokecraftTrigger.fire(caster, "kill:" + spellId.getPath()
                    + ":" + BuiltInRegistries.ENTITY_TYPE.getKey(target.getType()).getPath());
        }
    }

    @Override
    @Nullable
    public ServerPlayer caster() {
        return caster;
    }

    @Override
    @Nullable
    public Entity carrier() {
        return carrier;
    }

    @Override
    @Nullable
    public FocusUpgrade upgrade() {
        return upgrade;
    }
}
