// Stand-in for net.minecraft (not served by any registry): an entity's stay in a portal, for quasium's portal.
package net.minecraft.world.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Portal;
import net.minecraft.world.level.portal.DimensionTransition;

/** How long an entity has stood in one portal; it passes once the portal's transition time is reached. */
public class PortalProcessor {
    private final Portal portal;
    private BlockPos entryPosition;
    private int portalTime;
    private boolean insidePortalThisTick;

    public PortalProcessor(Portal portal, BlockPos entryPosition) {
        this.portal = portal;
        this.entryPosition = entryPosition;
        this.insidePortalThisTick = true;
    }

    /** Counts one tick inside; true when the entity may pass now. */
    public boolean processPortalTeleportation(ServerLevel level, Entity entity, boolean canUse) {
        if (!this.insidePortalThisTick) {
            return false;
        }
        this.insidePortalThisTick = false;
        return canUse && this.portalTime++ >= this.portal.getPortalTransitionTime(level, entity);
    }

    public DimensionTransition getPortalDestination(ServerLevel level, Entity entity) {
        return this.portal.getPortalDestination(level, entity, this.entryPosition);
    }

    public void decayTick() {
        this.portalTime = Math.max(this.portalTime - 4, 0);
    }

    public boolean hasExpired() {
        return this.portalTime <= 0;
    }

    public BlockPos getEntryPosition() {
        return this.entryPosition;
    }

    public void updateEntryPosition(BlockPos entryPosition) {
        this.entryPosition = entryPosition;
    }

    public int getPortalTime() {
        return this.portalTime;
    }

    public boolean isInsidePortalThisTick() {
        return this.insidePortalThisTick;
    }

    public void setAsInsidePortalThisTick(boolean inside) {
        this.insidePortalThisTick = inside;
    }

    public boolean isSamePortal(Portal portal) {
        return this.portal == portal;
    }
}
