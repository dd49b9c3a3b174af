// Stand-in for net.neoforged (not served by any registry): only what quasium calls.
package net.neoforged.api.distmarker;

public @interface OnlyIn {
}
