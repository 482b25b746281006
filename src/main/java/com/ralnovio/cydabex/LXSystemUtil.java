/*
 * Builds one process-wide helper that gathers package, device and installer details, reads
 * manifest meta-data and fans Activity lifecycle events out to delegates and plugins. getSingleton
 * and getSingletonAndCreate create it through CreateInstance, which picks a context type from the
 * activity's class and runs Initialize; on failure the singleton stays null, so the next call
 * retries. Initialize loads the meta-data, instantiates the delegates named there, may start a
 * Google Play update check, and posts a message that initializes the delegates about 100 ms later.
 * Pause, Resume, ActivityResult and Destroy invoke same-named methods on each delegate and plugin
 * by reflection.
 */
package com.ralnovio.cydabex;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.annotation.CallSuper;
import android.support.annotation.NonNull;
import android.util.Log;

import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.InstallStatus;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.google.android.play.core.tasks.OnCompleteListener;
import com.google.android.play.core.tasks.OnFailureListener;
import com.google.android.play.core.tasks.OnSuccessListener;
import com.google.android.play.core.tasks.Task;
import com.cydabex.LXBaseActivityDelegate;
import com.cydabex.LXBasePlugin;
import com.cydabex.LXBaseService;
import com.cydabex.LXMainActivity;
import com.cydabex.crypt.LXCryptUtil;
import com.unity3d.player.UnityPlayer;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.concurrent.ConcurrentHashMap;

//**********************************************************************
//Desc:系统工具类
//Info:包含Unity3D生命周期事件转向
//**********************************************************************

public class LXSystemUtil {
	/**
	 * Message code posted by Initialize; the handler reacts to no other code.
	 */
	public final static int HANLDE_MESSAGE_INITIALIZE = 1;

	/**
	 * Context types stored in _contextType by CreateInstance; NORMAL stays when the activity's
	 * class matches neither check.
	 */
	public final static int ACTIVITY_TYPE_NORMAL = 0;
	public final static int ACTIVITY_TYPE_UNITY3D = 1;
	public final static int ACTIVITY_TYPE_CUSTOM = 2;

	/**
	 * Request code passed to startUpdateFlowForResult; ActivityResult matches it to log how the
	 * update screen ended.
	 */
	public static final int REQUEST_CODE_GOOGLEPLAY_UPDATE = 1100;

	/**
	 * Set only by getSingletonAndCreate, and stays null while creation fails.
	 */
	private static LXSystemUtil _singleton = null;

	private int _contextType;
	/**
	 * The activity given to CreateInstance; ProcessGooglePlayUpdate casts it back to Activity.
	 */
	private Context _context;

	private String _packageName;
	private String _packageVersion;
	private int _packageVersionCode;
	private String _androidID;
	private String _androidHashID;
	private String _installerPackageName;
	private long _threadID;
	private String _threadName;

	/**
	 * Created with no Looper argument, so it runs on the constructing thread's Looper; on a thread
	 * without one the constructor throws and CreateInstance returns null.
	 */
	private Handler _mainHandler;

	//Metadata 数据
	private Bundle _metaDataBundle = null;

	/**
	 * Services may repeat in this list, while plugins and delegates are keyed, so a second entry
	 * under the same key replaces the first.
	 */
	private ArrayList<LXBaseService> _serviceObjectMap = null;
	private ConcurrentHashMap<String, LXBasePlugin> _pluginObjectMap = null;
	private ConcurrentHashMap<String, LXBaseActivityDelegate> _activityDelegateMap = null;

	//是否检查GooglePlay更新
	private boolean _checkGooglePlayUpdate = false;

	/**
	 * True from the start of CheckGooglePlayUpdate until its complete listener runs.
	 */
	private boolean _startingGooglePlayUpdate;
	private AppUpdateManager _appUpdateManager;
	/**
	 * Latest update info from the last check; Resume reads it to restart a downloaded update.
	 */
	private AppUpdateInfo _appUpdateInfo;

	//============================================================================

