/*
 * Checks that application delegates named in one semicolon-separated meta-data string are created
 * and initialized in listed order, that a class extending a delegate rather than
 * LXBaseApplicationDelegate itself is skipped, and that all are released on terminate.
 */
package com.cydabex;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LXBaseApplicationTest
{
    /**
     * Static, because the delegates are made by the application from their class names, not by the
     * test, and still need a place to record.
     */
    static final List<String> events = new ArrayList<>();

    public static class First extends LXBaseApplicationDelegate
    {
        @Override
        public boolean Initialize() { events.add("init First"); return super.Initialize(); }

        @Override
        public void Release() { events.add("release First"); }
    }

    public static class Second extends LXBaseApplicationDelegate
    {
        @Override
        public boolean Initialize() { events.add("init Second"); return super.Initialize(); }

        @Override
        public void Release() { events.add("release Second"); }
    }

    /** Not a direct subclass: skipped. */
    public static class Indirect extends First
    {
    }

    @Test
    public void delegatesFromOneStringAreCreatedAndReleased()
    {
        LXBaseApplication app = (LXBaseApplication) RuntimeEnvironment.getApplication();
        // The meta-data is placed on the package info before Initialize reads it.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData
                .putString("com.cydabex.ApplicationDelegate", First.class.getName() + ";" + Indirect.class.getName() + ";" + Second.class.getName());
        events.clear();

        assertEquals(true, app.Initialize());
        assertEquals(List.of("init First", "init Second"), events);

        events.clear();
        app.onTerminate();
        // Release order is not checked, so events are sorted before comparing.
        events.sort(null);
        assertEquals(List.of("release First", "release Second"), events);
    }
}
