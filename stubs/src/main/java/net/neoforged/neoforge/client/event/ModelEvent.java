// Stand-in for net.neoforged (not served by any registry): only what quasium calls.
package net.neoforged.neoforge.client.event;

public class ModelEvent extends net.neoforged.bus.api.Event {
    public static class ModifyBakingResult {
    }
    public static class RegisterAdditional {
    }
}
