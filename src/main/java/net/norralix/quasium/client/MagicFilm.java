/*
 * Schedules a scripted magic showcase on the ClientShowcase timeline: a server-side setup gives
 * the player a filled spell tetrad, its window is opened and filmed, then each shot from
 * MagicFilmShots is staged in turn with its own camera view, stage reset and timed server steps.
 * The static view field is set by look and read by pin, which holds the player in place on every
 * tick of the shot section. Frame titles and sound cues collected along the way are written to two
 * text files before the game stops.
 */
package net.norralix.quasium.client;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.client.CameraType;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraft.world.phys.Vec3;
import net.norralix.quasium.client.tetrad.TetradScreen;
import net.norralix.quasium.data.PlayerKaifData;
import net.norralix.quasium.magic.page.PageRegistry;
import net.norralix.quasium.magic.page.SpellPage;
import net.norralix.quasium.magic.page.SpellTetradItem;
import net.norralix.quasium.magic.page.TetradContents;

/** Режиссура плёнки магических страниц: окно тетради и сцены заклинаний. */
final class MagicFilm {

    /**
     * Both files are written under the game directory by write: scenes holds frame|title lines
     * ending with the total, and cues holds frame|sound lines.
     */
    private static final String SCENES_FILE = "showcase_magic_scenes.txt";
    private static final String CUES_FILE = "showcase_magic_cues.txt";
    /**
     * The window is filmed from tick 70 for 70 ticks, giving frames 0 to 69.
     */
    private static final int WINDOW_START = 70;
    private static final int WINDOW_TICKS = 70;
    private static final int ACCORD_DELAY = 6;
    private static final int KAIF = 40;
    private static final float BACK_PITCH = 22F;
    private static final float POV_PITCH = 0F;
    /** Метки звуков «кадр|звук», копятся с серверных шагов сцен. */
    private static final List<String> CUES = Collections.synchronizedList(new ArrayList<>());

    private static MagicFilmShots.View view = MagicFilmShots.View.BACK;

    /** Страницы окна тетради, раскладываются начиная со слота 2. */
    private static final List<SpellPage> WINDOW_PAGES = List.of(
            MagicFilmShots.page("bolt", List.of("chain"), "heat", "frost").named("Шаровая искра"),
            MagicFilmShots.page("cloud", "heat", "sticky").named("Карамельный туман"),
            MagicFilmShots.page("spirit", List.of("flock", "flock"), "heat").named("Злые угольки"),
            MagicFilmShots.page("veil", "choke", "blind").named("Душная комната"),
            MagicFilmShots.page("self", "clarity", "healing").named("Глоток воздуха"),
            MagicFilmShots.page("beam", "heaviness", "blind").named("Падай"));

    private MagicFilm() {
    }

    /** @return конец плёнки в тиках. */
    static int schedule() {
        // Stage setup runs on the server at tick 20, well before the window opens at tick 60.
        ClientShowcase.server(20, MagicFilm::setup);
        // Гасим тосты до и после открытия окна тетради.
        ClientShowcase.at(WINDOW_START - 12, () -> Minecraft.getInstance().getToasts().clear());
        ClientShowcase.at(WINDOW_START - 10, MagicFilm::openWindow);
        ClientShowcase.at(WINDOW_START - 4, () -> Minecraft.getInstance().getToasts().clear());
        List<String> marks = new ArrayList<>();
        int frame = 0;
        marks.add(frame + "|Тетрадь забивок: страница собирается пирамидой из базы, сердца и верха");
        for (int tick = WINDOW_START; tick < WINDOW_START + WINDOW_TICKS; tick++) {
            ClientShowcase.shot(tick, frameName(frame++));
        }
        // Tick 140 closes the window, and shots begin four ticks later, at tick 144.
        int start = WINDOW_START + WINDOW_TICKS;
        ClientShowcase.at(start, () -> Minecraft.getInstance().setScreen(null));
        start += 4;
        int pinFrom = start;
        for (MagicFilmShots.Shot shot : MagicFilmShots.all()) {
            int shotFrame = frame;
            schedule(shot, start, shotFrame);
            marks.add(shotFrame + "|" + shot.title());
            // Frames are captured from start + 2 to start + length - 1, so a shot of length 30
            // adds 28 frames and its first two ticks are not filmed.
            for (int tick = start + 2; tick < start + shot.length(); tick++) {
                ClientShowcase.shot(tick, frameName(frame++));
            }
            start += shot.length();
        }
        // Pinning covers every tick of every shot, from 144 up to the end of the last one.
        for (int tick = pinFrom; tick < start; tick++) {
            ClientShowcase.at(tick, MagicFilm::pin);
        }
        int total = frame;
        // Marks and cues are written at the end tick, the camera returns to first person two ticks
        // later, and the game stops at end + 10, which is also the returned value.
        ClientShowcase.at(start, () -> write(marks, total));
        ClientShowcase.at(start + 2, () -> look(MagicFilmShots.View.POV));
        ClientShowcase.at(start + 10, () -> Minecraft.getInstance().stop());
        return start + 10;
    }

