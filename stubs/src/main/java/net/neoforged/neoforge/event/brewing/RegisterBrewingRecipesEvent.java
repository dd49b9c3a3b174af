// Stand-in for net.neoforged (not served by any registry): only what quasium calls.
package net.neoforged.neoforge.event.brewing;

public class RegisterBrewingRecipesEvent extends net.neoforged.bus.api.Event {
    private final net.minecraft.world.item.alchemy.PotionBrewing.Builder builder;

    public RegisterBrewingRecipesEvent(net.minecraft.world.item.alchemy.PotionBrewing.Builder builder) {
        this.builder = builder;
    }

    public net.minecraft.world.item.alchemy.PotionBrewing.Builder getBuilder() {
        return builder;
    }
}
