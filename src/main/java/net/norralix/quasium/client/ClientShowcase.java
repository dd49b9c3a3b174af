/*
 * Runs a scripted, tick-timed demo of the mod on the client when the quasium.showcase system
 * property is set. When the class is initialized, one of four schedules fills SCRIPT, a map from
 * tick number to actions, through at and helpers that move the camera, turn the player, press
 * keys, swap held items or change server state. Each schedule returns its last tick. Each client
 * tick, onClientTick first gets past the onboarding and title screens and asks
 * ClientAutotest.createWorld for a world. It then advances a counter and runs that tick's actions
 * in the order they were added.
 */
package net.norralix.quasium.client;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import net.minecraft.client.CameraType;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.Screenshot;
import net.minecraft.client.gui.screens.AccessibilityOnboardingScreen;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.server.IntegratedServer;
import net.minecraft.client.tutorial.TutorialSteps;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;
import net.norralix.quasium.component.ModDataComponents;
import net.norralix.quasium.item.ModItems;
import net.norralix.quasium.magic.FocusEssence;
import net.norralix.quasium.network.PacketAttachPipeToServer;

@EventBusSubscriber(modid = "quasium", value = Dist.CLIENT)
public final class ClientShowcase {

    /**
     * Any value of the property turns the script on; a value other than program, magic or gallery
     * falls through to the default hookah script.
     */
    private static final boolean ENABLED = System.getProperty("quasium.showcase") != null;
    private static final boolean PROGRAM = "program".equals(System.getProperty("quasium.showcase"));
    private static final boolean MAGIC = "magic".equals(System.getProperty("quasium.showcase"));
    private static final boolean GALLERY = "gallery".equals(System.getProperty("quasium.showcase"));

    /**
     * Must stay declared above lastTick: static fields initialize in source order, and lastTick's
     * initializer calls the schedule methods that write into this map.
     */
    private static final Map<Integer, List<Runnable>> SCRIPT = new HashMap<>();
    /**
     * Guards world creation so it is requested once, even though the title screen stays up for
     * several ticks.
     */
    private static boolean worldRequested;
    /**
     * Counts only ticks spent in a loaded world, so the script pauses while no level or player
     * exists.
     */
    private static int tick;
    /**
     * Building the script here means it is filled, and its end tick known, at class
     * initialization, whether or not ENABLED is true.
     */
    private static int lastTick = GALLERY ? MagicGallery.schedule()
            : MAGIC ? MagicFilm.schedule()
            : PROGRAM ? ProgramShowcase.schedule() : hookahEvening();

