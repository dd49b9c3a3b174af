/*
 * Builds the scenes for a filmed spell showcase: helper methods place mobs, water and blocks near
 * a fixed stand point, and three factories list the shots for spell forms, single effects and
 * two-effect combinations. Each shot pairs a caption with a page built from a form name and effect
 * names. It also carries either a setup action or timed steps, and both receive the ServerPlayer.
 * Every position comes either from around, an offset from the stand block's centre, or from
 * MagicFilmStage.spot. The lists are rebuilt on each call and are immutable because they come from
 * List.of.
 */
package net.norralix.quasium.client;

import java.util.List;
import java.util.function.Consumer;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.monster.Husk;
import net.minecraft.world.entity.monster.Pillager;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;

/**
 * Holds only static members and is package-private, so only code in the same package can reach it.
 */
final class MagicFilmScenes {
    /**
     * Passed in the float slot of the longer back overload by the two shots aimed at the bee,
     * which spawns at a height offset of 2.5.
     */
    private static final float SKY_AIM = -13.0F;
    /**
     * Modifier list handed to page ahead of the effect names for the homing bolts; List.of makes
     * it immutable, so one instance serves every shot that uses it.
     */
    private static final List<String> HOMING = List.of("homing");

    /**
     * No instances: every member is static.
     */
    private MagicFilmScenes() {
    }

    /**
     * Offsets are measured from the centre of the STAND block: 0.5 is added on X and Z, while Y
     * stays on the block's own level. For example, around(-2.2, -1.5) gives STAND.getX() - 1.7 and
     * STAND.getZ() - 1.0.
     */
    static Vec3 around(double x, double z) {
        return new Vec3(
                MagicFilmStage.STAND.getX() + 0.5 + x, MagicFilmStage.STAND.getY(),
                MagicFilmStage.STAND.getZ() + 0.5 + z);
    }

    /**
     * Places three husks in an arc on the negative-Z side of the stand: two mirrored at X ±2.2 and
     * 1.5 back, and one straight out at 2.8. The wave shots use this so targets surround the
     * player's front.
     */
    static void ring(ServerPlayer player) {
        MagicFilmStage.mob(player, EntityType.HUSK, around(-2.2, -1.5));
        MagicFilmStage.mob(player, EntityType.HUSK, around(2.2, -1.5));
        MagicFilmStage.mob(player, EntityType.HUSK, around(0.0, -2.8));
    }

    /**
     * column × 1.5 gives X offsets of -1.5, 0 and 1.5, so three pillagers stand in a row at
     * -depth. Callers pass the same number they give back as its distance.
     */
    static void pillagers(ServerPlayer player, double depth) {
        for (int column = -1; column <= 1; column++) {
            MagicFilmStage.mob(player, EntityType.PILLAGER,
                    MagicFilmStage.spot(column * 1.5, 0.0, -depth));
        }
    }

    /**
     * removeEffect drops slowness only if the bee has it, so the bee is free to fly at its normal
     * speed at 2.5 up and 5 out.
     */
    static void bee(ServerPlayer player) {
        Mob bee = MagicFilmStage.mob(player, EntityType.BEE, MagicFilmStage.spot(0.0, 2.5, -5.0));
        bee.removeEffect(MobEffects.MOVEMENT_SLOWDOWN);
    }

    /**
     * The villager stands off to the side at (-2.5, -1.5), while two husks start 7 deep at X 0 and
     * 1.5. Each husk has slowness cleared and the villager set as its target, so both walk toward
     * it. This gives the calm, blind and shackle style effects movement and targeting to act on.
     */
    static void hunters(ServerPlayer player) {
        Villager villager = MagicFilmStage.mob(player, EntityType.VILLAGER, MagicFilmStage.spot(-2.5, 0.0, -1.5));
        for (int column = 0; column <= 1; column++) {
            Husk husk = MagicFilmStage.mob(player, EntityType.HUSK,
                    MagicFilmStage.spot(column * 1.5, 0.0, -7.0));
            husk.removeEffect(MobEffects.MOVEMENT_SLOWDOWN);
            husk.setTarget(villager);
        }
    }

