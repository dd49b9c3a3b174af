/*
 * Defines the shot model and the factories that build shots from spell pages and step lists. A
 * Shot holds a title, a camera View, a friendly flag, Steps keyed by offset, and a length. Each
 * Step action gets the player and a cue consumer, which is passed on to MagicFilmStage.cast. Back
 * shots run setup at 0 and the player's own cast at CAST_AT. Pov shots place a friend at
 * friendSpot at 0 and cast from a caster at that same spot at CAST_AT.
 */
package net.norralix.quasium.client;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.util.FakePlayer;
import net.norralix.quasium.magic.page.SpellPage;

/** Примитивы кадров ролика о магии. */
final class MagicFilmShots {

    enum View {BACK, BACK_FREE, POV, POV_FREE}

    /**
     * Offset of the cast step in back, pov and castAt shots, and in the seal shots that pass it
     * explicitly.
     */
    static final int CAST_AT = 12;
    private static final int LENGTH = 60;
    /**
     * Default aim for the short back overload.
     */
    private static final float AIM = 6.0F;
    /**
     * Distance the friend stands from STAND toward negative Z.
     */
    private static final double FRIEND_DEPTH = 5.0;

    /**
     * at is the offset at which the action runs; the second action argument is the cue sink handed
     * to cast.
     */
    record Step(int at, BiConsumer<ServerPlayer, Consumer<String>> action) {
    }

    record Shot(String title, View view, boolean friendly, List<Step> steps, int length) {
    }

    private MagicFilmShots() {
    }

    /**
     * Leaves tops and every string field empty. List.of throws on a null heart.
     */
    static SpellPage page(String form, String... hearts) {
        return new SpellPage("", form, List.of(hearts), List.of(), "", "");
    }

    static SpellPage page(String form, List<String> tops, String... hearts) {
        return new SpellPage("", form, List.of(hearts), tops, "", "");
    }

    /**
     * Sets only the last field, to "quasium:" plus the spell name; form, hearts and tops stay
     * empty.
     */
    static SpellPage seal(String spell) {
        return new SpellPage("", "", List.of(), List.of(), "", "quasium:" + spell);
    }

    static Shot back(String title, SpellPage page, double depth, Consumer<ServerPlayer> setup) {
        return back(title, page, depth, AIM, LENGTH, setup);
    }

    static Shot back(String title, SpellPage page, double depth, float aim, int length,
                     Consumer<ServerPlayer> setup) {
        // Yaw comes from aimYaw(1.4, depth), so a deeper target changes the angle.
        return new Shot(title, View.BACK, false, List.of(
                new Step(0, (player, cue) -> setup.accept(player)),
                new Step(CAST_AT, (player, cue) ->
                        MagicFilmStage.cast(player, page, MagicFilmStage.aimYaw(1.4, depth), aim, cue))
        ), length);
    }

    /**
     * Three husks at 5.5 (offsets -1, 0 and 1); near uses two husks at 3.5 (offsets -1 and 1).
     */
    static Shot foes(String title, SpellPage page) {
        return back(title, page, 5.5, player -> MagicFilmStage.husks(player, 5.5, -1, 0, 1));
    }

    static Shot near(String title, SpellPage page) {
        return back(title, page, 3.5, player -> MagicFilmStage.husks(player, 3.5, -1, 1));
    }

    static Shot pov(String title, SpellPage page, Consumer<ServerPlayer> setup) {
        return pov(title, page, false, View.POV, 70, setup);
    }

    static Shot ally(String title, SpellPage page, Consumer<ServerPlayer> setup) {
        return pov(title, page, true, View.POV, 70, setup);
    }

    // союзник стоит перед игроком и кастует прямо в него
    static Shot pov(String title, SpellPage page, boolean friendly, View view, int length,
                    Consumer<ServerPlayer> setup) {
        // Step 0 places the friend before running setup, so a setup can act after the friend
        // exists.
        List<Step> steps = new ArrayList<>();
        steps.add(new Step(0, (player, cue) -> {
            MagicFilmStage.friend(player, friendSpot());
            setup.accept(player);
        }));
        steps.add(new Step(CAST_AT, (player, cue) -> {
            FakePlayer caster = MagicFilmStage.caster(player, friendSpot());
            // Aims at 60% of the hitbox height; for a 1.8-tall player that is 1.08 above the feet.
            Vec3 target = player.position().add(0.0, player.getBbHeight() * 0.6, 0.0);
            float pitch = MagicFilmStage.pitchAt(caster.getEyePosition(), target);
            // Yaw 0 faces positive Z, from the caster 5.0 blocks on the negative-Z side straight
            // toward the player; only the pitch varies.
            MagicFilmStage.cast(caster, page, 0.0F, pitch, cue);
        }));
        return new Shot(title, view, friendly, steps, length);
    }

    /**
     * Returns a new vector each call, always at the same block-centred point 5.0 short of STAND on
     * Z.
     */
    private static Vec3 friendSpot() {
        return new Vec3(MagicFilmStage.STAND.getX() + 0.5, MagicFilmStage.STAND.getY(),
                MagicFilmStage.STAND.getZ() + 0.5 - FRIEND_DEPTH);
    }

    static Shot custom(String title, View view, int length, Step... steps) {
        return new Shot(title, view, false, List.of(steps), length);
    }

    static Step at(int at, Consumer<ServerPlayer> action) {
        return new Step(at, (player, cue) -> action.accept(player));
    }

    static Step castAt(int at, SpellPage page, double depth, float aim) {
        return new Step(at, (player, cue) ->
                MagicFilmStage.cast(player, page, MagicFilmStage.aimYaw(1.4, depth), aim, cue));
    }

    /**
     * Sets health directly, without damage, so a heal has room to show; the first-person shots
     * pass 6.0.
     */
    static void hurt(ServerPlayer player, float health) {
        player.setHealth(health);
    }

    static void poison(LivingEntity entity) {
        // 400 ticks at amplifier 0 for each effect. The method matches Consumer<ServerPlayer>, so
        // it serves as the clarity setup.
        entity.addEffect(new MobEffectInstance(MobEffects.POISON, 400, 0));
        entity.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, 400, 0));
    }

    /**
     * The list order is the playback order: scene forms, hearts and accords, then spirits, seals
     * and first-person shots.
     */
    static List<Shot> all() {
        List<Shot> shots = new ArrayList<>();
        shots.addAll(MagicFilmScenes.forms());
        shots.addAll(MagicFilmScenes.hearts());
        shots.addAll(MagicFilmScenes.accords());
        shots.addAll(MagicFilmPov.spirits());
        shots.addAll(MagicFilmPov.seals());
        shots.addAll(MagicFilmPov.firstPerson());
        return shots;
    }
}
