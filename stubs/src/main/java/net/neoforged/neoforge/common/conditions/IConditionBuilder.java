// Stand-in for net.neoforged (not served by any registry): only what quasium calls.
package net.neoforged.neoforge.common.conditions;

/** Mixed into data providers for building conditions; the mod builds none. */
public interface IConditionBuilder {
}
