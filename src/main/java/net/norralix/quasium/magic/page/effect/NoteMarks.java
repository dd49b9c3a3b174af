package net.norralix.quasium.magic.page.effect;

import java.util.List;
import java.util.Set;

import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;
import net.norralix.quasium.magic.CastContext;
import net.norralix.quasium.magic.NoteType;
import net.norralix.quasium.magic.page.CompiledPage;
import net.norralix.quasium.magic.page.PageCatalog;
import net.norralix.quasium.magic.page.PageConfig;

/** A target's note marks: a struck page whose notes form an accord it does not carry eats the mark. */
public final class NoteMarks {
    private static final int SPARKLE_EVERY_TICKS = 10;

    private NoteMarks() {
    }

    /**
     * Runs after the effects land. A live mark that forms an accord with one of the page's notes, where
     * the page does not already carry that accord, is eaten and sounds that accord; then every note the
     * page uttered is marked for the configured length, overlapping marks keeping the later expiry.
     */
    public static void afterHit(CastContext ctx, CompiledPage page, LivingEntity target, List<NoteType> notes,
        float strength) {
        // An empty strike returns before getData, so no empty NoteMemory is attached to a target
        // that was never marked.
        if (notes.isEmpty()) {
            return;
        }
        long now = target.level().getGameTime();
        NoteMemory memory = target.getData(HeartRegistry.NOTE_MEMORY);
        PageCatalog catalog = PageCatalog.get();
        // marks(now) hands back a copy of the live set, so eating a mark inside this loop does not
        // disturb the iteration.
        for (NoteType mark : memory.marks(now)) {
            for (NoteType note : notes) {
                String accord = catalog.accordOf(mark, note);
                if (accord != null && !page.accords().contains(accord)) {
                    memory.eat(mark);
                    AccordStrike.sound(ctx, page, accord, target, strength);
                    // A mark is eaten at most once per hit. It sounds only the first accord found,
                    // in the order of the page's notes.
                    break;
                }
            }
        }
        // New marks are laid only after the eating pass, so a page never eats the marks it places
        // itself. Seconds become game ticks at 20 per second, so 5 seconds gives 100 ticks.
        long until = now + PageConfig.NOTE_MARK_SECONDS.getAsInt() * 20L;
        notes.forEach(note -> memory.mark(note, until));
        sparkle(ctx.level(), target, notes);
    }

    /** Marks sparkle while live, and the memory is dropped once nothing lingers in it. */
    static void tick(LivingEntity entity) {
        // This runs every 10th tick of the entity and only on the server, since sendParticles
        // needs a ServerLevel.
        if (entity.tickCount % SPARKLE_EVERY_TICKS != 0 || !(entity.level() instanceof ServerLevel level)) {
            return;
        }
        // Bail before the lookup would attach an empty NoteMemory to every LivingEntity that ticks.
        if (!entity.hasData(HeartRegistry.NOTE_MEMORY)) {
            return;
        }
        NoteMemory memory = entity.getData(HeartRegistry.NOTE_MEMORY);
        long now = level.getGameTime();
        sparkle(level, entity, memory.marks(now));
        // The memory is kept while any hit is still inside the tolerance window. Dropping it
        // sooner would reset a target's tolerance.
        if (memory.faded(now, Tolerance.windowStart(now))) {
            entity.removeData(HeartRegistry.NOTE_MEMORY);
        }
    }

    private static void sparkle(ServerLevel level, LivingEntity target, Iterable<NoteType> notes) {
        for (NoteType note : notes) {
            // Each note gets 2 dust particles at 70% of the target's height, spread half its width
            // sideways and a quarter of its height up and down.
            level.sendParticles(new DustParticleOptions(Vec3.fromRGB24(note.color()).toVector3f(), 0.8F),
                target.getX(), target.getY(0.7), target.getZ(),
                2, target.getBbWidth() / 2.0F, target.getBbHeight() / 4.0F, target.getBbWidth() / 2.0F, 0.0);
        }
    }

    /** The live marks. Without any memory, returns empty WITHOUT touching {@link HeartRegistry#NOTE_MEMORY}:
     *  an unguarded read would lazily attach an empty NoteMemory. */
    public static Set<NoteType> live(LivingEntity target) {
        if (!target.hasData(HeartRegistry.NOTE_MEMORY)) {
            return Set.of();
        }
        return target.getData(HeartRegistry.NOTE_MEMORY).marks(target.level().getGameTime());
    }
}
