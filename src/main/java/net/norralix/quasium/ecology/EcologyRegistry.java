/*
 * Holds the mod's deferred registers, all under the "quasium" namespace, and adds seven
 * variable-range sound events to SOUNDS. Other classes, such as SmogMobs, put their entries into
 * these registers through their own static fields. The single register call loads those classes
 * first and then attaches every register to the mod event bus.
 */
package net.norralix.quasium.ecology;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.norralix.quasium.tea.SealBlocks;
import net.norralix.quasium.tea.TeaBlocks;

/**
 * The County's deferred registers and sound events, and the order they are hooked
 * onto the mod event bus.
 */
public final class EcologyRegistry {

    /**
     * The registers hold suppliers only; the blocks, items and other objects are created when the
     * game's registry event fires for each registry.
     */
    public static final DeferredRegister.Blocks BLOCKS = DeferredRegister.createBlocks("quasium");
    public static final DeferredRegister.Items ITEMS = DeferredRegister.createItems("quasium");
    public static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITIES =
            DeferredRegister.create(Registries.BLOCK_ENTITY_TYPE, "quasium");
    public static final DeferredRegister<EntityType<?>> ENTITY_TYPES =
            DeferredRegister.create(Registries.ENTITY_TYPE, "quasium");
    public static final DeferredRegister<MenuType<?>> MENUS =
            DeferredRegister.create(Registries.MENU, "quasium");
    public static final DeferredRegister<SoundEvent> SOUNDS =
            DeferredRegister.create(Registries.SOUND_EVENT, "quasium");
    public static final DeferredRegister.DataComponents DATA_COMPONENTS =
            DeferredRegister.createDataComponents(Registries.DATA_COMPONENT_TYPE, "quasium");
    public static final DeferredRegister<MobEffect> EFFECTS =
            DeferredRegister.create(Registries.MOB_EFFECT, "quasium");

    /**
     * Each holder is created by sound() during class initialisation, so all seven are in SOUNDS
     * before register attaches it to the bus.
     */
    public static final DeferredHolder<SoundEvent, SoundEvent> SMOG_AMBIENCE = sound("smog_ambience");
    public static final DeferredHolder<SoundEvent, SoundEvent> SMOG_CLEANSE = sound("smog_cleanse");
    public static final DeferredHolder<SoundEvent, SoundEvent> DYMNIK_WHISPER = sound("dymnik_whisper");
    public static final DeferredHolder<SoundEvent, SoundEvent> SAMOVAR_BOIL = sound("samovar_boil");
    public static final DeferredHolder<SoundEvent, SoundEvent> TEA_POUR = sound("tea_pour");
    public static final DeferredHolder<SoundEvent, SoundEvent> TEA_PARTY_CHIME = sound("tea_party_chime");
    public static final DeferredHolder<SoundEvent, SoundEvent> SEAL_HUM = sound("seal_hum");

    private EcologyRegistry() {
    }

    /** A variable-range sound event under the mod's namespace. */
    private static DeferredHolder<SoundEvent, SoundEvent> sound(String name) {
        // A variable-range event has no fixed range; how far it is heard scales with the volume it
        // is played at. Its location is the register name, for example "quasium:seal_hum".
        return SOUNDS.register(name,
                () -> SoundEvent.createVariableRangeEvent(ResourceLocation.fromNamespaceAndPath("quasium", name)));
    }

    /**
     * Call this once, with the mod event bus, during mod construction; a DeferredRegister cannot
     * be attached to a second bus.
     */
    public static void register(IEventBus eventBus) {
        // Calling SmogMobs.register first loads SmogMobs, whose static fields add both mob types
        // and both spawn eggs to ENTITY_TYPES and ITEMS before those registers go onto the bus.
        SmogMobs.register(eventBus);
        TeaBlocks.register(eventBus);
        SealBlocks.register(eventBus);
        BLOCKS.register(eventBus);
        ITEMS.register(eventBus);
        BLOCK_ENTITIES.register(eventBus);
        ENTITY_TYPES.register(eventBus);
        MENUS.register(eventBus);
        SOUNDS.register(eventBus);
        DATA_COMPONENTS.register(eventBus);
        EFFECTS.register(eventBus);
    }
}