    private static void schedule(MagicFilmShots.Shot shot, int start, int shotFrame) {
        ClientShowcase.at(start, () -> look(shot.view()));
        boolean pov = shot.view() == MagicFilmShots.View.POV
                || shot.view() == MagicFilmShots.View.POV_FREE;
        ClientShowcase.server(start, player -> {
            // The second reset argument is true only for POV shots not marked friendly.
            MagicFilmStage.reset(player, pov && !shot.friendly());
            PlayerKaifData.setKaifValue(player, KAIF);
            if (pov) {
                player.setGameMode(GameType.SURVIVAL);
            }
        });
        for (MagicFilmShots.Step step : shot.steps()) {
            // Съёмка сцены начинается с тика start + 2, отсюда сдвиг кадра на два.
            int castFrame = shotFrame + step.at() - 2;
            ClientShowcase.server(start + step.at(),
                    player -> step.action().accept(player, (Consumer<String>) sound -> CUES.add(cue(castFrame, sound))));
        }
    }

    /** Метка звука: с префиксом «+» сдвигается на ACCORD_DELAY кадров. */
    private static String cue(int frame, String sound) {
        // Example: frame 78 with "+boom" gives "84|boom", while a plain "boom" gives "78|boom".
        return sound.startsWith("+") ? (frame + ACCORD_DELAY) + "|" + sound.substring(1)
                : frame + "|" + sound;
    }

    private static void look(MagicFilmShots.View next) {
        view = next;
        Minecraft minecraft = Minecraft.getInstance();
        boolean pov = next == MagicFilmShots.View.POV || next == MagicFilmShots.View.POV_FREE;
        // The fixed and free back views hide the GUI and use the third-person back camera, while
        // both POV views show it in first person.
        minecraft.options.hideGui = !pov;
        minecraft.options.setCameraType(
                pov ? CameraType.FIRST_PERSON : CameraType.THIRD_PERSON_BACK);
        // Chat, toasts and glowing ores are cleared on every view change, so nothing from the
        // previous shot shows up in the next one.
        minecraft.gui.getChat().clearMessages(false);
        minecraft.getToasts().clear();
        ClientMagicData.setGlowingOres(List.of(), 0L);
    }

    private static void pin() {
        LocalPlayer player = Minecraft.getInstance().player;
        // Free views leave the player where it is; fixed views are moved back to the stand each
        // tick with zero velocity, facing yaw 180 at pitch 0 for POV or 22 for back.
        if (player == null || view == MagicFilmShots.View.BACK_FREE
                || view == MagicFilmShots.View.POV_FREE) {
            return;
        }
        player.setPos(Vec3.atBottomCenterOf(MagicFilmStage.STAND));
        player.setDeltaMovement(Vec3.ZERO);
        ClientShowcase.turn(player, 180F,
                view == MagicFilmShots.View.POV ? POV_PITCH : BACK_PITCH);
    }

    private static String frameName(int frame) {
        return "magic_frame_%05d".formatted(frame);
    }

    private static void setup(ServerPlayer player) {
        MagicFilmStage.reset(player, false);
        PlayerKaifData.setKaifValue(player, KAIF);
        ItemStack tetrad = new ItemStack(PageRegistry.SPELL_TETRAD.get());
        TetradContents contents = SpellTetradItem.contents(tetrad);
        int i = 0;
        // Pages fill slots from index 2 and stop when either runs out, the six window pages or the
        // tetrad's slots.
        for (; i < WINDOW_PAGES.size() && i + 2 < contents.size(); i++) {
            contents = contents.with(i + 2, WINDOW_PAGES.get(i));
        }
        // Slot 2, the first filled page, is made active before the contents are stored back on the
        // stack.
        SpellTetradItem.store(tetrad, contents.withActive(2));
        player.setItemInHand(InteractionHand.MAIN_HAND, tetrad);
    }

    private static void openWindow() {
        Minecraft minecraft = Minecraft.getInstance();
        ItemStack held = minecraft.player.getMainHandItem();
        // Does nothing if the main hand no longer holds a tetrad.
        if (!(held.getItem() instanceof SpellTetradItem)) {
            return;
        }
        ClientAutotest.hover(-1, -1);
        minecraft.setScreen(new TetradScreen(InteractionHand.MAIN_HAND, held.getHoverName()));
    }

    private static void write(List<String> marks, int total) {
        List<String> lines = new ArrayList<>(marks);
        lines.add(total + "|");
        try {
            Files.write(Minecraft.getInstance().gameDirectory.toPath().resolve(SCENES_FILE),
                    lines, StandardCharsets.UTF_8);
            Files.write(Minecraft.getInstance().gameDirectory.toPath().resolve(CUES_FILE),
                    List.copyOf(CUES), StandardCharsets.UTF_8);
        } catch (IOException e) {
            ClientAutotest.fail("film marks were not written: " + e.getMessage());
        }
    }
}
