// Stand-in for net.minecraft (not served by any registry): only what quasium calls.
package net.minecraft.advancements;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Which criteria of one advancement are done, against its requirements. */
public class AdvancementProgress implements Comparable<AdvancementProgress> {
    private final Map<String, CriterionProgress> criteria = new LinkedHashMap<>();
    private AdvancementRequirements requirements = AdvancementRequirements.EMPTY;

    public AdvancementProgress() {
    }

    public AdvancementProgress(AdvancementRequirements requirements) {
        update(requirements);
    }

    public void update(AdvancementRequirements requirements) {
        this.requirements = requirements;
        criteria.keySet().retainAll(requirements.names());
        for (String name : requirements.names()) {
            criteria.putIfAbsent(name, new CriterionProgress());
        }
    }

    public boolean isDone() {
        return requirements.test(name -> {
            CriterionProgress progress = criteria.get(name);
            return progress != null && progress.isDone();
        });
    }

    public boolean hasProgress() {
        return criteria.values().stream().anyMatch(CriterionProgress::isDone);
    }

    public boolean grantProgress(String name) {
        CriterionProgress progress = criteria.get(name);
        if (progress == null || progress.isDone()) {
            return false;
        }
        progress.grant();
        return true;
    }

    public CriterionProgress getCriterion(String name) {
        return criteria.get(name);
    }

    public Iterable<String> getRemainingCriteria() {
        List<String> left = new ArrayList<>();
        criteria.forEach((name, progress) -> {
            if (!progress.isDone()) {
                left.add(name);
            }
        });
        return left;
    }

    public Iterable<String> getCompletedCriteria() {
        List<String> done = new ArrayList<>();
        criteria.forEach((name, progress) -> {
            if (progress.isDone()) {
                done.add(name);
            }
        });
        return done;
    }

    public float getPercent() {
        if (requirements.isEmpty()) {
            return 0.0F;
        }
        return (float) requirements.count(name -> criteria.get(name) != null && criteria.get(name).isDone()) / requirements.size();
    }

    /**
     * This stub orders by the fraction of requirements met, while Minecraft compares the time of
     * the earliest granted criterion.
     */
    @Override
    public int compareTo(AdvancementProgress other) {
        return Float.compare(getPercent(), other.getPercent());
    }
}
