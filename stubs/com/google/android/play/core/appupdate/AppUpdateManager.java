/*
 * Stand-in for the store's in-app update library (the store is a host). It answers with the
 * update that AppUpdateManagerFactory holds, and its update flow opens the store's page of this
 * app for result.
 */
package com.google.android.play.core.appupdate;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.google.android.play.core.install.model.UpdateAvailability;
import com.google.android.play.core.tasks.Task;

public class AppUpdateManager
{
    private final AppUpdateInfo mInfo;

    AppUpdateManager(AppUpdateInfo info)
    {
        mInfo = info;
    }

    public Task<AppUpdateInfo> getAppUpdateInfo()
    {
        return new Task<>(mInfo, null);
    }

    /**
     * Returns false, starting nothing, when no update is available or the type is not allowed.
     */
    public boolean startUpdateFlowForResult(AppUpdateInfo info, int appUpdateType, Activity activity, int requestCode)
    {
        if (info.updateAvailability() != UpdateAvailability.UPDATE_AVAILABLE || !info.isUpdateTypeAllowed(appUpdateType))
            return false;
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName()));
        activity.startActivityForResult(intent.setPackage("com.android.vending"), requestCode);
        return true;
    }
}
