/*
 * Checks that every perk, title and dream outcome icon, plus the nightmare icon, exists on the
 * classpath as a 16x16 sprite, and that the dream panel sprite exists with its .png.mcmeta beside
 * it. Each check adds to one shared problem list instead of failing at once, so a single run
 * reports every broken sprite.
 */
package net.norralix.quasium.gametest;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;
import net.norralix.quasium.mind.MindIcons;
import net.norralix.quasium.mind.Titles;
import net.norralix.quasium.mind.dream.DreamOutcome;
import net.norralix.quasium.mind.research.Perk;

/**
 * The mind tabs draw their icons from the sprite atlas. Every perk, title and dream icon must exist
 * as a sprite file of the icon size, and the dream panel needs its slicing metadata.
 */
@GameTestHolder("quasium")
@PrefixGameTestTemplate(false)
public final class MindIconGameTests {

    private static final String TEMPLATE = "empty";

    /** Every tab draws at this size. */
    private static final int ICON = 16;

    private MindIconGameTests() {
    }

    @GameTest(template = TEMPLATE)
    public static void everyPerkTitleAndDreamHasItsSprite(GameTestHelper helper) {
        List<String> problems = new ArrayList<>();

        for (var perk : Perk.values()) {
            icon(MindIcons.perk(perk), problems);
        }
        for (var title : Titles.values()) {
            icon(MindIcons.title(title), problems);
        }
        for (var dream : DreamOutcome.values()) {
            icon(MindIcons.dream(dream), problems);
        }
        icon(MindIcons.NIGHTMARE, problems);

        // The panel is only loaded, not size-checked, because it is not drawn at icon size.
        image(MindIcons.DREAM_PANEL, problems);
        String slicing = path(MindIcons.DREAM_PANEL) + ".png.mcmeta";
        if (MindIconGameTests.class.getResource(slicing) == null) {
            problems.add(slicing + " is missing, the dream panel would stretch");
        }

        // Fails with all problems joined by "; "; succeed is reached only when the list is empty.
        helper.assertTrue(problems.isEmpty(), String.join("; ", problems));
        helper.succeed();
    }

    private static void icon(ResourceLocation sprite, List<String> problems) {
        BufferedImage image = image(sprite, problems);
        // A null image was already reported by image(), so it is skipped here; a 32x16 sprite adds
        // "... is 32x16 instead of 16x16".
        if (image != null && (image.getWidth() != ICON || image.getHeight() != ICON)) {
            problems.add(sprite + " is " + image.getWidth() + "x" + image.getHeight() + " instead of " + ICON + "x" + ICON);
        }
    }

    private static BufferedImage image(ResourceLocation sprite, List<String> problems) {
        String file = path(sprite) + ".png";
        // Try-with-resources closes the stream; a null stream means the file is not on the
        // classpath.
        try (InputStream stream = MindIconGameTests.class.getResourceAsStream(file)) {
            if (stream == null) {
                problems.add(file + " is missing");
                return null;
            }
            // ImageIO.read returns null rather than throwing when no reader recognizes the data.
            BufferedImage image = ImageIO.read(stream);
            if (image == null) {
                problems.add(file + " is not an image");
            }
            return image;
        } catch (IOException exception) {
            problems.add(file + " cannot be read: " + exception.getMessage());
            return null;
        }
    }

    /**
     * The leading slash makes lookup absolute, so namespace "quasium" and path "a/b" give
     * "/assets/quasium/textures/gui/sprites/a/b".
     */
    private static String path(ResourceLocation sprite) {
        return "/assets/" + sprite.getNamespace() + "/textures/gui/sprites/" + sprite.getPath();
    }
}
