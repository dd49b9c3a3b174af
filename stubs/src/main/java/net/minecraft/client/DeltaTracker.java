// Stand-in for net.minecraft (not served by any registry): only what quasium calls.
package net.minecraft.client;

// The frame's partial tick; the host sets it.
public interface DeltaTracker {
    float getGameTimeDeltaTicks();

    float getGameTimeDeltaPartialTick(boolean runsNormally);

    float getRealtimeDeltaTicks();

    static DeltaTracker.Timer timer() {
        return new Timer();
    }

    final class Timer implements DeltaTracker {
        private float partialTick;
        private boolean paused;
        private float pausedPartialTick;

        public void setPartialTick(float partialTick) {
            this.partialTick = partialTick;
        }

        public void pause() {
            this.paused = true;
            this.pausedPartialTick = this.partialTick;
        }

        public void unPause() {
            this.paused = false;
        }

        @Override
        public float getGameTimeDeltaTicks() {
            // Fixed at one tick here, where Minecraft's timer returns the ticks passed since the
            // previous frame.
            return 1.0F;
        }

        @Override
        public float getGameTimeDeltaPartialTick(boolean runsNormally) {
            return !runsNormally && this.paused ? this.pausedPartialTick : this.partialTick;
        }

        @Override
        public float getRealtimeDeltaTicks() {
            return 1.0F;
        }
    }
}
