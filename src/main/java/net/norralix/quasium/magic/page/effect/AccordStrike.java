package net.norralix.quasium.magic.page.effect;

import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;
import net.norralix.quasium.magic.CastContext;
import net.norralix.quasium.magic.NoteType;
import net.norralix.quasium.magic.page.Accord;
import net.norralix.quasium.magic.page.AccordBehavior;
import net.norralix.quasium.magic.page.AccordEffects;
import net.norralix.quasium.magic.page.CompiledPage;
import net.norralix.quasium.magic.page.PageCatalog;

/**
 * The sounding of an Accord: its behaviour runs, the struck's tone tolerance resets,
 * its two notes resound above the struck in the Accord's colour, and the caster hears
 * the song ({@link AccordJournal}).
 */
public final class AccordStrike {

    /** Volume of each note's tone. */
    private static final float TONE_VOLUME = 0.8f;

    private AccordStrike() {}

    public static void sound(CastContext ctx, CompiledPage page, String id, LivingEntity target, float strength) {
        Accord accord = PageCatalog.get().accords().get(id);
        AccordBehavior behavior = AccordEffects.get(id);
        // An id missing from either the catalogue or the behaviours sounds nothing at all: there
        // is no tolerance reset, no ring and no journal entry.
        if (accord == null || behavior == null) {
            return;
        }
        behavior.sound(ctx, page, accord, target, strength);
        // This runs after the behaviour, so the behaviour still sees the struck's tolerance as it
        // was before this strike.
        Tolerance.reset(target, accord.first(), accord.second());
        ring(ctx.level(), page, accord, target);
        // A cast with no caster still strikes, but nobody learns the Accord.
        if (ctx.caster() != null) {
            AccordJournal.hear(ctx.caster(), id);
        }
    }

    /** Both notes peal at once over the struck, in the Accord's colour; a silent page only shows a few particles. */
    private static void ring(ServerLevel level, CompiledPage page, Accord accord, LivingEntity target) {
        boolean silent = Strikes.silent(page);
        // The dust is centred at 60% of the body's height and spread over half its width and a
        // third of its height.
        level.sendParticles(new DustParticleOptions(Vec3.fromRGB24(accord.color()).toVector3f(), 1.4f),
                target.getX(), target.getY(0.6), target.getZ(),
                silent ? 3 : 16, target.getBbWidth() / 2.0f, target.getBbHeight() / 3.0f,
                target.getBbWidth() / 2.0f, 0.0);
        if (silent) {
            return;
        }
        tone(level, target, accord.first());
        tone(level, target, accord.second());
    }

    private static void tone(ServerLevel level, LivingEntity target, NoteType note) {
        level.playSound(null, target.getX(), target.getY(), target.getZ(),
                HeartRegistry.tone(note), SoundSource.PLAYERS, TONE_VOLUME, 1.0f);
    }
}
