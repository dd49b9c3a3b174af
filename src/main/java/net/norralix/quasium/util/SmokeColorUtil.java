/*
 * Computes packed RGB colours and a density value for hookah smoke. colorForContents picks the
 * bowl's dominant group and maps its flavour, or an average of its mixed flavours, through
 * colorForFlavor, falling back to a base colour. blend and sickness give a linear mix of two
 * colours and a 0-to-1 weight for it, and toNormalizedRGB turns a packed colour into 0-to-1
 * channels. Holds no state.
 */
package net.norralix.quasium.util;

import java.util.List;
import java.util.Map;

import net.norralix.quasium.component.ModDataComponents;

public final class SmokeColorUtil {
    private SmokeColorUtil() {}

    private static final int DEFAULT_COLOR = 0xCCCCCC;

    public static final int SICK = 0xB9C93A;

    /**
     * How far a window share past {@code fromPct} percent has turned sick,
     * from 0 to 1.
     */
    public static float sickness(float windowShare, int fromPct) {
        // Maps the share linearly from fromPct up to 100 percent onto 0 to 1: a share of 0.8 with
        // fromPct 60 gives (80 - 60) / 40 = 0.5, and anything at or below fromPct clamps to 0.
        return Math.clamp((windowShare * 100f - fromPct) / (100f - fromPct), 0f, 1f);
    }

    /**
     * Interpolates each 8-bit channel separately and rounds it. A share of 0 returns from, a share
     * of 1 returns to, and bits above the low 24 are dropped. Blending 0x000000 with 0xFFFFFF at
     * 0.5 gives 127.5 per channel, which rounds to 128, so the result is 0x808080.
     */
    public static int blend(int from, int to, float share) {
        int red = Math.round(((from >> 16) & 0xFF) * (1f - share) + ((to >> 16) & 0xFF) * share);
        int green = Math.round(((from >> 8) & 0xFF) * (1f - share) + ((to >> 8) & 0xFF) * share);
        int blue = Math.round((from & 0xFF) * (1f - share) + (to & 0xFF) * share);
        return red << 16 | green << 8 | blue;
    }

    /**
     * A null flavour returns the same value as incompatibleColor, and any unlisted name returns
     * DEFAULT_COLOR.
     */
    public static int colorForFlavor(String flavor) {
        if (flavor == null) {
            return 0x888888;
        }
        return switch (flavor) {
            case "mint" -> 0x66FF66;
            case "lemon" -> 0xFFF15A;
            case "lime" -> 0x8CD63F;
            case "orange" -> 0xFF9D2E;
            case "grapefruit" -> 0xFF6F61;
            case "berry" -> 0xCC66FF;
            case "ice" -> 0x99DDFF;
            case "honey" -> 0xFFAA22;
            case "nether" -> 0x992233;
            case "lavender" -> 0xB06CCF;
            case "cocoa" -> 0x6D3B25;
            case "apple" -> 0xD84A3A;
            case "watermelon" -> 0xF25C6B;
            case "grape" -> 0x7746B5;
            case "cherry" -> 0xB5163A;
            case "vanilla" -> 0xF1E0A6;
            case "coffee" -> 0x4B2E22;
            case "cinnamon" -> 0xB65A2A;
            case "coconut" -> 0xE8DFC8;
            case "rose" -> 0xF07FA5;
            case "anise" -> 0x9BCB75;
            default -> DEFAULT_COLOR;
        };
    }

    public static int colorForSelfMixedBase(String base) {
        if (base == null) {
            return 0x888888;
        }
        return switch (base) {
            case "tobacco" -> 0x886644;
            case "makhorka" -> 0xAA4444;
            default -> 0x888888;
        };
    }

    public static int incompatibleColor() {
        return 0x888888;
    }

    /**
     * Each channel is divided by 255, so 0xFF becomes 1.0 and 0 stays 0.
     */
    public static float[] toNormalizedRGB(int color) {
        return new float[] {
                ((color >> 16) & 0xFF) / 255f,
                ((color >> 8) & 0xFF) / 255f,
                (color & 0xFF) / 255f
        };
    }

    /**
     * A bowl takes the colour of the group with the largest share. Self-mixed
     * groups average the colours of their flavours, or fall back to their base.
     */
    public static int colorForContents(ModDataComponents.HookahBowlContents contents) {
        if (contents == null) {
            return DEFAULT_COLOR;
        }
        if (!contents.isCompatible()) {
            return incompatibleColor();
        }
        List<ModDataComponents.BowlTobaccoGroup> groups = contents.groups();
        if (groups.isEmpty()) {
            return DEFAULT_COLOR;
        }
        Map<Integer, Integer> percentages = contents.getGroupPercentages();
        // Only a strictly larger share replaces the current best, so ties keep the earlier group.
        // Groups with no percentage entry are skipped, and if no group has one, group 0 is used.
        int bestIdx = 0;
        int bestPct = -1;
        for (int i = 0; i < groups.size(); i++) {
            Integer pct = percentages.get(i);
            if (pct != null && pct > bestPct) {
                bestPct = pct;
                bestIdx = i;
            }
        }
        ModDataComponents.BowlTobaccoGroup group = groups.get(bestIdx);
        if (group.isRegular()) {
            return colorForFlavor(group.flavor());
        }
        if (group.isSelfMixed()) {
            // A self-mixed flavour such as "mint+lemon" is split into its parts. Each channel is
            // summed over the parts and divided by their count using integer division, so
            // fractions are truncated. The name "mixed" uses the base colour instead.
            String[] flavors = group.flavor().split("\\+");
            if (flavors.length != 0 && !"mixed".equals(group.flavor())) {
                int red = 0;
                int green = 0;
                int blue = 0;
                for (String flavor : flavors) {
                    int color = colorForFlavor(flavor);
                    red += (color >> 16) & 0xFF;
                    green += (color >> 8) & 0xFF;
                    blue += color & 0xFF;
                }
                return red / flavors.length << 16 | green / flavors.length << 8 | blue / flavors.length;
            }
            return colorForSelfMixedBase(group.base());
        }
        // Groups that are neither regular nor self-mixed get the default colour.
        return DEFAULT_COLOR;
    }

    /**
     * 20, plus twice the average molasses amount capped at 20.
     */
    public static int smokeDensity(ModDataComponents.HookahBowlContents contents) {
        if (contents != null && !contents.groups().isEmpty()) {
            double avgMolasses = contents.groups().stream()
                    .mapToInt(ModDataComponents.BowlTobaccoGroup::molassesAmount)
                    .average()
                    .orElse(0.0);
            // The result ranges from 20 to 60: an average of 7.5 gives 20 + 15 = 35, and any
            // average of 20 or more gives 60.
            return 20 + (int) Math.round(Math.min(20.0, avgMolasses) * 2.0);
        }
        return 20;
    }
}
