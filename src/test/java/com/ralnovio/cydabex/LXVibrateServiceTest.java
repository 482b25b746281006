/*
 * Checks LXVibrateService against Robolectric's vibrator after a launch. A timed start, the
 * success effect and a start with a length alone each leave a pattern on the vibrator, and a new
 * vibration cancels the previous one. Every pattern begins with a zero delay and plays once, with
 * no repeat.
 */
package com.ralnovio.cydabex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Vibrator;

import com.cydabex.TestApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowVibrator;

@RunWith(RobolectricTestRunner.class)
public class LXVibrateServiceTest
{
    @Test
    public void startAndNamedEffectsVibrateTheDevice()
    {
        TestApp.launch();
        ShadowVibrator vibrator = shadowOf(RuntimeEnvironment.getApplication().getSystemService(Vibrator.class));
        LXVibrateService service = LXVibrateService.getSingleton();

        // Returns true and vibrates for 40 ms; the second argument leaves no trace in the pattern.
        assertTrue(service.start(40, 120));
        assertTrue(vibrator.isVibrating());
        // Without amplitude control the pattern starts at once and vibrates for the length.
        assertArrayEquals(new long[]{0, 40}, vibrator.getPattern());
        // A repeat of -1 means the pattern plays once.
        assertEquals(-1, vibrator.getRepeat());
        assertEquals(false, vibrator.isCancelled());

        // A second call within the first one's time cancels it before it plays.
        service.vibrate_success();
        assertTrue(vibrator.isCancelled());
        // The success effect alternates pauses and vibrations: 20 ms on, 20 ms off, 80 ms on.
        assertArrayEquals(new long[]{0, 20, 20, 80}, vibrator.getPattern());

        // The one-argument form gives the same pattern as the two-argument call above.
        assertTrue(service.start(40));
        assertArrayEquals(new long[]{0, 40}, vibrator.getPattern());
    }
}
