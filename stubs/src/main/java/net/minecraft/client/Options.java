// Stand-in for net.minecraft (not served by any registry): only what quasium calls.
package net.minecraft.client;

import java.util.EnumMap;
import java.util.Map;

import com.mojang.blaze3d.platform.InputConstants;
import net.minecraft.client.tutorial.TutorialSteps;
import net.minecraft.sounds.SoundSource;
import org.lwjgl.glfw.GLFW;

// The client's options: key mappings and the few settings the mod reads; kept in memory.
public class Options {
    public final KeyMapping keyUp = new KeyMapping("key.forward", GLFW.GLFW_KEY_W, "key.categories.movement");
    public final KeyMapping keyLeft = new KeyMapping("key.left", GLFW.GLFW_KEY_A, "key.categories.movement");
    public final KeyMapping keyDown = new KeyMapping("key.back", GLFW.GLFW_KEY_S, "key.categories.movement");
    public final KeyMapping keyRight = new KeyMapping("key.right", GLFW.GLFW_KEY_D, "key.categories.movement");
    public final KeyMapping keyJump = new KeyMapping("key.jump", GLFW.GLFW_KEY_SPACE, "key.categories.movement");
    public final KeyMapping keyShift = new KeyMapping("key.sneak", GLFW.GLFW_KEY_LEFT_SHIFT, "key.categories.movement");
    public final KeyMapping keyInventory = new KeyMapping("key.inventory", GLFW.GLFW_KEY_E, "key.categories.inventory");
    public final KeyMapping keyDrop = new KeyMapping("key.drop", GLFW.GLFW_KEY_Q, "key.categories.inventory");
    public final KeyMapping keyUse = new KeyMapping("key.use", InputConstants.Type.MOUSE, GLFW.GLFW_MOUSE_BUTTON_RIGHT, "key.categories.gameplay");
    public final KeyMapping keyPickItem = new KeyMapping("key.pickItem", InputConstants.Type.MOUSE, GLFW.GLFW_MOUSE_BUTTON_MIDDLE, "key.categories.gameplay");
    public final KeyMapping keyAttack = new KeyMapping("key.attack", InputConstants.Type.MOUSE, GLFW.GLFW_MOUSE_BUTTON_LEFT, "key.categories.gameplay");

    public boolean hideGui;
    public boolean pauseOnLostFocus = true;
    public boolean onboardAccessibility = true;
    public TutorialSteps tutorialStep = TutorialSteps.MOVEMENT;
    public int renderDistance = 12;

    private CameraType cameraType = CameraType.FIRST_PERSON;
    private final OptionInstance<Integer> guiScale = new OptionInstance<>("options.guiScale", 0);
    private final OptionInstance<Double> gamma = new OptionInstance<>("options.gamma", 0.5D);
    private final OptionInstance<ParticleStatus> particles = new OptionInstance<>("options.particles", ParticleStatus.ALL);
    private final Map<SoundSource, OptionInstance<Double>> soundSources = new EnumMap<>(SoundSource.class);

    public OptionInstance<Integer> guiScale() {
        return this.guiScale;
    }

    public OptionInstance<Double> gamma() {
        return this.gamma;
    }

    public OptionInstance<ParticleStatus> particles() {
        return this.particles;
    }

    public OptionInstance<Double> getSoundSourceOptionInstance(SoundSource source) {
        return this.soundSources.computeIfAbsent(source, s -> new OptionInstance<>("soundCategory." + s.name().toLowerCase(), 1.0D));
    }

    public float getSoundSourceVolume(SoundSource source) {
        return this.getSoundSourceOptionInstance(source).get().floatValue();
    }

    public int getEffectiveRenderDistance() {
        // The server's view distance is never applied here; the game returns the smaller of this
        // option and the distance the server sends.
        return this.renderDistance;
    }

    public CameraType getCameraType() {
        return this.cameraType;
    }

    public void setCameraType(CameraType cameraType) {
        this.cameraType = cameraType;
    }

    // Nothing is written in the stand-in.
    public void save() {
    }
}
