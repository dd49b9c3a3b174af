// Stand-in for net.neoforged (not served by any registry): only what quasium calls.
package net.neoforged.fml.config;

public class ModConfig {
    public enum Type {
        ;
    }
}