    /**
     * s is a running cursor in ticks; pull and ring return the tick they finish on, so each scene
     * starts after the previous input ends. The at family keys actions by absolute tick, so the
     * order of calls here does not decide run order, only their times do.
     */
    private static int hookahEvening() {
        at(20, () -> title("Quasium 0.3: круг и место силы",
                "все касты идут с настоящего кальяна: угли, чаша, трубка"));

        server(20, ShowcaseStage::buildScene);
        int s = 80;

        scene(s, "Кальян собран", "в каллауде уголь 25 мм, в чаше 20 г мяты, фокус пока пустой");
        // The hookah menu is opened on the server thread; it is closed 140 ticks later from the
        // client side.
        server(s + 10, player -> player.openMenu(ShowcaseStage.hookah(player), ShowcaseStage.HOOKAH));
        shot(s + 60, "01_hookah_gui");
        at(s + 150, () -> Minecraft.getInstance().player.closeContainer());
        s += 170;

        scene(s, "Трубка", "Shift+ПКМ трубкой по кальяну, шланг идет ко рту");
        camera(s, CameraType.THIRD_PERSON_BACK);
        attach(s + 10);
        shot(s + 50, "02_pipe");
        s += 70;

        scene(s, "Раскурка", "первые 10 затяжек греют табак, пока не пик, кольца не держат форму");
        shot(s + 60, "03_warmup");
        // Each puff starts 8 ticks after the last release and holds for 18, so ten puffs move the
        // cursor by 260 ticks.
        for (int puff = 0; puff < 10; puff++) {
            s = pull(s + 8, 18);
        }
        s += 20;

        camera(s, CameraType.FIRST_PERSON);
        focus(s, "menthol", "menthol", "dew");
        scene(s, "Каст с кальяна", "фокус Ментол, Ментол, Роса. держишь ПКМ, легкие справа набирают дым, отпустил и выдохнул спелл");
        shot(s + 90, "04_lungs");
        s = pull(s + 30, 70);
        shot(s + 8, "05_frost");

        at(s + 40, () -> title("", "держишь дольше, сила растет до x1.5, но через 8 секунд кашель"));
        shot(s + 185, "06_charged");
        s = pull(s + 60, 130);
        shot(s + 8, "07_frost_charged");
        s += 50;

        focus(s, "ember", "ash");
        scene(s, "Углевыдох", "фокус перепривязан на Уголь и Пепел. стол замеса покажу дальше");
        s = pull(s + 30, 70);
        shot(s + 12, "08_ember");
        s += 80;

        focus(s, "resin", "ash");
        scene(s, "Тяжелый дым", "Смола и Пепел: облако давит, прыжков нет, падать больно");
        s = pull(s + 30, 85);
        shot(s + 30, "09_heavy");
        s += 90;

        focus(s, "lavender", "nectar");
        scene(s, "Сон наяву", "Лаванда и Мед: зомби шел к жителю и уснул на ходу");
        server(s + 50, player -> ShowcaseStage.walker(player, 11.5));
        s = pull(s + 40, 70);
        shot(s + 50, "10_dream");
        s += 140;
        // Scheduled ten ticks before the cursor, so the mobs are gone just before the next scene
        // starts.
        server(s - 10, ShowcaseStage::clearMobs);

        scene(s, "Свежая чаша", "20 г выкурено, забиваем новую, кальян остается на пике");
        server(s + 20, ShowcaseStage::freshBowl);
        s += 60;

        focus(s, "menthol", "menthol", "dew");
        camera(s, CameraType.THIRD_PERSON_BACK);
        scene(s, "Кольца", "Shift+ПКМ: над хотбаром бегает метка, отпускаешь в центре, и выходит кольцо");
        shot(s + 50, "11_ring_bar");
        s = ring(s + 30, 30);
        s = ring(s + 6, 30);
        s = ring(s + 6, 30);
        shot(s + 2, "12_rings");
        at(s + 10, () -> title("", "три кольца подряд это комбо: +2 кайфа и озарение"));
        s += 80;

        focus(s, "ember", "ash");
        scene(s, "Линза", "кольцо висит 5 секунд, луч сквозь свое кольцо бьет в полтора раза сильнее");
        s = ring(s + 30, 30);
        s = pull(s + 4, 62);
        shot(s + 3, "13_lens");
        s += 80;

        focus(s, "resin", "dew", "menthol");
        scene(s, "Кольцо-щит", "Смола, Роса и Ментол: 10 секунд растворяет стрелы");
        s = ring(s + 30, 56);
        // Five arrows, 18 ticks apart, fired from 15 ticks after the ring is released, so they
        // reach the ring while it is up.
        for (int shot = 0; shot < 5; shot++) {
            server(s + 15 + shot * 18, ShowcaseStage::shootAtPlayer);
        }
        shot(s + 50, "14_shield");
        s += 140;

        focus(s, "resin", "resin", "ash");
        scene(s, "Кольцо-ловушка", "две Смолы и Пепел: первого, кого заденет, держит 3 секунды");
        server(s + 40, player -> ShowcaseStage.walker(player, 13.5));
        s = ring(s + 40, 50);
        shot(s + 25, "15_trap");
        s += 120;
        server(s - 10, ShowcaseStage::clearMobs);

        focus(s, "menthol", "menthol", "ash");
        scene(s, "Кольцо-портал", "два Ментола и Пепел: два кольца связываются и минуту перекидывают всех");
        face(s + 20, 10f, -3f);
        s = ring(s + 30, 66);
        face(s + 10, 50f, -3f);
        // The extra 30 ticks leave time for the two rings to link before the pig is sent through.
        s = ring(s + 20, 66) + 30;
        shot(s - 5, "16_portals");
        server(s, ShowcaseStage::pigIntoPortal);
        shot(s + 15, "17_portal_jump");
        s += 100;
        place(s, 0f, 5f);
        attach(s + 10);

        focus(s, "menthol", "nectar");
        scene(s + 20, "Дымный шаг", "Ментол и Мед: где кольцо встанет, там окажешься ты");
        s = ring(s + 50, 56);
        shot(s + 40, "18_step");
        s += 90;
        place(s, 0f, 5f);
        attach(s + 10);
        s += 30;

        server(s, ShowcaseStage::freshBowl);
        focus(s);
        camera(s, CameraType.FIRST_PERSON);
        scene(s, "Зона кайфа", "пока тянут трубку, вокруг кальяна Дымок: кайф не падает, касты дешевле, фантомов нет");
        s = pull(s + 20, 60) + 40;
        at(s, () -> title("", "двое друзей подключились (в показе условно): Туман, мятный аромат дает спешку"));
        for (int wave = 0; wave < 4; wave++) {
            server(s + wave * 80, ShowcaseStage::friendsPuff);
        }
        s = pull(s + 20, 60);
        shot(s + 200, "19_zone_haze");
        s += 260;

        scene(s, "Пластинка", "Lo-Fi Kaif Beats в проигрывателе у кальяна: +2 блока к любой зоне");
        server(s, player -> player.setItemInHand(InteractionHand.MAIN_HAND,
                new ItemStack(ModItems.MUSIC_DISC_LOFI_KAIF_BEATS.get())));
        lookAt(s + 10, ShowcaseStage.JUKEBOX, 0.3);
        click(s + 20);
        shot(s + 80, "20_disc");
        s += 300;

        scene(s, "Банка дыма", "пустую делают на наковальне, наполняют у кальяна на пике, пока кто-то тянет");
        attach(s + 5);
        face(s, 0f, 8f);
        s = pull(s + 15, 30);
        server(s + 5, player -> player.setItemInHand(InteractionHand.MAIN_HAND,
                new ItemStack(ModItems.EMPTY_SMOKE_JAR.get())));
        lookAt(s + 10, ShowcaseStage.HOOKAH, 0.2);
        click(s + 20);
        server(s + 40, ShowcaseStage::holdFilledJar);
        lookAt(s + 50, ShowcaseStage.JAR_SPOT, 0.5);
        click(s + 60);
        at(s + 80, () -> title("", "5 минут вокруг банки держится Дымок, потом она вернется пустой"));
        shot(s + 120, "21_jar");
        s += 260;

        camera(s, CameraType.THIRD_PERSON_BACK);
        scene(s, "Лаунж", "подушка, низкий столик, аромалампа и колбы. вечером колбы светят, лампа дымит лавандой");
        server(s, ShowcaseStage::buildLounge);
        place(s + 5, 0f, 30f);
        shot(s + 80, "22_lounge");
        lookAt(s + 100, ShowcaseStage.CUSHION, 0.1);
        click(s + 110);
        at(s + 125, () -> title("", "на подушке кайф уходит вдвое медленнее"));
        attach(s + 140);
        face(s + 150, 0f, 15f);
        s = pull(s + 160, 50) + 20;
        scene(s, "Нирвана", "трое тянут и рядом мебель: сопротивление, сытость, экран теплеет, гудит эмбиент");
        for (int wave = 0; wave < 3; wave++) {
            server(s + wave * 60, ShowcaseStage::friendsPuff);
        }
        s = pull(s + 10, 50);
        shot(s + 100, "23_nirvana");
        s += 200;

        // A five-tick sneak press, done before the camera switch and the mixing table scene.
        at(s, () -> Minecraft.getInstance().options.keyShift.setDown(true));
        at(s + 5, () -> Minecraft.getInstance().options.keyShift.setDown(false));
        camera(s + 10, CameraType.FIRST_PERSON);
        scene(s + 10, "Стол замеса", "крафт апгрейдов и перепривязка фокуса прямо в горячей чаше");
        server(s + 10, ShowcaseStage::buildMixingTable);
        place(s + 15, 0f, 20f);
        lookAt(s + 30, ShowcaseStage.MIXING_TABLE, 0.2);
        click(s + 40);
        shot(s + 100, "24_mixing");
        at(s + 220, () -> Minecraft.getInstance().player.closeContainer());
        s += 240;

        at(s, () -> title("Это вся 0.3", "касты с кальяна, кольца, зоны, лаунж, банка, пластинка, стол замеса. дальше 0.4: тяга. мышь твоя"));
        // Five ticks of slack after the closing title become lastTick.
        return s + 5;
    }

