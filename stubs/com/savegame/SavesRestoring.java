/*
 * Replacement for the save-restoring library: before the game starts, it moves every file found
 * in the "saves" folder of the app's external files into its internal files folder, so each
 * restored save is taken once. With no such folder or files nothing is done.
 */
package com.savegame;

import android.app.Activity;
import android.util.Log;

import java.io.File;

public class SavesRestoring
{
    public static void DoSmth(Activity activity)
    {
        File saves = new File(activity.getExternalFilesDir(null), "saves");
        File[] files = saves.listFiles();
        if (files == null)
            return;
        for (File file : files)
        {
            File target = new File(activity.getFilesDir(), file.getName());
            if (file.isFile() && (!target.exists() || target.delete()) && file.renameTo(target))
                Log.println(Log.INFO, "SavesRestoring", "restored : " + file.getName());
        }
    }
}
