// Stand-in for net.neoforged (not served by any registry): only what quasium calls.
package net.neoforged.neoforge.client.extensions.common;

public interface IClientFluidTypeExtensions {
}