	public LXSystemUtil(int type, Context act) {
		_contextType = ACTIVITY_TYPE_NORMAL;
		_threadID = -1;
		_threadName = "";
		_installerPackageName = "";

		_startingGooglePlayUpdate = false;
		_appUpdateManager = null;
		_appUpdateInfo = null;

		_mainHandler = new Handler() {
			@Override
			public void handleMessage(final Message msg) {
				if (msg.what == HANLDE_MESSAGE_INITIALIZE) {
					// Dropping further pending init messages means InitializeImpl runs once per
					// burst of posts.
					_mainHandler.removeMessages(HANLDE_MESSAGE_INITIALIZE);
					InitializeImpl();
				}
			}
		};

		// The constructor does no package or meta-data work; Initialize must run before those
		// fields and the delegates are filled.
		_contextType = type;
		_context = act;

		_serviceObjectMap = new ArrayList<LXBaseService>();
		_pluginObjectMap = new ConcurrentHashMap<String, LXBasePlugin>();
		_activityDelegateMap = new ConcurrentHashMap<String, LXBaseActivityDelegate>();
	}

	private static LXSystemUtil CreateInstance(Activity act) {
		int type = ACTIVITY_TYPE_NORMAL;
		try {
			// Class.forName throws when the class can't be loaded, and the catch below then logs
			// and returns null.
			Class<?> clazz = Class.forName("com.unity3d.player.UnityPlayerActivity");
			if (clazz != null) {
				// With no activity given, the current Unity activity is used; if that is null too,
				// the getClass call throws and creation fails.
				if (act == null)
					act = UnityPlayer.currentActivity;

				// Only the class and its direct superclass are checked. For example,
				// DemoUnityCustomMainActivity extends LXUnityMainActivity, so its superclass name
				// matches and the type becomes ACTIVITY_TYPE_UNITY3D.
				if (act.getClass().getName().contains("UnityPlayerActivity")
						|| act.getClass().getSuperclass().getName().contains("UnityPlayerActivity")
						|| act.getClass().getSuperclass().getName().contains("LXUnityMainActivity"))
					type = ACTIVITY_TYPE_UNITY3D;
			} else {
				clazz = Class.forName("com.ralnovio.cydabex.LXCustomMainActivity");
				if (clazz != null) {
					if (act == null) act = LXMainActivity.getMainActivity();

					if (act.getClass().getName().contains("LXCustomMainActivity")
					|| act.getClass().getSuperclass().getName().contains("LXMainActivity"))
						type = ACTIVITY_TYPE_CUSTOM;
				}
			}

			if (act != null) {
				LXSystemUtil mgr = new LXSystemUtil(type, act);
				// Returning null here leaves _singleton null in getSingletonAndCreate, so a later
				// call tries again.
				if (mgr.Initialize() == false)
					return null;
				return mgr;
			}
		} catch (Exception e) {
			Log.println(Log.ERROR, "CYDABEX", "error : " + e.getMessage());
		}

		return null;
	}

	public static LXSystemUtil getSingleton() {
		// Passing null makes CreateInstance fall back to the current Unity activity.
		if (_singleton == null) return getSingletonAndCreate(null);
		return _singleton;
	}

	public static LXSystemUtil getSingletonAndCreate(Activity act) {
		if (_singleton == null) _singleton = CreateInstance(act);
		return _singleton;
	}

	/**
	 * Returns OnActivityResult's value; failures inside delegates or plugins are logged by the
	 * invoke helpers and don't change it.
	 */
	public boolean ActivityResult (int requestCode, int resultCode, Intent data) {
		if (requestCode == REQUEST_CODE_GOOGLEPLAY_UPDATE) {
			if (resultCode == Activity.RESULT_OK)
				Log.println(Log.WARN, "CYDABEX", "(checkGooglePlayUpdate) result : ok");
			else if (resultCode == Activity.RESULT_CANCELED)
				Log.println(Log.WARN, "CYDABEX", "(checkGooglePlayUpdate) result : canceled");
			else
				Log.println(Log.WARN, "CYDABEX", "(checkGooglePlayUpdate) result : unknow");
		}

		//全局转发
		InvokeActivityDelegateAll("activityResult", requestCode, resultCode, data);
		// Delegates receive the result before plugins, and both see every request code, including
		// the update one.
		InvokePluginObjectAll("activityResult", requestCode, resultCode, data);

		return OnActivityResult(requestCode, resultCode, data);
	}

