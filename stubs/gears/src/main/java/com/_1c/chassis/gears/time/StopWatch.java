// Stand-in for outside code (module com._1c.chassis.gears) that can't be had here.
package com._1c.chassis.gears.time;

import java.util.concurrent.TimeUnit;

/**
 * Measures the time between start and stop, in milliseconds.
 */
public final class StopWatch {
    private long startNanos;
    private long elapsedMillis;

    private StopWatch() {
    }

    public static StopWatch newMillisInstance() {
        return new StopWatch();
    }

    public void start() {
        startNanos = System.nanoTime();
    }

    /**
     * @return the milliseconds since start
     */
    public long stop() {
        elapsedMillis = TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - startNanos);
        return elapsedMillis;
    }

    /**
     * @return the milliseconds measured by the last stop
     */
    public long getElapsed() {
        return elapsedMillis;
    }
}
