// Stand-in for net.minecraft (not served by any registry): only what quasium calls.
package net.minecraft.server.packs.resources;

public interface PreparableReloadListener {
}
