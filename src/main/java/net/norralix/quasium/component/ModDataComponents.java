/*
 * Creates the mod's deferred register of item data components and declares the value types behind
 * the structured ones. Plain integer, string and boolean components go through three helpers that
 * pair a disk codec with a network codec. The bowl, calloud, charcoal and mix records each define
 * both codecs themselves. HookahBowlContents is immutable: addSlot, burnLastSlot and withHeated
 * each return a new bowl. Its slot-to-group map is what isCompatible, getGroupWeights and
 * getGroupPercentages read.
 */
package net.norralix.quasium.component;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import io.netty.buffer.ByteBuf;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.world.effect.MobEffectInstance;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.norralix.quasium.magic.FocusEssence;

/**
 * Item data components of the mod. Every component is saved with the stack and synced to
 * clients, since tooltips and screens read them.
 */
public final class ModDataComponents {

    /**
     * Must stay the first static field, because the initialisers below call into it in textual
     * order and would see null if it came later.
     */
    public static final DeferredRegister.DataComponents DATA_COMPONENTS =
            DeferredRegister.createDataComponents("quasium");

    /** Grams left in a tobacco pack. */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<Integer>> TOBACCO_WEIGHT = integer("tobacco_weight");

    /**
     * Records carry their own codecs, so they are registered inline rather than through the
     * helpers.
     */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<HookahBowlContents>> HOOKAH_BOWL_CONTENTS =
            DATA_COMPONENTS.registerComponentType("hookah_bowl_contents",
                    b -> b.persistent(HookahBowlContents.CODEC).networkSynchronized(HookahBowlContents.STREAM_CODEC));

    public static final DeferredHolder<DataComponentType<?>, DataComponentType<CalloudData>> CALLOUD_CONTENTS =
            DATA_COMPONENTS.registerComponentType("calloud_contents",
                    b -> b.persistent(CalloudData.CODEC).networkSynchronized(CalloudData.STREAM_CODEC));

    public static final DeferredHolder<DataComponentType<?>, DataComponentType<CharcoalData>> CHARCOAL_DATA =
            DATA_COMPONENTS.registerComponentType("charcoal_data",
                    b -> b.persistent(CharcoalData.CODEC).networkSynchronized(CharcoalData.STREAM_CODEC));

    public static final DeferredHolder<DataComponentType<?>, DataComponentType<String>> ESSENCE_TYPE = string("essence_type");

    /** Essence in ml. */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<Integer>> ESSENCE_AMOUNT = integer("essence_amount");

    public static final DeferredHolder<DataComponentType<?>, DataComponentType<Boolean>> FERMENTED = bool("fermented");
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<Boolean>> SPOILED = bool("spoiled");
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<Boolean>> TOXIC = bool("toxic");
    /** Set on grams that sat in a heated bowl. */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<Boolean>> HEATED_MARKER = bool("heated_marker");

    /** Drying stage, 0 to 3. */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<Integer>> DRYING_STAGE = integer("drying_stage");
    /** Drying progress in percent. */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<Integer>> DRYING_PROGRESS = integer("drying_progress");
    /** Ticks for 100% drying. */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<Integer>> DRYING_RATE = integer("drying_rate");

    public static final DeferredHolder<DataComponentType<?>, DataComponentType<String>> TOBACCO_BASE = string("tobacco_base");
    /** Strength of a self-mixed tobacco. */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<Float>> TOBACCO_DAMAGE =
            DATA_COMPONENTS.registerComponentType("tobacco_damage",
                    b -> b.persistent(Codec.FLOAT).networkSynchronized(ByteBufCodecs.FLOAT));
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<String>> TOBACCO_FLAVOR = string("tobacco_flavor");
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<String>> TOBACCO_VARIETY = string("tobacco_variety");
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<String>> TOBACCO_MUTATION = string("tobacco_mutation");

    public static final DeferredHolder<DataComponentType<?>, DataComponentType<Integer>> TOBACCO_STRENGTH_STARS = integer("tobacco_strength_stars");
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<Integer>> TOBACCO_YIELD_STARS = integer("tobacco_yield_stars");
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<Integer>> TOBACCO_QUALITY_STARS = integer("tobacco_quality_stars");

