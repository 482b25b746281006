/*
 * Startup caches the package name, version name, version code and Android ID, then builds the
 * delegates named in the manifest meta-data into a map keyed by class name. onCreate must create
 * that map before Initialize, which reads and fills it. onTerminate calls Release, which releases
 * every stored delegate and empties the map. getBaseApplication returns the last instance whose
 * onCreate ran.
 */
package com.cydabex;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.support.annotation.CallSuper;
import android.support.multidex.MultiDexApplication;
import android.util.Log;

import java.util.concurrent.ConcurrentHashMap;

/**
 * On create, this reads package details and instantiates every class listed under the
 * "com.cydabex.ApplicationDelegate" meta-data, an array or one string split on ';'.
 */
public class LXBaseApplication extends MultiDexApplication
{
    private static LXBaseApplication _baseApplication = null;

    public static LXBaseApplication getBaseApplication()
    {
        return _baseApplication;
    }

    private String _packageName;
    private String _packageVersion;
    private int _packageVersionCode;
    private String _androidID;
    /**
     * Keys are class names exactly as written in the meta-data, so a name listed twice is
     * instantiated only once.
     */
    private ConcurrentHashMap<String, LXBaseApplicationDelegate> _applicationDelegateMap;
    private long mThreadID = -1;

    /**
     * Any exception returns false and stops the loop, leaving the delegates built so far in the
     * map. Calling it again refreshes the package fields and adds only names not already stored.
     */
    @CallSuper
    public boolean Initialize()
    {
        try
        {
            // getPackageName() is overridden and returns the cached value, which is not set yet here
            PackageInfo pi = getPackageManager().getPackageInfo(super.getPackageName(), 0);
            _packageName = pi.packageName;
            _packageVersion = pi.versionName;
            _packageVersionCode = pi.versionCode;
            _androidID = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
            // getPackageName here is the overridden getter, so this call has to follow the
            // assignment of _packageName above.
            ApplicationInfo ai = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            // With no meta-data in the manifest, metaData is null and this throws. The catch then
            // makes Initialize return false.
            // A manifest holds the list as one string split on ';'; a bundle may hold an array.
            Object delegatesObj = ai.metaData.get("com.cydabex.ApplicationDelegate");
            // For example "a.B;c.D" yields two names; String.split drops trailing empty entries,
            // so a final ';' adds none.
            String[] delegateClasses = (delegatesObj instanceof String) ? ((String) delegatesObj).split(";")
                    : ai.metaData.getStringArray("com.cydabex.ApplicationDelegate");
            if (null != delegateClasses && delegateClasses.length > 0)
            {
                for (int i = 0; i < delegateClasses.length; i++)
                {
                    Class cls = Class.forName(delegateClasses[i]);
                    if (null == cls)
                    {
                        Log.println(Log.WARN, "CYDABEX", "[LXApplication] (Initialize) ApplicationDelegate : " + delegateClasses[i] + " not found");
                        continue;
                    }

                    // Only direct subclasses of LXBaseApplicationDelegate pass; a class two levels
                    // down is skipped with a warning.
                    if (!cls.getSuperclass().equals(LXBaseApplicationDelegate.class))
                    {
                        Log.println(Log.WARN, "CYDABEX", "[LXApplication] (Initialize) ApplicationDelegate : " + delegateClasses[i] + " not delegate");
                        continue;
                    }

                    if (_applicationDelegateMap.containsKey(delegateClasses[i]))
                        continue;

                    // newInstance needs an accessible no-argument constructor; otherwise the
                    // exception ends Initialize.
                    LXBaseApplicationDelegate delegate = (LXBaseApplicationDelegate) cls.newInstance();
                    if (false == delegate.Initialize())
                    {
                        Log.println(Log.WARN, "CYDABEX", "[LXApplication] (Initialize) ApplicationDelegate : " + delegateClasses[i] + " fail");
                    }
                    // Stored even when its Initialize failed, so Release still reaches it.
                    _applicationDelegateMap.put(delegateClasses[i], delegate);
                }
            }

            Log.println(Log.INFO, "CYDABEX", "[LXApplication] (Initialize) ok");
            return true;
        }
        catch (Exception e)
        {
            Log.println(Log.ERROR, "CYDABEX", "[LXApplication] (Initialize) error : " + e.getMessage());
            return false;
        }
    }

    @CallSuper
    public void Release()
    {
        // The null check lets Release run before onCreate has created the map.
        if (null != _applicationDelegateMap)
        {
            for (LXBaseApplicationDelegate delegate : _applicationDelegateMap.values())
                delegate.Release();
            _applicationDelegateMap.clear();
        }
    }

    public String getAndroidID()
    {
        return _androidID;
    }

    /**
     * Returns the cached name, which is null until Initialize reads the package info.
     */
    public String getPackageName()
    {
        return _packageName;
    }

    public String getPackageVersion()
    {
        return _packageVersion;
    }

    public int getPackageVersionCode()
    {
        return _packageVersionCode;
    }

    public long getThreadID()
    {
        return mThreadID;
    }

    @Override
    public void onCreate()
    {
        _baseApplication = this;
        super.onCreate();
        mThreadID = Thread.currentThread().getId();
        _applicationDelegateMap = new ConcurrentHashMap<>();
        Initialize();
    }

    @Override
    public void onTerminate()
    {
        Release();
        super.onTerminate();
    }
}
