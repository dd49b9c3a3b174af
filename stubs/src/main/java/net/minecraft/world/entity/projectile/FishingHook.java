// Stand-in for net.minecraft (not served by any registry): only what quasium calls.
package net.minecraft.world.entity.projectile;

import java.util.List;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.loot.BuiltInLootTables;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.parameters.LootContextParamSets;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.ItemAbilities;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.ItemFishedEvent;

/**
 * A rod's cast: flies from the player's eyes along its look and floats where it lands in water;
 * after a wait (shortened by lure) a fish bites and stays on until the next use reels it in.
 */
public class FishingHook extends Projectile {
    private int luck;
    private int lureSpeed;
    /** Ticks in water until the bite; -1 while not yet in water. */
    private int timeUntilHooked = -1;

    public FishingHook(EntityType<? extends FishingHook> type, Level level) {
        super(type, level);
    }

    public FishingHook(Player player, Level level, int luck, int lureSpeed) {
        this(EntityType.FISHING_BOBBER, level);
        setOwner(player);
        this.luck = luck;
        this.lureSpeed = lureSpeed;
        moveTo(player.getX(), player.getEyeY(), player.getZ(), player.getYRot(), player.getXRot());
        shootFromRotation(player, player.getXRot(), player.getYRot(), 0.0F, 1.0F, 0.0F);
        player.fishing = this;
    }

    public Player getPlayerOwner() {
        return getOwner() instanceof Player player ? player : null;
    }

    @Override
    protected double getDefaultGravity() {
        return 0.03;
    }

    @Override
    public void tick() {
        super.tick();
        Player player = getPlayerOwner();
        if (level().isClientSide() || shouldStopFishing(player)) return;
        if (level().getFluidState(blockPosition()).is(FluidTags.WATER)) {
            setDeltaMovement(Vec3.ZERO);
            if (this.timeUntilHooked < 0) {
                this.timeUntilHooked = Math.max(20, Mth.nextInt(this.random, 100, 600) - this.lureSpeed);
            } else if (this.timeUntilHooked > 0) {
                this.timeUntilHooked--;
            }
        } else if (!onGround()) {
            move(MoverType.SELF, getDeltaMovement());
            setDeltaMovement(getDeltaMovement().scale(0.92));
            applyGravity();
        }
    }

    /** The line breaks when its player is gone, holds no rod or is more than 32 blocks away. */
    private boolean shouldStopFishing(Player player) {
        if (player == null) return true;
        boolean rod = player.getMainHandItem().canPerformAction(ItemAbilities.FISHING_ROD_CAST)
                || player.getOffhandItem().canPerformAction(ItemAbilities.FISHING_ROD_CAST);
        if (!player.isRemoved() && player.isAlive() && rod && distanceToSqr(player) <= 1024.0) return false;
        discard();
        return true;
    }

    /**
     * Reels the line in: a fish on the line rolls the fishing loot table with the rod as tool, posts
     * {@link ItemFishedEvent} with the drops and this hook and hands the catch to the player.
     * Returns the wear the rod takes.
     */
    public int retrieve(ItemStack rod) {
        Player player = getPlayerOwner();
        if (level().isClientSide() || shouldStopFishing(player)) return 0;
        int damage = 0;
        if (this.timeUntilHooked == 0) {
            ServerLevel level = (ServerLevel) level();
            LootParams params = new LootParams.Builder(level)
                    .withParameter(LootContextParams.ORIGIN, position())
                    .withParameter(LootContextParams.TOOL, rod)
                    .withParameter(LootContextParams.THIS_ENTITY, this)
                    .withLuck(this.luck)
                    .create(LootContextParamSets.FISHING);
            List<ItemStack> drops = level.getServer().reloadableRegistries().getLootTable(BuiltInLootTables.FISHING)
                    .getRandomItems(params);
            ItemFishedEvent event = NeoForge.EVENT_BUS.post(new ItemFishedEvent(drops, onGround() ? 2 : 1, this));
            if (!event.isCanceled()) {
                for (ItemStack drop : event.getDrops()) {
                    if (!player.getInventory().add(drop)) player.drop(drop, false);
                }
            }
            damage = event.getRodDamage();
        } else if (onGround()) {
            damage = 2;
        }
        discard();
        return damage;
    }

    @Override
    public void setRemoved(RemovalReason reason) {
        Player player = getPlayerOwner();
        if (player != null && player.fishing == this) player.fishing = null;
        super.setRemoved(reason);
    }
}
