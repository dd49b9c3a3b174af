/*
 * Holds the Smokelands item registrations, plus the lore page's data component and loot function
 * type. All of them are deferred holders, filled in when the shared registers in
 * SmokelandsRegistry fire. Other code reads them through get, which is only usable after
 * registration.
 */
package net.norralix.quasium.smokelands.item;

import com.mojang.serialization.Codec;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.JukeboxSong;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.level.storage.loot.functions.LootItemFunctionType;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredItem;
import net.norralix.quasium.smokelands.SmokelandsDimension;
import net.norralix.quasium.smokelands.SmokelandsRegistry;

public final class SmokelandsItems {

    /**
     * Only a key: the song itself is not registered here, and the disc below refers to it by this
     * key.
     */
    public static final ResourceKey<JukeboxSong> ASH_LOFI_SONG =
            ResourceKey.create(Registries.JUKEBOX_SONG, SmokelandsDimension.id("ash_lofi"));

    // Page numbers are limited to 1..PAGES.
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<Integer>> LORE_PAGE_NUMBER =
            SmokelandsRegistry.DATA_COMPONENTS.registerComponentType("lore_page",
                    builder -> builder.persistent(Codec.intRange(1, LorePageItem.PAGES))
                            .networkSynchronized(ByteBufCodecs.VAR_INT));

    /**
     * Type for UnreadPageFunction, serialized by its CODEC, so loot tables can refer to it as
     * unread_lore_page.
     */
    public static final DeferredHolder<LootItemFunctionType<?>, LootItemFunctionType<UnreadPageFunction>> UNREAD_PAGE =
            SmokelandsRegistry.LOOT_FUNCTIONS.register("unread_lore_page",
                    () -> new LootItemFunctionType<>(UnreadPageFunction.CODEC));

    public static final DeferredItem<Item> ASH_OF_TIME = SmokelandsRegistry.ITEMS.registerSimpleItem(
            "ash_of_time",
            new Item.Properties().rarity(Rarity.UNCOMMON)
    );

    /**
     * Stacks hold up to 16; each use of AshSachetItem spends one.
     */
    public static final DeferredItem<Item> ASH_SACHET = SmokelandsRegistry.ITEMS.register(
            "ash_sachet",
            () -> new AshSachetItem(new Item.Properties().stacksTo(16).rarity(Rarity.UNCOMMON))
    );

    /**
     * Eating gives 2 hunger points with saturation modifier 0.2 and always applies Poison for 60
     * ticks (3 seconds); the 1.0F is the effect's chance.
     */
    public static final DeferredItem<Item> NICOTINE_FRUIT = SmokelandsRegistry.ITEMS.registerSimpleItem(
            "nicotine_fruit",
            new Item.Properties().food(
                    new FoodProperties.Builder()
                            .nutrition(2)
                            .saturationModifier(0.2F)
                            .effect(() -> new MobEffectInstance(MobEffects.POISON, 60), 1.0F)
                            .build()
            )
    );

    /**
     * Limited to one per stack, so using a page empties the stack, and each page keeps its own
     * number component.
     */
    public static final DeferredItem<Item> LORE_PAGE = SmokelandsRegistry.ITEMS.register(
            "lore_page",
            () -> new LorePageItem(new Item.Properties().stacksTo(1).rarity(Rarity.UNCOMMON))
    );

    /**
     * Plays the song under ASH_LOFI_SONG when inserted into a jukebox.
     */
    public static final DeferredItem<Item> MUSIC_DISC_ASH_LOFI = SmokelandsRegistry.ITEMS.register(
            "music_disc_ash_lofi",
            () -> new Item(new Item.Properties().stacksTo(1).rarity(Rarity.RARE)
                    .jukeboxPlayable(ASH_LOFI_SONG))
    );

    private SmokelandsItems() {}

    /**
     * Body is empty; calling it forces this class to initialize, so every static registration
     * above is queued.
     */
    public static void load() {
    }
}
