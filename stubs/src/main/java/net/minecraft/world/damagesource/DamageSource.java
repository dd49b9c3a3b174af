// Stand-in for net.minecraft (not served by any registry): only what quasium calls.
package net.minecraft.world.damagesource;

import javax.annotation.Nullable;
import net.minecraft.core.Holder;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

public class DamageSource {
    private final Holder<DamageType> type;
    @Nullable
    private final Entity causingEntity;
    @Nullable
    private final Entity directEntity;
    @Nullable
    private final Vec3 damageSourcePosition;

    public DamageSource(Holder<DamageType> type, @Nullable Entity directEntity, @Nullable Entity causingEntity, @Nullable Vec3 position) {
        this.type = type;
        this.causingEntity = causingEntity;
        this.directEntity = directEntity;
        this.damageSourcePosition = position;
    }

    public DamageSource(Holder<DamageType> type, @Nullable Entity directEntity, @Nullable Entity causingEntity) {
        this(type, directEntity, causingEntity, null);
    }

    public DamageSource(Holder<DamageType> type, Vec3 position) {
        this(type, null, null, position);
    }

    public DamageSource(Holder<DamageType> type, @Nullable Entity entity) {
        this(type, entity, entity);
    }

    public DamageSource(Holder<DamageType> type) {
        this(type, null, null, null);
    }

    public boolean isDirect() {
        return this.causingEntity == this.directEntity;
    }

    @Nullable
    public Entity getDirectEntity() {
        return this.directEntity;
    }

    @Nullable
    public Entity getEntity() {
        return this.causingEntity;
    }

    /**
     * Only a living direct entity's main-hand item; the game asks the direct entity itself, so a
     * fired arrow gives its bow, not null.
     */
    @Nullable
    public ItemStack getWeaponItem() {
        return this.directEntity instanceof LivingEntity living ? living.getMainHandItem() : null;
    }

    public String getMsgId() {
        return this.type().msgId();
    }

    /**
     * Lacks the game's ".player" key for a victim's kill credit and its ".item" key for a
     * custom-named held weapon.
     */
    public Component getLocalizedDeathMessage(LivingEntity victim) {
        String key = "death.attack." + this.getMsgId();
        if (this.causingEntity == null && this.directEntity == null) return Component.translatable(key, victim.getDisplayName());
        Entity killer = this.causingEntity == null ? this.directEntity : this.causingEntity;
        return Component.translatable(key, victim.getDisplayName(), killer.getDisplayName());
    }

    public float getFoodExhaustion() {
        return this.type().exhaustion();
    }

    public boolean isCreativePlayer() {
        return this.causingEntity instanceof Player player && player.getAbilities().instabuild;
    }

    @Nullable
    public Vec3 getSourcePosition() {
        if (this.damageSourcePosition != null) return this.damageSourcePosition;
        return this.directEntity != null ? this.directEntity.position() : null;
    }

    @Nullable
    public Vec3 sourcePositionRaw() {
        return this.damageSourcePosition;
    }

    public boolean is(TagKey<DamageType> tag) {
        return this.type.is(tag);
    }

    public boolean is(ResourceKey<DamageType> key) {
        return this.type.is(key);
    }

    public DamageType type() {
        return this.type.value();
    }

    public Holder<DamageType> typeHolder() {
        return this.type;
    }

    @Override
    public String toString() {
        return "DamageSource (" + this.type().msgId() + ")";
    }
}
