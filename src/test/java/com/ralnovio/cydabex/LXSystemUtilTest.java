/*
 * Checks the launcher's start through LXSystemUtil: the device and package values it reads, the
 * order in which activity delegates and plugins receive lifecycle calls, the restoring of save
 * files, and the Play update check. Each test starts the app with TestApp.launch. The static
 * events list collects what RecordingDelegate and RecordingPlugin see, so tests clear it before
 * the part they check. logged searches Robolectric's captured log under the CYDABEX tag, and
 * noUpdate clears any update that setUpdate set.
 */
package com.ralnovio.cydabex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.cydabex.LXBaseActivityDelegate;
import com.cydabex.TestApp;
import com.ralnovio.DemoUnityCustomMainActivity;
import com.ralnovio.plugins.miui.UnityRateUSPlugin;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.InstallStatus;
import com.google.android.play.core.install.model.UpdateAvailability;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class LXSystemUtilTest
{
    /**
     * Static and shared by both recording classes, so it keeps entries across launches and tests
     * until it is cleared.
     */
    static final List<String> events = new ArrayList<>();

    /**
     * Named in the manifest meta-data by delegatesAndPluginsFollowTheActivity; Initialize records
     * and then runs the base method, while the other overrides only record in place of the base
     * behaviour.
     */
    public static class RecordingDelegate extends LXBaseActivityDelegate
    {
        @Override
        public boolean Initialize() { events.add("delegate Initialize"); return super.Initialize(); }

        @Override
        public void activityResult(int requestCode, int resultCode, Intent data) { events.add("delegate activityResult " + requestCode); }

        @Override
        public void pause() { events.add("delegate pause"); }

        @Override
        public void resume() { events.add("delegate resume"); }

        @Override
        public void destroy() { events.add("delegate destroy"); }
    }

    /**
     * Created through makePluginObject; its overrides only record and do not call the base class.
     */
    public static class RecordingPlugin extends UnityRateUSPlugin
    {
        public RecordingPlugin(String pluginName, Context context) { super(pluginName, context); }

        @Override
        public void activityResult(int requestCode, int resultCode, Intent data) { events.add("plugin activityResult " + requestCode); }

        @Override
        public void pause() { events.add("plugin pause"); }

        @Override
        public void resume() { events.add("plugin resume"); }

        @Override
        public void destroy() { events.add("plugin destroy"); }
    }

    @Test
    public void launcherReadsDeviceAndPackage()
    {
        TestApp.launch();
        LXSystemUtil util = LXSystemUtil.getSingleton();
        assertEquals("com.ralnovio", util.getPackageName());
        assertEquals("1.0", util.getPackageVersion());
        assertEquals(TestApp.ANDROID_ID, util.getAndroidID());
        // The fixed value expected for the fixed ANDROID_ID that launch writes.
        assertEquals("CF95DC53F383F9A836FD749F3EF439CD", util.getAndroidHashID());
        // The installer is reported as the app's own package and not Google Play, so
        // installerFromGooglePlay is false.
        assertEquals("com.ralnovio", util.getInstallerPackageName());
        assertFalse(util.installerFromGooglePlay());
        assertTrue(util.getContext() instanceof DemoUnityCustomMainActivity);
        // With no update set, the check sees current version code 1 against available 0 and logs
        // Not Available.
        assertTrue(logged("(checkGooglePlayUpdate) info : version code (current)1 (available)0 [Not Available]"));
    }

    @Test
    public void delegatesAndPluginsFollowTheActivity()
    {
        Context app = RuntimeEnvironment.getApplication();
        // Two delegate classes, separated by a semicolon, are written into the package's meta-data
        // before launch so that the launcher reads them when it starts.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo("com.ralnovio").applicationInfo.metaData
                .putString("com.cydabex.ActivityDelegate", LXPurchaseDelegate.class.getName() + ";" + RecordingDelegate.class.getName());
        events.clear();
        ActivityController<DemoUnityCustomMainActivity> controller = TestApp.launch();
        String purchaseDelegateInitialized = "[LXActivityDelegate] (Initialize) " + LXPurchaseDelegate.class.getName();
        // Right after setup only resume has reached the recording delegate; neither its Initialize
        // nor the purchase delegate's has run yet.
        assertEquals(List.of("delegate resume"), events);
        assertFalse(logged(purchaseDelegateInitialized));
        // Running the main looper for 100 ms lets the posted Initialize calls run, after resume.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(List.of("delegate resume", "delegate Initialize"), events);
        assertTrue(logged(purchaseDelegateInitialized));

        assertTrue(LXSystemUtil.getSingleton().makePluginObject(RecordingPlugin.class) != null);
        // Cleared so that the list holds only the result and lifecycle calls below.
        events.clear();
        controller.get().onActivityResult(7, Activity.RESULT_OK, null);
        controller.pause().resume().pause().stop().destroy();
        // For each call the delegate comes before the plugin; stop adds no entry because neither
        // class records it.
        assertEquals(List.of("delegate activityResult 7", "plugin activityResult 7", "delegate pause", "plugin pause",
                "delegate resume", "plugin resume", "delegate pause", "plugin pause", "delegate destroy", "plugin destroy"), events);
    }

    @Test
    public void savesAreRestoredBeforeTheGameStarts() throws Exception
    {
        Context app = RuntimeEnvironment.getApplication();
        File saves = new File(app.getExternalFilesDir(null), "saves");
        File restored = new File(app.getFilesDir(), "slot1.sav");
        TestApp.launch();
        // With no saves folder, the first launch restores nothing.
        assertFalse(restored.exists());

        saves.mkdirs();
        Files.write(new File(saves, "slot1.sav").toPath(), "level 7".getBytes());
        // A save written into external files/saves before the second launch is moved into internal
        // files: its content arrives there and the saves folder is left empty.
        TestApp.launch();
        assertEquals("level 7", new String(Files.readAllBytes(restored.toPath())));
        assertEquals(0, saves.list().length);
    }

    /**
     * Runs after each test so that an update set by one test does not reach the next test's
     * launch.
     */
    @After
    public void noUpdate()
    {
        AppUpdateManagerFactory.setUpdate(null);
    }

    /**
     * Exact match on the message of any CYDABEX log entry captured so far.
     */
    static boolean logged(String message)
    {
        return ShadowLog.getLogsForTag("CYDABEX").stream().anyMatch(l -> l.msg.equals(message));
    }

    /**
     * Always reports an available update with version code 2; only the install status and the
     * single allowed type vary.
     */
    static void setUpdate(int installStatus, int allowedType)
    {
        AppUpdateManagerFactory.setUpdate(new AppUpdateInfo(UpdateAvailability.UPDATE_AVAILABLE, 2, installStatus, allowedType));
    }

    @Test
    public void availableImmediateUpdateStartsTheFlowAndLogsItsResult()
    {
        setUpdate(InstallStatus.PENDING, AppUpdateType.IMMEDIATE);
        DemoUnityCustomMainActivity activity = TestApp.launch().get();
        ShadowActivity.IntentForResult flow = shadowOf(activity).getNextStartedActivityForResult();
        // An allowed, pending immediate update starts the update flow for result with the update
        // request code.
        assertEquals(LXSystemUtil.REQUEST_CODE_GOOGLEPLAY_UPDATE, flow.requestCode);

        // Feeding RESULT_CANCELED back to the launcher makes the check log the canceled result.
        shadowOf(activity).receiveResult(flow.intent, Activity.RESULT_CANCELED, null);
        assertTrue(logged("(checkGooglePlayUpdate) result : canceled"));
    }

    @Test
    public void onlyAnAllowedUpdateStartsAndADownloadedOneRestartsOnResume()
    {
        setUpdate(InstallStatus.PENDING, AppUpdateType.FLEXIBLE);
        // Only FLEXIBLE is allowed here, so the launcher starts nothing for result.
        assertNull(shadowOf(TestApp.launch().get()).getNextStartedActivityForResult());

        setUpdate(InstallStatus.DOWNLOADED, AppUpdateType.IMMEDIATE);
        ActivityController<DemoUnityCustomMainActivity> controller = TestApp.launch();
        // Whatever the launch started is dropped, so the assertion below sees only what the resume
        // starts.
        shadowOf(controller.get()).clearNextStartedActivities();
        controller.pause().resume();
        // A downloaded update whose immediate type is allowed is started again when the activity
        // resumes.
        assertEquals(LXSystemUtil.REQUEST_CODE_GOOGLEPLAY_UPDATE, shadowOf(controller.get()).getNextStartedActivityForResult().requestCode);
    }
}