    /**
     * A step of 2 visits only -1 and 1, giving two husks at X ±1.5 with the middle left open. Each
     * husk is passed through armor right after it spawns.
     */
    static void armored(ServerPlayer player, double depth) {
        for (int column = -1; column <= 1; column += 2) {
            MagicFilmStage.armor(MagicFilmStage.mob(player, EntityType.HUSK,
                    MagicFilmStage.spot(column * 1.5, 0.0, -depth)));
        }
    }

    /**
     * Water goes in first at the row's centre, then husks at the same depth in columns -1, 0 and
     * 1. This setup is used by three combination shots, each at its own shot distance.
     */
    static void wet(ServerPlayer player, double depth) {
        MagicFilmStage.water(player, MagicFilmStage.spot(0.0, 0.0, -depth), 2);
        MagicFilmStage.husks(player, depth, -1, 0, 1);
    }

    /**
     * Returns the setup instead of running it, because back takes a Consumer and the depth must be
     * captured. After spawning, every Husk within 12 blocks of the player's box burns for 200
     * ticks (10 seconds at 20 ticks per second), including husks already in the area, so the soak
     * cone has burning targets.
     */
    static Consumer<ServerPlayer> burning(double depth) {
        return player -> {
            MagicFilmStage.husks(player, depth, -1, 1);
            player.serverLevel()
                    .getEntitiesOfClass(Husk.class, player.getBoundingBox().inflate(12.0))
                    .forEach(husk -> husk.igniteForTicks(200));
        };
    }

    /**
     * Places nine oak planks in a 3 by 3 face at depth 4, covering X -1..1 and heights 0..2.
     * BlockPos.containing floors each coordinate, and flag 2 sends the change to clients without
     * neighbour updates.
     */
    static void wall(ServerPlayer player) {
        for (int dx = -1; dx <= 1; dx++) {
            for (int dy = 0; dy <= 2; dy++) {
                player.serverLevel().setBlock(
                        BlockPos.containing(MagicFilmStage.spot(dx, dy, -4.0)),
                        Blocks.OAK_PLANKS.defaultBlockState(), 2);
            }
        }
    }

    /**
     * The self entry is the only custom shot here: its first step at 0 runs hurt on the player
     * with 6.0F before the self healing cast at 12, so the heal has lost health to restore. The
     * spirit entry uses the longer back overload, passing 6.0F and 80 along with depth 5.5 and two
     * husks at that depth.
     */
    static List<MagicFilmShots.Shot> forms() {
        return List.of(
                MagicFilmShots.foes("Снаряд: летящий клуб дыма, тут с Жаром",
                        MagicFilmShots.page("bolt", "heat")),
                MagicFilmShots.foes("Луч: бьет мгновенно на 24 блока, тут с Морозом",
                        MagicFilmShots.page("beam", "frost")),
                MagicFilmShots.near("Конус: бьет всех перед собой, тут с Жаром",
                        MagicFilmShots.page("cone", "heat")),
                MagicFilmShots.back("Облако: висит и бьет каждую секунду, тут Удушье по разбойникам",
                        MagicFilmShots.page("cloud", "choke"), 5.5, player -> pillagers(player, 5.5)),
                MagicFilmShots.back("Волна: кольцо дыма вокруг тебя, тут с Порывом",
                        MagicFilmShots.page("wave", "gust"), 3.0, MagicFilmScenes::ring),
                MagicFilmShots.custom("На себя: эффект ложится на тебя, тут Лечение",
                        MagicFilmShots.View.POV, 70,
                        MagicFilmShots.at(0, player -> MagicFilmShots.hurt(player, 6.0F)),
                        MagicFilmShots.castAt(12, MagicFilmShots.page("self", "healing"), 3.0, 0.0F)),
                MagicFilmShots.back("Завеса: стена густого дыма, мобы за ней теряют цель",
                        MagicFilmShots.page("veil", "blind"), 6.0, MagicFilmScenes::hunters),
                MagicFilmShots.foes("Кольцо: летит и задевает всех на пути, тут с Оковами",
                        MagicFilmShots.page("ring", "shackles")),
                MagicFilmShots.back("Дух: сам ищет цель, тут с Жаром",
                        MagicFilmShots.page("spirit", "heat"), 5.5, 6.0F, 80,
                        player -> MagicFilmStage.husks(player, 5.5, -1, 1)));
    }

