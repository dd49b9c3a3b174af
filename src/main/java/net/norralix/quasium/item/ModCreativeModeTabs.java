/*
 * Builds one creative tab and registers it through a deferred register, which register attaches to
 * the mod event bus. The tab's title, icon and contents are all given as lambdas, so no item is
 * looked up until the game builds the tab, after item registration. Contents come from hand-listed
 * items and block items, from stacks with data components set (essence bottles and aroma vials),
 * and from whole deferred registers in other packages, copied entry by entry. The order of the
 * accept calls is the order players see in the tab.
 */
package net.norralix.quasium.item;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.norralix.quasium.block.LoungeBlocks;
import net.norralix.quasium.block.MixingBlocks;
import net.norralix.quasium.block.ModBlocks;
import net.norralix.quasium.cart.HookahCarts;
import net.norralix.quasium.component.ModDataComponents;
import net.norralix.quasium.data.PlayerFlavorPreferenceData;
import net.norralix.quasium.draft.DraftBlocks;
import net.norralix.quasium.draft.ForgeBlocks;
import net.norralix.quasium.draft.GeneratorBlocks;
import net.norralix.quasium.draft.MachineBlocks;
import net.norralix.quasium.ecology.EcologyRegistry;
import net.norralix.quasium.golem.CalloudGolems;
import net.norralix.quasium.golem.ClayGolems;
import net.norralix.quasium.golem.MarkBlocks;
import net.norralix.quasium.golem.WardenGolems;
import net.norralix.quasium.golem.program.ProgramBlocks;
import net.norralix.quasium.kiln.KilnBlocks;
import net.norralix.quasium.magic.NoteType;
import net.norralix.quasium.magic.page.PageRegistry;
import net.norralix.quasium.magic.page.spirit.SpiritRegistry;
import net.norralix.quasium.mind.MindRegistry;
import net.norralix.quasium.ritual.RitualRegistry;
import net.norralix.quasium.selection.SelectionRegistry;
import net.norralix.quasium.smokelands.SmokelandsRegistry;

public class ModCreativeModeTabs {
    /**
     * Tabs registered here get the "quasium" namespace; the register creates nothing until
     * register hands it an event bus.
     */
    public static final DeferredRegister<CreativeModeTab> CREATIVE_MODE_TABS =
            DeferredRegister.create(Registries.CREATIVE_MODE_TAB, "quasium");