    /**
     * The network codec wraps the per-effect stream codec in a list codec; on disk the effect
     * codec is lifted with listOf.
     */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<List<MobEffectInstance>>> SELF_MIXED_EFFECTS =
            DATA_COMPONENTS.registerComponentType("self_mixed_effects",
                    b -> b.persistent(MobEffectInstance.CODEC.listOf())
                            .networkSynchronized(MobEffectInstance.STREAM_CODEC.apply(ByteBufCodecs.list())));

    public static final DeferredHolder<DataComponentType<?>, DataComponentType<MobEffectInstance>> POTION_EFFECT =
            DATA_COMPONENTS.registerComponentType("potion_effect",
                    b -> b.persistent(MobEffectInstance.CODEC).networkSynchronized(MobEffectInstance.STREAM_CODEC));

    /** Molasses in ml. */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<Integer>> MOLASSES_AMOUNT = integer("molasses_amount");
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<Integer>> MOLASSES_MASS = integer("molasses_mass");

    /**
     * Both list codecs come from FocusEssence, so the wire and disk formats for the bowl focus are
     * defined there.
     */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<List<FocusEssence>>> BOWL_FOCUS =
            DATA_COMPONENTS.registerComponentType("bowl_focus",
                    b -> b.persistent(FocusEssence.LIST_CODEC).networkSynchronized(FocusEssence.LIST_STREAM_CODEC));

    /** Id of the bowl's focus upgrade. */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<String>> BOWL_UPGRADE = string("bowl_upgrade");

    /** Game time at which the pipe's cooldown ends. */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<Long>> HOOKAH_PIPE_COOLDOWN_END =
            DATA_COMPONENTS.registerComponentType("hookah_pipe_cooldown_end",
                    b -> b.persistent(Codec.LONG).networkSynchronized(ByteBufCodecs.VAR_LONG));

    /**
     * Same pattern as the other record components: disk and network codecs both live on
     * TobaccoMixData.
     */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<TobaccoMixData>> TOBACCO_MIX =
            DATA_COMPONENTS.registerComponentType("tobacco_mix",
                    b -> b.persistent(TobaccoMixData.CODEC).networkSynchronized(TobaccoMixData.STREAM_CODEC));

    /** Id of the note a kiln infused into the item. */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<String>> NOTE_INFUSION = string("note_infusion");

    public static final DeferredHolder<DataComponentType<?>, DataComponentType<String>> HOOKAH_BULB_VARIANT = string("hookah_bulb_variant");

    private ModDataComponents() {
    }

    /**
     * Takes the mod event bus; until the register has been added to it, the holders above have no
     * value to resolve.
     */
    public static void register(IEventBus eventBus) {
        DATA_COMPONENTS.register(eventBus);
    }

    /**
     * Integers are plain ints on disk and variable-length ints on the network, where small values
     * take fewer bytes.
     */
    private static DeferredHolder<DataComponentType<?>, DataComponentType<Integer>> integer(String name) {
        return DATA_COMPONENTS.registerComponentType(name,
                b -> b.persistent(Codec.INT).networkSynchronized(ByteBufCodecs.VAR_INT));
    }

    /**
     * Strings go to the network as UTF-8 through STRING_UTF8.
     */
    private static DeferredHolder<DataComponentType<?>, DataComponentType<String>> string(String name) {
        return DATA_COMPONENTS.registerComponentType(name,
                b -> b.persistent(Codec.STRING).networkSynchronized(ByteBufCodecs.STRING_UTF8));
    }

    private static DeferredHolder<DataComponentType<?>, DataComponentType<Boolean>> bool(String name) {
        return DATA_COMPONENTS.registerComponentType(name,
                b -> b.persistent(Codec.BOOL).networkSynchronized(ByteBufCodecs.BOOL));
    }

