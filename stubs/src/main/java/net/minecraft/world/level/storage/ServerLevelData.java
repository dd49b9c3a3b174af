// Stand-in for net.minecraft (not served by any registry): only what quasium calls.
package net.minecraft.world.level.storage;

public interface ServerLevelData extends WritableLevelData {
    void setGameTime(long time);

    void setDayTime(long time);

    void setThundering(boolean thundering);

    void setClearWeatherTime(int time);

    void setRainTime(int time);

    void setThunderTime(int time);

    int getClearWeatherTime();

    int getRainTime();

    int getThunderTime();
}
