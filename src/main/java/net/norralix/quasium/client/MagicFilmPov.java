/*
 * Builds the spirit, seal and first-person shot lists from the MagicFilmShots factories, and
 * MagicFilmShots.all plays them after the scene lists in that order. Each shot pairs a title with
 * a spell page or seal, a setup action run at step 0, and a cast at a later step. The private
 * arrow volley and flying lift are the timed or setup actions of two specific shots. The only
 * state shared between shots is the MagicFilmStage constants, such as STAND.
 */
package net.norralix.quasium.client;

import java.util.List;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.projectile.Arrow;
import net.minecraft.world.phys.Vec3;

/** Шоты с духами, печатями и от первого лица. */
final class MagicFilmPov {

    /**
     * Length given to every spirit shot; the short back overload uses the default of 60 instead.
     */
    private static final int SPIRIT_LENGTH = 80;
    /**
     * Height added above MagicFilmStage.STAND when lift teleports the player, so the player is
     * already airborne before the cast at CAST_AT.
     */
    private static final double FLIGHT_HEIGHT = 6.0;

    private MagicFilmPov() {
    }

    /**
     * Cast from behind at depth 5.5 with aim 6.0. The setup calls husks with the same 5.5 and
     * offsets -1 and 1. With no hearts the page gets an empty heart list, as in the first entry of
     * spirits.
     */
    private static MagicFilmShots.Shot spirit(String title, String... hearts) {
        return MagicFilmShots.back(title, MagicFilmShots.page("spirit", hearts),
                5.5, 6.0F, SPIRIT_LENGTH, player -> MagicFilmStage.husks(player, 5.5, -1, 1));
    }

    /**
     * Most entries go through spirit. Entries that need another setup call back directly: choke
     * uses pillagers, healing uses a hurt wolf at spot(-2.0, 0.0, -2.0) with depth 4.0, and flock
     * passes the tops list ("flock", "flock") with three husk offsets -1, 0 and 1.
     */
    static List<MagicFilmShots.Shot> spirits() {
        return List.of(
                spirit("Дух без нот: просто бодается"),
                spirit("Дух Ментола: сонная морда, морозит", "frost"),
                spirit("Дух Угля: злая морда, поджигает", "heat"),
                spirit("Дух Росы: мокрые глаза, мочит цель", "soak"),
                spirit("Дух Смолы: насупленный, придавливает", "heaviness"),
                MagicFilmShots.back("Дух Пепла: пустые глазницы, душит",
                        MagicFilmShots.page("spirit", "choke"), 5.5, 6.0F, SPIRIT_LENGTH,
                        player -> MagicFilmScenes.pillagers(player, 5.5)),
                MagicFilmShots.back("Дух Меда: сам летит к раненому союзнику и лечит",
                        MagicFilmShots.page("spirit", "healing"), 4.0, 6.0F, SPIRIT_LENGTH,
                        player -> MagicFilmStage.hurtWolf(player, MagicFilmStage.spot(-2.0, 0.0, -2.0))),
                MagicFilmShots.back("Стая: три духа за один выдох",
                        MagicFilmShots.page("spirit", List.of("flock", "flock"), "heat"),
                        5.5, 6.0F, SPIRIT_LENGTH, player -> MagicFilmStage.husks(player, 5.5, -1, 0, 1))
        );
    }

    /**
     * Seal shots use custom step lists. The ring shield is cast at CAST_AT (12) and the arrows are
     * spawned at 30, so the seal is already up when they fly. The ring portal is cast twice, at 12
     * with aim 6.0 and at 40 with aim -4.0, to get two rings. Smoke step uses BACK_FREE with depth
     * 8.0. The remaining entries use the near, back and foes defaults.
     */
    static List<MagicFilmShots.Shot> seals() {
        return List.of(
                MagicFilmShots.custom("Печать Кольцо-щит: висит вокруг тебя и гасит стрелы",
                        MagicFilmShots.View.BACK, 70,
                        MagicFilmShots.castAt(MagicFilmShots.CAST_AT, MagicFilmShots.seal("ring_shield"), 5.0, 6.0F),
                        MagicFilmShots.at(30, MagicFilmPov::arrows)),
                MagicFilmShots.custom("Печать Кольцо-портал: два кольца связываются тропой",
                        MagicFilmShots.View.BACK, 80,
                        MagicFilmShots.castAt(MagicFilmShots.CAST_AT, MagicFilmShots.seal("ring_portal"), 5.0, 6.0F),
                        MagicFilmShots.castAt(40, MagicFilmShots.seal("ring_portal"), 5.0, -4.0F)),
                MagicFilmShots.custom("Печать Дымный шаг: летишь вслед за кольцом",
                        MagicFilmShots.View.BACK_FREE, 70,
                        MagicFilmShots.castAt(MagicFilmShots.CAST_AT, MagicFilmShots.seal("smoke_step"), 8.0, 4.0F)),
                MagicFilmShots.near("Печать Сон наяву: мобы засыпают", MagicFilmShots.seal("waking_dream")),
                MagicFilmShots.back("Печать Перегар: тошнота и слабость",
                        MagicFilmShots.seal("fume"), 3.5, player -> MagicFilmScenes.pillagers(player, 3.5)),
                MagicFilmShots.foes("Печать Дыхание бреда: мобы путаются", MagicFilmShots.seal("delirium_breath")),
                MagicFilmShots.near("Печать Делокализация: цели разбрасывает", MagicFilmShots.seal("delocalization"))
        );
    }

