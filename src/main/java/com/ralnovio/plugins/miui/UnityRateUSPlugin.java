/*
 * Plugin that initializes MiGlobalGameSdk with a static app key when loaded, shows the SDK's
 * rating dialog and remembers the star value the user picks. The singleton comes from
 * LXSystemUtil.makePluginObject. setAppKey has to run before loadPlugin, since the key is read
 * only there. Results from the feedback screen come back through activityResult under the two
 * request codes.
 */
package com.ralnovio.plugins.miui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.Nullable;
import android.util.Log;

import com.ralnovio.cydabex.LXSystemUtil;
import com.cydabex.LXBasePlugin;
import com.xiaomi.ggsdk.MiGlobalGameSdk;
import com.xiaomi.ggsdk.ui.RatingDialogBuilder;

public class UnityRateUSPlugin extends LXBasePlugin
{
    private static UnityRateUSPlugin _singleton = null;

    public static UnityRateUSPlugin getSingleton()
    {
        if (null == _singleton)
            _singleton = LXSystemUtil.getSingleton().makePluginObject(UnityRateUSPlugin.class);
        return _singleton;
    }

    /**
     * Both values sit just above LXBaseActivity.REQUEST_PLUGIN_CODE_BASE (5000).
     */
    public static final int FEEDBACK_NONE_REQUEST_CODE = 5001;
    public static final int FEEDBACK_USER_REQUEST_CODE = 5002;

    private static String _appKey = "YOUR_APP_KEY";

    private Dialog _ratingDialog = null;
    /**
     * Stays 5 until the dialog's rating listener reports a value.
     */
    private int _ratingStarValue = 5;

    public UnityRateUSPlugin(String pluginName, Context context)
    {
        super(pluginName, context);
    }

    private void procShowDialog(String title, String content)
    {
        UnityRateUSPlugin self = this;
        // A showing dialog is dismissed before a new one is built; either way, the reference is
        // replaced when the new dialog is shown.
        if (null != _ratingDialog)
        {
            if (_ratingDialog.isShowing())
            {
                _ratingDialog.dismiss();
                _ratingDialog = null;
            }
        }

        // The cast requires the plugin's context to be an Activity.
        RatingDialogBuilder builder = new RatingDialogBuilder((Activity)_context);
        builder.setCancelable(false);
        builder.setTitle(title);
        builder.setContent(content);
        builder.setFirstOptionTitle("Feedback").setSecondOptionTitle("Close");
        // The first option is hidden; if shown, it opens feedback under
        // FEEDBACK_USER_REQUEST_CODE. The second option closes the dialog and clears the
        // reference, and each rating change is stored.
        builder.hideFirstOption().setFirstOptionListener((v) -> {
            RatingDialogBuilder.jumpToFeedback((Activity)self._context, FEEDBACK_USER_REQUEST_CODE);
        }).setSecondOptionListener((v) -> {
            self._ratingDialog.dismiss();
            self._ratingDialog = null;
        }).setRatingListener((v) -> {
            self._ratingStarValue = v;
        }).setRequestCode(FEEDBACK_NONE_REQUEST_CODE);
        _ratingDialog = builder.show();
    }

    public static void setAppKey(String key)
    {
        _appKey = key;
    }

    @Override
    public void activityResult(int requestCode, int resultCode, @Nullable Intent data)
    {
        super.activityResult(requestCode, resultCode, data);

        // Both feedback codes share one branch; other request codes fall through with no effect.
        switch (requestCode)
        {
            case FEEDBACK_NONE_REQUEST_CODE:
            case FEEDBACK_USER_REQUEST_CODE:
                if (Activity.RESULT_OK == resultCode && null != data)
                {
                    String content = data.getStringExtra("content");
                    String email = data.getStringExtra("email");
                    break;
                }
        }
    }

    public int getRatingStarValue()
    {
        return _ratingStarValue;
    }

    @Override
    public boolean loadPlugin()
    {
        if (false == super.loadPlugin())
            return false;

        Log.println(Log.INFO, "CYDABEX", "<Module> Loading plugin : " + getPluginName());

        // Runs on every loadPlugin call with the key current at that time.
        MiGlobalGameSdk.init(_appKey);

        Log.println(Log.INFO, "CYDABEX", "<Module> (" + getPluginName() + ") : key (" + _appKey + ")");

        return true;
    }

    public void showDialog(String title)
    {
        procShowDialog(title, "");
    }

    public void showDialog(String title, String content)
    {
        procShowDialog(title, content);
    }
}