    /**
     * The grams in a hookah bowl. Slots run 0-19 in rows of five; the highest slot burns first.
     * {@code slotAssignments} maps a slot to its index in {@code groups}; equal grams share a group.
     * Groups stay in the list after their last slot burns, so indices never shift.
     */
    public record HookahBowlContents(List<BowlTobaccoGroup> groups, Map<Integer, Integer> slotAssignments,
                                     Set<Integer> burnedSlots, boolean heated) {

        /** Slot numbers are written as strings on disk, as NBT and JSON map keys need. */
        private static final Codec<Integer> SLOT_KEY = Codec.STRING.xmap(Integer::parseInt, String::valueOf);

        /**
         * Every field is optional with an empty default, so a saved bowl missing any key still
         * decodes; the burned slots are stored as a list and turned into a TreeSet on load.
         */
        public static final Codec<HookahBowlContents> CODEC = RecordCodecBuilder.create(instance -> instance.group(
                BowlTobaccoGroup.CODEC.listOf().optionalFieldOf("groups", List.of()).forGetter(HookahBowlContents::groups),
                Codec.unboundedMap(SLOT_KEY, Codec.INT).optionalFieldOf("slots", Map.of()).forGetter(HookahBowlContents::slotAssignments),
                Codec.INT.listOf().<Set<Integer>>xmap(TreeSet::new, ArrayList::new).optionalFieldOf("burned", Set.of())
                        .forGetter(HookahBowlContents::burnedSlots),
                Codec.BOOL.optionalFieldOf("heated", false).forGetter(HookahBowlContents::heated)
        ).apply(instance, HookahBowlContents::new));

        /**
         * The slot map is read into a HashMap and the burned set into a TreeSet; the compact
         * constructor then re-sorts the map into a TreeMap either way.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, HookahBowlContents> STREAM_CODEC = StreamCodec.composite(
                BowlTobaccoGroup.STREAM_CODEC.apply(ByteBufCodecs.list()), HookahBowlContents::groups,
                ByteBufCodecs.<ByteBuf, Integer, Integer, Map<Integer, Integer>>map(HashMap::new, ByteBufCodecs.VAR_INT, ByteBufCodecs.VAR_INT),
                HookahBowlContents::slotAssignments,
                ByteBufCodecs.<ByteBuf, Integer, Set<Integer>>collection(size -> new TreeSet<>(), ByteBufCodecs.VAR_INT), HookahBowlContents::burnedSlots,
                ByteBufCodecs.BOOL, HookahBowlContents::heated,
                HookahBowlContents::new);

        /**
         * Copies into unmodifiable sorted collections, so callers' collections can be changed
         * afterwards without touching the bowl, and burnLastSlot can take the highest key from the
         * map.
         */
        public HookahBowlContents {
            groups = List.copyOf(groups);
            slotAssignments = Collections.unmodifiableMap(new TreeMap<>(slotAssignments));
            burnedSlots = Collections.unmodifiableSet(new TreeSet<>(burnedSlots));
        }

        /** An empty, unheated bowl. */
        public static HookahBowlContents cleared() {
            return new HookahBowlContents(List.of(), Map.of(), Set.of(), false);
        }

        /** This bowl with one gram of {@code group} in {@code slot}; an equal group is reused. */
        public HookahBowlContents addSlot(int slot, BowlTobaccoGroup group) {
            // indexOf uses record equality, so a group only matches if all nine fields match. For
            // example, with groups [A], adding B gives index 1 and adding A again gives index 0.
            List<BowlTobaccoGroup> newGroups = new ArrayList<>(groups);
            int index = newGroups.indexOf(group);
            if (index < 0) {
                newGroups.add(group);
                index = newGroups.size() - 1;
            }
            Map<Integer, Integer> newSlots = new TreeMap<>(slotAssignments);
            // Overwriting an occupied slot only re-points it; the old group stays in the list, so
            // other slots' indices still hold.
            newSlots.put(slot, index);
            Set<Integer> newBurned = new TreeSet<>(burnedSlots);
            // A slot filled again is no longer ash.
            newBurned.remove(slot);
            return new HookahBowlContents(newGroups, newSlots, newBurned, heated);
        }

        /** The highest filled slot turns to ash. An empty bowl is returned unchanged. */
        public HookahBowlContents burnLastSlot() {
            if (slotAssignments.isEmpty()) {
                return this;
            }
            // The TreeMap's last key is the highest slot number. For example, filled slots {0, 1,
            // 7} burn slot 7, which moves to burnedSlots while groups stay untouched.
            TreeMap<Integer, Integer> newSlots = new TreeMap<>(slotAssignments);
            int last = newSlots.lastKey();
            newSlots.remove(last);
            Set<Integer> newBurned = new TreeSet<>(burnedSlots);
            newBurned.add(last);
            return new HookahBowlContents(groups, newSlots, newBurned, heated);
        }

        public HookahBowlContents withHeated(boolean heated) {
            return new HookahBowlContents(groups, slotAssignments, burnedSlots, heated);
        }

        /** Unburned grams. */
        public int filledSlotCount() {
            return slotAssignments.size();
        }

        /**
         * Regular tobacco mixes only with regular tobacco, and self-mixed tobacco only with
         * self-mixed tobacco of the same base. Only grams still in the bowl count.
         */
        public boolean isCompatible() {
            BowlTobaccoGroup first = null;
            // The TreeSet visits each group index once in ascending order. Indices that point
            // outside groups are skipped, and an empty bowl returns true.
            for (int index : new TreeSet<>(slotAssignments.values())) {
                if (index < 0 || index >= groups.size()) {
                    continue;
                }
                BowlTobaccoGroup group = groups.get(index);
                // The first valid group sets the rule. Two regular groups pass whatever their
                // flavour, while self-mixed groups on bases "a" and "b" fail. Any type other than
                // "regular" is treated as non-regular and compared by base.
                if (first == null) {
                    first = group;
                } else if (group.isRegular() != first.isRegular()
                        || (!group.isRegular() && !group.base().equals(first.base()))) {
                    return false;
                }
            }
            return true;
        }

        /** Grams per group index; groups with no gram left are absent. */
        public Map<Integer, Integer> getGroupWeights() {
            Map<Integer, Integer> weights = new TreeMap<>();
            // Counts slots per group index; slots {0→0, 1→0, 2→1} give {0: 2, 1: 1}.
            for (int index : slotAssignments.values()) {
                weights.merge(index, 1, Integer::sum);
            }
            return weights;
        }

        /** Rounded percent of the grams per group index; groups with no gram left are absent. */
        public Map<Integer, Integer> getGroupPercentages() {
            Map<Integer, Integer> weights = getGroupWeights();
            // On an empty bowl the weight map is empty, so the loop never divides by a total of 0.
            int total = filledSlotCount();
            Map<Integer, Integer> percentages = new TreeMap<>();
            for (Map.Entry<Integer, Integer> entry : weights.entrySet()) {
                // Each share is rounded on its own, so the sum can miss 100. For example, three
                // groups of one gram each give 33 apiece, 99 in all, and a 2:1 split gives 67 and
                // 33.
                percentages.put(entry.getKey(), Math.round(entry.getValue() * 100.0F / total));
            }
            return percentages;
        }
    }

