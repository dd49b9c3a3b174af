package net.norralix.quasium.screen.program;

import net.minecraft.client.gui.Font;
import net.norralix.quasium.golem.program.BlockKind;
import net.norralix.quasium.golem.program.ProgramBlock;
import net.norralix.quasium.golem.program.ProgramPath;

import org.jetbrains.annotations.Nullable;

/**
 * One press-and-drag. Press-and-release is a click, so nothing moves
 * until the mouse has gone {@value #START} px; only a drag that got
 * going lifts a block out of the program.
 */
public final class BlockDrag {

    /**
     * Compared with the straight-line distance from the press point, so a diagonal move counts
     * too: moving (2, 2) is about 2.83 px and is still a click.
     */
    private static final double START = 3.;

    private final ProgramBlock block;
    @Nullable
    private final ProgramPath from;
    private final BlockLayout.Result ghost;
    private final int grabX;
    private final int grabY;
    private final double pressX;
    private final double pressY;
    private double mouseX;
    private double mouseY;
    private boolean started;

    private BlockDrag(ProgramBlock block, @Nullable ProgramPath from, Font font, int blockX, int blockY, double mouseX, double mouseY) {
        this.block = block;
        this.from = from;
        this.ghost = BlockLayout.single(block, font, false);
        // Grab offset in whole pixels, kept so the ghost stays under the cursor at the same spot.
        // A press at x 105.6 on a block at 100 gives 5, and a cursor at 200.2 later paints the
        // ghost at 195.
        this.grabX = (int) Math.floor(mouseX) - blockX;
        this.grabY = (int) Math.floor(mouseY) - blockY;
        this.mouseX = mouseX;
        this.pressX = mouseX;
        this.mouseY = mouseY;
        this.pressY = mouseY;
    }

    /** Drag from the palette: the block is a new one of that kind. */
    public static BlockDrag fromPalette(BlockKind kind, Font font, int blockX, int blockY, double mouseX, double mouseY) {
        return new BlockDrag(ProgramBlock.of(kind), null, font, blockX, blockY, mouseX, mouseY);
    }

    /** Drag from the program: the placed block, with where it came from. */
    public static BlockDrag fromProgram(Placed placed, Font font, int blockX, int blockY, double mouseX, double mouseY) {
        return new BlockDrag(placed.block(), placed.path(), font, blockX, blockY, mouseX, mouseY);
    }

    public void moveTo(double x, double y) {
        this.mouseX = x;
        this.mouseY = y;
        // Latches: once started, coming back within START does not turn the drag back into a
        // click.
        if (!this.started && Math.hypot(x - this.pressX, y - this.pressY) >= START) {
            this.started = true;
        }
    }

    public boolean started() {
        return this.started;
    }

    public ProgramBlock block() {
        return this.block;
    }

    @Nullable
    public ProgramPath from() {
        return this.from;
    }

    /** Where the block is lifted from; null while it is not a drag. */
    @Nullable
    public ProgramPath lifted() {
        // A palette drag has no origin, so this is always null for it.
        return this.started ? this.from : null;
    }

    public BlockLayout.Result ghost() {
        return this.ghost;
    }

    public double mouseX() {
        return this.mouseX;
    }

    public double mouseY() {
        return this.mouseY;
    }

    /** Top-left the ghost is painted at: the cursor still holds the grab point. */
    public int ghostX() {
        return (int) Math.floor(this.mouseX) - this.grabX;
    }

    public int ghostY() {
        return (int) Math.floor(this.mouseY) - this.grabY;
    }

}
