/*
 * Packs one table action into an op, two paths and a number so it can travel as a single network
 * message. The factories fill each unused path with an empty path and each unused number with
 * zero. Block kinds and checks are sent as enum ordinals.
 */
package net.norralix.quasium.golem.program;

import io.netty.buffer.ByteBuf;

import java.util.List;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.util.ByIdMap;

/**
 * One player action on a program table, sent to the server to apply:
 * the op, the path acted on, a second path for moves, and a number whose
 * meaning depends on the op.
 */
public record ProgramEdit(Op op, ProgramPath at, ProgramPath to, int value) {
  /**
   * An empty path has zero steps, an even count, so ProgramPath.valid rejects it.
   */
  private static final ProgramPath NOWHERE = new ProgramPath(List.of());

  public enum Op {
    ADD,
    MOVE,
    REMOVE,
    NUMBER,
    CHECK,
    PLACE,
    FILTER,
    SAVE_CARD,
    LOAD_CARD;

    /**
     * Ops are sent by ordinal; an id outside the range decodes as the first op, ADD, under the
     * ZERO strategy.
     */
    static final StreamCodec<ByteBuf, Op> STREAM_CODEC =
        ByteBufCodecs.idMapper(
            ByIdMap.continuous(Op::ordinal, Op.values(), ByIdMap.OutOfBoundsStrategy.ZERO),
            Op::ordinal);
  }

  /**
   * Fields go on the wire in the order op, at, to, value.
   */
  public static final StreamCodec<ByteBuf, ProgramEdit> STREAM_CODEC =
      StreamCodec.composite(
          Op.STREAM_CODEC,
          ProgramEdit::op,
          ProgramPath.STREAM_CODEC,
          ProgramEdit::at,
          ProgramPath.STREAM_CODEC,
          ProgramEdit::to,
          ByteBufCodecs.VAR_INT,
          ProgramEdit::value,
          ProgramEdit::new);

  /**
   * The kind's ordinal goes in value, so reordering BlockKind changes which kind a number names.
   */
  public static ProgramEdit add(ProgramPath spot, BlockKind kind) {
    return new ProgramEdit(Op.ADD, spot, NOWHERE, kind.ordinal());
  }

  /**
   * The source goes in at and the destination in to.
   */
  public static ProgramEdit move(ProgramPath from, ProgramPath spot) {
    return new ProgramEdit(Op.MOVE, from, spot, 0);
  }

  public static ProgramEdit remove(ProgramPath path) {
    return new ProgramEdit(Op.REMOVE, path, NOWHERE, 0);
  }

  public static ProgramEdit number(ProgramPath path, int number) {
    return new ProgramEdit(Op.NUMBER, path, NOWHERE, number);
  }

  /**
   * As with add, the check travels by ordinal.
   */
  public static ProgramEdit check(ProgramPath path, Check check) {
    return new ProgramEdit(Op.CHECK, path, NOWHERE, check.ordinal());
  }

  public static ProgramEdit place(ProgramPath path, int corner) {
    return new ProgramEdit(Op.PLACE, path, NOWHERE, corner);
  }

  public static ProgramEdit filter(ProgramPath path) {
    return new ProgramEdit(Op.FILTER, path, NOWHERE, 0);
  }

  public static ProgramEdit saveCard() {
    return new ProgramEdit(Op.SAVE_CARD, NOWHERE, NOWHERE, 0);
  }

  public static ProgramEdit loadCard() {
    return new ProgramEdit(Op.LOAD_CARD, NOWHERE, NOWHERE, 0);
  }
}
