// Stand-in for net.neoforged (not served by any registry): only what quasium calls.
package net.neoforged.fml.event.lifecycle;

public class FMLCommonSetupEvent extends ParallelDispatchEvent {
}
