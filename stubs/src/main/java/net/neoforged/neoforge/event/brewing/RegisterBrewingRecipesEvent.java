// Stand-in for net.neoforged (not served by any registry): only what quasium calls.
package net.neoforged.neoforge.event.brewing;

public class RegisterBrewingRecipesEvent extends net.neoforged.bus.api.Event {
}