    private ClientShowcase() {
    }

    static void at(int time, Runnable action) {
        // Actions sharing a tick are appended, so duplicates are kept and run in the order they
        // were scheduled.
        SCRIPT.computeIfAbsent(time, key -> new ArrayList<>()).add(action);
    }

    /**
     * The wrapper runs on the client tick and then queues the action on the integrated server
     * thread, so it lands after the scheduling tick's client steps. It does nothing without a
     * singleplayer server or a local player. It looks up the server player by the local player's
     * UUID.
     */
    static void server(int time, Consumer<ServerPlayer> action) {
        at(time, () -> {
            Minecraft minecraft = Minecraft.getInstance();
            IntegratedServer server = minecraft.getSingleplayerServer();
            if (server == null || minecraft.player == null) {
                return;
            }
            server.execute(() -> {
                ServerPlayer player = server.getPlayerList().getPlayer(minecraft.player.getUUID());
                if (player != null) {
                    action.accept(player);
                }
            });
        });
    }

    private static void scene(int time, String name, String hint) {
        // Shown two ticks late, so same-tick setup such as camera changes has already run when the
        // title appears.
        at(time + 2, () -> title(name, hint));
    }

    static void title(String name, String hint) {
        Minecraft minecraft = Minecraft.getInstance();
        // Fades in over 10 ticks, stays 200 and fades out over 20.
        minecraft.gui.setTimes(10, 200, 20);
        // An empty name leaves the current title as it is and updates only the subtitle. The chat
        // line then carries the hint alone.
        if (!name.isEmpty()) {
            minecraft.gui.setTitle(Component.literal(name));
        }
        minecraft.gui.setSubtitle(Component.literal(hint));
        minecraft.gui.getChat().addMessage(Component.literal(name.isEmpty() ? hint : name + ": " + hint));
    }

