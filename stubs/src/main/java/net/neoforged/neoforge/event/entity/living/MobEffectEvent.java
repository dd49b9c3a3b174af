// Stand-in for net.neoforged (not served by any registry): only what quasium calls.
package net.neoforged.neoforge.event.entity.living;

public class MobEffectEvent extends net.neoforged.bus.api.Event {
    public static class Applicable {
        public static class Result {
        }
    }
}
