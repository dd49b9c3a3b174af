package net.norralix.quasium.magic;

import com.mojang.serialization.Codec;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.util.StringRepresentable;

import org.jetbrains.annotations.Nullable;

/**
 * The six flavors a quasium note can read as.
 */
public enum NoteType implements StringRepresentable
{
	/**
	 * Each id is also saved data and the suffix of the "quasium.note." translation key, so
	 * renaming one breaks both.
	 */
	MENTHOL("menthol", 0x66ffcc),
	EMBER("ember", 0xff6b2a),
	NECTAR("nectar", 0xffaa22),
	DEW("dew", 0x99ddff),
	RESIN("resin", 0x8a6d3b),
	ASH("ash", 0x777777);

	public static final Codec<NoteType> CODEC = StringRepresentable.fromEnum(NoteType::values);

	private final String id;
	private final int color;

	NoteType(String id, int color)
	{
		this.id = id;
		this.color = color;
	}

	public String id()
	{
		return this.id;
	}

	/** The colour the note is drawn in. */
	public int color()
	{
		return this.color;
	}

	/** The translated name, rendered in the note's own colour. */
	public MutableComponent displayName()
	{
		return Component.translatable("quasium.note." + this.id).withColor(this.color);
	}

	@Override
	public String getSerializedName()
	{
		return this.id;
	}

	/** Resolves a stored id, or {@code null} for one this build does not know. */
	@Nullable
	public static NoteType byId(String id)
	{
		// The match is exact and case-sensitive. An id missing from this list yields null rather
		// than an error.
		for (NoteType type : values())
			if (type.id.equals(id))
				return type;

		return null;
	}

	/** Whether an essence type id names a known note. */
	public static boolean isNote(String essenceType)
	{
		return byId(essenceType) != null;
	}
}