    /**
     * The clarity entry is timed: a husk is placed at depth 6, the beam is cast at 12, and the
     * wall appears at 32. The wall sits at depth 4, between the stand and the husk, so the marked
     * husk ends up behind planks. Every bolt here aimed at the hunters or the bee gets the HOMING
     * list, while the gust bolt at plain husks does not.
     */
    static List<MagicFilmShots.Shot> hearts() {
        return List.of(
                MagicFilmShots.near("Мороз (Ментол): урон холодом, замедление, цель покрывается инеем",
                        MagicFilmShots.page("cone", "frost")),
                MagicFilmShots.back("Порыв (Ментол): отбрасывает цель",
                        MagicFilmShots.page("bolt", "gust"), 4.0, player -> MagicFilmStage.husks(player, 4.0, 0)),
                MagicFilmShots.custom("Ясность (Ментол) по врагу: подсвечивает его даже за стеной",
                        MagicFilmShots.View.BACK, 70,
                        MagicFilmShots.at(0, player -> MagicFilmStage.husks(player, 6.0, 0)),
                        MagicFilmShots.castAt(12, MagicFilmShots.page("beam", "clarity"), 6.0, 6.0F),
                        MagicFilmShots.at(32, MagicFilmScenes::wall)),
                MagicFilmShots.foes("Жар (Уголь): урон огнем и поджог",
                        MagicFilmShots.page("beam", "heat")),
                MagicFilmShots.foes("Хлопок (Уголь): взрыв по радиусу и отброс, блоки целы",
                        MagicFilmShots.page("bolt", "blast")),
                MagicFilmShots.back("Шепот (Уголь): руда вокруг светится сквозь землю",
                        MagicFilmShots.page("wave", "whisper"), 4.0, MagicFilmStage::ores),
                MagicFilmShots.foes("Лечение (Мед) по нежити: бьет, а не лечит",
                        MagicFilmShots.page("cloud", "healing")),
                MagicFilmShots.back("Липкость (Мед): цель вязнет и не может прыгнуть",
                        MagicFilmShots.page("cloud", "sticky"), 6.0, MagicFilmScenes::hunters),
                MagicFilmShots.back("Рост (Мед): посевы и саженцы растут на глазах",
                        MagicFilmShots.page("cone", "growth"), 4.0, MagicFilmStage::crops),
                MagicFilmShots.back("Намокание (Роса): тушит горящих",
                        MagicFilmShots.page("cone", "soak"), 3.5, burning(3.5)),
                MagicFilmShots.back("Покой (Роса): моб забывает цель и не нападает",
                        MagicFilmShots.page("bolt", HOMING, "calm"), 7.0, MagicFilmScenes::hunters),
                MagicFilmShots.back("Растворение (Роса): броня цели слабеет",
                        MagicFilmShots.page("cone", "dissolve"), 3.5, player -> armored(player, 3.5)),
                MagicFilmShots.back("Тяжесть (Смола): летуна тянет вниз",
                        MagicFilmShots.page("bolt", HOMING, "heaviness"), 5.0, SKY_AIM, 60,
                        MagicFilmScenes::bee),
                MagicFilmShots.back("Оковы (Смола): цель встает на месте",
                        MagicFilmShots.page("bolt", HOMING, "shackles"), 7.0, MagicFilmScenes::hunters),
                MagicFilmShots.back("Удушье (Пепел): урон без регенерации, нежить не задыхается",
                        MagicFilmShots.page("cloud", "choke"), 5.5, player -> {
                            // One pillager and one husk stand side by side at the shot's depth of
                            // 5.5. Husks are undead in Minecraft, so the pair sets a living target
                            // against an undead one under the same choke cloud.
                            MagicFilmStage.mob(player, EntityType.PILLAGER, MagicFilmStage.spot(-1.0, 0.0, -5.5));
                            MagicFilmStage.mob(player, EntityType.HUSK, MagicFilmStage.spot(1.0, 0.0, -5.5));
                        }),
                MagicFilmShots.back("Слепота (Пепел): цель слепнет и видит только в упор",
                        MagicFilmShots.page("bolt", HOMING, "blind"), 6.0, MagicFilmScenes::hunters),
                MagicFilmShots.back("Распад (Пепел): слабость и износ брони",
                        MagicFilmShots.page("cone", "decay"), 3.5, player -> armored(player, 3.5)));
    }

