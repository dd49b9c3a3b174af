// Stand-in for net.minecraft (not served by any registry): only what quasium calls.
package net.minecraft.world.entity;

import java.util.UUID;

import com.mojang.datafixers.util.Either;
import net.minecraft.core.BlockPos;

public interface Leashable {
    LeashData getLeashData();

    void setLeashData(LeashData data);

    default boolean isLeashed() {
        return getLeashData() != null && getLeashData().leashHolder != null;
    }

    default Entity getLeashHolder() {
        return getLeashData() == null ? null : getLeashData().leashHolder;
    }

    /**
     * broadcast is ignored; Minecraft sends the link to clients.
     */
    default void setLeashedTo(Entity holder, boolean broadcast) {
        LeashData data = getLeashData();
        if (data == null) setLeashData(new LeashData(holder));
        else data.setLeashHolder(holder);
    }

    /**
     * Minecraft drops a lead when dropItem is set; here the data is only cleared.
     */
    default void dropLeash(boolean broadcast, boolean dropItem) {
        setLeashData(null);
    }

    default boolean canBeLeashed() {
        return true;
    }

    final class LeashData {
        public int delayedLeashHolderId;
        public Entity leashHolder;
        public Either<UUID, BlockPos> delayedLeashInfo;

        public LeashData(Either<UUID, BlockPos> delayedLeashInfo) {
            this.delayedLeashInfo = delayedLeashInfo;
        }

        public LeashData(Entity holder) {
            this.leashHolder = holder;
        }

        public void setLeashHolder(Entity holder) {
            this.leashHolder = holder;
            this.delayedLeashInfo = null;
            this.delayedLeashHolderId = 0;
        }
    }
}
