// Stand-in for the Scandit data-capture SDK's TimeInterval (the SDK is not served).
package com.scandit.datacapture.core.time;

public class TimeInterval {

    private final long mMillis;

    private TimeInterval(long millis) {
        mMillis = millis;
    }

    public static TimeInterval millis(long millis) {
        return new TimeInterval(millis);
    }
}
