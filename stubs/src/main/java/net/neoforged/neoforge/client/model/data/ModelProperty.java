// Stand-in for net.neoforged (not served by any registry): only what quasium calls.
package net.neoforged.neoforge.client.model.data;

/** A key of model data; properties are equal only to themselves. */
public class ModelProperty<T> {
}
