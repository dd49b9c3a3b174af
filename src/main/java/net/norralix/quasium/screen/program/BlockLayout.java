package net.norralix.quasium.screen.program;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.client.resources.language.I18n;
import net.norralix.quasium.golem.program.BlockKind;
import net.norralix.quasium.golem.program.Program;
import net.norralix.quasium.golem.program.ProgramBlock;
import net.norralix.quasium.golem.program.ProgramPath;

import org.jetbrains.annotations.Nullable;

/**
 * Where every block of a program stands, in the program's own
 * coordinate space (0,0 = the first block of the top level), together
 * with the drop spots between and after blocks.
 */
public final class BlockLayout {

    /** Header height of every block. */
    static final int ROW = 14;
    /** Width of a nested body's mouth. */
    public static final int ARM = 8;
    /** Height of the bracket bar under every nested body. */
    private static final int FOOT = 6;
    /** Space between two items of a row. */
    private static final int SPACE = 3;
    /** Padding inside a question's hexagon. */
    private static final int PILL_PAD = 3;
    /**
     * Width of a plain socket, the filter slot and the least width of a number pill.
     */
    private static final int SOCKET = 12;
    /** Top inset of the header row. */
    private static final int GAP = 1;
    /** Slack between a block's last part and its right edge. */
    static final int PAD = 4;
    /** Least width of a block without bodies. */
    private static final int MIN_PLAIN = ARM + 32;
    /** Least width of a block with bodies. */
    private static final int MIN_BRACKET = 64;
    /** Height of the else strip between two bodies. */
    private static final int ELSE_ROW = 12;
    /** Height of an empty body's slot. */
    static final int MOUTH = 12;
    /** The smaller empty slot and foot of the compact layout. */
    private static final int COMPACT_MOUTH = 3;
    private static final int COMPACT_FOOT = 5;

    /** A standalone A, B or N in a label: where a socket or the number goes. */
    private static final Pattern TOKEN = Pattern.compile("(?<![\\p{L}\\p{N}])[ABN](?![\\p{L}\\p{N}])");

    private final net.minecraft.client.gui.Font font;
    private final boolean compact;
    private final List<Placed> placed = new ArrayList<>();
    private final List<Spot> spots = new ArrayList<>();

    /** @param spots per list, a spot before every block and one at the free end */
    public record Result(List<Placed> placed, List<Spot> spots, int height) {
    }

    private record Segment(String text, char token) {
    }

    private BlockLayout(net.minecraft.client.gui.Font font, boolean compact) {
        this.font = font;
        this.compact = compact;
    }

    /** The whole tree, a drop slot in every free body and between blocks. */
    public static Result program(Program program, net.minecraft.client.gui.Font font) {
        BlockLayout layout = new BlockLayout(font, false);
        // The top level has no owner, so its empty slot is never marked as a mouth.
        int bottom = layout.list(program.blocks(), null, 0, 0, 0, false);
        return new Result(List.copyOf(layout.placed), List.copyOf(layout.spots), bottom);
    }

    /** One block alone, for the palette and the drag ghost. */
    public static Result single(ProgramBlock block, net.minecraft.client.gui.Font font, boolean compact) {
        BlockLayout layout = new BlockLayout(font, compact);
        // Spots of nested bodies are collected but dropped here; the result has only placed
        // blocks.
        int bottom = layout.block(block, ProgramPath.top(0), 0, 0, false);
        return new Result(List.copyOf(layout.placed), List.of(), bottom);
    }

    /** The header label; an if-else reads like a plain if. */
    private static String label(BlockKind kind) {
        return I18n.get((kind == BlockKind.IF_ELSE ? BlockKind.IF : kind).key());
    }

    private static ProgramPath at(@Nullable ProgramPath owner, int body, int index) {
        return owner == null ? ProgramPath.top(index) : owner.child(body, index);
    }

