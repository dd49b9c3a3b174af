package net.norralix.quasium.golem;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import io.netty.buffer.ByteBuf;

import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Deque;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;

import org.jetbrains.annotations.Nullable;

/**
 * What the golem did, newest first.
 *
 * <p>Consecutive identical entries collapse into one with a repeat count.
 */
public final class GolemJournal {

    /** Maximum number of entries kept. */
    public static final int SIZE = 20;

    private static final Codec<List<Entry>> LIST_CODEC = Entry.CODEC.listOf();

    /**
     * One journal entry.
     *
     * @param time    when, in game time
     * @param key     the event, as a translation key
     * @param args    its arguments, rendered to strings
     * @param repeats how many consecutive identical calls this stands for
     */
    public record Entry(long time, String key, List<String> args, int repeats) {
        private static final Codec<Entry> CODEC = RecordCodecBuilder.create(inst -> inst.group(
                Codec.LONG.fieldOf("time").forGetter(Entry::time),
                Codec.STRING.fieldOf("key").forGetter(Entry::key),
                Codec.STRING.listOf().fieldOf("args").forGetter(Entry::args),
                Codec.INT.fieldOf("repeats").forGetter(Entry::repeats)).apply(inst, Entry::new));

        public static final StreamCodec<ByteBuf, Entry> STREAM_CODEC = StreamCodec.composite(
                ByteBufCodecs.VAR_LONG, Entry::time,
                ByteBufCodecs.STRING_UTF8, Entry::key,
                ByteBufCodecs.STRING_UTF8.apply(ByteBufCodecs.list()), Entry::args,
                ByteBufCodecs.VAR_INT, Entry::repeats,
                Entry::new);
    }

    private final Deque<Entry> entries = new ArrayDeque<>();
    /** The wait reason already journaled, so a wait is logged once.
     *  Never saved. */
    @Nullable private String waiting;

    /** Adds an entry, or bumps the repeat count of the newest one if identical. */
    public void add(long timestamp, String key, Object... args) {
        // Any entry clears the wait marker, so the same wait is journaled again after other
        // events.
        waiting = null;
        // Args are compared and stored as strings. A BlockPos becomes its short form and null
        // becomes "null".
        List<String> rendered = Arrays.stream(args).map(arg -> arg instanceof BlockPos pos ? pos.toShortString() : String.valueOf(arg)).toList();
        Entry last = entries.peekFirst();
        // Identical means same key and same rendered args. The time is not compared.
        if (last != null && last.key().equals(key) && last.args().equals(rendered)) {
            entries.removeFirst();
            // The merged entry takes the newest time and stays in front, so the size is unchanged.
            entries.addFirst(new Entry(timestamp, key, rendered, last.repeats() + 1));
            return;
        }
        entries.addFirst(new Entry(timestamp, key, rendered, 1));
        // Drops the oldest entry once the limit is passed.
        if (entries.size() > SIZE) entries.removeLast();
    }

    /** Journals a wait reason once, until something else is journaled. */
    void waitFor(long timestamp, String key) {
        if (key.equals(waiting)) return;
        add(timestamp, key);
        // Set after add, because add clears it.
        waiting = key;
    }

    /** Newest first. */
    public List<Entry> entries() {
        // Saving uses this, so entries are stored newest first.
        return List.copyOf(entries);
    }

    void save(CompoundTag tag) {
        // If encoding fails, nothing is written.
        LIST_CODEC.encodeStart(NbtOps.INSTANCE, entries()).ifSuccess(list -> tag.put("Journal", list));
    }

    void load(CompoundTag tag) {
        entries.clear();
        if (!tag.contains("Journal")) return;
        // Saved newest first, so addLast keeps the order. Longer saved lists are cut to SIZE, and
        // a failed parse leaves the journal empty.
        LIST_CODEC.parse(NbtOps.INSTANCE, tag.get("Journal"))
                .ifSuccess(list -> list.stream().limit(SIZE).forEach(entries::addLast));
    }
}