    /**
     * One kind of gram in a bowl: "regular" tobacco of a flavour, or "self_mixed" tobacco on a
     * base with its strength, effects, essence and molasses.
     */
    public record BowlTobaccoGroup(String type, String flavor, String base, float strength,
                                   List<MobEffectInstance> effects, int essenceAmount, int molassesAmount,
                                   boolean toxic, int kaifPct) {

        /**
         * Only type is required. The other fields fall back to empty strings, zero amounts,
         * non-toxic and a kaif_pct of 100, the same values the shorter constructors use.
         */
        public static final Codec<BowlTobaccoGroup> CODEC = RecordCodecBuilder.create(instance -> instance.group(
                Codec.STRING.fieldOf("type").forGetter(BowlTobaccoGroup::type),
                Codec.STRING.optionalFieldOf("flavor", "").forGetter(BowlTobaccoGroup::flavor),
                Codec.STRING.optionalFieldOf("base", "").forGetter(BowlTobaccoGroup::base),
                Codec.FLOAT.optionalFieldOf("strength", 0.0F).forGetter(BowlTobaccoGroup::strength),
                MobEffectInstance.CODEC.listOf().optionalFieldOf("effects", List.of()).forGetter(BowlTobaccoGroup::effects),
                Codec.INT.optionalFieldOf("essence_amount", 0).forGetter(BowlTobaccoGroup::essenceAmount),
                Codec.INT.optionalFieldOf("molasses_amount", 0).forGetter(BowlTobaccoGroup::molassesAmount),
                Codec.BOOL.optionalFieldOf("toxic", false).forGetter(BowlTobaccoGroup::toxic),
                Codec.INT.optionalFieldOf("kaif_pct", 100).forGetter(BowlTobaccoGroup::kaifPct)
        ).apply(instance, BowlTobaccoGroup::new));

        /**
         * The network form is written by hand; write and read must handle the fields in the same
         * order.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, BowlTobaccoGroup> STREAM_CODEC =
                StreamCodec.of(BowlTobaccoGroup::write, BowlTobaccoGroup::read);

        /**
         * Copies the effect list so the group cannot be changed through the caller's list.
         */
        public BowlTobaccoGroup {
            effects = List.copyOf(effects);
        }

        public BowlTobaccoGroup(String type, String flavor, String base, float strength, List<MobEffectInstance> effects) {
            this(type, flavor, base, strength, effects, 0, 0);
        }

        public BowlTobaccoGroup(String type, String flavor, String base, float strength, List<MobEffectInstance> effects,
                                int essenceAmount, int molassesAmount) {
            // Fills in the defaults of non-toxic and kaifPct 100.
            this(type, flavor, base, strength, effects, essenceAmount, molassesAmount, false, 100);
        }

        /**
         * A type that is neither "regular" nor "self_mixed" makes both this and isSelfMixed false.
         */
        public boolean isRegular() {
            return "regular".equals(type);
        }

        public boolean isSelfMixed() {
            return "self_mixed".equals(type);
        }

        private static void write(RegistryFriendlyByteBuf buf, BowlTobaccoGroup group) {
            buf.writeUtf(group.type);
            buf.writeUtf(group.flavor);
            buf.writeUtf(group.base);
            buf.writeFloat(group.strength);
            MobEffectInstance.STREAM_CODEC.apply(ByteBufCodecs.list()).encode(buf, group.effects);
            buf.writeVarInt(group.essenceAmount);
            buf.writeVarInt(group.molassesAmount);
            buf.writeBoolean(group.toxic);
            buf.writeVarInt(group.kaifPct);
        }

        /**
         * Reads in exactly the order write used; adding a field means adding it at the same place
         * in both methods.
         */
        private static BowlTobaccoGroup read(RegistryFriendlyByteBuf buf) {
            String type = buf.readUtf();
            String flavor = buf.readUtf();
            String base = buf.readUtf();
            float strength = buf.readFloat();
            List<MobEffectInstance> effects = MobEffectInstance.STREAM_CODEC.apply(ByteBufCodecs.list()).decode(buf);
            int essenceAmount = buf.readVarInt();
            int molassesAmount = buf.readVarInt();
            boolean toxic = buf.readBoolean();
            int kaifPct = buf.readVarInt();
            return new BowlTobaccoGroup(type, flavor, base, strength, effects, essenceAmount, molassesAmount, toxic, kaifPct);
        }
    }

