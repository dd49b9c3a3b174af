// Stand-in for net.minecraft (not served by any registry): only what quasium calls.
package net.minecraft.world.effect;

import javax.annotation.Nullable;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;

public class MobEffectInstance implements Comparable<MobEffectInstance> {
    public static final int INFINITE_DURATION = -1;
    /**
     * Neither this codec nor STREAM_CODEC below carries the hidden effect, while the game's
     * versions encode it; save and load further down do write and read hidden_effect.
     */
    public static final com.mojang.serialization.Codec<MobEffectInstance> CODEC = com.mojang.serialization.codecs.RecordCodecBuilder.create(instance -> instance.group(
            net.minecraft.resources.ResourceLocation.CODEC.fieldOf("id").forGetter(effect -> BuiltInRegistries.MOB_EFFECT.getKey(effect.effect.value())),
            com.mojang.serialization.Codec.INT.optionalFieldOf("amplifier", 0).forGetter(MobEffectInstance::getAmplifier),
            com.mojang.serialization.Codec.INT.optionalFieldOf("duration", 0).forGetter(MobEffectInstance::getDuration),
            com.mojang.serialization.Codec.BOOL.optionalFieldOf("ambient", false).forGetter(MobEffectInstance::isAmbient),
            com.mojang.serialization.Codec.BOOL.optionalFieldOf("show_particles", true).forGetter(MobEffectInstance::isVisible),
            com.mojang.serialization.Codec.BOOL.optionalFieldOf("show_icon", true).forGetter(MobEffectInstance::showIcon)
    ).apply(instance, (id, amplifier, duration, ambient, visible, icon) -> new MobEffectInstance(
            BuiltInRegistries.MOB_EFFECT.wrapAsHolder(BuiltInRegistries.MOB_EFFECT.get(id)), duration, amplifier, ambient, visible, icon)));
    public static final net.minecraft.network.codec.StreamCodec<net.minecraft.network.RegistryFriendlyByteBuf, MobEffectInstance> STREAM_CODEC =
            net.minecraft.network.codec.StreamCodec.of((buf, effect) -> {
                buf.writeResourceLocation(BuiltInRegistries.MOB_EFFECT.getKey(effect.effect.value()));
                buf.writeVarInt(effect.amplifier);
                buf.writeVarInt(effect.duration);
                buf.writeBoolean(effect.ambient);
                buf.writeBoolean(effect.visible);
                buf.writeBoolean(effect.showIcon);
            }, buf -> {
                net.minecraft.resources.ResourceLocation id = buf.readResourceLocation();
                int amplifier = buf.readVarInt();
                int duration = buf.readVarInt();
                boolean ambient = buf.readBoolean();
                boolean visible = buf.readBoolean();
                boolean icon = buf.readBoolean();
                return new MobEffectInstance(BuiltInRegistries.MOB_EFFECT.wrapAsHolder(BuiltInRegistries.MOB_EFFECT.get(id)), duration, amplifier, ambient, visible, icon);
            });
    private final Holder<MobEffect> effect;
    private int duration;
    private int amplifier;
    private boolean ambient;
    private boolean visible;
    private boolean showIcon;
    @Nullable
    private MobEffectInstance hiddenEffect;

    public MobEffectInstance(Holder<MobEffect> effect) {
        this(effect, 0, 0);
    }

    public MobEffectInstance(Holder<MobEffect> effect, int duration) {
        this(effect, duration, 0);
    }

    public MobEffectInstance(Holder<MobEffect> effect, int duration, int amplifier) {
        this(effect, duration, amplifier, false, true);
    }

    public MobEffectInstance(Holder<MobEffect> effect, int duration, int amplifier, boolean ambient, boolean visible) {
        this(effect, duration, amplifier, ambient, visible, visible);
    }

    public MobEffectInstance(Holder<MobEffect> effect, int duration, int amplifier, boolean ambient, boolean visible, boolean showIcon) {
        this(effect, duration, amplifier, ambient, visible, showIcon, null);
    }

    public MobEffectInstance(Holder<MobEffect> effect, int duration, int amplifier, boolean ambient, boolean visible, boolean showIcon, @Nullable MobEffectInstance hiddenEffect) {
        this.effect = effect;
        this.duration = duration;
        this.amplifier = Math.max(0, Math.min(255, amplifier));
        this.ambient = ambient;
        this.visible = visible;
        this.showIcon = showIcon;
        this.hiddenEffect = hiddenEffect;
    }

    public MobEffectInstance(MobEffectInstance other) {
        this.effect = other.effect;
        this.setDetailsFrom(other);
    }

    void setDetailsFrom(MobEffectInstance other) {
        this.duration = other.duration;
        this.amplifier = other.amplifier;
        this.ambient = other.ambient;
        this.visible = other.visible;
        this.showIcon = other.showIcon;
    }

