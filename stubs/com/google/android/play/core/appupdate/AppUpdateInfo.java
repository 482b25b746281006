/*
 * Stand-in for the store's in-app update library (the store is a host): what the store says of
 * an update of this app.
 */
package com.google.android.play.core.appupdate;

public class AppUpdateInfo
{
    private final int mUpdateAvailability;
    private final int mAvailableVersionCode;
    private final int mInstallStatus;
    private final int[] mAllowedUpdateTypes;

    public AppUpdateInfo(int updateAvailability, int availableVersionCode, int installStatus, int... allowedUpdateTypes)
    {
        mUpdateAvailability = updateAvailability;
        mAvailableVersionCode = availableVersionCode;
        mInstallStatus = installStatus;
        mAllowedUpdateTypes = allowedUpdateTypes;
    }

    public int updateAvailability()
    {
        return mUpdateAvailability;
    }

    public int availableVersionCode()
    {
        return mAvailableVersionCode;
    }

    public int installStatus()
    {
        return mInstallStatus;
    }

    public boolean isUpdateTypeAllowed(int appUpdateType)
    {
        for (int type : mAllowedUpdateTypes)
            if (type == appUpdateType)
                return true;
        return false;
    }
}
