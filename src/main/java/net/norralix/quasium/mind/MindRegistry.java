/*
 * Declares the mind system's deferred registers under the "quasium" namespace and the entries
 * created through them. These entries are the Research Table block with its item, block entity and
 * menu, two tooltip items, two entity types, a global loot modifier codec, thirteen sound events
 * and seven custom statistics. Each entry is a static holder whose supplier runs only when its
 * registry is populated, so calling get before registration fails. register attaches all nine
 * registers to the mod event bus and supplies attribute maps for both entity types. Nothing is
 * created unless register runs.
 */
package net.norralix.quasium.mind;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.MapColor;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.common.extensions.IMenuTypeExtension;
import net.neoforged.neoforge.common.loot.IGlobalLootModifier;
import net.neoforged.neoforge.event.entity.EntityAttributeCreationEvent;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.neoforged.neoforge.registries.NeoForgeRegistries;
import net.norralix.quasium.mind.ghost.HookahGhost;
import net.norralix.quasium.mind.overdose.SmokePhantom;
import net.norralix.quasium.mind.table.ResearchTableBlock;
import net.norralix.quasium.mind.table.ResearchTableBlockEntity;
import net.norralix.quasium.mind.table.ResearchTableMenu;

/**
 * The mind system's registered content: the Research Table block, its items, entities, menu,
 * sounds, custom statistics and loot modifier.
 */
public final class MindRegistry {
    private MindRegistry() {
    }

    public static final DeferredRegister.Blocks BLOCKS = DeferredRegister.createBlocks("quasium");
    public static final DeferredRegister.Items ITEMS = DeferredRegister.createItems("quasium");
    public static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITIES = DeferredRegister.create(Registries.BLOCK_ENTITY_TYPE, "quasium");
    public static final DeferredRegister<EntityType<?>> ENTITY_TYPES = DeferredRegister.create(Registries.ENTITY_TYPE, "quasium");
    public static final DeferredRegister<MenuType<?>> MENUS = DeferredRegister.create(Registries.MENU, "quasium");
    public static final DeferredRegister<SoundEvent> SOUNDS = DeferredRegister.create(Registries.SOUND_EVENT, "quasium");
    /**
     * No entries are declared on this register in this class, but register still attaches it like
     * the others.
     */
    public static final DeferredRegister.DataComponents DATA_COMPONENTS = DeferredRegister.createDataComponents("quasium");
    /**
     * Custom statistics are registered as plain ids whose value is the id itself. MindStats later
     * turns each id into a displayable stat with its formatter.
     */
    public static final DeferredRegister<ResourceLocation> CUSTOM_STATS = DeferredRegister.create(Registries.CUSTOM_STAT, "quasium");
    public static final DeferredRegister<MapCodec<? extends IGlobalLootModifier>> LOOT_MODIFIERS =
            DeferredRegister.create(NeoForgeRegistries.Keys.GLOBAL_LOOT_MODIFIER_SERIALIZERS, "quasium");

    /**
     * The single-argument strength sets both hardness and explosion resistance to 2.5. Wood map
     * colour and wood sounds complete the block's look and feel.
     */
    public static final DeferredBlock<ResearchTableBlock> RESEARCH_TABLE = BLOCKS.register("research_table",
            () -> new ResearchTableBlock(BlockBehaviour.Properties.of()
                    .mapColor(MapColor.WOOD)
                    .strength(2.5F)
                    .sound(SoundType.WOOD)));
    /**
     * The item takes the block's registry name, "research_table", so the recipe and loot table in
     * MindDatagen resolve to this item.
     */
    public static final DeferredItem<BlockItem> RESEARCH_TABLE_ITEM = ITEMS.registerSimpleBlockItem(RESEARCH_TABLE);

    /**
     * Stacks to 16. The tooltip key is passed to TooltipItem for its item text.
     */
    public static final DeferredItem<Item> TREATISE = ITEMS.register("treatise",
            () -> new TooltipItem(new Item.Properties().stacksTo(16), "tooltip.quasium.treatise"));

    /**
     * Limited to one per stack and shown with epic rarity colouring.
     */
    public static final DeferredItem<Item> SMOKELAND_HOOK = ITEMS.register("smokeland_hook",
            () -> new TooltipItem(new Item.Properties().stacksTo(1).rarity(Rarity.EPIC),
                    "tooltip.quasium.smokeland_hook"));

    /**
     * Valid only on the Research Table block. RESEARCH_TABLE.get() is safe inside this supplier
     * because blocks are registered before block entity types. The null argument means no
     * data-fixer type is attached.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<ResearchTableBlockEntity>> RESEARCH_TABLE_BE =
            BLOCK_ENTITIES.register("research_table", () -> BlockEntityType.Builder
                    .of(ResearchTableBlockEntity::new, RESEARCH_TABLE.get()).build(null));

    /**
     * IMenuTypeExtension.create builds a menu type whose client-side factory also receives a
     * buffer, so the server can send extra data when the menu opens.
     */
    public static final DeferredHolder<MenuType<?>, MenuType<ResearchTableMenu>> RESEARCH_TABLE_MENU =
            MENUS.register("research_table", () -> IMenuTypeExtension.create(ResearchTableMenu::new));

