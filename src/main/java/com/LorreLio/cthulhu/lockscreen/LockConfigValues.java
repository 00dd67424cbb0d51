package com.LorreLio.cthulhu.lockscreen;

/**
 * One set of lock-screen settings: three pairs of a start count and a delay in milliseconds
 * (tss/tsd, a second pair, and fss/fsd for the full-screen page).
 */
public class LockConfigValues {
    private final int tss;
    private final long tsd;
    private final int secondStartCount;
    private final long secondDelay;
    private final int fullScreenStartCount;
    private final long fullScreenDelay;

    public LockConfigValues(int tss, long tsd, int secondStartCount, long secondDelay,
                            int fullScreenStartCount, long fullScreenDelay) {
        this.tss = tss;
        this.tsd = tsd;
        this.secondStartCount = secondStartCount;
        this.secondDelay = secondDelay;
        this.fullScreenStartCount = fullScreenStartCount;
        this.fullScreenDelay = fullScreenDelay;
    }

    public int getTss() {
        return tss;
    }

    public long getTsd() {
        return tsd;
    }

    public int getFullScreenStartCount() {
        return fullScreenStartCount;
    }

    public long getFullScreenDelay() {
        return fullScreenDelay;
    }

    @Override
    public String toString() {
        return "LockConfigValues{tss=" + tss + ", tsd=" + tsd + ", secondStartCount=" + secondStartCount
                + ", secondDelay=" + secondDelay + ", fss=" + fullScreenStartCount + ", fsd=" + fullScreenDelay + "}";
    }
}
