package net.norralix.quasium.golem.program;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.Tag;
import net.minecraft.world.Containers;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;
import net.norralix.quasium.Config;
import net.norralix.quasium.QuasiumMod;
import net.norralix.quasium.golem.GolemBindings;
import net.norralix.quasium.golem.SmokeMarkBlockEntity;

/**
 * One program table: holds a program, applies {@link ProgramEdit}s to it
 * in the world, and tracks which block each golem reading it is running.
 */
public class ProgramTableBlockEntity extends SmokeMarkBlockEntity {
  /**
   * Encoded size in bytes above which a ghost loses its components.
   */
  private static final int GHOST_BYTES = 1024;

  private Program program = Program.EMPTY;
  /**
   * Counts every program change. It is not saved, so it restarts at zero after loading.
   */
  private int edits;
  // Markers carried over from the old row format, spilled into the world after loading.
  private final List<ItemStack> oldMarkers = new ArrayList<>();
  /**
   * Maps each golem to the block index it is running. It is not saved.
   */
  private final Map<UUID, Integer> running = new HashMap<>();

  public ProgramTableBlockEntity(BlockPos pos, BlockState state) {
    super(ProgramBlocks.PROGRAM_TABLE_BE.get(), pos, state);
  }

  public Program program() {
    return program;
  }

  public void setProgram(Program program) {
    this.program = program;
    // Indices refer to the old program, so they are dropped whenever it is replaced.
    this.running.clear();
    this.edits++;
    this.changed();
  }

  public int edits() {
    return this.edits;
  }

  /**
   * setProgram does not check these bounds; only apply does.
   */
  public static boolean fits(Program program) {
    return program.size() <= Config.PROGRAM_MAX_BLOCKS.get()
        && program.nesting() <= Config.PROGRAM_MAX_NESTING.get();
  }

  /**
   * Applies one edit, refusing edits that fail or would leave the program
   * past the size bounds. Returns whether anything changed.
   */
  public boolean apply(ProgramEdit edit, Player player, ItemStack carried) {
    Optional<Program> edited =
        switch (edit.op()) {
          case ADD -> add(edit.at(), edit.value(), player);
          case MOVE -> program.move(edit.at(), edit.to());
          case REMOVE -> program.remove(edit.at());
          case NUMBER -> program.replace(edit.at(), block -> block.withNumber(edit.value()));
          case CHECK -> check(edit.at(), edit.value(), player);
          case PLACE -> place(edit.at(), edit.value(), carried);
          case FILTER -> filter(edit.at(), carried);
          // Card ops never change the program here.
          case SAVE_CARD, LOAD_CARD -> Optional.empty();
        };
    // The result is checked rather than the edit. A program already past the bounds refuses every
    // edit that leaves it still past them.
    if (edited.isEmpty() || !fits(edited.get())) {
      return false;
    }
    setProgram(edited.get());
    return true;
  }

  private Optional<Program> add(ProgramPath spot, int kindId, Player player) {
    // The id comes from the network, so it is range-checked before indexing.
    if (kindId < 0 || kindId >= BlockKind.values().length) {
      return Optional.empty();
    }
    BlockKind kind = BlockKind.values()[kindId];
    // Kinds behind research can only be added once studied.
    return ProgramUnlocks.mayUse(player, kind)
        ? program.insert(spot, ProgramBlock.of(kind))
        : Optional.empty();
  }

  private Optional<Program> check(ProgramPath path, int checkId, Player player) {
    ProgramBlock block = program.at(path);
    // Blocks whose kind takes no check are refused, as are ids outside Check.
    if (block == null || !block.kind().usesCheck() || checkId < 0 || checkId >= Check.values().length) {
      return Optional.empty();
    }
    Check check = Check.values()[checkId];
    return ProgramUnlocks.mayUse(player, check)
        ? program.replace(path, old -> old.withCheck(check))
        : Optional.empty();
  }

  private Optional<Program> place(ProgramPath path, int corner, ItemStack carried) {
    ProgramBlock block = program.at(path);
    // The corner must be one the block uses.
    if (block == null || !block.uses(corner)) {
      return Optional.empty();
    }
    // An empty hand clears the corner.
    if (carried.isEmpty()) {
      return program.replace(path, old -> old.withPlace(corner, Optional.empty()));
    }
    // Only a place marker carrying a marked place can set the corner.
    MarkedPlace place =
        carried.is(ProgramBlocks.PLACE_MARKER.get())
            ? carried.get(ProgramBlocks.MARKED_PLACE.get())
            : null;
    return place == null
        ? Optional.empty()
        : program.replace(path, old -> old.withPlace(corner, Optional.of(place)));
  }

