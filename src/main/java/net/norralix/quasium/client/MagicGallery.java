/*
 * Runs a client-driven filming script keyed to client ticks. The server first gives the player a
 * tetrad with written pages, the tetrad window is opened and captured, and then each entry of
 * PICTURES gets its own slot of SCENE_TICKS. In each slot the stage is rebuilt, the mage stand and
 * targets are placed, the shared fake player casts the page CAST_AT ticks later, and screenshots
 * are taken at the listed offsets after the cast. The static eye and look fields link the
 * per-scene client task to pin, which runs every tick of the scenes to hold the camera in place.
 * After the last scene, ModGallery takes over, and the client stops five ticks after ModGallery's
 * end.
 */
package net.norralix.quasium.client;

import java.util.List;
import java.util.function.Consumer;

import net.minecraft.client.CameraType;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.FloatTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.DyedItemColor;
import net.minecraft.world.level.GameType;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.util.FakePlayer;
import net.norralix.quasium.client.tetrad.TetradScreen;
import net.norralix.quasium.data.PlayerKaifData;
import net.norralix.quasium.magic.page.PageRegistry;
import net.norralix.quasium.magic.page.SpellPage;
import net.norralix.quasium.magic.page.SpellTetradItem;
import net.norralix.quasium.magic.page.TetradContents;

/**
 * Галерея заклинаний: снимок окна тетрады, затем по сцене на каждое
 * заклинание, снятой неподвижной камерой, и в конце галерея мода.
 */
final class MagicGallery {

    // длительность одной сцены в тиках
    private static final int SCENE_TICKS = 70;

    // тик броска от начала сцены
    private static final int CAST_AT = 14;

    // кайф игрока на время съёмки
    private static final int KAIF = 40;

    /**
     * RGB colour for the mage's leather pieces; robe passes false to DyedItemColor, so the colour
     * line is not shown in the tooltip.
     */
    private static final int ROBE = 0x6A3FA0;

    /**
     * Top centre of the stand block; the fake player casts from here, and the mage stand is placed
     * 0.3 blocks further along z.
     */
    private static final Vec3 MAGE =
            new Vec3(MagicFilmStage.STAND.getX() + 0.5, MagicFilmStage.STAND.getY(), MagicFilmStage.STAND.getZ() + 0.5);

    // камера сбоку от сцены
    private static final Vec3 SIDE_EYE = new Vec3(7.5, -58.2, -3.2);
    private static final Vec3 SIDE_LOOK = new Vec3(-0.2, -59.0, -3.6);

    /**
     * Mutable camera target shared between each scene's client task, which sets it, and pin, which
     * reads it; it starts at the side camera.
     */
    private static Vec3 eye = SIDE_EYE;
    private static Vec3 look = SIDE_LOOK;

    // одна сцена: страница, глубина цели, подготовка, камера и тики снимков после броска
    private record Picture(String name, SpellPage page, double depth, Consumer<ServerPlayer> setup,
                           Vec3 eye, Vec3 look, int[] shots) {
    }

    /**
     * List order is scene order. Shot offsets count from the cast, so they must stay below
     * SCENE_TICKS - CAST_AT = 56 to fall inside their own scene. For example, caramel's 40 lands
     * at tick 110 + 14 + 40 = 164, which is before its scene ends at 180.
     */
    private static final List<Picture> PICTURES = List.of(
            picture("spark", MagicFilmShots.page("bolt", List.of("chain"), "heat", "frost"), 6.0,
                    player -> MagicFilmScenes.wet(player, 6.0), 4, 7, 10),
            picture("caramel", MagicFilmShots.page("cloud", "heat", "sticky"), 6.0,
                    player -> MagicFilmScenes.wet(player, 6.0), 20, 30, 40),
            picture("rime", MagicFilmShots.page("cone", "frost", "soak"), 3.5,
                    player -> MagicFilmScenes.wet(player, 3.5), 4, 8, 14),
            picture("veil", MagicFilmShots.page("veil", "choke", "blind"), 6.0, MagicFilmScenes::hunters,
                    10, 20, 30),
            picture("lightness", MagicFilmShots.page("wave", "gust", "healing"), 3.0,
                    MagicFilmScenes::ring, 4, 8, 12),
            picture("magma", MagicFilmShots.page("beam", "heat", "heaviness"), 6.0,
                    player -> MagicFilmStage.husks(player, 6.0, -1, 0, 1), 6, 14, 24),
            // духов снимают ближе, со своей камеры
            new Picture("spirits", MagicFilmShots.page("spirit", List.of("flock", "flock"), "heat"), 7.0,
                    player -> MagicFilmStage.husks(player, 7.0, -1, 0, 1),
                    new Vec3(3.2, -58.6, -2.0), new Vec3(-0.6, -58.9, -4.2), new int[]{5, 8, 11, 14}),
            new Picture("spirits_frost", MagicFilmShots.page("spirit", List.of("flock"), "frost"), 7.0,
                    player -> MagicFilmStage.husks(player, 7.0, -1, 1),
                    new Vec3(3.2, -58.6, -2.0), new Vec3(-0.6, -58.9, -4.2), new int[]{5, 8, 11, 14}));

