/*
 * Clears the static _singleton field of four app classes by reflection, writes a fixed ANDROID_ID
 * into secure settings, then builds the launcher activity through create, start and resume. Each
 * test therefore begins from a fresh start, and a test may call launch again to start the app a
 * second time.
 */
package com.cydabex;

import android.provider.Settings;

import com.ralnovio.DemoUnityCustomMainActivity;
import com.ralnovio.cydabex.LXSystemUtil;
import com.ralnovio.cydabex.LXVibrateService;
import com.ralnovio.plugins.miui.UnityRateUSPlugin;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Starts the launcher as a device does, with the app's singletons cleared from earlier tests. */
public final class TestApp
{
    public static final String ANDROID_ID = "9774d56d682e549c";

    public static ActivityController<DemoUnityCustomMainActivity> launch()
    {
        try
        {
            for (Class<?> c : new Class<?>[]{LXSystemUtil.class, LXIABManager.class, LXVibrateService.class, UnityRateUSPlugin.class})
            {
                // Each listed class must declare a field named _singleton; if one does not, the
                // reflection fails and the test fails with an AssertionError.
                java.lang.reflect.Field f = c.getDeclaredField("_singleton");
                f.setAccessible(true);
                f.set(null, null);
            }
        }
        catch (ReflectiveOperationException e)
        {
            throw new AssertionError(e);
        }
        // Written before setup so that the id is already in settings when the activity starts.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, ANDROID_ID);
        return Robolectric.buildActivity(DemoUnityCustomMainActivity.class).setup();
    }
}