    static void shot(int time, String name) {
        at(time, () -> {
            Minecraft minecraft = Minecraft.getInstance();
            // The file is written under the game directory with a showcase_ prefix; the status
            // message the callback receives is dropped.
            Screenshot.grab(minecraft.gameDirectory, "showcase_" + name + ".png",
                    minecraft.getMainRenderTarget(), message -> {
                    });
        });
    }

    private static void camera(int time, CameraType type) {
        at(time, () -> Minecraft.getInstance().options.setCameraType(type));
    }

    private static void place(int time, float yaw, float pitch) {
        // Teleports on the server to the centre of the ORIGIN block in x and z, and sets yaw and
        // pitch in the same move.
        server(time, player -> player.connection.teleport(
                ShowcaseStage.ORIGIN.getX() + 0.5, ShowcaseStage.ORIGIN.getY(),
                ShowcaseStage.ORIGIN.getZ() + 0.5, yaw, pitch));
    }

    private static void face(int time, float yaw, float pitch) {
        at(time, () -> turn(Minecraft.getInstance().player, yaw, pitch));
    }

    private static void lookAt(int time, BlockPos target, double lift) {
        at(time, () -> {
            LocalPlayer player = Minecraft.getInstance().player;
            // Aims at the target block's centre, raised by lift, measured from the eye rather than
            // the feet.
            Vec3 to = Vec3.atCenterOf(target).add(0, lift, 0).subtract(player.getEyePosition());
            // Uses the game's angle convention: yaw is atan2(-dx, dz), so a target straight along
            // +Z gives 0 and one along -X gives 90. Pitch is negative when looking up: a target 3
            // up and 3 away horizontally gives -45.
            turn(player, (float) Math.toDegrees(Math.atan2(-to.x, to.z)),
                    (float) Math.toDegrees(-Math.atan2(to.y, Math.sqrt(to.x * to.x + to.z * to.z))));
        });
    }

    static void turn(LocalPlayer player, float yaw, float pitch) {
        player.setYRot(yaw);
        player.setYHeadRot(yaw);
        player.setXRot(pitch);
        // Setting the previous-tick rotations too stops the render from sweeping from the old
        // angle to the new one within the frame.
        player.yRotO = yaw;
        player.xRotO = pitch;
    }

    private static void press(boolean down) {
        KeyMapping use = Minecraft.getInstance().options.keyUse;
        // setDown keeps use held for hold-to-charge actions; the extra click registers one press
        // even when the key is down for only two ticks.
        use.setDown(down);
        if (down) {
            KeyMapping.click(use.getKey());
        }
    }

