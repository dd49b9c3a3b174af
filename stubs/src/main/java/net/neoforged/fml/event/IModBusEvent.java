// Stand-in for net.neoforged (not served by any registry): only what quasium calls.
package net.neoforged.fml.event;

/** Marks an event that is posted on a mod's own bus. */
public interface IModBusEvent {
}