    private MagicGallery() {}

    // сцена с боковой камерой
    private static Picture picture(String name, SpellPage page, double depth, Consumer<ServerPlayer> setup,
                                   int... shots) {
        // Fills in the side camera, so only the two spirit pictures need an explicit eye and look.
        return new Picture(name, page, depth, setup, SIDE_EYE, SIDE_LOOK, shots);
    }

    /**
     * Расписывает галерею по тикам и возвращает тик остановки клиента.
     */
    static int schedule() {
        // The server setup at tick 20 must put the tetrad in hand before openWindow at tick 72;
        // otherwise openWindow does nothing.
        ClientShowcase.server(20, MagicGallery::setup);
        // Toasts are cleared both before and after the window opens, so none appear in the shot at
        // tick 95.
        ClientShowcase.at(70, () -> Minecraft.getInstance().getToasts().clear());
        ClientShowcase.at(72, MagicGallery::openWindow);
        ClientShowcase.at(80, () -> Minecraft.getInstance().getToasts().clear());
        ClientShowcase.shot(95, "gallery_tetrad_window");
        // Closes the window before the first scene starts at tick 110.
        ClientShowcase.at(100, () -> Minecraft.getInstance().setScreen(null));

        // Scene i starts at 110 + 70 * i; for example, rime (i = 2) starts at 250, casts at 264
        // and is shot at 268, 272 and 278.
        int at = 110;
        for (Picture picture : PICTURES) {
            // The lambdas below need an effectively final copy, because at keeps advancing.
            int t = at;
            ClientShowcase.at(t, () -> {
                eye = picture.eye();
                look = picture.look();
                Minecraft client = Minecraft.getInstance();
                // With the GUI hidden and the view in first person, the screenshots show only the
                // world from the pinned eye.
                client.options.hideGui = true;
                client.options.setCameraType(CameraType.FIRST_PERSON);
                client.getToasts().clear();
            });
            ClientShowcase.server(t, player -> stage(player, picture));
            // The cast runs CAST_AT ticks after staging, in the same slot, on the server.
            ClientShowcase.server(t + CAST_AT, player -> cast(player, picture));
            for (int shot : picture.shots()) {
                ClientShowcase.shot(t + CAST_AT + shot, "gallery_" + picture.name() + "_" + shot);
            }
            at += SCENE_TICKS;
        }
        // камера держится на месте каждый тик всех сцен
        for (int t = 110; t < at; t++) {
            // Since pin runs every tick of every scene, any camera change in eye or look takes
            // effect from the scene's first tick.
            ClientShowcase.at(t, MagicGallery::pin);
        }
        // затем галерея мода
        int end = ModGallery.schedule(at);
        // The stop tick is the same value that is returned.
        ClientShowcase.at(end + 5, () -> Minecraft.getInstance().stop());
        return end + 5;
    }

    // тетрада с шестью подписанными страницами со второго слота в руке игрока
    private static void setup(ServerPlayer player) {
        // Passing false gives creative mode with flight allowed and turns PvP off.
        MagicFilmStage.reset(player, false);
        PlayerKaifData.setKaifValue(player, KAIF);

        ItemStack stack = new ItemStack(PageRegistry.SPELL_TETRAD.get());
        TetradContents contents = SpellTetradItem.contents(stack);
        List<SpellPage> written = List.of(
                MagicFilmShots.page("bolt", List.of("chain"), "heat", "frost").named("Шаровая искра"),
                MagicFilmShots.page("cloud", "heat", "sticky").named("Карамельный туман"),
                MagicFilmShots.page("spirit", List.of("flock", "flock"), "heat").named("Злые угольки"),
                MagicFilmShots.page("veil", "choke", "blind").named("Душная комната"),
                MagicFilmShots.page("self", "clarity", "healing").named("Глоток воздуха"),
                MagicFilmShots.page("beam", "heaviness", "blind").named("Падай"));
        // Each written page goes to slot i + 2, so the six pages fill slots 2 to 7 (the last page
        // goes to slot 7). with returns new contents, which must be reassigned.
        for (int i = 0; i < written.size(); i++) {
            contents = contents.with(i + 2, written.get(i));
        }
        // The second slot is made active, and the contents are written into the stack before it
        // goes into the player's hand.
        SpellTetradItem.store(stack, contents.withActive(2));
        player.setItemInHand(InteractionHand.MAIN_HAND, stack);
    }

    private static void openWindow() {
        Minecraft client = Minecraft.getInstance();
        ItemStack stack = client.player.getMainHandItem();
        // Runs on the client; if the tetrad has not reached the main hand, no window is opened.
        if (!(stack.getItem() instanceof SpellTetradItem)) {
            return;
        }
        // курсор за пределы окна
        ClientAutotest.hover(-1, -1);
        client.setScreen(new TetradScreen(InteractionHand.MAIN_HAND, stack.getHoverName()));
    }

