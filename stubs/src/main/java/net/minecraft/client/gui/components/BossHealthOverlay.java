// Stand-in for net.minecraft (not served by any registry): only what quasium calls.
package net.minecraft.client.gui.components;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

// The boss bars the client shows: whether each asks for boss music.
public class BossHealthOverlay {
    private final Map<UUID, Boolean> musicByEvent = new LinkedHashMap<>();

    public void update(UUID id, boolean playMusic) {
        this.musicByEvent.put(id, playMusic);
    }

    public void remove(UUID id) {
        this.musicByEvent.remove(id);
    }

    public boolean shouldPlayMusic() {
        return this.musicByEvent.containsValue(true);
    }

    public void reset() {
        this.musicByEvent.clear();
    }
}
