/*
 * Checks the elapsed-time text for stamps 10 seconds, 5 minutes, 3 hours and 30 hours in the past,
 * and for one stamp an hour ahead.
 */
package ir.obleren.core.extension;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class NumberTest {
    private static final long MINUTE = 60_000L;

    @Test
    public void elapsedTimeBucketsMillisAndSeconds() {
        long now = System.currentTimeMillis();
        assertEquals("لحظاتی پیش", NumberKt.toElapsedTime(now - 10_000));
        assertEquals("۵ دقیقه پیش ", NumberKt.toElapsedTime(now - 5 * MINUTE - 1000));
        // Given in seconds, this stamp must give the same text as a stamp in milliseconds would.
        assertEquals("۳ ساعت پیش ", NumberKt.toElapsedTime((now - 3 * 60 * MINUTE - 1000) / 1000));
        assertEquals("دیروز", NumberKt.toElapsedTime(now - 30 * 60 * MINUTE));
        assertEquals("در آینده", NumberKt.toElapsedTime(now + 60 * MINUTE));
    }
}
