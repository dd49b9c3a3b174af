package net.norralix.quasium.kiln;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.ItemTooltipEvent;
import net.norralix.quasium.Config;
import net.norralix.quasium.component.ModDataComponents;
import net.norralix.quasium.item.GearDurability;
import net.norralix.quasium.magic.NoteType;
import net.norralix.quasium.progression.ConfigArgs;

import org.jetbrains.annotations.Nullable;

/**
 * Tool infusions: an infused tool carries a note id and gains a matching effect (see the {@link NoteType} cases).
 * Items that can take damage are infusable; each effect's strength lives in the config.
 */
@EventBusSubscriber(modid = "quasium")
public final class NoteInfusion {

    private NoteInfusion() {}

    /** The note {@code stack} is infused with, or null when uninfused. */
    @Nullable
    public static NoteType of(ItemStack stack) {
        String id = stack.get(ModDataComponents.NOTE_INFUSION);
        return id == null ? null : NoteType.byId(id);
    }

    /** Whether {@code stack} can be infused at all (anything that can take damage). */
    public static boolean infusable(ItemStack stack) {
        // Example: a pickaxe qualifies, while a stack whose maximum damage is zero does not.
        return stack.getMaxDamage() > 0;
    }

    /** A copy of the tool infused with the note, with its durability refreshed. */
    public static ItemStack infused(ItemStack tool, NoteType note) {
        // Copying leaves the input stack unchanged.
        ItemStack result = tool.copy();
        result.set(ModDataComponents.NOTE_INFUSION, note.id());
        GearDurability.refresh(result);
        return result;
    }

    /** The effect line for tooltips and the preview. */
    public static MutableComponent effect(NoteType note) {
        // Both switches cover every note with no default, so a new NoteType fails to compile until
        // it is added here.
        Object[] numbers = switch (note) {
            case EMBER -> new Object[] {
                ConfigArgs.synced(Config.INFUSION_EMBER_FIRE_SECONDS),
                ConfigArgs.synced(Config.INFUSION_EMBER_DROP_PCT)};
            case RESIN -> new Object[] {
                ConfigArgs.synced(Config.INFUSION_RESIN_DURABILITY_PCT)};
            case DEW -> new Object[] {
                ConfigArgs.synced(Config.INFUSION_DEW_EXTRA_DROPS)};
            case ASH -> new Object[] {
                ConfigArgs.synced(Config.INFUSION_ASH_FINISH_PCT)};
            case MENTHOL, NECTAR -> new Object[] {};
        };
        // The arguments fill the translation's placeholders in array order.
        return Component.translatable("quasium.infusion." + note.id(), numbers);
    }

    /** A plausible tool of the note's kind for the kiln's preview slot. */
    public static ItemStack exampleTool(NoteType note) {
        return new ItemStack(switch (note) {
            case EMBER, ASH -> Items.IRON_SWORD;
            case RESIN, MENTHOL -> Items.IRON_PICKAXE;
            case DEW -> Items.SHEARS;
            case NECTAR -> Items.IRON_HOE;
        });
    }

    /** Adds the infusion line and its effect below the name of every item carrying a note. */
    @SubscribeEvent
    public static void onTooltip(ItemTooltipEvent event) {
        NoteType note = of(event.getItemStack());
        if (note == null) {
            return;
        }
        List<Component> tooltip = event.getToolTip();
        // Index 1 places the line right under the item name; the min keeps an empty list from
        // throwing.
        tooltip.add(Math.min(1, tooltip.size()), Component.translatable("quasium.infusion.tooltip", note.displayName())
                .withStyle(ChatFormatting.GRAY));
        // The effect line goes at index 2, just after the infusion line.
        tooltip.add(Math.min(2, tooltip.size()), effect(note).withStyle(ChatFormatting.GRAY));
    }
}
