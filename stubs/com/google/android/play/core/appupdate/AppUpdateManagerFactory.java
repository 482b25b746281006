/*
 * Stand-in for the store's in-app update library (the store is a host). The store answers that no
 * update is available; only a test's own setUpdate call makes one available.
 */
package com.google.android.play.core.appupdate;

import android.content.Context;

import com.google.android.play.core.install.model.InstallStatus;
import com.google.android.play.core.install.model.UpdateAvailability;

public class AppUpdateManagerFactory
{
    private static AppUpdateInfo sUpdate = null;

    /** Sets the update that managers created from now on report; null for none. */
    public static void setUpdate(AppUpdateInfo update)
    {
        sUpdate = update;
    }

    public static AppUpdateManager create(Context context)
    {
        return new AppUpdateManager(sUpdate != null ? sUpdate
                : new AppUpdateInfo(UpdateAvailability.UPDATE_NOT_AVAILABLE, 0, InstallStatus.UNKNOWN));
    }
}