    /** Merges a new application: a stronger one wins, an equal one with longer time extends; true when anything changed. */
    public boolean update(MobEffectInstance other) {
        // A different effect returns false here with nothing merged, while the game only logs a
        // warning and goes on merging.
        if (!this.effect.equals(other.effect)) return false;
        boolean changed = false;
        if (other.amplifier > this.amplifier) {
            if (other.isShorterDurationThan(this)) {
                MobEffectInstance previous = this.hiddenEffect;
                this.hiddenEffect = new MobEffectInstance(this);
                this.hiddenEffect.hiddenEffect = previous;
            }
            this.amplifier = other.amplifier;
            this.duration = other.duration;
            changed = true;
        } else if (this.isShorterDurationThan(other)) {
            if (other.amplifier == this.amplifier) {
                this.duration = other.duration;
                changed = true;
            } else if (this.hiddenEffect == null) {
                this.hiddenEffect = new MobEffectInstance(other);
            } else {
                this.hiddenEffect.update(other);
            }
        }
        if (!other.ambient && this.ambient || changed) {
            this.ambient = other.ambient;
            changed = true;
        }
        if (other.visible != this.visible) {
            this.visible = other.visible;
            changed = true;
        }
        if (other.showIcon != this.showIcon) {
            this.showIcon = other.showIcon;
            changed = true;
        }
        return changed;
    }

    private boolean isShorterDurationThan(MobEffectInstance other) {
        return !this.isInfiniteDuration() && (this.duration < other.duration || other.isInfiniteDuration());
    }

    public boolean isInfiniteDuration() {
        return this.duration == INFINITE_DURATION;
    }

    public boolean endsWithin(int ticks) {
        return !this.isInfiniteDuration() && this.duration <= ticks;
    }

    public Holder<MobEffect> getEffect() {
        return this.effect;
    }

    public int getDuration() {
        return this.duration;
    }

    public int getAmplifier() {
        return this.amplifier;
    }

    public boolean isAmbient() {
        return this.ambient;
    }

    public boolean isVisible() {
        return this.visible;
    }

    public boolean showIcon() {
        return this.showIcon;
    }

    /** One tick: applies the effect when it says so and counts down; false once it has run out. */
    public boolean tick(LivingEntity entity, Runnable onExpired) {
        if (this.hasRemainingDuration()) {
            int ticks = this.isInfiniteDuration() ? entity.tickCount : this.duration;
            if (this.effect.value().shouldApplyEffectTickThisTick(ticks, this.amplifier) && !this.effect.value().applyEffectTick(entity, this.amplifier)) {
                entity.removeEffect(this.effect);
            }
            this.tickDownDuration();
            if (this.duration == 0 && this.hiddenEffect != null) {
                this.setDetailsFrom(this.hiddenEffect);
                this.hiddenEffect = this.hiddenEffect.hiddenEffect;
                onExpired.run();
            }
        }
        return this.hasRemainingDuration();
    }

    private boolean hasRemainingDuration() {
        return this.isInfiniteDuration() || this.duration > 0;
    }

    private int tickDownDuration() {
        if (this.hiddenEffect != null) this.hiddenEffect.tickDownDuration();
        if (!this.isInfiniteDuration()) this.duration--;
        return this.duration;
    }

    public void onEffectStarted(LivingEntity entity) {
        this.effect.value().onEffectStarted(entity, this.amplifier);
    }

    public String getDescriptionId() {
        return this.effect.value().getDescriptionId();
    }

    public boolean is(Holder<MobEffect> effect) {
        return this.effect.equals(effect) || this.effect.value() == effect.value();
    }

    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        ResourceLocation id = BuiltInRegistries.MOB_EFFECT.getKey(this.effect.value());
        if (id != null) tag.putString("id", id.toString());
        tag.putByte("amplifier", (byte) this.amplifier);
        tag.putInt("duration", this.duration);
        tag.putBoolean("ambient", this.ambient);
        tag.putBoolean("show_particles", this.visible);
        tag.putBoolean("show_icon", this.showIcon);
        if (this.hiddenEffect != null) tag.put("hidden_effect", this.hiddenEffect.save());
        return tag;
    }

    @Nullable
    public static MobEffectInstance load(CompoundTag tag) {
        MobEffect effect = BuiltInRegistries.MOB_EFFECT.get(ResourceLocation.parse(tag.getString("id")));
        if (effect == null) return null;
        MobEffectInstance hidden = tag.contains("hidden_effect", Tag.TAG_COMPOUND) ? load(tag.getCompound("hidden_effect")) : null;
        return new MobEffectInstance(BuiltInRegistries.MOB_EFFECT.wrapAsHolder(effect), tag.getInt("duration"), tag.getByte("amplifier") & 255,
                tag.getBoolean("ambient"), tag.getBoolean("show_particles"), !tag.contains("show_icon") || tag.getBoolean("show_icon"), hidden);
    }

    @Override
    public int compareTo(MobEffectInstance other) {
        // Ordering here looks only at ambient and colour. Two non-ambient instances of 100 and 200
        // ticks compare by colour, and since every effect in MobEffects uses 0xFFFFFF, they
        // compare as 0. The game's order also weighs infinite duration and duration.
        if ((this.duration <= 32147 && other.duration <= 32147) && this.ambient == other.ambient) {
            return Integer.compare(this.effect.value().getColor(), other.effect.value().getColor());
        }
        return Boolean.compare(this.ambient, other.ambient);
    }

    @Override
    public boolean equals(Object o) {
        return this == o || o instanceof MobEffectInstance other && this.duration == other.duration && this.amplifier == other.amplifier
                && this.ambient == other.ambient && this.visible == other.visible && this.showIcon == other.showIcon && this.effect.equals(other.effect);
    }

    @Override
    public int hashCode() {
        return java.util.Objects.hash(this.effect, this.duration, this.amplifier, this.ambient, this.visible, this.showIcon);
    }

    @Override
    public String toString() {
        return this.getDescriptionId() + (this.amplifier > 0 ? " x " + (this.amplifier + 1) : "") + ", Duration: " + (this.isInfiniteDuration() ? "infinite" : this.duration);
    }
}
