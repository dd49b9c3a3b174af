// Stand-in for net.neoforged (not served by any registry): only what quasium calls.
package net.neoforged.neoforge.event.entity.player;

public abstract class PlayerInteractEvent extends net.neoforged.neoforge.event.entity.player.PlayerEvent {
    private final net.minecraft.world.InteractionHand hand;
    private final net.minecraft.core.BlockPos pos;
    private final net.minecraft.core.Direction face;

    public PlayerInteractEvent(net.minecraft.world.entity.player.Player player, net.minecraft.world.InteractionHand hand, net.minecraft.core.BlockPos pos, net.minecraft.core.Direction face) {
        super(player);
        this.hand = hand;
        this.pos = pos;
        this.face = face;
    }

    public net.minecraft.world.InteractionHand getHand() {
        return hand;
    }

    public net.minecraft.core.BlockPos getPos() {
        return pos;
    }

    public net.minecraft.core.Direction getFace() {
        return face;
    }
    private net.minecraft.world.InteractionResult cancellationResult = net.minecraft.world.InteractionResult.PASS;

    public net.minecraft.world.item.ItemStack getItemStack() {
        return getEntity().getItemInHand(hand);
    }

    public net.minecraft.world.level.Level getLevel() {
        return getEntity().level();
    }

    public net.minecraft.world.InteractionResult getCancellationResult() {
        return cancellationResult;
    }

    public void setCancellationResult(net.minecraft.world.InteractionResult result) {
        this.cancellationResult = result;
    }

    public static class EntityInteract extends PlayerInteractEvent implements net.neoforged.bus.api.ICancellableEvent {
        private final net.minecraft.world.entity.Entity target;

        public net.minecraft.world.entity.Entity getTarget() {
            return target;
        }
        public EntityInteract(net.minecraft.world.entity.player.Player player, net.minecraft.world.InteractionHand hand, net.minecraft.world.entity.Entity target) {
            super(player, hand, target.blockPosition(), null);
            this.target = target;
        }
    }

    public static class EntityInteractSpecific extends PlayerInteractEvent implements net.neoforged.bus.api.ICancellableEvent {
        private final net.minecraft.world.phys.Vec3 localPos;
        private final net.minecraft.world.entity.Entity target;

        public net.minecraft.world.phys.Vec3 getLocalPos() {
            return localPos;
        }

        public net.minecraft.world.entity.Entity getTarget() {
            return target;
        }
        public EntityInteractSpecific(net.minecraft.world.entity.player.Player player, net.minecraft.world.InteractionHand hand, net.minecraft.world.entity.Entity target, net.minecraft.world.phys.Vec3 localPos) {
            super(player, hand, target.blockPosition(), null);
            this.target = target;
            this.localPos = localPos;
        }
    }

    public static class RightClickBlock extends PlayerInteractEvent implements net.neoforged.bus.api.ICancellableEvent {
        private final net.minecraft.world.phys.BlockHitResult hitVec;

        public net.minecraft.world.phys.BlockHitResult getHitVec() {
            return hitVec;
        }
        private net.neoforged.neoforge.common.util.TriState useBlock = net.neoforged.neoforge.common.util.TriState.DEFAULT;
        private net.neoforged.neoforge.common.util.TriState useItem = net.neoforged.neoforge.common.util.TriState.DEFAULT;

        public RightClickBlock(net.minecraft.world.entity.player.Player player, net.minecraft.world.InteractionHand hand, net.minecraft.core.BlockPos pos, net.minecraft.world.phys.BlockHitResult hitVec) {
            super(player, hand, pos, hitVec.getDirection());
            this.hitVec = hitVec;
        }

        public net.neoforged.neoforge.common.util.TriState getUseBlock() {
            return useBlock;
        }

        public net.neoforged.neoforge.common.util.TriState getUseItem() {
            return useItem;
        }

        public void setUseBlock(net.neoforged.neoforge.common.util.TriState triggerBlock) {
            this.useBlock = triggerBlock;
        }

        public void setUseItem(net.neoforged.neoforge.common.util.TriState triggerItem) {
            this.useItem = triggerItem;
        }

        @Override
        public void setCanceled(boolean canceled) {
            net.neoforged.bus.api.ICancellableEvent.super.setCanceled(canceled);
            if (canceled) {
                useBlock = net.neoforged.neoforge.common.util.TriState.FALSE;
                useItem = net.neoforged.neoforge.common.util.TriState.FALSE;
            }
        }
    }

    public static class RightClickItem extends PlayerInteractEvent implements net.neoforged.bus.api.ICancellableEvent {
        public RightClickItem(net.minecraft.world.entity.player.Player player, net.minecraft.world.InteractionHand hand) {
            super(player, hand, player.blockPosition(), null);
        }
    }

    public static class RightClickEmpty extends PlayerInteractEvent {
        public RightClickEmpty(net.minecraft.world.entity.player.Player player, net.minecraft.world.InteractionHand hand) {
            super(player, hand, player.blockPosition(), null);
        }
    }

    public static class LeftClickBlock extends PlayerInteractEvent implements net.neoforged.bus.api.ICancellableEvent {
        /**
         * NeoForge's LeftClickBlock also takes an action and keeps use-block and use-item states;
         * this stub has none of these.
         */
        public LeftClickBlock(net.minecraft.world.entity.player.Player player, net.minecraft.core.BlockPos pos, net.minecraft.core.Direction face) {
            super(player, net.minecraft.world.InteractionHand.MAIN_HAND, pos, face);
        }
    }
}