    // игрок смотрит зрителем, маг и мишени расставлены заново
    private static void stage(ServerPlayer player, Picture picture) {
        // The reset discards non-player entities left from the previous scene and rebuilds the
        // ground, so each scene starts clean.
        MagicFilmStage.reset(player, false);
        PlayerKaifData.setKaifValue(player, KAIF);
        // Spectator mode must come after reset, because reset sets creative mode.
        player.setGameMode(GameType.SPECTATOR);
        // The mage is placed after reset, because reset would discard it.
        mage(player.serverLevel());
        picture.setup().accept(player);
    }

    // «друг» бросает страницу с места мага
    private static void cast(ServerPlayer player, Picture picture) {
        // The same fake player is reused across scenes and moved to the mage's spot.
        FakePlayer caster = MagicFilmStage.caster(player, MAGE);
        // The yaw aims SHIFT_X to the side at the picture's depth; for 1.4 and 6.0 this gives 180
        // + atan2(1.4, 6) ≈ 193.1 degrees. The pitch tilts 6 degrees down, and the cast sounds are
        // discarded.
        MagicFilmStage.cast(caster, picture.page(), MagicFilmStage.aimYaw(MagicFilmStage.SHIFT_X, picture.depth()),
                6.0f, sound -> { });
    }

    // ----- маг -----

    /**
     * Маг: маркер-подставка с руками, в крашеной коже и с тетрадой в руке.
     */
    private static void mage(ServerLevel level) {
        ArmorStand stand = EntityType.ARMOR_STAND.create(level);
        // If the stand cannot be created, the scene runs without a mage.
        if (stand == null) {
            return;
        }
        CompoundTag pose = new CompoundTag();
        // правая рука поднята вперёд, левая чуть отведена
        pose.put("RightArm", angles(-80, 0, 0));
        pose.put("LeftArm", angles(-20, 0, -10));

        CompoundTag tag = new CompoundTag();
        tag.putBoolean("Marker", true);
        tag.putBoolean("ShowArms", true);
        tag.putBoolean("NoBasePlate", true);
        tag.put("Pose", pose);
        // Applies Marker, ShowArms, NoBasePlate and the arm pose from the tag to the new stand.
        stand.readAdditionalSaveData(tag);

        // Faces the stand in the same direction as the cast at depth 6, so the raised arm points
        // along the spell's path.
        stand.moveTo(MAGE.x, MAGE.y, MAGE.z + 0.3, MagicFilmStage.aimYaw(MagicFilmStage.SHIFT_X, 6), 0);
        stand.setItemSlot(EquipmentSlot.HEAD, new ItemStack(Items.PLAYER_HEAD));
        stand.setItemSlot(EquipmentSlot.CHEST, robe(Items.LEATHER_CHESTPLATE));
        stand.setItemSlot(EquipmentSlot.LEGS, robe(Items.LEATHER_LEGGINGS));
        stand.setItemSlot(EquipmentSlot.FEET, robe(Items.LEATHER_BOOTS));
        stand.setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(PageRegistry.SPELL_TETRAD.get()));
        level.addFreshEntity(stand);
    }

    /**
     * Creates a new stack of the item dyed in ROBE.
     */
    private static ItemStack robe(Item item) {
        ItemStack piece = new ItemStack(item);
        piece.set(DataComponents.DYED_COLOR, new DyedItemColor(ROBE, false));
        return piece;
    }

    /**
     * Builds the three rotation angles of a stand pose, in x, y, z order, as float tags.
     */
    private static ListTag angles(float x, float y, float z) {
        ListTag list = new ListTag();
        list.add(FloatTag.valueOf(x));
        list.add(FloatTag.valueOf(y));
        list.add(FloatTag.valueOf(z));
        return list;
    }

    // ----- камера -----

    // ставит глаза игрока в eye и направляет взгляд на look
    private static void pin() {
        LocalPlayer me = Minecraft.getInstance().player;
        // Nothing is done while there is no local player.
        if (me == null) {
            return;
        }
        // setPos takes the feet position, so the eye height is subtracted to put the eyes exactly
        // at eye.
        me.setPos(eye.subtract(0, me.getEyeHeight(), 0));
        // Clearing the velocity stops drift between ticks.
        me.setDeltaMovement(Vec3.ZERO);
        Vec3 to = look.subtract(eye);
        // A yaw of 0 faces +z. For the side camera, to = (-7.7, -0.8, -0.4), which gives a yaw of
        // atan2(7.7, -0.4) ≈ 93 degrees and a pitch of about +5.9, looking slightly down.
        ClientShowcase.turn(me,
                (float) Math.toDegrees(Math.atan2(-to.x, to.z)),
                (float) Math.toDegrees(-Math.atan2(to.y, Math.sqrt(to.x * to.x + to.z * to.z))));
    }
}
