// Stand-in for net.neoforged (not served by any registry): only what quasium calls.
package net.neoforged.neoforge.common.conditions;

/** A condition on loading a data entry (a recipe, a loot modifier); the mod passes none. */
public interface ICondition {
    boolean test();
}
