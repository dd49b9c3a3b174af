package net.norralix.quasium.hint;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.ExtraCodecs;
import net.minecraft.world.phys.Vec3;

/** A hint scene loaded from the {@code hints} datapack folder: the items it concerns, its floor, and an ordered
 * list of steps. The title and each step's caption come from lang keys built from the scene id's path.
 *
 * @param items item ids the scene is about
 * @param floor floor value of the scene, 0 to 16
 * @param steps ordered steps of the scene
 */
public record HintScene(List<ResourceLocation> items, int floor, List<Step> steps) {

  /** One step: a hold time in ticks, blocks placed and removed, highlighted positions, icons and caption
   * arguments. */
  public record Step(int duration, List<Placement> place, List<BlockPos> remove,
      List<BlockPos> highlight, List<Icon> icons, List<String> args) {
    /**
     * Only duration is validated, and it must be positive. Every list defaults to empty, so an
     * empty object is a valid step that holds for 120 ticks and changes nothing.
     */
    static final Codec<Step> CODEC = RecordCodecBuilder.create(i -> i.group(
        ExtraCodecs.POSITIVE_INT.optionalFieldOf("duration", DEFAULT_DURATION).forGetter(Step::duration),
        Placement.CODEC.listOf().optionalFieldOf("place", List.of()).forGetter(Step::place),
        BlockPos.CODEC.listOf().optionalFieldOf("remove", List.of()).forGetter(Step::remove),
        BlockPos.CODEC.listOf().optionalFieldOf("highlight", List.of()).forGetter(Step::highlight),
        Icon.CODEC.listOf().optionalFieldOf("icons", List.of()).forGetter(Step::icons),
        Codec.STRING.listOf().optionalFieldOf("args", List.of()).forGetter(Step::args)
    ).apply(i, Step::new));
  }

  /** Hold time when a step omits {@code duration} — 120 ticks, 6 s. */
  public static final int DEFAULT_DURATION = 120;

  /** A block state, given as a string, placed at a block position. */
  public record Placement(String state, BlockPos pos) {
    static final Codec<Placement> CODEC = RecordCodecBuilder.create(i -> i.group(
        Codec.STRING.fieldOf("state").forGetter(Placement::state),
        BlockPos.CODEC.fieldOf("pos").forGetter(Placement::pos)
    ).apply(i, Placement::new));
  }

  /** An item icon shown at a position in the scene. */
  public record Icon(ResourceLocation item, Vec3 pos) {
    static final Codec<Icon> CODEC = RecordCodecBuilder.create(i -> i.group(
        ResourceLocation.CODEC.fieldOf("item").forGetter(Icon::item),
        Vec3.CODEC.fieldOf("pos").forGetter(Icon::pos)
    ).apply(i, Icon::new));
  }

  /**
   * steps is required, so a scene without it fails to decode. items defaults to empty and floor
   * defaults to 0. A floor outside 0..16 is a decode error, not a clamp.
   */
  public static final Codec<HintScene> CODEC = RecordCodecBuilder.create(i -> i.group(
      ResourceLocation.CODEC.listOf().optionalFieldOf("items", List.of()).forGetter(HintScene::items),
      Codec.intRange(0, 16).optionalFieldOf("floor", 0).forGetter(HintScene::floor),
      Step.CODEC.listOf().fieldOf("steps").forGetter(HintScene::steps)
  ).apply(i, HintScene::new));

  /** Scene id → scene; the form the sync packet carries. */
  public static final Codec<Map<ResourceLocation, HintScene>> MAP_CODEC =
      Codec.unboundedMap(ResourceLocation.CODEC, CODEC);

  /** {@code quasium.hint.<scene path>.title} — the scene's title. */
  public static String titleKey(ResourceLocation scene) {
    // Only the path is used and the namespace is dropped. Scenes with the same path in different
    // namespaces therefore share lang keys.
    return "quasium.hint." + scene.getPath() + ".title";
  }

  /** {@code quasium.hint.<scene path>.<step #>} — a step's caption, numbered from 1. */
  public static String captionKey(ResourceLocation scene, int step) {
    // step is a 0-based index and the key is 1-based. For example, step 0 of scene quasium:pipe
    // gives quasium.hint.pipe.1.
    return "quasium.hint." + scene.getPath() + "." + (step + 1);
  }
}