    private static void click(int time) {
        at(time, () -> press(true));
        at(time + 2, () -> press(false));
    }

    private static void attach(int time) {
        // The pipe goes into the hand five ticks before the attach packet is sent, so the
        // server-queued swap has run before the packet is handled. Callers pass at least 5 so the
        // swap lands on tick 1 or later.
        server(time - 5, player -> player.setItemInHand(InteractionHand.MAIN_HAND,
                new ItemStack(ModItems.HOOKAH_PIPE.get())));
        at(time, () -> PacketDistributor.sendToServer(new PacketAttachPipeToServer(ShowcaseStage.HOOKAH)));
    }

    /**
     * Holds use for ticks and returns the release tick. For example, pull(100, 70) presses at 100,
     * releases at 170 and returns 170.
     */
    private static int pull(int start, int ticks) {
        at(start, () -> press(true));
        at(start + ticks, () -> press(false));
        return start + ticks;
    }

    private static int ring(int start, int minTicks) {
        // A one-element array lets the many per-tick closures below share one released flag; each
        // call has its own.
        boolean[] released = {false};
        at(start - 3, () -> {
            released[0] = false;
            Minecraft.getInstance().options.keyShift.setDown(true);
        });
        at(start, () -> press(true));
        // Example: ring(100, 30) holds sneak from 97, presses use at 100 and checks each tick from
        // 130 to 150. It releases at the first tick where RingTiming reports 30 ms or less, or
        // forces the release at 150. It lets sneak go at 154 and returns 154.
        int last = start + minTicks + 20;
        // Release once the timing marker is near the center, or at the last allowed tick
        for (int time = start + minTicks; time <= last; time++) {
            // force is captured per tick, so only the closure for the last tick releases without
            // checking.
            boolean force = time == last;
            at(time, () -> {
                if (!released[0] && (force || RingTiming.currentOffsetMs() <= 30)) {
                    released[0] = true;
                    press(false);
                }
            });
        }
        at(last + 4, () -> Minecraft.getInstance().options.keyShift.setDown(false));
        return last + 4;
    }

    private static void focus(int time, String... notes) {
        server(time, player -> {
            List<FocusEssence> focus = new ArrayList<>();
            for (String note : notes) {
                // Each named essence gets strength 20.
                focus.add(new FocusEssence(note, 20));
            }
            // Pads the list with empty, zero-strength entries up to three, so focus(s) with no
            // notes gives three empty slots. More than three notes are kept as given.
            while (focus.size() < 3) {
                focus.add(new FocusEssence("", 0));
            }
            // The focus list is written as a data component on the hookah's smoke bowl, replacing
            // whatever was there.
            ShowcaseStage.hookah(player).smokeBowl().set(ModDataComponents.BOWL_FOCUS.get(), focus);
        });
    }

    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Pre event) {
        if (!ENABLED) {
            return;
        }
        Minecraft minecraft = Minecraft.getInstance();
        // Skips the first-launch accessibility screen by marking onboarding done and going
        // straight to the title screen.
        if (minecraft.screen instanceof AccessibilityOnboardingScreen) {
            minecraft.options.onboardAccessibility = false;
            minecraft.setScreen(new TitleScreen());
            return;
        }
        if (minecraft.level == null || minecraft.player == null) {
            if (!worldRequested && minecraft.screen instanceof TitleScreen) {
                worldRequested = true;
                // Turns off pause on lost focus and the tutorial before the world loads, so
                // neither interrupts the unattended run.
                minecraft.options.pauseOnLostFocus = false;
                minecraft.options.tutorialStep = TutorialSteps.NONE;
                ClientAutotest.createWorld(minecraft);
            }
            return;
        }
        // Counting stops past lastTick. Because tick is checked before it is incremented, buckets
        // 1 through lastTick + 1 all run.
        if (tick > lastTick) {
            return;
        }

        // The mouse is released every tick while the script runs.
        minecraft.mouseHandler.releaseMouse();
        // Incremented before lookup, so the first bucket run is tick 1 and actions scheduled at
        // tick 0 or below never run.
        tick++;
        List<Runnable> steps = SCRIPT.get(tick);
        if (steps != null) {
            steps.forEach(Runnable::run);
        }
    }
}
