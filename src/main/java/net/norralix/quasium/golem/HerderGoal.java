package net.norralix.quasium.golem;

import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.animal.horse.AbstractHorse;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.event.entity.living.LivingDropsEvent;

import org.jetbrains.annotations.Nullable;

/**
 * Keeps the livestock in the golem's zones at its herd limit: culls herds over it and breeds
 * herds under it.
 */
final class HerderGoal extends ClayChoreGoal {

    /** How much feed one trip to a store takes. */
    private static final int FEED_TAKE = 16;

    HerderGoal(ClayGolemEntity golem) {
        super(golem, GolemJob.HERDER);
    }

    /**
     * Animals killed by a herder golem drop nothing into the world; their drops go straight into
     * the golem's cargo.
     */
    static void collectDrops(LivingDropsEvent event) {
        // Only kills credited to a golem working as a herder are redirected; any other killer
        // leaves the drops in the world.
        if (!(event.getSource().getEntity() instanceof ClayGolemEntity golem)
                || golem.job() != GolemJob.HERDER) {
            return;
        }
        // Drops of non-animals, such as a mob killed in the zone, are left alone.
        if (!(event.getEntity() instanceof Animal)) {
            return;
        }
        golem.takeIn(event.getDrops().stream().map(ItemEntity::getItem).toList(),
                event.getEntity().blockPosition());
        // Cancelling keeps the drops from also spawning in the world after they have gone into the
        // cargo.
        event.setCanceled(true);
    }

    /** What the golem reports while it waits. */
    private String idle = "no_animals";

    @Override
    @Nullable
    protected Chore next(List<BlockPos> marks) {
        // Reset on every scan. A later "no_feed" from fetch is kept, because "herd_ok" only
        // replaces "no_animals".
        idle = "no_animals";
        for (BlockPos mark : marks) {
            // Herds are grouped per entity type and per zone, so the herd limit applies to each
            // species in each zone separately.
            Map<EntityType<?>, List<Animal>> herds = golem.level()
                    .getEntitiesOfClass(Animal.class, ZoneBox.area(golem.level(), mark),
                            HerderGoal::livestock)
                    .stream()
                    .collect(Collectors.groupingBy(Entity::getType));
            if (!herds.isEmpty() && idle.equals("no_animals")) {
                idle = "herd_ok";
            }
            for (List<Animal> herd : herds.values()) {
                // A herd over the limit is culled. A herd at or under it is offered to breed,
                // which decides for itself whether any breeding is wanted.
                Chore chore = herd.size() > golem.herdLimit() ? cull(mark, herd) : breed(mark, herd);
                if (chore != null) {
                    return chore;
                }
            }
        }
        golem.waitFor(idle);
        return null;
    }

    /** Matches any item that some animal in the golem's zones eats. */
    static Predicate<ItemStack> kept(ClayGolemEntity golem) {
        List<Animal> herd = golem.marks(MarkType.ZONE).stream()
                .flatMap(mark -> golem.level().getEntitiesOfClass(Animal.class,
                        ZoneBox.area(golem.level(), mark), HerderGoal::livestock).stream())
                .toList();
        // The animal list is fixed when this is called; animals that arrive or die later are not
        // seen by the predicate.
        return stack -> herd.stream().anyMatch(animal -> animal.isFood(stack));
    }

    private static boolean livestock(Animal animal) {
        // Tamable animals and horses are never culled or bred.
        return animal.isAlive() && !(animal instanceof TamableAnimal) && !(animal instanceof AbstractHorse);
    }

    @Nullable
    private Chore cull(BlockPos mark, List<Animal> herd) {
        if (!golem.hasRoom()) {
            return null;
        }
        Animal victim = nearest(herd.stream().filter(this::cullable).toList());
        if (victim == null) {
            return null;
        }
        // Before each step, checks again that the victim is still cullable and the cargo still has
        // room, since the victim's drops go into it.
        return Chore.on(mark, victim, () -> cullable(victim) && golem.hasRoom(), () -> hit(victim));
    }

    /** Adults that are not named, not leashed and reachable. */
    private boolean cullable(Animal animal) {
        return !animal.isBaby() && !animal.hasCustomName() && !animal.isLeashed()
                && !golem.isUnreachable(animal.blockPosition());
    }

    /** One swing; the chore is done once the victim is dead. */
    private boolean hit(Animal victim) {
        if (golem.doHurtTarget(victim)) {
            GolemTools.use(golem);
        }
        if (victim.isAlive()) {
            return false;
        }
        golem.note("culled", victim.getType().getDescriptionId());
        return true;
    }

    /**
     * An odd number of animals in love needs one more partner; otherwise a new pair is fed while
     * the herd plus the young already on the way stays under the limit.
     */
    @Nullable
    private Chore breed(BlockPos mark, List<Animal> herd) {
        long inLove = herd.stream().filter(Animal::isInLove).count();
        // Examples with limit 8: 3 in love gives 1, to pair the odd one; 2 in love in a herd of 6
        // gives 2, since 6 + 1 < 8; the same in a herd of 7 gives 0.
        int wanted = inLove % 2 == 1 ? 1 : herd.size() + inLove / 2 < golem.herdLimit() ? 2 : 0;
        List<Animal> ready = herd.stream().filter(this::readyToBreed).toList();
        if (wanted == 0 || ready.size() < wanted) {
            return null;
        }
        Animal first = nearest(ready);
        // The feed is chosen by the nearest ready animal; the others in the herd of the same type
        // are assumed to eat it too.
        Predicate<ItemStack> feed = first::isFood;

        // Needs enough feed for every animal wanted, but each chore feeds only one; the partner is
        // fed on a later scan.
        if (ClayStores.count(golem.cargo(), feed) >= wanted) {
            return Chore.on(mark, first, () -> readyToBreed(first), () -> feed(first, feed));
        }
        return fetch(mark, feed);
    }

    /** Adults that can fall in love and that the golem can reach. */
    private boolean readyToBreed(Animal animal) {
        return animal.getAge() == 0 && animal.canFallInLove() && !golem.isUnreachable(animal.blockPosition());
    }

    private boolean feed(Animal animal, Predicate<ItemStack> feed) {
        int slot = ClayStores.slotOf(golem.cargo(), feed);
        if (slot < 0) {
            // Ends the chore instead of repeating it when the feed ran out on the way.
            return true; // no feed left in the cargo
        }
        golem.cargo().extractItem(slot, 1, false);
        // No player is credited with the breeding.
        animal.setInLove(null);
        golem.note("fed_animal", animal.getType().getDescriptionId());
        return true;
    }

    @Nullable
    private Chore fetch(BlockPos mark, Predicate<ItemStack> feed) {
        if (!golem.hasRoom()) {
            return null;
        }
        BlockPos store = ClayStores.holding(golem, feed);
        if (store == null) {
            idle = "no_feed";
            return null;
        }
        return Chore.at(mark, store,
                () -> ClayStores.holds(golem, store, feed),
                () -> {
                    // At most FEED_TAKE items are taken per trip.
                    ItemStack taken = ClayStores.take(golem, store, feed, FEED_TAKE);
            if (!taken.isEmpty()) {
                golem.note("took_feed", taken.getCount(), taken.getDescriptionId());
            }
                    return true;
                });
    }
}
