package com.xiaomi.ggsdk.ui;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

// SKELETON: to be written for real (issue 5)
public class RatingDialogBuilder
{
    public interface OnRatingListener
    {
        void onRating(int stars);
    }

    public RatingDialogBuilder(Activity activity)
    {
    }

    public RatingDialogBuilder setCancelable(boolean cancelable)
    {
        return this;
    }

    public RatingDialogBuilder setTitle(String title)
    {
        return this;
    }

    public RatingDialogBuilder setContent(String content)
    {
        return this;
    }

    public RatingDialogBuilder setFirstOptionTitle(String title)
    {
        return this;
    }

    public RatingDialogBuilder setSecondOptionTitle(String title)
    {
        return this;
    }

    public RatingDialogBuilder hideFirstOption()
    {
        return this;
    }

    public RatingDialogBuilder setFirstOptionListener(View.OnClickListener listener)
    {
        return this;
    }

    public RatingDialogBuilder setSecondOptionListener(View.OnClickListener listener)
    {
        return this;
    }

    public RatingDialogBuilder setRatingListener(OnRatingListener listener)
    {
        return this;
    }

    public RatingDialogBuilder setRequestCode(int requestCode)
    {
        return this;
    }

    public Dialog show()
    {
        return null;
    }

    public static void jumpToFeedback(Activity activity, int requestCode)
    {
    }
}