    /** Lays one list out and returns its bottom edge. Empty lists get a single slot. */
    private int list(List<ProgramBlock> blocks, @Nullable ProgramPath owner, int body, int x, int y, boolean here) {
        if (blocks.isEmpty()) {
            // An empty list still takes room: 12 px, or 3 px in compact layout. Its one spot is a
            // mouth only when the list is a body.
            this.spots.add(new Spot(at(owner, body, 0), x, y, owner != null));
            return y + (this.compact ? COMPACT_MOUTH : BlockLayout.MOUTH);
        }
        for (int i = 0; i < blocks.size(); i++) {
            this.spots.add(new Spot(at(owner, body, i), x, y, false));
            // Leaves a 1 px gap under each block. Two plain blocks at y 0 span 0-14 and 15-29, and
            // the end spot sits at 30.
            y = this.block(blocks.get(i), at(owner, body, i), x, y, here) + 1;
        }
        // The spot at index size lets a drop append after the last block.
        this.spots.add(new Spot(at(owner, body, blocks.size()), x, y, false));
        return y;
    }

    private int block(ProgramBlock block, ProgramPath path, int x, int y, boolean here) {
        List<Part> parts = this.header(block, x, y, here);
        int right = parts.isEmpty() ? x : parts.getLast().x() + parts.getLast().width();
        // A header ending at x + 50 gives width 54; a shorter one is widened to 40, or 64 with
        // bodies.
        int width = Math.max(right + PAD - x, block.kind().bodies() > 0 ? MIN_BRACKET : MIN_PLAIN);
        int index = this.placed.size();
        // Reserves the parent's slot before its bodies are laid out, so a block always comes
        // before its children in placed. It is filled in once the height is known.
        this.placed.add(null);

        List<Placed.Mouth> mouths = new ArrayList<>();
        // Inherited by every deeper level: any block anywhere inside a for-each reads "here" in an
        // empty A socket.
        boolean inside = here || block.kind() == BlockKind.FOR_EACH;
        int bottom = y + ROW;
        for (int body = 0 ; body < block.kind().bodies() ; body++) {
            if (body == 1) {
                // The else label is a TEXT part below the header row, so not every part lies in
                // the header row.
                parts.add(new Part(Part.Kind.TEXT, x + PAD, bottom, this.font.width(I18n.get("quasium.program.ui.else")), I18n.get("quasium.program.ui.else"), 0));
                bottom += BlockLayout.ELSE_ROW;
            }
            int top = bottom;
            bottom = this.list(block.bodyOf(body), path, body, x + BlockLayout.ARM, top, inside);
            mouths.add(new Placed.Mouth(top, bottom));
        }
        if (block.kind().bodies() > 0) {
            // An if with one empty body is 14 + 12 + 6 = 32 px tall outside compact layout.
            bottom += this.compact ? COMPACT_FOOT : FOOT;
        }

        this.placed.set(index, new Placed(path, block, x, y, width, bottom - y, parts, mouths));
        return bottom;
    }

    /** Lays the header row out and returns its parts, socket by socket. */
    private List<Part> header(ProgramBlock block, int x, int y, boolean here) {
        Row row = new Row(x + PAD, y + GAP, here);
        boolean inlineA = false;
        boolean inlineB = false;
        boolean inlineNumber = false;
        for (Segment segment : segments(label(block.kind()))) {
            switch (segment.token) {
                case 'A' -> inlineA = row.socket(block, 0);
                case 'B' -> inlineB = row.socket(block, 1);
                case 'N' -> inlineNumber = row.number(block, true);
                // Plain text segments carry the token '\0'.
                default -> row.text(Part.Kind.TEXT, segment.text);
            }
        }
        // Sockets, check, filter and number the label did not place are appended after the text,
        // in this order.
        if (block.kind().usesA() && !inlineA) {
            row.socket(block, 0);
        }
        if (block.usesB() && !inlineB) {
            row.socket(block, 1);
        }
        if (block.kind().usesCheck()) {
            row.check(block);
        }
        if (block.usesFilter()) { row.add(Part.Kind.FILTER, 12, "", 0); }
        if (block.kind().number() != net.norralix.quasium.golem.program.BlockKind.Number.NONE && !inlineNumber) {
            row.number(block, false);
        }
        return row.parts;
    }

    private static List<Segment> segments(String label) {
        // "move A to B" splits into "move", A, "to", B. Text is stripped, and pieces that are only
        // blanks are dropped.
        List<Segment> segments = new ArrayList<>();
        Matcher matcher = TOKEN.matcher(label);
        int from = 0;
        while (matcher.find()) {
            text(segments, label.substring(from, matcher.start()));
            segments.add(new Segment("", label.charAt(matcher.start())));
            from = matcher.end();
        }
        text(segments, label.substring(from));
        return segments;
    }

