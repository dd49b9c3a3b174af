// Stand-in for net.minecraft (not served by any registry): only what quasium calls.
package net.minecraft.world.damagesource;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import javax.annotation.Nullable;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

/** Damage sources of the damage types in a level's registries. */
public class DamageSources {
    private final Registry<DamageType> damageTypes;

    public DamageSources(RegistryAccess registries) {
        this.damageTypes = registries.registryOrThrow(Registries.DAMAGE_TYPE);
    }

    private static final Map<ResourceKey<DamageType>, Holder.Reference<DamageType>> BUILT_IN = new HashMap<>();

    /** The level's damage type; a vanilla one its data leaves out comes from the game's own datapack, always there. */
    private Holder<DamageType> holder(ResourceKey<DamageType> key) {
        Optional<Holder.Reference<DamageType>> listed = this.damageTypes.getHolder(key);
        if (listed.isPresent() || !key.location().getNamespace().equals("minecraft")) {
            return listed.orElseGet(() -> this.damageTypes.getHolderOrThrow(key));
        }
        // For a minecraft key the level's registry lacks, this stub makes up a type named by the
        // key's path with exhaustion 0.1 and caches it in a static map shared by all instances;
        // the game instead throws for any unregistered key.
        return BUILT_IN.computeIfAbsent(key, k -> {
            Holder.Reference<DamageType> reference = Holder.Reference.createStandAlone(null, k);
            reference.bindValue(new DamageType(k.location().getPath(), 0.1F));
            return reference;
        });
    }

    public DamageSource source(ResourceKey<DamageType> key) {
        return new DamageSource(this.holder(key));
    }

    public DamageSource source(ResourceKey<DamageType> key, @Nullable Entity entity) {
        return new DamageSource(this.holder(key), entity);
    }

    public DamageSource source(ResourceKey<DamageType> key, @Nullable Entity direct, @Nullable Entity causing) {
        return new DamageSource(this.holder(key), direct, causing);
    }

    /**
     * Each call builds a new source, while the game builds these entity-free sources once and
     * returns that same object.
     */
    public DamageSource inFire() { return this.source(DamageTypes.IN_FIRE); }
    public DamageSource onFire() { return this.source(DamageTypes.ON_FIRE); }
    public DamageSource lava() { return this.source(DamageTypes.LAVA); }
    public DamageSource hotFloor() { return this.source(DamageTypes.HOT_FLOOR); }
    public DamageSource inWall() { return this.source(DamageTypes.IN_WALL); }
    public DamageSource cramming() { return this.source(DamageTypes.CRAMMING); }
    public DamageSource drown() { return this.source(DamageTypes.DROWN); }
    public DamageSource starve() { return this.source(DamageTypes.STARVE); }
    public DamageSource cactus() { return this.source(DamageTypes.CACTUS); }
    public DamageSource fall() { return this.source(DamageTypes.FALL); }
    public DamageSource flyIntoWall() { return this.source(DamageTypes.FLY_INTO_WALL); }
    public DamageSource fellOutOfWorld() { return this.source(DamageTypes.FELL_OUT_OF_WORLD); }
    public DamageSource generic() { return this.source(DamageTypes.GENERIC); }
    public DamageSource magic() { return this.source(DamageTypes.MAGIC); }
    public DamageSource wither() { return this.source(DamageTypes.WITHER); }
    public DamageSource dragonBreath() { return this.source(DamageTypes.DRAGON_BREATH); }
    public DamageSource dryOut() { return this.source(DamageTypes.DRY_OUT); }
    public DamageSource sweetBerryBush() { return this.source(DamageTypes.SWEET_BERRY_BUSH); }
    public DamageSource freeze() { return this.source(DamageTypes.FREEZE); }
    public DamageSource stalagmite() { return this.source(DamageTypes.STALAGMITE); }
    public DamageSource genericKill() { return this.source(DamageTypes.GENERIC_KILL); }
    public DamageSource outOfBorder() { return this.source(DamageTypes.OUTSIDE_BORDER); }

    public DamageSource fallingBlock(Entity entity) { return this.source(DamageTypes.FALLING_BLOCK, entity); }
    public DamageSource sting(LivingEntity entity) { return this.source(DamageTypes.STING, entity); }
    public DamageSource mobAttack(LivingEntity entity) { return this.source(DamageTypes.MOB_ATTACK, entity); }
    public DamageSource noAggroMobAttack(LivingEntity entity) { return this.source(DamageTypes.MOB_ATTACK_NO_AGGRO, entity); }
    public DamageSource playerAttack(Player player) { return this.source(DamageTypes.PLAYER_ATTACK, player); }
    public DamageSource arrow(Entity arrow, @Nullable Entity owner) { return this.source(DamageTypes.ARROW, arrow, owner); }
    public DamageSource trident(Entity trident, @Nullable Entity owner) { return this.source(DamageTypes.TRIDENT, trident, owner); }
    public DamageSource mobProjectile(Entity projectile, @Nullable LivingEntity owner) { return this.source(DamageTypes.MOB_PROJECTILE, projectile, owner); }
    public DamageSource spit(Entity spit, @Nullable LivingEntity owner) { return this.source(DamageTypes.SPIT, spit, owner); }
    public DamageSource thrown(Entity projectile, @Nullable Entity owner) { return this.source(DamageTypes.THROWN, projectile, owner); }
    public DamageSource indirectMagic(Entity direct, @Nullable Entity causing) { return this.source(DamageTypes.INDIRECT_MAGIC, direct, causing); }
    public DamageSource thorns(Entity entity) { return this.source(DamageTypes.THORNS, entity); }
    public DamageSource sonicBoom(Entity entity) { return this.source(DamageTypes.SONIC_BOOM, entity); }

    public DamageSource explosion(@Nullable Entity direct, @Nullable Entity causing) {
        return this.source(causing != null && direct != null ? DamageTypes.PLAYER_EXPLOSION : DamageTypes.EXPLOSION, direct, causing);
    }

    public DamageSource badRespawnPointExplosion(Vec3 position) {
        return new DamageSource(this.damageTypes.getHolderOrThrow(DamageTypes.BAD_RESPAWN_POINT), position);
    }
}