	@CallSuper
	protected boolean OnActivityResult(int requestCode, int resultCode, Intent data) {
		return true;
	}

	/**
	 * Returns true once the listeners are registered, not when the check ends; the outcome arrives
	 * later through the listeners.
	 */
	protected boolean CheckGooglePlayUpdate() {
		if (_appUpdateManager == null) return false;
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) return false;

		try {
			AppUpdateManager man = _appUpdateManager;
			_startingGooglePlayUpdate = true;
			// Cleared so the success listener below stores the fresh result.
			_appUpdateInfo = null;

			Task<AppUpdateInfo> appUpdateInfoTask = man.getAppUpdateInfo();
			appUpdateInfoTask.addOnFailureListener(new OnFailureListener() {
				@Override
				public void onFailure (@NonNull Exception e) {
					_appUpdateInfo = null;
					Log.println(Log.WARN, "CYDABEX", "(checkGooglePlayUpdate) fail : " + e.getMessage());
				}
			});

			appUpdateInfoTask.addOnSuccessListener(new OnSuccessListener<AppUpdateInfo>() {
				@Override
				public void onSuccess (AppUpdateInfo appUpdateInfo) {
					// Stores the info only when none is held; the complete listener later replaces
					// it with task.getResult().
					if (_appUpdateInfo == null) _appUpdateInfo = appUpdateInfo;
					Log.println(Log.WARN, "CYDABEX", "(checkGooglePlayUpdate) ok : update ("
							+ appUpdateInfo.updateAvailability() + ") version code ("
							+ appUpdateInfo.availableVersionCode() + ") "
							+ ((_appUpdateInfo.updateAvailability() == UpdateAvailability.UNKNOWN) ? "[Unknow]"
							: (_appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_NOT_AVAILABLE) ? "[Not Available]"
							: (_appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE) ? "[Available]"
							: "[Error]"));
				}
			});

			appUpdateInfoTask.addOnCompleteListener(new OnCompleteListener<AppUpdateInfo>() {
				@Override
				public void onComplete(Task<AppUpdateInfo> task) {
					// Cleared first, so the flag drops even when the task failed.
					_startingGooglePlayUpdate = false;

					if (!task.isSuccessful()) {
						Log.println(Log.WARN, "CYDABEX", "(checkGooglePlayUpdate) fail : unknow");
						return;
					}

					AppUpdateInfo appUpdateInfo = task.getResult();
					_appUpdateInfo = appUpdateInfo;
					Log.println(Log.WARN, "CYDABEX", "(checkGooglePlayUpdate) info : version code (current)"
							+ getPackageVersionCode() + " (available)" + appUpdateInfo.availableVersionCode() + " "
							+ ((_appUpdateInfo.updateAvailability() == UpdateAvailability.UNKNOWN) ? "[Unknow]"
							: (_appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_NOT_AVAILABLE) ? "[Not Available]"
							: (_appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE) ? "[Available]"
							: "[Error]"));

					// Only an available update that allows the IMMEDIATE type starts the flow;
					// otherwise it is only logged.
					if (_appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE) {
						if (_appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE) == false) return;
						ProcessGooglePlayUpdate(_appUpdateInfo);
					}
				}
			});