    /**
     * The hitbox is 0.9 wide and 0.5 tall, and the entity ignores fire. Clients track it within 8
     * chunks.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<SmokePhantom>> SMOKE_PHANTOM =
            ENTITY_TYPES.register("smoke_phantom",
                    () -> EntityType.Builder.of(SmokePhantom::new, MobCategory.MISC)
                            .sized(0.9F, 0.5F)
                            .fireImmune()
                            .clientTrackingRange(8)
                            .build("smoke_phantom"));

    /**
     * The hitbox is 0.6 by 1.95, the same as a player's standing size. Like the phantom, it is
     * fire-immune and tracked within 8 chunks.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<HookahGhost>> HOOKAH_GHOST =
            ENTITY_TYPES.register("hookah_ghost",
                    () -> EntityType.Builder.of(HookahGhost::new, MobCategory.MISC)
                            .sized(0.6F, 1.95F)
                            .fireImmune()
                            .clientTrackingRange(8)
                            .build("hookah_ghost"));

    /**
     * The codec is registered, not an instance. Loot modifier JSON that names "quasium:bestiary"
     * as its type is decoded through BestiaryLootModifier.CODEC.
     */
    public static final DeferredHolder<MapCodec<? extends IGlobalLootModifier>, MapCodec<BestiaryLootModifier>> BESTIARY =
            LOOT_MODIFIERS.register("bestiary", () -> BestiaryLootModifier.CODEC);

    public static final DeferredHolder<SoundEvent, SoundEvent> SCAN_REVEAL = sound("scan_reveal");
    public static final DeferredHolder<SoundEvent, SoundEvent> RESEARCH_COMPLETE = sound("research_complete");
    public static final DeferredHolder<SoundEvent, SoundEvent> TREATISE_WRITE = sound("treatise_write");
    public static final DeferredHolder<SoundEvent, SoundEvent> GHOST_OFFER = sound("ghost_offer");
    public static final DeferredHolder<SoundEvent, SoundEvent> GHOST_DEAL = sound("ghost_deal");
    public static final DeferredHolder<SoundEvent, SoundEvent> COMA_FADE = sound("coma_fade");
    public static final DeferredHolder<SoundEvent, SoundEvent> DREAM_INSPIRATION = sound("dream_inspiration");
    public static final DeferredHolder<SoundEvent, SoundEvent> DREAM_COMPASS = sound("dream_compass");
    public static final DeferredHolder<SoundEvent, SoundEvent> DREAM_RECIPE = sound("dream_recipe");
    public static final DeferredHolder<SoundEvent, SoundEvent> DREAM_INSIGHT = sound("dream_insight");
    public static final DeferredHolder<SoundEvent, SoundEvent> DREAM_LUCID = sound("dream_lucid");
    public static final DeferredHolder<SoundEvent, SoundEvent> AWAKEN_NIGHTMARE = sound("awaken_nightmare");
    public static final DeferredHolder<SoundEvent, SoundEvent> ENLIGHTENMENT = sound("enlightenment");

    public static final DeferredHolder<ResourceLocation, ResourceLocation> GRAMS_SMOKED = stat("grams_smoked");
    public static final DeferredHolder<ResourceLocation, ResourceLocation> PUFFS = stat("puffs");
    public static final DeferredHolder<ResourceLocation, ResourceLocation> CASTS = stat("casts");
    public static final DeferredHolder<ResourceLocation, ResourceLocation> ZONE_MINUTES = stat("zone_minutes");
    public static final DeferredHolder<ResourceLocation, ResourceLocation> OVERDOSES = stat("overdoses");
    public static final DeferredHolder<ResourceLocation, ResourceLocation> NOTES_OPENED = stat("notes_opened");
    public static final DeferredHolder<ResourceLocation, ResourceLocation> HYBRIDS_FOUND = stat("hybrids_found");

    /**
     * The sound id and the registry name are the same string, so a sounds.json entry under that
     * name backs each event. A variable-range event has a hearing distance that scales with the
     * volume it is played at.
     */
    private static DeferredHolder<SoundEvent, SoundEvent> sound(String id) {
        return SOUNDS.register(id, () -> SoundEvent.createVariableRangeEvent(
                ResourceLocation.fromNamespaceAndPath("quasium", id)));
    }

    /** Registers a custom statistic id. */
    private static DeferredHolder<ResourceLocation, ResourceLocation> stat(String id) {
        // The supplier returns the same "quasium" id that the entry is registered under.
        return CUSTOM_STATS.register(id, () -> ResourceLocation.fromNamespaceAndPath("quasium", id));
    }

    /**
     * Every deferred register must be attached here, or its entries are never created and their
     * holders stay empty.
     */
    public static void register(IEventBus modEventBus) {
        BLOCKS.register(modEventBus);
        ITEMS.register(modEventBus);
        BLOCK_ENTITIES.register(modEventBus);
        ENTITY_TYPES.register(modEventBus);
        MENUS.register(modEventBus);
        SOUNDS.register(modEventBus);
        DATA_COMPONENTS.register(modEventBus);
        CUSTOM_STATS.register(modEventBus);
        LOOT_MODIFIERS.register(modEventBus);
        // The game needs an attribute map for each mob type before it can spawn them; both maps
        // are built from each entity class's createAttributes.
        modEventBus.addListener((EntityAttributeCreationEvent event) -> {
            event.put(SMOKE_PHANTOM.get(), SmokePhantom.createAttributes().build());
            event.put(HOOKAH_GHOST.get(), HookahGhost.createAttributes().build());
        });
    }
}
