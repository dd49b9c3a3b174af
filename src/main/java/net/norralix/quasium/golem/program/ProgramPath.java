package net.norralix.quasium.golem.program;

import com.mojang.serialization.Codec;

import io.netty.buffer.ByteBuf;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;

/**
 * Where a block sits within a program: down through the nested bodies,
 * even positions are indices within a list, odd positions pick a body
 * of the block before them.
 */
public record ProgramPath(List<Integer> steps) {
  // Most steps a path read from the network may hold.
  private static final int MAX_STEPS = 33;

  public static final Codec<ProgramPath> CODEC =
      Codec.INT.listOf().xmap(ProgramPath::new, ProgramPath::steps);

  /**
   * A list longer than MAX_STEPS fails to decode. Thirty-three steps is a top index plus sixteen
   * body and index pairs.
   */
  public static final StreamCodec<ByteBuf, ProgramPath> STREAM_CODEC =
      ByteBufCodecs.VAR_INT.apply(ByteBufCodecs.list(MAX_STEPS))
          .map(ProgramPath::new, ProgramPath::steps);

  /**
   * Steps are kept as an unmodifiable copy, so the caller's list can change without affecting the
   * path.
   */
  public ProgramPath {
    steps = List.copyOf(steps);
  }

  public static ProgramPath top(int index) {
    return new ProgramPath(List.of(index));
  }

  /** The path that descends into one body of this block. */
  public ProgramPath child(int body, int index) {
    List<Integer> deeper = new ArrayList<>(steps);
    deeper.add(body);
    deeper.add(index);
    return new ProgramPath(deeper);
  }

  /**
   * Whether the path has the shape of a block path: an odd number of
   * steps, none negative, and every body step 0 or 1.
   */
  public boolean valid() {
    // For example, [2, 1, 0] is block 0 in body 1 of top block 2. An even count ends on a body,
    // not a block.
    if (steps.size() % 2 == 0) {
      return false;
    }
    for (int at = 0; at < steps.size(); at++) {
      int step = steps.get(at);
      if (step < 0 || at % 2 == 1 && step > 1) {
        return false;
      }
    }
    return true;
  }

  /** Where the block sits in the list it belongs to. */
  public int index() {
    // On an empty path this throws, so call it only on valid paths.
    return steps.getLast();
  }

  /** How many blocks the one named here sits inside. */
  public int enclosing() {
    // For example, [2, 1, 0] gives 1.
    return steps.size() / 2;
  }

  /** Whether these steps lie strictly below the block at the other path. */
  public boolean inside(ProgramPath outer) {
    // A path is not inside itself.
    return steps.size() > outer.steps.size() && steps.subList(0, outer.steps.size()).equals(outer.steps);
  }

  /**
   * The same path once the block at the other one is gone: paths after
   * that block in the same list, and everything below them, move up by one.
   */
  public ProgramPath afterRemoving(ProgramPath removed) {
    // For example, removing [2, 1, 0] turns [2, 1, 3, 0, 1] into [2, 1, 2, 0, 1]. [2, 0, 3] is in
    // another body and is unchanged, as are shorter paths, the removed path itself, and anything
    // inside it.
    int level = removed.steps.size() - 1;
    if (steps.size() > level
        && steps.subList(0, level).equals(removed.steps.subList(0, level))
        && steps.get(level) > removed.steps.get(level)) {
      List<Integer> shifted = new ArrayList<>(steps);
      shifted.set(level, steps.get(level) - 1);
      return new ProgramPath(shifted);
    }
    return this;
  }
}