    /**
     * Each page here carries two effect names. The last entry adds HOMING to a two-effect bolt
     * aimed at the bee, reusing SKY_AIM with 70 instead of 60.
     */
    static List<MagicFilmShots.Shot> accords() {
        return List.of(
                MagicFilmShots.back("Искра (Уголь + Ментол): молния перескакивает, по мокрым вдвое",
                        MagicFilmShots.page("bolt", "heat", "frost"), 5.5, player -> wet(player, 5.5)),
                MagicFilmShots.back("Легкость (Ментол + Мед): врагов подбрасывает",
                        MagicFilmShots.page("wave", "gust", "healing"), 3.0, MagicFilmScenes::ring),
                MagicFilmShots.back("Иней (Ментол + Роса): мокрая цель замерзает, вода схватывается льдом",
                        MagicFilmShots.page("cone", "frost", "soak"), 3.5, player -> wet(player, 3.5)),
                MagicFilmShots.back("Наледь (Ментол + Смола): земля скользкая",
                        MagicFilmShots.page("cloud", "frost", "heaviness"), 6.0, MagicFilmScenes::hunters),
                MagicFilmShots.foes("Забвение (Ментол + Пепел): цель выбрасывает в случайную точку",
                        MagicFilmShots.page("beam", "frost", "choke")),
                MagicFilmShots.back("Карамель (Уголь + Мед): липкий огонь, даже вода его не тушит",
                        MagicFilmShots.page("cloud", "heat", "sticky"), 5.5, player -> wet(player, 5.5)),
                MagicFilmShots.back("Пар (Уголь + Роса): ожог сквозь броню и короткая слепота",
                        MagicFilmShots.page("cone", "heat", "soak"), 3.5, player -> armored(player, 3.5)),
                MagicFilmShots.foes("Магма (Уголь + Смола): земля под ударом горит",
                        MagicFilmShots.page("beam", "heat", "heaviness")),
                MagicFilmShots.back("Тлен (Уголь + Пепел): горящий при смерти поджигает соседей",
                        MagicFilmShots.page("beam", "heat", "choke"), 5.5, player -> {
                            // The usual pillager row, placed at the shot distance.
                            pillagers(player, 5.5);
                            // Every Pillager within 12 blocks of the player, not only the new row,
                            // is set to 2 health, so little damage is needed to kill them within
                            // the scene.
                            player.serverLevel()
                                    .getEntitiesOfClass(Pillager.class, player.getBoundingBox().inflate(12.0))
                                    .forEach(pillager -> pillager.setHealth(2.0F));
                        }),
                MagicFilmShots.back("Янтарь (Мед + Смола): цель застывает в янтаре",
                        MagicFilmShots.page("bolt", "shackles", "sticky"), 5.5,
                        player -> MagicFilmStage.husks(player, 5.5, 0)),
                MagicFilmShots.back("Брожение (Мед + Пепел): тошнота и голод",
                        MagicFilmShots.page("cone", "sticky", "choke"), 3.5,
                        player -> pillagers(player, 3.5)),
                MagicFilmShots.back("Трясина (Роса + Смола): цель вязнет",
                        MagicFilmShots.page("cloud", "soak", "heaviness"), 6.0, MagicFilmScenes::hunters),
                MagicFilmShots.back("Туман (Роса + Пепел): мобы не видят дальше 4 блоков",
                        MagicFilmShots.page("cloud", "soak", "blind"), 6.0, MagicFilmScenes::hunters),
                MagicFilmShots.back("Обвал (Смола + Пепел): летун падает на землю",
                        MagicFilmShots.page("bolt", HOMING, "heaviness", "blind"), 5.0, SKY_AIM, 70,
                        MagicFilmScenes::bee));
    }
}
