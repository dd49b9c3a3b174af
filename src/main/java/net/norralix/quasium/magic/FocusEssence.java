package net.norralix.quasium.magic;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import io.netty.buffer.ByteBuf;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;

/** One essence slot, holding an essence at a volume in mL. */
public record FocusEssence(String essence, int ml) {

    /** Most slots a synced essence list may carry. */
    public static final int MAX_SLOTS = 3;

    /**
     * The disk codec puts no limit on slot count. Only LIST_STREAM_CODEC caps lists at MAX_SLOTS.
     */
    public static final Codec<FocusEssence> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            Codec.STRING.fieldOf("essence").forGetter(FocusEssence::essence),
            Codec.INT.fieldOf("ml").forGetter(FocusEssence::ml)
    ).apply(instance, FocusEssence::new));

    public static final StreamCodec<ByteBuf, FocusEssence> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.STRING_UTF8, FocusEssence::essence,
            ByteBufCodecs.VAR_INT, FocusEssence::ml,
            FocusEssence::new
    );

    public static final Codec<List<FocusEssence>> LIST_CODEC = CODEC.listOf();

    /**
     * Encoding or decoding a list with more than MAX_SLOTS entries fails instead of truncating it.
     */
    public static final StreamCodec<ByteBuf, List<FocusEssence>> LIST_STREAM_CODEC =
            STREAM_CODEC.apply(ByteBufCodecs.list(MAX_SLOTS));

    public boolean isEmpty() {
        // Either condition makes the slot empty. A named essence at 0 mL counts as empty, and so
        // does a blank essence holding volume.
        return essence.isBlank() || ml <= 0;
    }

    /** Essences of the non-empty slots, in slot order, duplicates kept. */
    public static List<String> activeEssences(List<FocusEssence> focus) {
        List<String> essences = new ArrayList<>();
        for (FocusEssence entry : focus) {
            if (!entry.isEmpty()) {
                essences.add(entry.essence());
            }
        }
        return essences;
    }

    /** The slots after a draw of {@code ml}: every non-empty slot loses the same amount,
     *  bottoming at zero. */
    public static List<FocusEssence> drained(List<FocusEssence> focus, int ml) {
        List<FocusEssence> result = new ArrayList<>(focus.size());
        for (FocusEssence entry : focus) {
            // Empty slots pass through unchanged, and slot count and order are kept. For example,
            // slots at 50 and 20 mL drawn by 30 become 20 and 0, and the 0 slot then reads as
            // empty.
            result.add(entry.isEmpty()
                    ? entry
                    : new FocusEssence(entry.essence(), Math.max(0, entry.ml() - ml)));
        }
        return result;
    }
}