    private static void text(List<Segment> segments, String text) {
        String trimmed = text.strip();
        if (!trimmed.isEmpty()) { segments.add(new Segment(trimmed, '\0')); }
    }

    /** The amount as read inside the block - seconds for a timer, times for the loop. */
    private static String numberText(ProgramBlock block, boolean inline) {
        net.norralix.quasium.golem.program.BlockKind.Number number = block.kind().number();
        // A count of 0 reads as "all", even inline.
        if (number == net.norralix.quasium.golem.program.BlockKind.Number.COUNT && block.number() == 0) {
            return I18n.get("quasium.program.ui.all");
        }
        if (inline) {
            // Inline the label supplies the words around it, so only the bare number shows.
            return Integer.toString(block.number());
        }
        String key = switch (number) {
            case SECONDS -> "quasium.program.ui.seconds";
            case COUNT -> "quasium.program.ui.count";
            default -> "quasium.program.ui.times";
        };
        return I18n.get(key, block.number());
    }

    private final class Row {

        private final List<Part> parts = new ArrayList<>();
        private final int top;
        private final boolean here;
        private int cursor;

        private Row(int cursor, int top, boolean here) {
            this.cursor = cursor;
            this.top = top;
            this.here = here;
        }

        private void add(Part.Kind kind, int width, String text, int corner) {
            // No SPACE after a CHECK, so a question's first inner part starts right at the
            // hexagon's padding.
            if (!this.parts.isEmpty() && this.parts.getLast().kind() != Part.Kind.CHECK) { this.cursor += BlockLayout.SPACE; }
            this.parts.add(new Part(kind, this.cursor, this.top, width, text, corner));
            this.cursor += width;
        }

        private void text(Part.Kind kind, String text) {
            this.add(kind, BlockLayout.this.font.width(text), text, 0);
        }

        /** An empty A socket of a block acting in place grows to read "here". */
        private boolean socket(ProgramBlock block, int corner) {
            // Only the A socket of a block flagged "here" can read "here", and only while it has
            // no place. It is then the text width plus 4 wide instead of 12.
            boolean thisBlock = corner == 0 && this.here && block.place(corner).isEmpty();
            String text = thisBlock ? I18n.get("quasium.program.ui.here") : (corner == 0 ? "A" : "B");
            this.add(Part.Kind.SOCKET, thisBlock ? BlockLayout.this.font.width(text) + 4 : BlockLayout.SOCKET, text, corner);
            return true;
        }

        /** The number lives where the sentence puts it - amounts read in words. */
        private boolean number(ProgramBlock block, boolean inline) {
            String text = BlockLayout.numberText(block, inline);
            // A 20 px text gives a 26 px pill; short texts keep the 12 px minimum.
            this.add(Part.Kind.NUMBER, Math.max(SOCKET, BlockLayout.this.font.width(text) + PAD + 2), text, 0);
            return true;
        }

        /** The hexagon encloses its question's label. */
        private void check(ProgramBlock block) {
            // A zero-width placeholder fixes the hexagon's x, spacing included. It is replaced
            // once the inner parts give its width.
            this.add(Part.Kind.CHECK, 0, "", 0);
            int pill = this.parts.size() - 1;
            int start = this.parts.get(pill).x();
            this.cursor = start + BlockLayout.PILL_PAD;
            boolean inlineA = false;
            for (Segment segment : BlockLayout.segments(I18n.get(block.check().key()))) {
                if (segment.token == 'A') {
                    inlineA = this.socket(block, 0);
                } else if (segment.token == '\0') {
                    this.text(Part.Kind.PILL_TEXT, segment.text);
                }
            }
            if (block.check().usesA() && !inlineA) { this.socket(block, 0); }
            this.cursor += BlockLayout.PILL_PAD;
            // Width covers the inner parts plus PILL_PAD on both sides.
            this.parts.set(pill, new Part(Part.Kind.CHECK, start, this.top, this.cursor - start, "", 0));
        }

    }

}