			return true;
		} catch (Exception e) {
			Log.println(Log.ERROR, "CYDABEX", "(checkGooglePlayUpdate) error : " + e.getMessage());
		}

		return false;
	}

	public void Destroy() {
		InvokeActivityDelegateAll("destroy");
		InvokePluginObjectAll("destroy");
	}

	/**
	 * Finds a method by name and argument count, first among the class's own declared methods,
	 * then among its public ones, inherited ones included. A non-null argument must have exactly
	 * the parameter's class, so boxed values never equal primitive types, while null arguments
	 * match anything. Each pass falls back to its last name-and-count match when no exact match
	 * exists. For example, ActivityResult passes (Integer, Integer, Intent); a delegate's
	 * activityResult(int, int, Intent) fails the Integer test but is still returned, and
	 * Method.invoke unboxes the values.
	 */
	protected Method GetMethod(Class<?> classObj, String methodName, Object... args) throws Exception  {
		Method member = null;

		Method[] ms = classObj.getDeclaredMethods();
		if (ms != null) {
			boolean finded = false;
			for (int i = 0; i < ms.length; i++) {
				Method m = ms[i];
				if (m.getName().equals(methodName)) {
					Class<?>[] types = m.getParameterTypes();
					if (types.length == args.length) {
						member = m;

						finded = true;
						for (int n = 0; n < args.length; n++) {
							if (args[n] != null) {
								if (args[n].getClass().equals(types[n]) == false) {
									finded = false;
									break;
								}
							}
						}

						if (finded) break;
					}
				}
			}
		}

		// The public search runs only when no declared method had the right name and count.
		if (member == null) {
			ms = classObj.getMethods();
			for (int i = 0; i < ms.length; i++) {
				if (ms[i].getName().equals(methodName)) {
					Class<?>[] types = ms[i].getParameterTypes();
					if (types.length == args.length) {
						Method m = ms[i];
						member = ms[i];

						boolean finded = true;
						for (int n = 0; n < args.length; n++) {
							if (args[n] != null) {
								if (args[n].getClass().equals(types[n]) == false) {
									finded = false;
									break;
								}
							}
						}

						if (finded) return m;
					}
				}
			}
		}

		return member;
	}

	/**
	 * A delegate whose Initialize returns false is only logged, and the others still run. An
	 * exception from any delegate stops the loop and returns false.
	 */
	protected boolean InitActivityDelegateAll() {
		if (_activityDelegateMap == null) return false;
		if (_activityDelegateMap.size() == 0) return true;

		try {
			Enumeration<LXBaseActivityDelegate> eo = _activityDelegateMap.elements();
			while (eo.hasMoreElements()) {
				LXBaseActivityDelegate ad = eo.nextElement();
				if (ad == null) break;

				if (ad.Initialize() == false)
					Log.println(Log.ERROR, "CYDABEX", "[LXActivity] (Initialize) ActivityDelegate : (" + ad.getClass().getName() + ") error");
			}
		} catch (Exception e) {
			Log.println(Log.ERROR, "CYDABEX", "Init activity delegate error : " + e.getMessage());
			return false;
		}

		return true;
	}

	public boolean Initialize() {
		// Recorded first so the log line below and getThreadID reflect the calling thread.
		_threadID = Thread.currentThread().getId();
		_threadName = Thread.currentThread().getName();

		Log.println(Log.INFO, "CYDABEX", "Initialize module (system) ...");
		Log.println(Log.INFO, "CYDABEX", String.format("Info : release %s (SDK: %d), thread : (%d) %s"
				, Build.VERSION.RELEASE, Build.VERSION.SDK_INT, _threadID, _threadName));

		try {

			PackageManager packMgr = _context.getPackageManager();
			PackageInfo info = packMgr.getPackageInfo(_context.getApplicationContext().getPackageName(), 0);
			_packageName = info.packageName;
			_packageVersion = info.versionName;
			_packageVersionCode = info.versionCode;

			_androidID = Settings.Secure.getString(_context.getContentResolver(), Settings.Secure.ANDROID_ID);
			// The hash is derived from the ID read just above, so it must follow that line.
			_androidHashID = LXCryptUtil.MD5HashString(_androidID);

			_installerPackageName = packMgr.getInstallerPackageName(info.packageName);
			// With no installer reported, the app's own package name is used, so
			// installerFromGooglePlay then tests that name instead.
			if (_installerPackageName == null) _installerPackageName = info.packageName;

			{
				//读取 Metadata
				ApplicationInfo ai = packMgr.getApplicationInfo(info.packageName, PackageManager.GET_META_DATA);
				// Meta-data must load before delegates: LoadMetadata returns false on a null
				// bundle, so LoadActivityDelegateAll never reads a null metaData here. Either
				// failure returns false, which makes CreateInstance return null.
				if (LoadMetadata(ai) == false) return false;
				if (LoadActivityDelegateAll(ai) == false) return false;
			}

			Log.println(Log.INFO, "CYDABEX", String.format("Context : (%d) [%s], Android ID : (%s) %s, Update (%s), Installer Name:%s"
					, _contextType, (_context == null ? "" : _context.getClass().getName())
					, _androidID, _androidHashID, _checkGooglePlayUpdate ? "True" : "False", _installerPackageName));

			if (_checkGooglePlayUpdate) {
				// The manager exists only when the meta-data flag is on; CheckGooglePlayUpdate and
				// ProcessGooglePlayUpdate return false while it is null.
				_appUpdateManager = AppUpdateManagerFactory.create(_context);
				CheckGooglePlayUpdate();
			}

			//延迟初始化 ActivityDelegate
			_mainHandler.sendEmptyMessageDelayed(HANLDE_MESSAGE_INITIALIZE, 100);
		} catch (Exception e) {
			// Exceptions are logged but Initialize still returns true, so the instance becomes the
			// singleton even if later steps, such as posting the delayed delegate init, were
			// skipped.
			Log.println(Log.ERROR, "CYDABEX", "Initialize module (system) error : " + e.getMessage());
		}

		return true;
	}

	/**
	 * Runs from the handler after the delay; the handler ignores its result.
	 */
	public boolean InitializeImpl() {
		if (InitActivityDelegateAll() == false) return false;

		return true;
	}

	/**
	 * Calls methodName on each delegate whose class has a method with that name and argument
	 * count, in the map's iteration order, which is not fixed. An exception from any call ends the
	 * loop, skipping the remaining delegates, and returns false. Returns false when the map is
	 * null and true when it is empty.
	 */
	protected boolean InvokeActivityDelegateAll(String methodName, Object... args) {
		if (_activityDelegateMap == null) return false;
		if (_activityDelegateMap.size() == 0) return true;

		try {
			Enumeration<LXBaseActivityDelegate> eo = _activityDelegateMap.elements();
			while (eo.hasMoreElements()) {
				LXBaseActivityDelegate ad = eo.nextElement();
				if (ad == null) break;

				Method m = GetMethod(ad.getClass(), methodName, args);
				if (m != null) m.invoke(ad, args);
			}
		} catch (Exception e) {
			Log.println(Log.ERROR, "CYDABEX", "Invoke activity delegate method ("
					+ methodName + ") error : " + e.getMessage());
			return false;
		}

		return true;
	}

	/**
	 * Same dispatch as InvokeActivityDelegateAll, over the plugins registered by makePluginObject.
	 */
	protected boolean InvokePluginObjectAll(String methodName, Object... args) {
		if (_pluginObjectMap == null) return false;
		if (_pluginObjectMap.size() == 0) return true;

		try {
			Enumeration<LXBasePlugin> pl = _pluginObjectMap.elements();
			while (pl.hasMoreElements()) {
				LXBasePlugin plugin = pl.nextElement();
				if (plugin == null) break;

				Method m = GetMethod(plugin.getClass(), methodName, args);
				if (m != null) m.invoke(plugin, args);
			}
		} catch (Exception e) {
			Log.println(Log.ERROR, "CYDABEX", "Invoke plugin object method ("
					+ methodName + ") error : " + e.getMessage());
			return false;
		}

		return true;
	}

	/**
	 * Same dispatch over services, in the order makeServiceObject added them.
	 */
	protected boolean InvokeServiceObjectAll(String methodName, Object... args) {
		if (_serviceObjectMap == null) return false;
		if (_serviceObjectMap.size() == 0) return true;

		try {
			for (LXBaseService so : _serviceObjectMap) {
				if (so == null) break;

				Method m = GetMethod(so.getClass(), methodName, args);
				if (m != null) m.invoke(so, args);
			}
		} catch (Exception e) {
			Log.println(Log.ERROR, "CYDABEX", "Invoke service object method ("
					+ methodName + ") error : " + e.getMessage());
			return false;
		}

		return true;
	}

	/**
	 * Reads "com.cydabex.ActivityDelegate" either as a string array or as one string split on ';'.
	 * For example, "com.a.X;com.b.Y" gives two delegates keyed by their full class names. Only
	 * direct subclasses of LXBaseActivityDelegate with a public no-argument constructor are
	 * loaded, and a name already in the map is not instantiated again. An unknown class makes
	 * Class.forName throw, which ends the load with false and so fails Initialize.
	 */
	protected boolean LoadActivityDelegateAll(ApplicationInfo ai) {
		if (ai == null) return false;

		try {
			Object delegatesObjs = ai.metaData.get("com.cydabex.ActivityDelegate");
			if (delegatesObjs == null) return true;

			String[] delegates = null;

			String desc = "";
			// An array value is read with getStringArray; any other value is read as a string and
			// split on ';'.
			if (delegatesObjs.getClass().isArray())
				delegates = ai.metaData.getStringArray("com.cydabex.ActivityDelegate");
			else {
				desc = ai.metaData.getString("com.cydabex.ActivityDelegate", "");
				delegates = desc.split(";");
			}

			if (delegates == null || delegates.length <= 0)
				return true;

			for (int i = 0; i < delegates.length; i++) {
				Class<?> clazz = Class.forName(delegates[i]);
				if (clazz == null) {
					Log.println(Log.WARN, "CYDABEX",
							"[LXActivity] (Load) ActivityDelegate : " + delegates[i] + " not found");
					continue;
				}

				Class<?> superClass = clazz.getSuperclass();
				if (superClass.equals(LXBaseActivityDelegate.class) == false) {
					Log.println(Log.WARN, "CYDABEX",
							"[LXActivity] (Load) ActivityDelegate : " + delegates[i] + " not delegate");
					continue;
				}

				if (_activityDelegateMap.containsKey(delegates[i]) == false) {
					LXBaseActivityDelegate ad = (LXBaseActivityDelegate) clazz.newInstance();
					Log.println(Log.INFO, "CYDABEX", "[LXActivity] (Load) ActivityDelegate : " + delegates[i] + " ok");
					_activityDelegateMap.put(delegates[i], ad);
				}
			}

			return true;
		} catch (Exception e) {
			Log.println(Log.ERROR, "CYDABEX", "Load activity delegate error : " + e.getMessage());
		}

		return false;
	}

	/**
	 * A missing meta-data bundle fails initialization outright. The update check stays off unless
	 * "com.cydabex.check:google_play_update" is set to true.
	 */
	protected boolean LoadMetadata(ApplicationInfo ai) {
		if (ai == null) return false;

		_metaDataBundle = ai.metaData;
		if (_metaDataBundle == null) return false;

		_checkGooglePlayUpdate = _metaDataBundle.getBoolean("com.cydabex.check:google_play_update", false);

		return true;
	}

	@CallSuper
	protected void OnPause() {
	}

	@CallSuper
	protected void OnResume() {
	}

	/**
	 * Delegates first, then plugins, then the OnPause hook; Resume uses the same order.
	 */
	public void Pause () {
		//ActivityDelegate 参数透传
		InvokeActivityDelegateAll("pause");
		InvokePluginObjectAll("pause");

		OnPause();
	}

	/**
	 * The context must be an Activity, or the cast throws and false is returned. Returns true when
	 * Play reports the update screen started; its outcome later reaches ActivityResult under
	 * REQUEST_CODE_GOOGLEPLAY_UPDATE.
	 */
	protected boolean ProcessGooglePlayUpdate(AppUpdateInfo appUpdateInfo) {
		if (_appUpdateManager == null) return false;
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) return false;

		try {
			boolean b = _appUpdateManager.startUpdateFlowForResult(appUpdateInfo
					, AppUpdateType.IMMEDIATE, (Activity) _context, REQUEST_CODE_GOOGLEPLAY_UPDATE);
			if (b == false) return false;
		} catch (Exception e) {
			Log.println(Log.ERROR, "CYDABEX", "(checkGooglePlayUpdate) error : " + e.getMessage());
			return false;
		}

		return true;
	}

	public void Release() {
	}

	public void Resume () {
		// Restarts the update flow when the info saved by the last check reports a downloaded
		// install; this happens before delegates and plugins resume.
		if (_checkGooglePlayUpdate && _appUpdateInfo != null) {
			if (_appUpdateInfo.installStatus() == InstallStatus.DOWNLOADED) {
				ProcessGooglePlayUpdate(_appUpdateInfo);
			}
		}

		//ActivityDelegate 参数透传
		InvokeActivityDelegateAll("resume");
		InvokePluginObjectAll("resume");

		OnResume();
	}

	public String getAndroidHashID() {
		return _androidHashID;
	}

	public String getAndroidID() {
		return _androidID;
	}

	public String getBuildBorad() {
		return Build.BOARD;
	}

	public String getBuildBrandDesc() {
		return Build.BRAND;
	}

	public String getBuildDeviceDesc() {
		return Build.DEVICE;
	}

	public String getBuildID() {
		return Build.ID;
	}

	public String getBuildManufacturer() {
		return Build.MANUFACTURER;
	}

	public String getBuildModel() {
		return Build.MODEL;
	}

	public String getBuildProductDesc() {
		return Build.PRODUCT;
	}

	public String getBuildReleaseDesc() {
		return Build.VERSION.RELEASE;
	}

	public int getBuildSDKLevel() {
		return Build.VERSION.SDK_INT;
	}

	public Context getContext() {
		return _context;
	}

	public String getInstallerPackageName() {
		return _installerPackageName;
	}

	/**
	 * Null until LoadMetadata has run.
	 */
	public Bundle getMetadataBundle() {
		return _metaDataBundle;
	}

	public String getPackageName() {
		return _packageName;
	}

	public String getPackageVersion() {
		return _packageVersion;
	}

	public int getPackageVersionCode() {
		return _packageVersionCode;
	}

	public long getThreadID() {
		return _threadID;
	}

	public String getThreadName() {
		return _threadName;
	}

	/**
	 * Substring test on the installer name, which Initialize set to the app's own package name
	 * when the package manager reported none.
	 */
	public boolean installerFromGooglePlay() {
		return _installerPackageName.length() > 0 && _installerPackageName.indexOf("com.android.vending") >= 0;
	}

	/**
	 * Needs a public constructor taking (String, Context), which gets the class's simple name and
	 * this helper's context. The plugin is registered under getPluginName only after its
	 * Initialize returns true, and a later plugin with the same name replaces the earlier one.
	 * Returns null on any failure.
	 */
	public<T extends LXBasePlugin> T makePluginObject(@NonNull Class<T> clazz) {
		LXBasePlugin so = null;

		try {
			Constructor<T> constructor = clazz.getConstructor(String.class, Context.class);
			so = constructor.newInstance(clazz.getSimpleName(), getContext());
			if (so == null || so.Initialize()  == false)
				so = null;
			else {
				_pluginObjectMap.put(so.getPluginName(), so);
				Log.println(Log.INFO, "CYDABEX", "<makePluginObject> Loaded plugin : " + so.getClass().getSimpleName());
			}
		} catch (Exception e) {
			Log.println(Log.ERROR, "CYDABEX", "<makePluginObject> (" + clazz.getName() + ") error : " + e.getMessage());
		}

		return (T) so;
	}

	/**
	 * Needs a public constructor taking a Context; only services whose Initialize returns true are
	 * appended, and the same class may be added more than once. Returns null on failure.
	 */
	public <T extends LXBaseService> T makeServiceObject(@NonNull Class<T> clazz) {
		LXBaseService so = null;

		try {
			// 获得指定带参数的构造
			Constructor<T> constructor = clazz.getConstructor(Context.class);
			so = constructor.newInstance(getContext());
			if (so == null || so.Initialize() == false) {
				so = null;
			} else {
				_serviceObjectMap.add(so);
			}
		} catch (Exception e) {
			Log.println(Log.ERROR, "CYDABEX", "<makeServiceObject> (" + clazz.getName() + ") error : " + e.getMessage());
		}

		return (T) so;
	}
}