  private Optional<Program> filter(ProgramPath path, ItemStack carried) {
    ProgramBlock block = program.at(path);
    if (block == null || !block.usesFilter()) {
      return Optional.empty();
    }
    // A single-item copy of what is carried; an empty hand clears the filter.
    ItemStack ghost = ghost(carried, level.registryAccess());
    return program.replace(path, old -> old.withFilter(ghost));
  }

  /**
   * Whether a place is in this table's dimension and within the mark
   * radius of it.
   */
  public boolean reaches(MarkedPlace place) {
    int reach = GolemBindings.markRadius();
    // The radius is squared as a double so a large radius cannot overflow an int. For example,
    // radius 64 allows distSqr up to 4096.
    return place.where().dimension() == this.level.dimension()
        && place.where().pos().distSqr(this.worldPosition) <= (double) reach * reach;
  }

  /**
   * A copy of the carried item with a count of one, keeping its components
   * only when they take little room.
   */
  static ItemStack ghost(ItemStack stack, HolderLookup.Provider registries) {
    if (stack.isEmpty()) {
      return ItemStack.EMPTY;
    }
    ItemStack copy = stack.copyWithCount(1);
    // If encoding fails, the copy counts as heavy.
    boolean light =
        ItemStack.CODEC.encodeStart(registries.createSerializationContext(NbtOps.INSTANCE), copy)
            .result()
            .filter(tag -> tag.sizeInBytes() <= GHOST_BYTES)
            .isPresent();
    // Falls back to a bare item of the same type, without components.
    return light ? copy : new ItemStack(stack.getItem());
  }

  /**
   * Records which block a golem is now running; a negative index forgets it.
   */
  public void running(UUID golem, int index) {
    if (index < 0) {
      running.remove(golem);
    } else {
      running.put(golem, index);
    }
  }

  /** Only indices below this fit in the mask. */
  private static final int SIGNAL_BITS = 64;

  /**
   * Which of the first sixty-four program blocks have a golem running on
   * them, as a bit per index.
   */
  public long runningMask() {
    long mask = 0L;
    for (int index : running.values()) {
      // A Java shift by 64 or more wraps, so 1L << 64 is 1. Higher indices must be skipped rather
      // than shifted. Index 3 sets the value 8.
      if (index < SIGNAL_BITS) {
        mask |= 1L << index;
      }
    }
    return mask;
  }

  @Override
  public void onLoad() {
    super.onLoad();
    // Spilling waits for a block tick one tick later. It happens only on the server, so the client
    // copy never drops items.
    if (!level.isClientSide && !oldMarkers.isEmpty()) {
      level.scheduleTick(worldPosition, getBlockState().getBlock(), 1);
    }
  }

  void spillOldMarkers() {
    if (oldMarkers.isEmpty()) {
      return;
    }
    for (ItemStack marker : oldMarkers) {
      Containers.dropItemStack(
          level, worldPosition.getX(), worldPosition.getY() + 1, worldPosition.getZ(), marker);
    }
    // Clearing makes each marker drop once, and setChanged saves the emptied list.
    oldMarkers.clear();
    setChanged();
  }

  @Override
  protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
    super.saveAdditional(tag, registries);
    Program.CODEC
        .encodeStart(registries.createSerializationContext(NbtOps.INSTANCE), program)
        .result()
        .ifPresent(encoded -> tag.put("Program", encoded));
    // Markers stay saved until spilled, so unloading before the tick does not lose them.
    if (!oldMarkers.isEmpty()) {
      ListTag markers = new ListTag();
      for (ItemStack marker : oldMarkers) {
        markers.add(marker.save(registries));
      }
      tag.put("OldMarkers", markers);
    }
  }

  @Override
  protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
    super.loadAdditional(tag, registries);
    // Clearing first keeps a repeated load from duplicating markers.
    oldMarkers.clear();
    for (Tag part : tag.getList("OldMarkers", Tag.TAG_COMPOUND)) {
      // Stacks that fail to parse are skipped.
      ItemStack.parse(registries, part).ifPresent(oldMarkers::add);
    }
    if (OldProgramRows.present(tag)) {
      // Tables saved in the old row format are upgraded, keeping their markers to spill.
      OldProgramRows.Upgrade upgrade = OldProgramRows.read(tag, registries);
      this.program = upgrade.program();
      oldMarkers.addAll(upgrade.markers());
      // An old-format table ignores any "Program" key.
      return;
    }
    Tag stored = tag.get("Program");
    // A missing or unreadable program loads as empty. A partly readable one is kept, with a
    // warning.
    this.program =
        stored == null
            ? Program.EMPTY
            : Program.CODEC.parse(registries.createSerializationContext(NbtOps.INSTANCE), stored)
                .resultOrPartial(QuasiumMod.LOGGER::warn)
                .orElse(Program.EMPTY);
  }
}