    /**
     * The charcoal in a calloud: up to four base pieces, each able to carry one stacked piece,
     * within a total volume of 12.
     */
    public record CalloudData(List<CharcoalData> charcoals, List<CharcoalData> stackedCharcoals) {

        /**
         * Base pieces are saved under "charcoals" and stacked pieces under "stacked", each
         * defaulting to an empty list.
         */
        public static final Codec<CalloudData> CODEC = RecordCodecBuilder.create(instance -> instance.group(
                CharcoalData.CODEC.listOf().optionalFieldOf("charcoals", List.of()).forGetter(CalloudData::charcoals),
                CharcoalData.CODEC.listOf().optionalFieldOf("stacked", List.of()).forGetter(CalloudData::stackedCharcoals)
        ).apply(instance, CalloudData::new));

        public static final StreamCodec<ByteBuf, CalloudData> STREAM_CODEC = StreamCodec.composite(
                CharcoalData.STREAM_CODEC.apply(ByteBufCodecs.list()), CalloudData::charcoals,
                CharcoalData.STREAM_CODEC.apply(ByteBufCodecs.list()), CalloudData::stackedCharcoals,
                CalloudData::new);

        /**
         * Copies both lists so the record cannot be changed through the caller's lists.
         */
        public CalloudData {
            charcoals = List.copyOf(charcoals);
            stackedCharcoals = List.copyOf(stackedCharcoals);
        }

        /**
         * Counts base and stacked pieces together.
         */
        public int charcoalCount() {
            return charcoals.size() + stackedCharcoals.size();
        }

        /** Each piece gives its size's heat scaled by how far it is lit. */
        public float totalHeat() {
            // For example, a lit MM_22 (1.0) plus an MM_25 at 40 percent (0.5) give 1.5.
            float heat = 0.0F;
            for (CharcoalData piece : charcoals) {
                heat += piece.heat();
            }
            for (CharcoalData piece : stackedCharcoals) {
                heat += piece.heat();
            }
            return heat;
        }

