/*
 * Collects text, options and listeners through chained setters, then show builds the whole dialog
 * in code, with no layout resources: a vertical column of title, content, a row of star views and
 * a row of option buttons. Setters only store values, so they must come before show, and each show
 * builds a new dialog from the current values. Sizes go through dp, so they scale with screen
 * density.
 */
package com.xiaomi.ggsdk.ui;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Builds the rate-us dialog: title, content, five stars and two options. A tapped star marks the
 * stars up to it, goes to the rating listener, and below five stars opens FeedbackActivity with
 * the request code.
 */
public class RatingDialogBuilder {
    private static final int STAR_COUNT = 5;
    /**
     * ARGB fills for GradientDrawable.setColor, one for stars up to the tapped one and one for the
     * rest.
     */
    private static final int STAR_CHOSEN_COLOR = 0xFFFFB300;
    private static final int STAR_UNCHOSEN_COLOR = 0xFFBDBDBD;

    public interface OnRatingListener {
        void onRating(int stars);
    }

    private final Activity mActivity;
    /**
     * Applied to the dialog in show; true by default.
     */
    private boolean mCancelable = true;
    private String mTitle;
    private String mContent;
    private String mFirstOptionTitle;
    private String mSecondOptionTitle;
    private boolean mFirstOptionHidden = false;
    private View.OnClickListener mFirstOptionListener;
    private View.OnClickListener mSecondOptionListener;
    private OnRatingListener mRatingListener;
    /**
     * Handed to FeedbackActivity unchanged; stays 0 unless setRequestCode is called.
     */
    private int mRequestCode = 0;

    public RatingDialogBuilder(Activity activity) {
        mActivity = activity;
    }

    public RatingDialogBuilder setCancelable(boolean cancelable) {
        mCancelable = cancelable;
        return this;
    }

    public RatingDialogBuilder setTitle(String title) {
        mTitle = title;
        return this;
    }

    public RatingDialogBuilder setContent(String content) {
        mContent = content;
        return this;
    }

    public RatingDialogBuilder setFirstOptionTitle(String title) {
        mFirstOptionTitle = title;
        return this;
    }

    public RatingDialogBuilder setSecondOptionTitle(String title) {
        mSecondOptionTitle = title;
        return this;
    }

    public RatingDialogBuilder hideFirstOption() {
        mFirstOptionHidden = true;
        return this;
    }

    public RatingDialogBuilder setFirstOptionListener(View.OnClickListener listener) {
        mFirstOptionListener = listener;
        return this;
    }

    public RatingDialogBuilder setSecondOptionListener(View.OnClickListener listener) {
        mSecondOptionListener = listener;
        return this;
    }

    public RatingDialogBuilder setRatingListener(OnRatingListener listener) {
        mRatingListener = listener;
        return this;
    }

    public RatingDialogBuilder setRequestCode(int requestCode) {
        mRequestCode = requestCode;
        return this;
    }

    /**
     * Each star is a round placeholder tagged with its number (1 to 5).
     */
    public Dialog show() {
        Dialog dialog = new Dialog(mActivity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(mCancelable);
        int padding = dp(16);
        LinearLayout root = new LinearLayout(mActivity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(padding, padding, padding, padding);
        TextView titleTv = new TextView(mActivity);
        titleTv.setText(mTitle);
        titleTv.setTextSize(20);
        root.addView(titleTv);
        TextView contentTv = new TextView(mActivity);
        contentTv.setText(mContent);
        root.addView(contentTv);

        LinearLayout starsLayout = new LinearLayout(mActivity);
        // All five drawables sit in one array that every star's click listener shares, so a tap on
        // any star can recolour all of them.
        GradientDrawable[] stars = new GradientDrawable[STAR_COUNT];
        for (int i = 0; i < STAR_COUNT; i++) {
            stars[i] = new GradientDrawable();
            stars[i].setShape(GradientDrawable.OVAL);
            stars[i].setColor(STAR_UNCHOSEN_COLOR);
            View starView = new View(mActivity);
            starView.setBackground(stars[i]);
            // The tag carries the star's value, so one listener body serves every star.
            starView.setTag(i + 1);
            starView.setOnClickListener(v -> {
                int value = (Integer) v.getTag();
                // Example: tapping the third star gives value 3, so stars 0 to 2 turn chosen and 3
                // and 4 unchosen, the rating listener gets 3, and since 3 is below 5
                // FeedbackActivity opens; tapping the fifth colours all five and opens nothing.
                for (int n = 0; n < STAR_COUNT; n++) {
                    stars[n].setColor(n < value ? STAR_CHOSEN_COLOR : STAR_UNCHOSEN_COLOR);
                }
                // The rating listener hears the value before any feedback screen opens; the dialog
                // itself stays open.
                if (mRatingListener != null) {
                    mRatingListener.onRating(value);
                }
                if (value < STAR_COUNT) {
                    jumpToFeedback(mActivity, mRequestCode);
                }
            });
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(dp(36), dp(36));
            // The outer padding is reused as top and bottom margin, giving the star row room above
            // and below.
            params.setMargins(dp(4), padding, dp(4), padding);
            starsLayout.addView(starView, params);
        }
        root.addView(starsLayout);

        LinearLayout optionsLayout = new LinearLayout(mActivity);
        // With the first option hidden, only the second button is added and takes the full row.
        if (!mFirstOptionHidden) {
            addOption(optionsLayout, mFirstOptionTitle, mFirstOptionListener);
        }
        addOption(optionsLayout, mSecondOptionTitle, mSecondOptionListener);
        root.addView(optionsLayout);
        dialog.setContentView(root);
        dialog.show();
        return dialog;
    }

    /**
     * Static, so callers can open the feedback screen without building a dialog.
     */
    public static void jumpToFeedback(Activity activity, int requestCode) {
        FeedbackActivity.startActivity(activity, requestCode);
    }

    private void addOption(LinearLayout layout, String title, View.OnClickListener listener) {
        Button button = new Button(mActivity);
        button.setText(title);
        button.setOnClickListener(listener);
        // Zero width with weight 1 splits the row evenly among the buttons added.
        layout.addView(button, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
    }

    private int dp(int value) {
        // Converts dp to pixels and truncates: at density 2.625, dp(36) is 94.5, which becomes 94.
        return (int) (value * mActivity.getResources().getDisplayMetrics().density);
    }
}
