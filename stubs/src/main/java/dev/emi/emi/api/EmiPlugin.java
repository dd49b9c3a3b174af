// Stand-in for dev.emi (not served by any registry): only what quasium calls.
package dev.emi.emi.api;

public interface EmiPlugin {
    void register(EmiRegistry registry);
}
