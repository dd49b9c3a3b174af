// Stand-in for net.neoforged (not served by any registry): only what quasium calls.
package net.neoforged.neoforge.event.level;

public class SleepFinishedTimeEvent extends net.neoforged.neoforge.event.level.LevelEvent {
    private final long newTime;
    private final long minTime;

    /**
     * Unlike NeoForge, this stub's getNewTime ignores a later successful setTimeAddition.
     */
    public long getNewTime() {
        return newTime;
    }

    public long getMinTime() {
        return minTime;
    }
    private long time;

    public SleepFinishedTimeEvent(net.minecraft.server.level.ServerLevel level, long newTime, long minTime) {
        super(level);
        this.newTime = newTime;
        this.minTime = minTime;
        this.time = newTime;
    }

    public long getTimeAddition() {
        return time;
    }

    public boolean setTimeAddition(long newTimeIn) {
        if (minTime > newTimeIn) {
            return false;
        }
        this.time = newTimeIn;
        return true;
    }
}
