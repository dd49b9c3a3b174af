// Stand-in for net.minecraft (not served by any registry): only what quasium calls.
package net.minecraft.world.entity.item;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class ItemEntity extends Entity {
    private ItemStack item = ItemStack.EMPTY;
    private int age;
    private int pickupDelay;
    private UUID thrower;
    private UUID target;
    public final float bobOffs;

    public ItemEntity(EntityType<? extends ItemEntity> type, Level level) {
        super(type, level);
        this.bobOffs = this.random.nextFloat() * (float) Math.PI * 2.0F;
    }

    public ItemEntity(Level level, double x, double y, double z, ItemStack stack) {
        this(level, x, y, z, stack, level.getRandom().nextDouble() * 0.2 - 0.1, 0.2, level.getRandom().nextDouble() * 0.2 - 0.1);
    }

    public ItemEntity(Level level, double x, double y, double z, ItemStack stack, double dx, double dy, double dz) {
        this(EntityType.ITEM, level);
        setPos(x, y, z);
        setDeltaMovement(dx, dy, dz);
        setItem(stack);
    }

    public ItemStack getItem() {
        return this.item;
    }

    public void setItem(ItemStack stack) {
        this.item = stack;
    }

    public int getAge() {
        return this.age;
    }

    public void setDefaultPickUpDelay() {
        this.pickupDelay = 10;
    }

    public void setNoPickUpDelay() {
        this.pickupDelay = 0;
    }

    public void setNeverPickUp() {
        this.pickupDelay = 32767;
    }

    public void setPickUpDelay(int delay) {
        this.pickupDelay = delay;
    }

    public boolean hasPickUpDelay() {
        return this.pickupDelay > 0;
    }

    public void setExtendedLifetime() {
        this.age = -6000;
    }

    public void setUnlimitedLifetime() {
        this.age = -32768;
    }

    public void setThrower(Entity entity) {
        this.thrower = entity.getUUID();
    }

    public UUID getThrowerUUID() {
        return this.thrower;
    }

    public void setTarget(UUID target) {
        this.target = target;
    }

    @Override
    public void tick() {
        if (this.item.isEmpty()) {
            discard();
            return;
        }
        // Only the delay and age count here, while the game's tick also moves the item under
        // gravity and merges it with nearby stacks.
        super.tick();
        if (this.pickupDelay > 0 && this.pickupDelay != 32767) this.pickupDelay--;
        if (this.age != -32768) this.age++;
        if (!level().isClientSide() && this.age >= 6000) discard();
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        // Target and health are not written, unlike the game, which saves them as Owner and
        // Health.
        tag.putShort("Age", (short) this.age);
        tag.putShort("PickupDelay", (short) this.pickupDelay);
        if (this.thrower != null) tag.putUUID("Thrower", this.thrower);
        if (!this.item.isEmpty()) tag.put("Item", this.item.save(level().registryAccess()));
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        this.age = tag.getShort("Age");
        this.pickupDelay = tag.getShort("PickupDelay");
        if (tag.hasUUID("Thrower")) this.thrower = tag.getUUID("Thrower");
        this.item = tag.contains("Item") ? ItemStack.parse(level().registryAccess(), tag.getCompound("Item")).orElse(ItemStack.EMPTY)
                : ItemStack.EMPTY;
        if (this.item.isEmpty()) discard();
    }
}