    // От первого лица - цель сам игрок, заклинает союзник напротив
    static List<MagicFilmShots.Shot> firstPerson() {
        // Setups prepare a state the spell must visibly change: health is set to 6.0 for the
        // healing casts, poison and weakness are added for clarity, and the player burns for 200
        // ticks before soak. The two POV_FREE entries run for 70 and 90, and only the second one
        // lifts the player.
        return List.of(
                MagicFilmShots.pov("От первого лица: в тебя прилетел Мороз",
                        MagicFilmShots.page("bolt", "frost"), player -> {}),
                MagicFilmShots.pov("В тебя прилетел Жар",
                        MagicFilmShots.page("beam", "heat"), player -> {}),
                MagicFilmShots.pov("В тебя прилетела Слепота",
                        MagicFilmShots.page("cloud", "blind"), player -> {}),
                MagicFilmShots.pov("В тебя прилетело Удушье: урон идет, регенерации нет",
                        MagicFilmShots.page("cloud", "choke"), player -> {}),
                MagicFilmShots.pov("В тебя прилетела Липкость: прыгнуть нельзя",
                        MagicFilmShots.page("bolt", "sticky"), player -> {}),
                MagicFilmShots.pov("В тебя прилетело Брожение: тошнота и голод",
                        MagicFilmShots.page("cone", "sticky", "choke"), player -> {}),
                MagicFilmShots.pov("В тебя прилетел Иней: замерзаешь намертво",
                        MagicFilmShots.page("cone", "frost", "soak"), player -> {}),
                MagicFilmShots.pov("В тебя прилетел Янтарь",
                        MagicFilmShots.page("bolt", "shackles", "sticky"), player -> {}),
                MagicFilmShots.pov("В тебя прилетел Пар: ожог сквозь броню",
                        MagicFilmShots.page("cone", "heat", "soak"), player -> {}),
                MagicFilmShots.pov("В тебя прилетел Туман",
                        MagicFilmShots.page("cloud", "soak", "blind"), player -> {}),
                MagicFilmShots.pov("В тебя прилетело Забвение: тебя выбрасывает",
                        MagicFilmShots.page("beam", "frost", "choke"), false,
                        MagicFilmShots.View.POV_FREE, 70, player -> {}),
                MagicFilmShots.pov("Обвал по летящему игроку: полет выключается, падаешь",
                        MagicFilmShots.page("beam", "heaviness", "blind"), false,
                        MagicFilmShots.View.POV_FREE, 90, MagicFilmPov::lift),
                MagicFilmShots.ally("Союзник лечит тебя: сердца растут",
                        MagicFilmShots.page("cloud", "healing"), player -> MagicFilmShots.hurt(player, 6.0F)),
                MagicFilmShots.ally("Бальзам от союзника (Мед + Роса): регенерация",
                        MagicFilmShots.page("cloud", "healing", "soak"), player -> MagicFilmShots.hurt(player, 6.0F)),
                MagicFilmShots.ally("Панцирь от союзника: золотые сердца поглощения",
                        MagicFilmShots.page("bolt", "carapace"), player -> {}),
                MagicFilmShots.ally("Ясность от союзника: снимает вредный эффект",
                        MagicFilmShots.page("bolt", "clarity"), MagicFilmShots::poison),
                MagicFilmShots.ally("Легкость от союзника (Ментол + Мед): медленное падение и прыжок",
                        MagicFilmShots.page("cloud", "clarity", "healing"), player -> {}),
                MagicFilmShots.ally("Намокание от союзника: тушит, если ты горишь",
                        MagicFilmShots.page("cone", "soak"), player -> player.igniteForTicks(200))
        );
    }

    // Залп из трех стрел, нацеленных в игрока
    private static void arrows(ServerPlayer player) {
        // Aim point 1.2 above the player's feet, shared by all three arrows.
        Vec3 target = player.position().add(0.0, 1.2, 0.0);
        // i runs over -1, 0 and 1, which gives three arrows.
        for (int i = -1; i <= 1; i++) {
            Arrow arrow = EntityType.ARROW.create(player.serverLevel());
            // EntityType.create can return null; that arrow is skipped and the others are still
            // fired.
            if (arrow == null) {
                continue;
            }
            // i * 1.2 spreads the spawns to -1.2, 0 and 1.2 on the first argument of spot, all at
            // 1.5 and -9.0.
            Vec3 from = MagicFilmStage.spot(i * 1.2, 1.5, -9.0);
            arrow.moveTo(from.x, from.y, from.z);
            // The direction is the target minus the spawn point, so all three arrows converge on
            // one point. The speed is 1.4 and the inaccuracy is 0, which gives no random spread.
            arrow.shoot(target.x - from.x, target.y - from.y, target.z - from.z, 1.4F, 0.0F);
            player.serverLevel().addFreshEntity(arrow);
        }
    }

    private static void lift(ServerPlayer player) {
        // Both flags are needed: mayfly permits flight and flying turns it on, so the player stays
        // up after the teleport.
        player.getAbilities().mayfly = true;
        player.getAbilities().flying = true;
        // Sends the changed abilities to the client; without it the client does not know the
        // player is flying.
        player.onUpdateAbilities();
        // Centres the player on the STAND block, FLIGHT_HEIGHT (6.0) above it. Yaw 180 faces
        // negative Z, toward the friend that the pov steps place 5.0 blocks on that side, and
        // pitch 40 looks down.
        player.connection.teleport(MagicFilmStage.STAND.getX() + 0.5,
                MagicFilmStage.STAND.getY() + FLIGHT_HEIGHT,
                MagicFilmStage.STAND.getZ() + 0.5, 180.0F, 40.0F);
    }
}
