package net.norralix.quasium.magic.page;

import com.mojang.serialization.Codec;

import net.minecraft.util.StringRepresentable;

/**
 * Which entities an effect may land on.
 *
 * <p>Part of: {@link PageCatalog}.</p>
 */
public enum PageTarget implements StringRepresentable {
    /** Anything but the caster that isn't an ally. */
    FOE("foe"),
    /** The caster, their pets, villagers, players they can't harm, and team allies. */
    ALLY("ally"),
    /** Everything but the caster. */
    ANY("any"),
    /** ALLY plus undead. */
    SUPPORT("support"),
    /** Acts on the world; never accepts an entity. */
    WORLD("world");

    /**
     * The codec reads and writes the lowercase ids below, so renaming one breaks existing data.
     */
    public static final Codec<PageTarget> CODEC = StringRepresentable.fromEnum(PageTarget::values);

    private final String id;

    PageTarget(String id) { this.id = id; }

    @Override
    public String getSerializedName() { return id; }
}
