package net.norralix.quasium.tea;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.norralix.quasium.ecology.EcologyConfig;
import net.norralix.quasium.progression.ConfigArgs;

/**
 * Inputs and yield of one samovar brew, read from the synced config.
 */
public record SamovarBrew(ItemStack water, ItemStack leaves, ItemStack fuel,
                          ItemStack emptyTeapot, ItemStack fullTeapot) {

    /**
     * The current brew, with the leaf stack size and the full teapot's
     * cup count taken from config.
     */
    public static SamovarBrew current() {
        // The full teapot carries the configured cup count, while the empty teapot is a plain
        // stack with no cup component.
        ItemStack full = new ItemStack(TeaBlocks.TEAPOT.get());
        TeapotItem.setCups(full, ConfigArgs.synced(EcologyConfig.TEAPOT_CUPS));
        // The stack size is the configured number of leaves per pot.
        ItemStack leaves = new ItemStack(TeaBlocks.DRIED_TEA.get(),
                ConfigArgs.synced(EcologyConfig.SAMOVAR_LEAVES_PER_POT));
        return new SamovarBrew(new ItemStack(Items.WATER_BUCKET), leaves,
                new ItemStack(Items.CHARCOAL), new ItemStack(TeaBlocks.TEAPOT.get()), full);
    }

    /** One brew's recap: water, brew time and cups. */
    public Component summary() {
        // The arguments are, in order: water in millilitres, brew seconds and cups per pot, all
        // read from the synced config at call time.
        return Component.translatable("quasium.jei.samovar.summary",
                ConfigArgs.synced(EcologyConfig.SAMOVAR_WATER_ML),
                ConfigArgs.synced(EcologyConfig.SAMOVAR_BREW_SECONDS),
                ConfigArgs.synced(EcologyConfig.TEAPOT_CUPS));
    }
}
