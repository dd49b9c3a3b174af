/*
 * Holds one immutable snapshot of derived note profiles plus two lookup maps, by item and by
 * entity type, that return each profile with its id. set rebuilds all three maps and publishes
 * them through one volatile write, and the getters read whichever snapshot is current. The stream
 * codec sends only targets and note levels, so the reader calls idOf again to recover the ids.
 */
package net.norralix.quasium.magic;

import io.netty.buffer.ByteBuf;

import java.util.Collections;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.TreeMap;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.VarInt;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;

import org.jetbrains.annotations.Nullable;

/**
 * The index of every note profile derived from an item or entity, keyed by
 * {@code quasium:derived/<item|entity>/<namespace>/<path>}. The id encodes its target, so a profile
 * can be looked up both by item and by entity type from one map.
 */
public final class DerivedNotes {

    private static final String PREFIX = "derived/";

    /** Sends each profile's target and note levels; ids are rebuilt from the targets on read. */
    public static final StreamCodec<ByteBuf, Map<ResourceLocation, NoteProfile>> STREAM_CODEC =
            StreamCodec.of(DerivedNotes::write, DerivedNotes::read);

    /**
     * items and mobs keep the id beside the profile so a lookup by target also yields its key; a
     * profile with neither item nor entity appears only in profiles.
     */
    private record Index(Map<ResourceLocation, NoteProfile> profiles,
                         Map<Item, Map.Entry<ResourceLocation, NoteProfile>> items,
                         Map<EntityType<?>, Map.Entry<ResourceLocation, NoteProfile>> mobs) {}

    // Immutable snapshot swapped atomically, so readers need no locks.
    private static volatile Index index = new Index(Map.of(), Map.of(), Map.of());

    private DerivedNotes() {}

    /** Replaces the index wholesale with the given profiles. */
    public static void set(Map<ResourceLocation, NoteProfile> derived) {
        // If two profiles name the same item or entity, the one visited last in derived's
        // iteration order wins.
        Map<Item, Map.Entry<ResourceLocation, NoteProfile>> items = new HashMap<>();
        Map<EntityType<?>, Map.Entry<ResourceLocation, NoteProfile>> mobs = new HashMap<>();
        for (Map.Entry<ResourceLocation, NoteProfile> entry : derived.entrySet()) {
            // A standalone entry detached from derived's own entries; Map.entry throws on a null
            // id or profile.
            Map.Entry<ResourceLocation, NoteProfile> keyed = Map.entry(entry.getKey(), entry.getValue());
            // A profile with both an item and an entity is indexed under each.
            entry.getValue().item().ifPresent(item -> items.put(item, keyed));
            entry.getValue().entity().ifPresent(mob -> mobs.put(mob, keyed));
        }
        // Copying into a TreeMap makes all() iterate in id order and cuts the snapshot loose from
        // later changes to derived.
        index = new Index(Collections.unmodifiableMap(new TreeMap<>(derived)),
                Map.copyOf(items), Map.copyOf(mobs));
    }

    public static Map<ResourceLocation, NoteProfile> all() {
        return index.profiles;
    }

    @Nullable
    public static Map.Entry<ResourceLocation, NoteProfile> forItem(Item item) {
        // Null when no derived profile targets this item.
        return index.items.get(item);
    }

    @Nullable
    public static Map.Entry<ResourceLocation, NoteProfile> forEntity(EntityType<?> type) {
        return index.mobs.get(type);
    }

    public static ResourceLocation idOf(Item item) {
        // For minecraft:apple this yields quasium:derived/item/minecraft/apple.
        return derivedId("item", BuiltInRegistries.ITEM.getKey(item));
    }

    public static ResourceLocation idOf(EntityType<?> type) {
        return derivedId("entity", BuiltInRegistries.ENTITY_TYPE.getKey(type));
    }

    /** True for ids of derived profiles. */
    public static boolean isDerived(String profileId) {
        // A plain prefix test on the string, so any quasium id whose path starts with derived/
        // counts, indexed or not.
        return profileId.startsWith("quasium:" + PREFIX);
    }

    private static ResourceLocation derivedId(String kind, ResourceLocation target) {
        return ResourceLocation.fromNamespaceAndPath("quasium",
                PREFIX + kind + "/" + target.getNamespace() + "/" + target.getPath());
    }

    private static void write(ByteBuf buf, Map<ResourceLocation, NoteProfile> profiles) {
        // Per profile, and read must mirror it: entity flag, target id, then one byte per NoteType
        // in declaration order; map ids are not sent.
        VarInt.write(buf, profiles.size());
        for (NoteProfile profile : profiles.values()) {
            buf.writeBoolean(profile.isEntity());
            ResourceLocation target = profile.entity()
                    .map(BuiltInRegistries.ENTITY_TYPE::getKey)
                    .orElseGet(() -> BuiltInRegistries.ITEM.getKey(profile.item().orElse(Items.AIR)));
            ResourceLocation.STREAM_CODEC.encode(buf, target);
            for (NoteType note : NoteType.values()) {
                // writeByte keeps the low eight bits and read takes them as unsigned, so levels 0
                // to 255 survive; an absent note is sent as 0.
                buf.writeByte(profile.notes().getOrDefault(note, 0));
            }
        }
    }

    /** Rebuilds ids from the targets, skipping profiles without notes and targets that are not in
     *  the receiving registry. */
    private static Map<ResourceLocation, NoteProfile> read(ByteBuf buf) {
        int size = VarInt.read(buf);
        Map<ResourceLocation, NoteProfile> profiles = new HashMap<>();
        for (int i = 0; i < size; i++) {
            boolean mob = buf.readBoolean();
            ResourceLocation target = ResourceLocation.STREAM_CODEC.decode(buf);
            EnumMap<NoteType, Integer> notes = new EnumMap<>(NoteType.class);
            for (NoteType note : NoteType.values()) {
                int ml = buf.readUnsignedByte();
                if (ml > 0) {
                    notes.put(note, ml);
                }
            }
            // The note bytes are consumed before this skip, so the next profile still starts at
            // the right offset.
            if (notes.isEmpty()) {
                continue;
            }
            if (mob) {
                // Ids come from idOf rather than the sender, and a target missing from this
                // registry is dropped, so the result can hold fewer than size profiles.
                BuiltInRegistries.ENTITY_TYPE.getOptional(target).ifPresent(type ->
                        profiles.put(idOf(type), new NoteProfile(Optional.empty(),
                                Optional.empty(), Optional.of(type), notes)));
            } else {
                BuiltInRegistries.ITEM.getOptional(target).ifPresent(item ->
                        profiles.put(idOf(item), new NoteProfile(Optional.of(item),
                                Optional.empty(), Optional.empty(), notes)));
            }
        }
        return profiles;
    }
}
