package net.norralix.quasium.screen;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.norralix.quasium.network.PacketHookahPuffDataClientHandler;

/** The block-hookah screen. The picture is the shared {@link AbstractHookahScreen};
 *  what is here is only where the numbers come from - the reading held by
 *  {@link PacketHookahPuffDataClientHandler} for this block's position. */
public class HookahScreen extends AbstractHookahScreen<HookahMenu> {

    public HookahScreen(HookahMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
    }

    @Override
    protected Reading reading() {
        // Until puff data for this position has arrived, or while the client has no hookah there,
        // the lookup gives null and the screen shows the empty reading.
        PacketHookahPuffDataClientHandler.ClientHookahData data = menu.blockEntity == null ? null
            : PacketHookahPuffDataClientHandler.getClientHookahData(menu.blockEntity.getBlockPos());
        return data == null ? Reading.EMPTY
            : new Reading(data.totalHeat(), data.totalTobaccoWeight(), data.warmup(), data.bowlContents());
    }
}
