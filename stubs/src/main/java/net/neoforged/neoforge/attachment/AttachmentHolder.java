// Stand-in for net.neoforged (not served by any registry): only what quasium calls.
package net.neoforged.neoforge.attachment;

import com.mojang.serialization.DataResult;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;

/**
 * The attachment map the world's holders keep (entities, block entities, chunks and levels can
 * extend this or keep one as a field and delegate to it).
 */
public class AttachmentHolder implements IAttachmentHolder {
    public static final String ATTACHMENTS_NBT_KEY = "neoforge:attachments";
    private Map<AttachmentType<?>, Object> attachments;

    protected IAttachmentHolder getExposedHolder() {
        return this;
    }

    private Map<AttachmentType<?>, Object> map() {
        if (attachments == null) {
            attachments = new IdentityHashMap<>(4);
        }
        return attachments;
    }

    @Override
    public final boolean hasAttachments() {
        return attachments != null && !attachments.isEmpty();
    }

    @Override
    public final boolean hasData(AttachmentType<?> type) {
        return attachments != null && attachments.containsKey(type);
    }

    /**
     * No check is made that the type is registered; NeoForge's holder throws for an attachment
     * type missing from its registry, here and in the other data methods.
     */
    @SuppressWarnings("unchecked")
    @Override
    public final <T> T getData(AttachmentType<T> type) {
        T ret = (T) map().get(type);
        if (ret == null) {
            ret = type.createDefault(getExposedHolder());
            map().put(type, ret);
        }
        return ret;
    }

    @SuppressWarnings("unchecked")
    @Override
    public final <T> Optional<T> getExistingData(AttachmentType<T> type) {
        return attachments == null ? Optional.empty() : Optional.ofNullable((T) attachments.get(type));
    }

    @SuppressWarnings("unchecked")
    @Override
    public final <T> T setData(AttachmentType<T> type, T data) {
        Objects.requireNonNull(data);
        return (T) map().put(type, data);
    }

    @SuppressWarnings("unchecked")
    @Override
    public final <T> T removeData(AttachmentType<T> type) {
        return attachments == null ? null : (T) attachments.remove(type);
    }

    /** The serializable attachments, keyed by type id; null when there are none. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public final CompoundTag serializeAttachments(HolderLookup.Provider provider) {
        if (attachments == null) {
            return null;
        }
        CompoundTag tag = null;
        for (Map.Entry<AttachmentType<?>, Object> entry : attachments.entrySet()) {
            AttachmentType type = entry.getKey();
            ResourceLocation id = AttachmentType.idOf(type);
            if (id == null || !type.shouldSerialize(entry.getValue())) {
                continue;
            }
            // The provider argument is never used, here or in deserializeAttachments; values go
            // through the type's codec alone, while NeoForge hands the lookup provider to the
            // type's serializer.
            DataResult<Tag> result = type.codec().encodeStart(NbtOps.INSTANCE, entry.getValue());
            Optional<Tag> encoded = result.result();
            if (encoded.isPresent()) {
                if (tag == null) {
                    tag = new CompoundTag();
                }
                tag.put(id.toString(), encoded.get());
            }
        }
        return tag;
    }

    /** Reads what {@link #serializeAttachments} wrote (unknown ids are skipped). */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public final void deserializeAttachments(HolderLookup.Provider provider, CompoundTag tag) {
        for (String key : tag.getAllKeys()) {
            AttachmentType type = AttachmentType.byId(ResourceLocation.parse(key));
            if (type == null || type.codec() == null) {
                continue;
            }
            type.codec().parse(NbtOps.INSTANCE, tag.get(key)).result()
                    .ifPresent(value -> map().put(type, value));
        }
    }

    /** Copies the attachments marked copyOnDeath (or all serializable ones) to another holder. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public final void copyAttachmentsTo(AttachmentHolder other, boolean onlyCopyOnDeath) {
        if (attachments == null) {
            return;
        }
        for (Map.Entry<AttachmentType<?>, Object> entry : attachments.entrySet()) {
            AttachmentType type = entry.getKey();
            if (type.codec() == null || (onlyCopyOnDeath && !type.copyOnDeath())) {
                continue;
            }
            type.codec().encodeStart(NbtOps.INSTANCE, entry.getValue()).result()
                    .flatMap(encoded -> type.codec().parse(NbtOps.INSTANCE, encoded).result())
                    .ifPresent(copy -> other.map().put(type, copy));
        }
    }
}