        /** The heat these pieces give once fully lit. */
        public float maxPossibleHeat() {
            // For example, one MM_22 and one MM_27 give 1.0 + 1.5 = 2.5 whatever their progress.
            float heat = 0.0F;
            for (CharcoalData piece : charcoals) {
                heat += piece.size().getHeat();
            }
            for (CharcoalData piece : stackedCharcoals) {
                heat += piece.size().getHeat();
            }
            return heat;
        }

        public int totalVolume() {
            // Sums size volumes only; for example, four MM_22 pieces give 12, and an MM_27 plus an
            // MM_25 give 10.
            int volume = 0;
            for (CharcoalData piece : charcoals) {
                volume += piece.size().getVolume();
            }
            for (CharcoalData piece : stackedCharcoals) {
                volume += piece.size().getVolume();
            }
            return volume;
        }
    }

    /** One piece of charcoal: burn ticks left and heating progress, 0 to 100 (100 is lit). */
    public record CharcoalData(CharcoalSize size, int remainingTicks, float heatingProgress) {

        /**
         * Size and remaining ticks are required; a missing heating progress loads as 0, an unlit
         * piece.
         */
        public static final Codec<CharcoalData> CODEC = RecordCodecBuilder.create(instance -> instance.group(
                CharcoalSize.CODEC.fieldOf("size").forGetter(CharcoalData::size),
                Codec.INT.fieldOf("remaining_ticks").forGetter(CharcoalData::remainingTicks),
                Codec.FLOAT.optionalFieldOf("heating_progress", 0.0F).forGetter(CharcoalData::heatingProgress)
        ).apply(instance, CharcoalData::new));

        public static final StreamCodec<ByteBuf, CharcoalData> STREAM_CODEC = StreamCodec.composite(
                CharcoalSize.STREAM_CODEC, CharcoalData::size,
                ByteBufCodecs.VAR_INT, CharcoalData::remainingTicks,
                ByteBufCodecs.FLOAT, CharcoalData::heatingProgress,
                CharcoalData::new);

        /**
         * Scales heat linearly with progress; an MM_25 at 40 gives 1.25 × 40 / 100 = 0.5.
         */
        float heat() {
            return size.getHeat() * heatingProgress / 100.0F;
        }
    }

    /**
     * Charcoal cube sizes. Heat is what one fully lit piece gives (a bowl of bought tobacco
     * draws at 1.0 and overheats above 1.8); volume counts against the calloud's 12; max ticks
     * is the burn time of a fresh piece.
     */
    public enum CharcoalSize {
        MM_22(1.0F, 3, 4500),
        MM_25(1.25F, 4, 6000),
        MM_27(1.5F, 6, 9000);

        /**
         * Saved by constant name, so renaming a constant makes older saves fail to load (valueOf
         * throws on an unknown name).
         */
        public static final Codec<CharcoalSize> CODEC = Codec.STRING.xmap(CharcoalSize::valueOf, CharcoalSize::name);
        /**
         * Sent by ordinal, so client and server must list the constants in the same order.
         */
        public static final StreamCodec<ByteBuf, CharcoalSize> STREAM_CODEC =
                ByteBufCodecs.VAR_INT.map(ordinal -> values()[ordinal], CharcoalSize::ordinal);

        private final float heat;
        private final int volume;
        private final int maxTicks;

        CharcoalSize(float heat, int volume, int maxTicks) {
            this.heat = heat;
            this.volume = volume;
            this.maxTicks = maxTicks;
        }

        public float getHeat() {
            return heat;
        }

        public int getVolume() {
            return volume;
        }

        public int getMaxTicks() {
            return maxTicks;
        }
    }

    /** A mixed pack's flavours, each with its percent. */
    public record TobaccoMixData(Map<String, Integer> flavors) {

        public static final Codec<TobaccoMixData> CODEC = RecordCodecBuilder.create(instance -> instance.group(
                Codec.unboundedMap(Codec.STRING, Codec.INT).fieldOf("flavors").forGetter(TobaccoMixData::flavors)
        ).apply(instance, TobaccoMixData::new));

        /**
         * The LinkedHashMap keeps the flavours in the order they were read from the buffer.
         */
        public static final StreamCodec<ByteBuf, TobaccoMixData> STREAM_CODEC = StreamCodec.composite(
                ByteBufCodecs.<ByteBuf, String, Integer, Map<String, Integer>>map(LinkedHashMap::new, ByteBufCodecs.STRING_UTF8, ByteBufCodecs.VAR_INT),
                TobaccoMixData::flavors,
                TobaccoMixData::new);
    }
}
