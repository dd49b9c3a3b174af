// Stand-in for net.minecraft (not served by any registry): only what quasium calls.
package net.minecraft.world.entity.projectile;

import java.util.List;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.FluidTags;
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
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.ItemFishedEvent;

/**
 * A rod's cast: flies from the player's eyes along its look, stops where it lands and floats once in water;
 * once it has floated BITE_WAIT ticks a fish is on the line until the next use reels it in.
 */
public class FishingHook extends Projectile {
    private static final int BITE_WAIT = 100;
    private int ticksInWater;

    public FishingHook(EntityType<? extends FishingHook> type, Level level) {
        super(type, level);
    }

    public FishingHook(Player player, Level level) {
        this(EntityType.FISHING_BOBBER, level);
        setOwner(player);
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
        if (level().getFluidState(blockPosition()).is(FluidTags.WATER)) {
            setDeltaMovement(Vec3.ZERO);
            this.ticksInWater++;
        } else {
            if (onGround()) setDeltaMovement(Vec3.ZERO);
            move(MoverType.SELF, getDeltaMovement());
            applyGravity();
        }
    }

    /**
     * Reels the line in: a fish on the line rolls the fishing loot table with the rod as tool, posts
     * {@link ItemFishedEvent} with the drops and this hook and hands the catch to the player.
     * Returns the wear the rod takes.
     */
    public int retrieve(ItemStack rod) {
        int damage = 0;
        if (this.ticksInWater >= BITE_WAIT) {
            ServerLevel level = (ServerLevel) level();
            LootParams params = new LootParams.Builder(level)
                    .withParameter(LootContextParams.ORIGIN, position())
                    .withParameter(LootContextParams.TOOL, rod)
                    .create(LootContextParamSets.FISHING);
            List<ItemStack> drops = level.getServer().reloadableRegistries().getLootTable(BuiltInLootTables.FISHING)
                    .getRandomItems(params);
            ItemFishedEvent event = NeoForge.EVENT_BUS.post(new ItemFishedEvent(drops, 1, this));
            for (ItemStack drop : event.getDrops()) getPlayerOwner().getInventory().placeItemBackInInventory(drop);
            damage = event.getRodDamage();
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
