// Stand-in for net.minecraft (not served by any registry): only what quasium calls.
package net.minecraft.server.level;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.UUID;
import net.minecraft.network.chat.Component;
import net.minecraft.world.BossEvent;

/** A boss bar: its look and the players who see it. */
public class ServerBossEvent {
    private final UUID id = UUID.randomUUID();
    private final Set<ServerPlayer> players = new LinkedHashSet<>();
    private Component name;
    private BossEvent.BossBarColor color;
    private BossEvent.BossBarOverlay overlay;
    private float progress = 1.0F;
    private boolean darkenScreen;
    private boolean playBossMusic;
    private boolean createWorldFog;
    private boolean visible = true;

    public ServerBossEvent(Component name, BossEvent.BossBarColor color, BossEvent.BossBarOverlay overlay) {
        this.name = name;
        this.color = color;
        this.overlay = overlay;
    }

    public UUID getId() {
        return id;
    }

    public Component getName() {
        return name;
    }

    /**
     * Only stores the name. Minecraft's ServerBossEvent also sends an update packet to its players
     * while the bar is visible, and its other setters do the same.
     */
    public void setName(Component name) {
        this.name = name;
    }

    public BossEvent.BossBarColor getColor() {
        return color;
    }

    public void setColor(BossEvent.BossBarColor color) {
        this.color = color;
    }

    public BossEvent.BossBarOverlay getOverlay() {
        return overlay;
    }

    public void setOverlay(BossEvent.BossBarOverlay overlay) {
        this.overlay = overlay;
    }

    public float getProgress() {
        return progress;
    }

    public void setProgress(float progress) {
        this.progress = progress;
    }

    public boolean shouldDarkenScreen() {
        return darkenScreen;
    }

    public ServerBossEvent setDarkenScreen(boolean darkenScreen) {
        this.darkenScreen = darkenScreen;
        return this;
    }

    public boolean shouldPlayBossMusic() {
        return playBossMusic;
    }

    public ServerBossEvent setPlayBossMusic(boolean playBossMusic) {
        this.playBossMusic = playBossMusic;
        return this;
    }

    public ServerBossEvent setCreateWorldFog(boolean createWorldFog) {
        this.createWorldFog = createWorldFog;
        return this;
    }

    public boolean shouldCreateWorldFog() {
        return createWorldFog;
    }

    /**
     * No packet is sent here, in removePlayer or in setVisible, unlike Minecraft, where these add
     * or remove the bar on each player's screen.
     */
    public void addPlayer(ServerPlayer player) {
        players.add(player);
    }

    public void removePlayer(ServerPlayer player) {
        players.remove(player);
    }

    public void removeAllPlayers() {
        players.clear();
    }

    public Collection<ServerPlayer> getPlayers() {
        return Collections.unmodifiableSet(players);
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }
}
