// Stand-in for net.minecraft (not served by any registry): only what quasium calls.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import net.minecraft.core.UUIDUtil;

public class CompoundTag implements Tag {
    private final Map<String, Tag> tags;

    public CompoundTag() {
        // Keeps insertion order, so keys iterate, write and print in the order they were put,
        // whereas Minecraft backs the default compound with a HashMap, which does not keep that
        // order.
        this(new LinkedHashMap<>());
    }

    protected CompoundTag(Map<String, Tag> tags) {
        this.tags = tags;
    }

    @Override
    public byte getId() {
        return TAG_COMPOUND;
    }

    public Set<String> getAllKeys() {
        return tags.keySet();
    }

    public int size() {
        return tags.size();
    }

    public boolean isEmpty() {
        return tags.isEmpty();
    }

    public Tag put(String key, Tag value) {
        if (value == null) throw new IllegalArgumentException("Invalid null NBT value with key " + key);
        return tags.put(key, value);
    }

    public void putByte(String key, byte value) {
        tags.put(key, ByteTag.valueOf(value));
    }

    public void putShort(String key, short value) {
        tags.put(key, ShortTag.valueOf(value));
    }

    public void putInt(String key, int value) {
        tags.put(key, IntTag.valueOf(value));
    }

    public void putLong(String key, long value) {
        tags.put(key, LongTag.valueOf(value));
    }

    public void putUUID(String key, UUID value) {
        tags.put(key, NbtUtils.createUUID(value));
    }

    public UUID getUUID(String key) {
        return UUIDUtil.uuidFromIntArray(getIntArray(key));
    }

    public boolean hasUUID(String key) {
        return get(key) instanceof IntArrayTag tag && tag.getAsArray().length == 4;
    }

    public void putFloat(String key, float value) {
        tags.put(key, FloatTag.valueOf(value));
    }

    public void putDouble(String key, double value) {
        tags.put(key, DoubleTag.valueOf(value));
    }

    public void putString(String key, String value) {
        tags.put(key, StringTag.valueOf(value));
    }

    public void putByteArray(String key, byte[] value) {
        tags.put(key, new ByteArrayTag(value));
    }

    public void putIntArray(String key, int[] value) {
        tags.put(key, new IntArrayTag(value));
    }

    public void putIntArray(String key, List<Integer> value) {
        tags.put(key, new IntArrayTag(value));
    }

    public void putLongArray(String key, long[] value) {
        tags.put(key, new LongArrayTag(value));
    }

    public void putLongArray(String key, List<Long> value) {
        tags.put(key, new LongArrayTag(value));
    }

    public void putBoolean(String key, boolean value) {
        tags.put(key, ByteTag.valueOf(value));
    }

    public Tag get(String key) {
        return tags.get(key);
    }

    public byte getTagType(String key) {
        Tag tag = tags.get(key);
        return tag == null ? TAG_END : tag.getId();
    }

    public boolean contains(String key) {
        return tags.containsKey(key);
    }

    public boolean contains(String key, int type) {
        int id = getTagType(key);
        if (id == type) return true;
        if (type != TAG_ANY_NUMERIC) return false;
        return id == TAG_BYTE || id == TAG_SHORT || id == TAG_INT || id == TAG_LONG || id == TAG_FLOAT || id == TAG_DOUBLE;
    }

    private NumericTag numeric(String key) {
        return tags.get(key) instanceof NumericTag tag ? tag : null;
    }

    public byte getByte(String key) {
        NumericTag tag = numeric(key);
        return tag == null ? 0 : tag.getAsByte();
    }

    public short getShort(String key) {
        NumericTag tag = numeric(key);
        return tag == null ? 0 : tag.getAsShort();
    }

    public int getInt(String key) {
        NumericTag tag = numeric(key);
        return tag == null ? 0 : tag.getAsInt();
    }

    public long getLong(String key) {
        NumericTag tag = numeric(key);
        return tag == null ? 0L : tag.getAsLong();
    }

    public float getFloat(String key) {
        NumericTag tag = numeric(key);
        return tag == null ? 0.0F : tag.getAsFloat();
    }

    public double getDouble(String key) {
        NumericTag tag = numeric(key);
        return tag == null ? 0.0 : tag.getAsDouble();
    }

    public String getString(String key) {
        return tags.get(key) instanceof StringTag tag ? tag.getAsString() : "";
    }

    public byte[] getByteArray(String key) {
        return tags.get(key) instanceof ByteArrayTag tag ? tag.getAsArray() : new byte[0];
    }

    public int[] getIntArray(String key) {
        return tags.get(key) instanceof IntArrayTag tag ? tag.getAsArray() : new int[0];
    }

    public long[] getLongArray(String key) {
        return tags.get(key) instanceof LongArrayTag tag ? tag.getAsArray() : new long[0];
    }

    public CompoundTag getCompound(String key) {
        return tags.get(key) instanceof CompoundTag tag ? tag : new CompoundTag();
    }

    public ListTag getList(String key, int type) {
        if (tags.get(key) instanceof ListTag tag && (tag.isEmpty() || tag.getElementType() == type)) return tag;
        return new ListTag();
    }

    public boolean getBoolean(String key) {
        return getByte(key) != 0;
    }

    public void remove(String key) {
        tags.remove(key);
    }

    public CompoundTag merge(CompoundTag other) {
        for (String key : other.tags.keySet()) {
            Tag tag = other.tags.get(key);
            if (tag instanceof CompoundTag compound && tags.get(key) instanceof CompoundTag mine) {
                mine.merge(compound);
            } else {
                put(key, tag.copy());
            }
        }
        return this;
    }

    @Override
    public CompoundTag copy() {
        Map<String, Tag> copy = new LinkedHashMap<>();
        tags.forEach((k, v) -> copy.put(k, v.copy()));
        return new CompoundTag(copy);
    }

    @Override
    public void write(DataOutput output) throws IOException {
        for (Map.Entry<String, Tag> e : tags.entrySet()) {
            output.writeByte(e.getValue().getId());
            if (e.getValue().getId() != TAG_END) {
                output.writeUTF(e.getKey());
                e.getValue().write(output);
            }
        }
        output.writeByte(TAG_END);
    }

    @Override
    public boolean equals(Object o) {
        return this == o || o instanceof CompoundTag other && other.tags.equals(tags);
    }

    @Override
    public int hashCode() {
        return tags.hashCode();
    }

    @Override
    public String toString() {
        // Keys are printed unquoted in map order, whereas Minecraft's toString gives SNBT with
        // keys sorted and quoted where they are not plain.
        StringBuilder out = new StringBuilder("{");
        for (Map.Entry<String, Tag> e : tags.entrySet()) {
            if (out.length() > 1) out.append(',');
            out.append(e.getKey()).append(':').append(e.getValue());
        }
        return out.append('}').toString();
    }
}
