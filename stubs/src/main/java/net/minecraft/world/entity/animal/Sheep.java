// Stand-in for net.minecraft (not served by any registry): only what quasium calls.
package net.minecraft.world.entity.animal;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;

public class Sheep extends Animal {
    private boolean sheared;
    private DyeColor color = DyeColor.WHITE;

    public Sheep(EntityType<? extends Sheep> type, Level level) {
        super(type, level);
    }

    /** Sheep eat wheat. */
    @Override
    public boolean isFood(ItemStack stack) {
        return stack.is(Items.WHEAT);
    }

    public boolean isSheared() {
        return this.sheared;
    }

    public void setSheared(boolean sheared) {
        this.sheared = sheared;
    }

    public DyeColor getColor() {
        return this.color;
    }

    public void setColor(DyeColor color) {
        this.color = color;
    }

    public boolean readyForShearing() {
        return isAlive() && !isSheared() && !isBaby();
    }

    public boolean isShearable(Player player, ItemStack item, Level level, BlockPos pos) {
        return readyForShearing();
    }

    public List<ItemStack> onSheared(Player player, ItemStack item, Level level, BlockPos pos) {
        List<ItemStack> drops = new ArrayList<>();
        if (level.isClientSide()) return drops;
        setSheared(true);
        int count = 1 + getRandom().nextInt(3);
        // Always white wool whatever getColor gives, unlike the game, which drops wool of the
        // sheep's color; the count of one to three is the same.
        for (int i = 0; i < count; i++) drops.add(new ItemStack(Items.WHITE_WOOL));
        return drops;
    }

    public void spawnShearedDrop(Level level, BlockPos pos, ItemStack drop) {
        ItemEntity entity = spawnAtLocation(drop, 1.0F);
        if (entity != null) {
            entity.setDeltaMovement(entity.getDeltaMovement().add((getRandom().nextFloat() - getRandom().nextFloat()) * 0.1F,
                    getRandom().nextFloat() * 0.05F, (getRandom().nextFloat() - getRandom().nextFloat()) * 0.1F));
        }
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        tag.putBoolean("Sheared", this.sheared);
        tag.putByte("Color", (byte) this.color.getId());
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        this.sheared = tag.getBoolean("Sheared");
        this.color = DyeColor.byId(tag.getByte("Color"));
    }
}
