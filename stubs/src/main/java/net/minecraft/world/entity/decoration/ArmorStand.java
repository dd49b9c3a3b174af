// Stand-in for net.minecraft (not served by any registry): only what quasium calls.
package net.minecraft.world.entity.decoration;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

public class ArmorStand extends LivingEntity {
    private boolean showArms;
    private boolean noBasePlate;
    private boolean small;
    private boolean marker;

    public ArmorStand(EntityType<? extends ArmorStand> type, Level level) {
        super(type, level);
    }

    public ArmorStand(Level level, double x, double y, double z) {
        this(net.minecraft.world.entity.EntityType.ARMOR_STAND, level);
        setPos(x, y, z);
    }

    public boolean isShowArms() {
        return this.showArms;
    }

    public void setShowArms(boolean showArms) {
        this.showArms = showArms;
    }

    public boolean isNoBasePlate() {
        return this.noBasePlate;
    }

    public void setNoBasePlate(boolean noBasePlate) {
        this.noBasePlate = noBasePlate;
    }

    public boolean isSmall() {
        return this.small;
    }

    public boolean isMarker() {
        return this.marker;
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        // Only these flags are read, while the game also restores worn and held items, pose and
        // disabled slots.
        super.readAdditionalSaveData(tag);
        this.showArms = tag.getBoolean("ShowArms");
        this.noBasePlate = tag.getBoolean("NoBasePlate");
        this.small = tag.getBoolean("Small");
        this.marker = tag.getBoolean("Marker");
        // A false flag leaves invisibility unchanged, while the game sets it from the tag either
        // way.
        if (tag.getBoolean("Invisible")) setInvisible(true);
    }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        tag.putBoolean("ShowArms", this.showArms);
        tag.putBoolean("NoBasePlate", this.noBasePlate);
        tag.putBoolean("Small", this.small);
        tag.putBoolean("Marker", this.marker);
        tag.putBoolean("Invisible", isInvisible());
    }
}
