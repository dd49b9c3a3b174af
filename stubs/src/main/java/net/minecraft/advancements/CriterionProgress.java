// Stand-in for net.minecraft (not served by any registry): only what quasium calls.
package net.minecraft.advancements;

import java.time.Instant;

public class CriterionProgress {
    private Instant obtained;

    public boolean isDone() {
        return obtained != null;
    }

    public void grant() {
        obtained = Instant.now();
    }

    public Instant getObtained() {
        return obtained;
    }
}
