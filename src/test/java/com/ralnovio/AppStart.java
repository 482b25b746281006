package com.ralnovio;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.provider.Settings;

import com.ralnovio.cydabex.LXSystemUtil;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Starts the app as a device does: Robolectric creates the manifest's application, then the
 * launcher activity is created, resumed, paused and destroyed. Run it with the README's start
 * command; a plain test run leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart
{
    @Test
    public void start()
    {
        // The device's part: a device has an ANDROID_ID.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        ActivityController<DemoUnityCustomMainActivity> controller = Robolectric.buildActivity(DemoUnityCustomMainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        LXSystemUtil util = LXSystemUtil.getSingleton();
        System.out.println("-- started " + util.getPackageName() + " " + util.getPackageVersion() + " (" + util.getPackageVersionCode() + ")");
        System.out.println("-- stopping");
        controller.pause().stop().destroy();
        RuntimeEnvironment.getApplication().onTerminate();
        System.out.println("-- stopped");
    }
}
