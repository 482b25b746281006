package com.ralnovio;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.cydabex.TestApp;
import com.ralnovio.cydabex.LXSystemUtil;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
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
        // TestApp.launch does the device's part (an ANDROID_ID) and starts the launcher.
        ActivityController<DemoUnityCustomMainActivity> controller = TestApp.launch();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        LXSystemUtil util = LXSystemUtil.getSingleton();
        System.out.println("-- started " + util.getPackageName() + " " + util.getPackageVersion() + " (" + util.getPackageVersionCode() + ")");
        System.out.println("-- stopping");
        controller.pause().stop().destroy();
        RuntimeEnvironment.getApplication().onTerminate();
        System.out.println("-- stopped");
    }
}
