/*
 * Registers the mod's mob effects, sound events and the NoteMemory attachment type under the
 * "quasium" namespace through three deferred registers. Each public holder is created while the
 * class initializes, but it only resolves to a value after register(eventBus) has hooked the
 * registers onto the mod event bus. Other classes read the effects through these holders and get
 * note sounds through tone(), which looks them up in an EnumMap filled once from every NoteType.
 * Static fields initialize in textual order, so the registers must stay declared above everything
 * that registers into them.
 */
package net.norralix.quasium.magic.page.effect;

import java.util.EnumMap;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.attachment.AttachmentType;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.neoforged.neoforge.registries.NeoForgeRegistries;
import net.norralix.quasium.magic.NoteType;
import net.norralix.quasium.magic.page.PageEffectMarker;

/**
 * All mod-owned registry entries the magic system uses.
 */
public final class HeartRegistry {

	/**
	 * These three registers must come before the holder fields below, or register(...) would be
	 * called on a null field during class initialization.
	 */
	public static final DeferredRegister<MobEffect> EFFECTS = DeferredRegister.create(Registries.MOB_EFFECT, "quasium");
	public static final DeferredRegister<SoundEvent> SOUNDS = DeferredRegister.create(Registries.SOUND_EVENT, "quasium");
	public static final DeferredRegister<AttachmentType<?>> ATTACHMENTS =
			DeferredRegister.create(NeoForgeRegistries.ATTACHMENT_TYPES, "quasium");

	/**
	 * Only a key is built here; nothing in this class registers the damage type itself.
	 */
	public static final ResourceKey<DamageType> STEAM_BURN = ResourceKey.create(Registries.DAMAGE_TYPE, id("steam_burn"));

	/**
	 * ADD_MULTIPLIED_TOTAL with -1.0 multiplies the final jump strength by (1 - 1) = 0, so the
	 * target cannot jump at all.
	 */
	public static final DeferredHolder<MobEffect, MobEffect> STICKY = EFFECTS.register("sticky",
			() -> new PageEffectMarker(MobEffectCategory.HARMFUL, 0xE0A030)
					.addAttributeModifier(Attributes.JUMP_STRENGTH, id("sticky_jump"), -1.0, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL));

	public static final DeferredHolder<MobEffect, MobEffect> ROOTED = EFFECTS.register("rooted",
			() -> new HeartStatuses.Rooted("rooted", 0x6A5A3A, false));
	/**
	 * Same class as ROOTED; the true flag also zeroes vertical motion every tick, holding the
	 * target mid-air.
	 */
	public static final DeferredHolder<MobEffect, MobEffect> AMBER = EFFECTS.register("amber",
			() -> new HeartStatuses.Rooted("amber", 0xFFB030, true));
	public static final DeferredHolder<MobEffect, MobEffect> CALMED = EFFECTS.register("calmed", HeartStatuses.Calm::new);
	/**
	 * Effect modifiers scale with amplifier + 1, so amplifier 3 removes 4 armor points;
	 * NoteHearts.dissolve relies on this.
	 */
	public static final DeferredHolder<MobEffect, MobEffect> DISSOLVED = EFFECTS.register("dissolved",
			() -> new PageEffectMarker(MobEffectCategory.HARMFUL, 0x7FB8D8)
					.addAttributeModifier(Attributes.ARMOR, id("dissolved_armor"), -1.0, AttributeModifier.Operation.ADD_VALUE));
	public static final DeferredHolder<MobEffect, MobEffect> SLIPPERY = EFFECTS.register("slippery", HeartStatuses.Slippery::new);
	public static final DeferredHolder<MobEffect, MobEffect> CARAMELIZED = EFFECTS.register("caramelized", HeartStatuses.Caramel::new);
	/**
	 * No modifiers and no tick behavior are attached, so this effect only marks the entity.
	 */
	public static final DeferredHolder<MobEffect, MobEffect> SMOLDERING = EFFECTS.register("smoldering",
			() -> new PageEffectMarker(MobEffectCategory.HARMFUL, 0xA04020));
	public static final DeferredHolder<MobEffect, MobEffect> FOGGED = EFFECTS.register("fogged", HeartStatuses.Fog::new);

	public static final Supplier<AttachmentType<NoteMemory>> NOTE_MEMORY =
			ATTACHMENTS.register("note_memory", () -> AttachmentType.builder(() -> new NoteMemory()).build());

	/**
	 * Must be declared after SOUNDS, because registerTones registers into it during
	 * initialization.
	 */
	private static final Map<NoteType, DeferredHolder<SoundEvent, SoundEvent>> TONES = registerTones();

	private HeartRegistry() {
	}

	/**
	 * The tone registered for a note.
	 */
	public static SoundEvent tone(NoteType note) {
		// value() only resolves once the registers have fired, so calling this before
		// register(eventBus) has run fails.
		return TONES.get(note).value();
	}

	static ResourceLocation id(String path) {
		return ResourceLocation.fromNamespaceAndPath("quasium", path);
	}

	/**
	 * Registers one variable-range sound per note, named "accord_tone_" plus the note's id, e.g.
	 * id "x" gives quasium:accord_tone_x.
	 */
	private static Map<NoteType, DeferredHolder<SoundEvent, SoundEvent>> registerTones() {
		Map<NoteType, DeferredHolder<SoundEvent, SoundEvent>> tones = new EnumMap<>(NoteType.class);
		for (NoteType note : NoteType.values()) {
			String name = "accord_tone_" + note.id();
			tones.put(note, SOUNDS.register(name,
					() -> SoundEvent.createVariableRangeEvent(id(name))));
		}
		return tones;
	}

	/**
	 * Call once with the mod event bus during mod construction; until then every holder above is
	 * unbound.
	 */
	public static void register(IEventBus eventBus) {
		EFFECTS.register(eventBus);
		SOUNDS.register(eventBus);
		ATTACHMENTS.register(eventBus);
	}
}
