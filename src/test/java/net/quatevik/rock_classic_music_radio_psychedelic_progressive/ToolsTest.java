/*
 * Checks the static and instance helpers of Tools that turn time strings into milliseconds,
 * positions into percentages and back, and milliseconds into display strings.
 */
package net.quatevik.rock_classic_music_radio_psychedelic_progressive;

import static org.junit.Assert.assertEquals;

import net.quatevik.rock_classic_music_radio_psychedelic_progressive.utils.Tools;

import org.junit.Test;

public class ToolsTest {

    @Test
    public void timeAndPercentageConversions() {
        assertEquals(205000, Tools.calculateTime("03:25"));
        assertEquals(3723000, Tools.calculateTime("1:02:03"));
        // Unlike calculateTime, this reads "01:15" as hours and minutes: (1 * 60 + 15) * 60000 =
        // 4500000.
        assertEquals(4500000, new Tools(null).convertToMilliSeconds("01:15"));
        assertEquals(120 * 60000, new Tools(null).convertToMilliSeconds("02:00"));

        assertEquals(50, Tools.getProgressPercentage(102500, 205000));
        // The percentage is capped at 100 once the position passes the duration, and a zero
        // duration gives 0 rather than a division error.
        assertEquals(100, Tools.getProgressPercentage(300000, 205000));
        assertEquals(0, Tools.getProgressPercentage(5000, 0));
        assertEquals(102500, Tools.getSeekFromPercentage(50, 205000));
        assertEquals(205000, Tools.getSeekFromPercentage(100, 205000));

        // Leftover milliseconds are dropped, so 999 shows as 00:00; the hour part appears only
        // from 3600000 ms on and is not zero-padded.
        assertEquals("00:00", Tools.milliSecondsToTimer(999));
        assertEquals("03:25", Tools.milliSecondsToTimer(205000));
        assertEquals("59:59", Tools.milliSecondsToTimer(3599000));
        assertEquals("1:02:03", Tools.milliSecondsToTimer(3723000));
    }
}
