// Stand-in for net.minecraft (not served by any registry): only what quasium calls.
package net.minecraft.advancements;

public record Criterion<T extends CriterionTriggerInstance>(CriterionTrigger<T> trigger, T triggerInstance) {
}
