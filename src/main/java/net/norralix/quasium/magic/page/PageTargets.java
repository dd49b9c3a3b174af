package net.norralix.quasium.magic.page;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.EntityTypeTags;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.OwnableEntity;
import net.minecraft.world.entity.npc.AbstractVillager;
import net.minecraft.world.entity.player.Player;

import org.jetbrains.annotations.Nullable;

public final class PageTargets {

    private PageTargets() {}

    /**
     * Whether {@code entity} is on {@code caster}'s side: the caster, their pets, villagers,
     * players they can't harm, and anything allied to them. Nothing is an ally of a missing caster.
     */
    public static boolean isAlly(@Nullable ServerPlayer caster, LivingEntity entity) {
        // With no caster there are no allies, so FOE and ANY accept every entity and ALLY accepts
        // none.
        if (caster == null) return false;
        if (entity == caster) return true;
        // Pets count only when their owner UUID matches the caster.
        if (entity instanceof OwnableEntity pet
                && caster.getUUID().equals(pet.getOwnerUUID())) return true;
        // Villagers always count as allies.
        if (entity instanceof AbstractVillager) return true;
        // Players are decided by PvP harm rules alone, so team alliance is never consulted for
        // them.
        if (entity instanceof Player other) return !caster.canHarmPlayer(other);
        return caster.isAlliedTo(entity);
    }

    /** Whether {@code entity} is a legitimate target for an effect of the given targeting, given
     *  the caster. {@code WORLD} never accepts an entity. */
    public static boolean accepts(PageTarget target, @Nullable ServerPlayer caster, LivingEntity entity) {
        return switch (target) {
            // The caster is excluded explicitly because isAlly returns false for everything when
            // there is no caster.
            case FOE -> entity != caster && !isAlly(caster, entity);
            case ALLY -> isAlly(caster, entity);
            case ANY -> entity != caster;
            case SUPPORT -> isAlly(caster, entity) || entity.getType().is(EntityTypeTags.UNDEAD);
            case WORLD -> false;
        };
    }
}
