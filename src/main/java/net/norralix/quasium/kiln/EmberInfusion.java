/*
 * Adds two ember-note effects through event hooks: after damage lands, an ember-infused weapon
 * sets the victim on fire for the configured number of seconds, and mining with an ember-infused
 * tool can add an ember chunk to the block's drops.
 */
package net.norralix.quasium.kiln;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.level.BlockDropsEvent;
import net.norralix.quasium.Config;
import net.norralix.quasium.magic.NoteType;

/** Ember-infused weapons set their target alight, and ember-infused tools sometimes drop an ember chunk when they mine a block. */
@EventBusSubscriber(modid = "quasium")
public final class EmberInfusion {

    private EmberInfusion() {}

    @SubscribeEvent
    public static void onHit(LivingDamageEvent.Post event) {
        ItemStack weapon = event.getSource().getWeaponItem();
        // The weapon item is null for damage that comes from no held item, which skips the
        // ignition.
        if (weapon != null && NoteInfusion.of(weapon) == NoteType.EMBER) {
            event.getEntity().igniteForSeconds(Config.INFUSION_EMBER_FIRE_SECONDS.getAsInt());
        }
    }

    @SubscribeEvent
    public static void onBlockDrops(BlockDropsEvent event) {
        if (NoteInfusion.of(event.getTool()) != NoteType.EMBER
                || event.getState().getDestroySpeed(event.getLevel(), event.getPos()) <= 0) {
            return;
        }
        // nextInt(100) returns 0 to 99, so a configured 25 succeeds 25 times in 100, 0 never
        // succeeds, and 100 or more always succeeds.
        if (event.getLevel().random.nextInt(100) < Config.INFUSION_EMBER_DROP_PCT.getAsInt()) {
            ItemStack chunk = new ItemStack(KilnBlocks.EMBER_CHUNK.get());
            // The chunk is popped into the world as its own item entity instead of being added to
            // the event's drop list.
            Block.popResource(event.getLevel(), event.getPos(), chunk);
        }
    }
}