    /**
     * The holder stays unbound until registration runs, and only then is the builder lambda
     * executed. The title comes from the "itemGroup.quasium" translation key, and the icon is a
     * fresh hookah pipe stack made when the icon is first needed.
     */
    public static final DeferredHolder<CreativeModeTab, CreativeModeTab> QUASUM_TAB =
            CREATIVE_MODE_TABS.register("quasium_tab", () -> CreativeModeTab.builder()
                    .title(Component.translatable("itemGroup.quasium"))
                    .icon(() -> new ItemStack(ModItems.HOOKAH_PIPE.get()))
                    .displayItems((parameters, output) -> {
                        // Each accept appends one default stack of the given item. The tab builder
                        // throws if the same item with the same components is accepted twice, so
                        // no entry here may repeat one added by a later loop or register.
                        output.accept(ModItems.QUASIUMINGOT);
                        output.accept(ModItems.RAWQUASIUM);
                        // Block items from ModBlocks mix freely with ModItems entries; only the
                        // written order decides where each one sits.
                        output.accept(ModBlocks.UNDRIED_QUASIUM_BLOCK_ITEM);
                        output.accept(ModBlocks.QUASIUM_BLOCK_ITEM);
                        output.accept(ModBlocks.DEEPSLATE_QUASIUM_ORE_ITEM);
                        output.accept(ModItems.TALLOW);
                        output.accept(ModItems.FRIES);
                        output.accept(ModItems.BOTTLED_GHAST_ACID);
                        output.accept(ModItems.GLYCERIN_BOTTLE);
                        // The group comments below are not shown in the game; in the tab, groups
                        // exist only as consecutive runs of entries.
                        output.accept(ModItems.MOLASSES_BOTTLE);

                        //jerky
                        output.accept(ModItems.BEEF_JERKY);
                        output.accept(ModItems.PORK_JERKY);
                        output.accept(ModItems.CHICKEN_JERKY);
                        output.accept(ModItems.MUTTON_JERKY);
                        output.accept(ModItems.RABBIT_JERKY);
                        output.accept(ModItems.COD_JERKY);
                        output.accept(ModItems.SALMON_JERKY);

                        //seeds
                        output.accept(ModItems.MINT_CROP_SEEDS);
                        output.accept(ModItems.ANISE_SEEDS);
                        // The lemon through coconut saplings are placed inside the seed run, so
                        // they appear between anise seeds and lavender seeds.
                        output.accept(ModItems.LEMON_SAPLING);
                        output.accept(ModItems.LIME_SAPLING);
                        output.accept(ModItems.ORANGE_SAPLING);
                        output.accept(ModItems.GRAPEFRUIT_SAPLING);
                        output.accept(ModItems.GRAPE_SAPLING);
                        output.accept(ModItems.COCONUT_SAPLING);
                        output.accept(ModItems.LAVENDER_SEEDS);
                        output.accept(ModItems.COCOA_CROP_SEEDS);

                        //misc
                        output.accept(ModItems.MINT_LEAVES);
                        // This run mirrors the seed run above entry for entry: mint leaves match
                        // mint crop seeds, and cocoa nibs match cocoa crop seeds.
                        output.accept(ModItems.ANISE);
                        output.accept(ModItems.LEMON);
                        output.accept(ModItems.LIME);
                        output.accept(ModItems.ORANGE);
                        output.accept(ModItems.GRAPEFRUIT);
                        output.accept(ModItems.GRAPE);
                        output.accept(ModItems.COCONUT);
                        output.accept(ModItems.LAVENDER);
                        output.accept(ModItems.COCOA_NIBS);

                        // Essence bottles — one per flavor in this list, each with an amount of 20
                        for (String flavorId : new String[]{
                                "mint", "berry", "lemon", "lime", "orange", "grapefruit",
                                "ice", "honey", "nether", "lavender", "cocoa", "apple",
                                "watermelon", "grape", "cherry", "vanilla", "coffee",
                                "cinnamon", "coconut", "rose", "anise"}) {
                            // A new stack is made on each pass, so every flavor gets its own
                            // component values.
                            ItemStack bottle = new ItemStack(ModItems.ESSENCE_BOTTLE.get());
                            // ESSENCE_TYPE holds the flavor id exactly as written in the array.
                            // Stacks of the same item that differ only in this component still
                            // count as separate entries.
                            bottle.set(ModDataComponents.ESSENCE_TYPE.get(), flavorId);
                            // Every bottle here carries an amount of 20, the same amount the
                            // note-type loop below passes to EssenceBottleItem.of.
                            bottle.set(ModDataComponents.ESSENCE_AMOUNT.get(), 20);
                            output.accept(bottle);
                        }

                        // Note-type essence bottles — one per NoteType value
                        for (NoteType noteType : NoteType.values()) {
                            // Adds one entry per NoteType constant, in the declaration order that
                            // values() returns, each built from the constant's id and an amount of
                            // 20.
                            output.accept(EssenceBottleItem.of(noteType.id(), 20));
                        }

                        // Aroma vials — one per flavor in PlayerFlavorPreferenceData.FLAVORS
                        PlayerFlavorPreferenceData.FLAVORS.forEach(flavor -> output.accept(AromaVialItem.of(flavor)));

                        // Tobacco seeds
                        output.accept(ModItems.DIKAR_SEEDS);
                        // The seed run and the raw leaf run below list the same nine varieties in
                        // the same order.
                        output.accept(ModItems.PESCHANIK_SEEDS);
                        output.accept(ModItems.BOLOTNIK_SEEDS);
                        output.accept(ModItems.LEDYANOY_SEEDS);
                        output.accept(ModItems.HYBRID_TOBACCO_SEEDS);
                        output.accept(ModItems.ECHO_SEEDS);
                        output.accept(ModItems.ASHEN_SEEDS);
                        output.accept(ModItems.CHORUS_SEEDS);
                        output.accept(ModItems.PRIMORDIAL_SEEDS);
                        // Tobacco leaves (raw)
                        output.accept(ModItems.DIKAR_LEAVES);
                        output.accept(ModItems.PESCHANIK_LEAVES);
                        output.accept(ModItems.BOLOTNIK_LEAVES);
                        output.accept(ModItems.LEDYANOY_LEAVES);
                        output.accept(ModItems.HYBRID_TOBACCO_LEAVES);
                        output.accept(ModItems.ECHO_LEAVES);
                        output.accept(ModItems.ASHEN_LEAVES);
                        output.accept(ModItems.CHORUS_LEAVES);
                        output.accept(ModItems.PRIMORDIAL_LEAVES);
                        // Flavored tobacco
                        output.accept(ModItems.MINT_TOBACCO);
                        // The flavored tobaccos follow the essence array's order but skip ice,
                        // honey, nether, lavender and cocoa, which have essence bottles here and
                        // no tobacco entry.
                        output.accept(ModItems.BERRY_TOBACCO);
                        output.accept(ModItems.LEMON_TOBACCO);
                        output.accept(ModItems.LIME_TOBACCO);
                        output.accept(ModItems.ORANGE_TOBACCO);
                        output.accept(ModItems.GRAPEFRUIT_TOBACCO);
                        output.accept(ModItems.APPLE_TOBACCO);
                        output.accept(ModItems.WATERMELON_TOBACCO);
                        output.accept(ModItems.GRAPE_TOBACCO);
                        output.accept(ModItems.CHERRY_TOBACCO);
                        output.accept(ModItems.VANILLA_TOBACCO);
                        output.accept(ModItems.COFFEE_TOBACCO);
                        output.accept(ModItems.CINNAMON_TOBACCO);
                        output.accept(ModItems.COCONUT_TOBACCO);
                        output.accept(ModItems.ROSE_TOBACCO);
                        output.accept(ModItems.ANISE_TOBACCO);
                        // Tobacco poles — 4 tiers
                        output.accept(ModBlocks.WOODEN_TOBACCO_POLE_ITEM);
                        // The poles run from wooden to diamond in the order written, and
                        // SELF_MIXED_TOBACCO follows directly after them.
                        output.accept(ModBlocks.REINFORCED_TOBACCO_POLE_ITEM);
                        output.accept(ModBlocks.GOLDEN_TOBACCO_POLE_ITEM);
                        output.accept(ModBlocks.DIAMOND_TOBACCO_POLE_ITEM);
                        output.accept(ModItems.SELF_MIXED_TOBACCO);
                        // Unfired clay bowl
                        output.accept(ModItems.UNFIRED_HOOKAH_BOWL);
                        // Hookah
                        output.accept(ModItems.HOOKAH_BOWL);
                        output.accept(ModItems.ONE_GRAM_TOBACCO);
                        output.accept(ModItems.ONE_GRAM_SELF_MIXED_TOBACCO);
                        output.accept(ModItems.BURNED_TOBACCO);
                        // Briquette / charcoal variants
                        output.accept(ModItems.RAW_BRIQUETTE);
                        output.accept(ModItems.CHARCOAL_22);
                        output.accept(ModItems.CHARCOAL_25);
                        output.accept(ModItems.CHARCOAL_27);
                        output.accept(ModItems.CALLOUD);
                        // Hookahs — base block plus the eight modular variants
                        output.accept(ModBlocks.HOOKAH_BLOCK_ITEM);
                        // The first five modular hookah colors use the same order as the modular
                        // shafts below, which stop at amber.
                        output.accept(ModBlocks.MODULAR_HOOKAH_WHITE_ITEM);
                        output.accept(ModBlocks.MODULAR_HOOKAH_BLACK_ITEM);
                        output.accept(ModBlocks.MODULAR_HOOKAH_RED_ITEM);
                        output.accept(ModBlocks.MODULAR_HOOKAH_BLUE_ITEM);
                        output.accept(ModBlocks.MODULAR_HOOKAH_AMBER_ITEM);
                        output.accept(ModBlocks.MODULAR_HOOKAH_JADE_ITEM);
                        output.accept(ModBlocks.MODULAR_HOOKAH_VIOLET_ITEM);
                        output.accept(ModBlocks.MODULAR_HOOKAH_GOLD_ITEM);
                        // Modular shafts and the hookah pipe
                        output.accept(ModItems.MODULAR_SHAFT_WHITE);
                        output.accept(ModItems.MODULAR_SHAFT_BLACK);
                        output.accept(ModItems.MODULAR_SHAFT_RED);
                        output.accept(ModItems.MODULAR_SHAFT_BLUE);
                        output.accept(ModItems.MODULAR_SHAFT_AMBER);
                        // The pipe listed here is also the item the tab icon is built from.
                        output.accept(ModItems.HOOKAH_PIPE);
                        // Backpack hookah
                        output.accept(ModItems.BACKPACK_HOOKAH);
                        // Utility blocks
                        output.accept(ModBlocks.DRYING_SHELF_ITEM);
                        output.accept(ModBlocks.FERMENTATION_BARREL_ITEM);
                        output.accept(ModBlocks.SOAKING_BOWL_ITEM);
                        output.accept(ModBlocks.ESSENCE_PRESS_ITEM);
                        output.accept(ModBlocks.BONSAI_POT_ITEM);
                        // Hookah diffuser, cooler and ice chamber
                        output.accept(ModItems.HOOKAH_DIFFUSER);
                        output.accept(ModItems.HOOKAH_COOLER);
                        output.accept(ModItems.HOOKAH_ICE_CHAMBER);
                        // Machines
                        output.accept(ModBlocks.HEATER_ITEM);
                        output.accept(ModBlocks.DISTILLATION_CUBE_ITEM);
                        output.accept(ModBlocks.NOTE_JAR_ITEM);
                        // Lounge furniture
                        LoungeBlocks.ITEMS.getEntries().forEach(i -> output.accept(i.get()));
                        // Mixing station blocks
                        MixingBlocks.ITEMS.getEntries().forEach(i -> output.accept(i.get()));
                        // Draft system blocks
                        DraftBlocks.ITEMS.getEntries().forEach(i -> output.accept(i.get()));
                        // Like the lounge, mixing and draft lines above, each register's ITEMS is
                        // copied whole, with every entry landing here in the register's own order.
                        // Adding an item to one of these registers therefore puts it in the tab
                        // without any change here.
                        GeneratorBlocks.ITEMS.getEntries().forEach(i -> output.accept(i.get()));
                        // Each holder is resolved with get() when the tab is built, so every
                        // register used here must also have been attached to the event bus.
                        MachineBlocks.ITEMS.getEntries().forEach(i -> output.accept(i.get()));
                        // An item that sits in one of these registers and is also accepted by hand
                        // elsewhere in this list would be a repeated stack.
                        ForgeBlocks.ITEMS.getEntries().forEach(i -> output.accept(i.get()));
                        // Hookah carts
                        HookahCarts.ITEMS.getEntries().forEach(i -> output.accept(i.get()));
                        // Mark blocks
                        MarkBlocks.ITEMS.getEntries().forEach(i -> output.accept(i.get()));
                        // Program blocks
                        ProgramBlocks.ITEMS.getEntries().forEach(i -> output.accept(i.get()));
                        // Golems: calloud
                        CalloudGolems.ITEMS.getEntries().forEach(i -> output.accept(i.get()));
                        // Golems: clay
                        ClayGolems.ITEMS.getEntries().forEach(i -> output.accept(i.get()));
                        // Golems: warden
                        WardenGolems.ITEMS.getEntries().forEach(i -> output.accept(i.get()));
                        // Kiln blocks
                        KilnBlocks.ITEMS.getEntries().forEach(i -> output.accept(i.get()));
                        // Magic system: pages and spirits
                        PageRegistry.ITEMS.getEntries().forEach(i -> output.accept(i.get()));
                        // Pages and spirits come from two separate registers, with all pages
                        // placed before any spirit.
                        SpiritRegistry.ITEMS.getEntries().forEach(i -> output.accept(i.get()));
                        // Tobacco selection
                        SelectionRegistry.ITEMS.getEntries().forEach(i -> output.accept(i.get()));
                        // Tobacco ecology
                        EcologyRegistry.ITEMS.getEntries().forEach(i -> output.accept(i.get()));
                        // Mind
                        MindRegistry.ITEMS.getEntries().forEach(i -> output.accept(i.get()));
                        // Rituals
                        RitualRegistry.ITEMS.getEntries().forEach(i -> output.accept(i.get()));
                        // Smokelands
                        SmokelandsRegistry.ITEMS.getEntries().forEach(i -> output.accept(i.get()));
                        // Focus upgrades
                        output.accept(ModItems.FOCUS_UPGRADE_RESONATOR);
                        // After the registers, hand-listed entries resume, and the focus upgrades
                        // appear in the order written.
                        output.accept(ModItems.FOCUS_UPGRADE_COLLIMATOR);
                        output.accept(ModItems.FOCUS_UPGRADE_COOLER);
                        output.accept(ModItems.FOCUS_UPGRADE_SPLITTER);
                        output.accept(ModItems.FOCUS_UPGRADE_CONDENSER);
                        output.accept(ModItems.FOCUS_UPGRADE_FILTER);
                        // Smoke jars
                        output.accept(ModItems.EMPTY_SMOKE_JAR);
                        // The empty jar comes from ModItems, while the smoke jar entry is a block
                        // item from ModBlocks.
                        output.accept(ModBlocks.SMOKE_JAR_ITEM);
                        // Music disc and tools
                        output.accept(ModItems.MUSIC_DISC_LOFI_KAIF_BEATS);
                        output.accept(ModItems.NETHERITE_HAMMER);
                        output.accept(ModBlocks.QUASIUM_ANVIL_ITEM);
                        // Armor
                        output.accept(ModItems.QUASIUM_HELMET);
                        // The four armor pieces run from helmet to boots.
                        output.accept(ModItems.QUASIUM_CHESTPLATE);
                        output.accept(ModItems.QUASIUM_LEGGINGS);
                        output.accept(ModItems.QUASIUM_BOOTS);
                        // KAIFOMETER and PROGRESSION_BOOK close the list, so they are the last two
                        // entries in the tab.
                        output.accept(ModItems.KAIFOMETER);
                        output.accept(ModItems.PROGRESSION_BOOK);
                    })
                    .build()
            );

    /**
     * Must be called with the mod event bus during setup; until then QUASUM_TAB holds no tab and
     * the displayItems lambda never runs.
     */
    public static void register(IEventBus eventBus) {
        CREATIVE_MODE_TABS.register(eventBus);
    }
}
