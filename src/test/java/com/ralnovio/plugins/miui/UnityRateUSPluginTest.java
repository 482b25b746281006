/*
 * Drives UnityRateUSPlugin's rating dialog and the FeedbackActivity it opens, from star clicks
 * through a real submission to a local FeedbackServer, up to the result delivered back to the
 * launcher. showDialog launches the app and opens the dialog, rateThree clicks the third star and
 * takes the activity started for result, and submitFeedback builds that activity from the intent,
 * fills it in, submits and waits. The server field holds the server that submitFeedback started,
 * and stopServer stops it after each test.
 */
package com.ralnovio.plugins.miui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import com.cydabex.TestApp;
import com.xiaomi.ggsdk.MiGlobalGameSdk;
import com.xiaomi.ggsdk.R;
import com.xiaomi.ggsdk.ui.FeedbackActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import localserver.FeedbackServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UnityRateUSPluginTest
{
    /**
     * Set by showDialog; rateThree reads the activities started from it, and the feedback test
     * delivers the result back to it.
     */
    private Activity launcher;
    /**
     * Stays null in tests that never call submitFeedback, which is why stopServer checks it.
     */
    private FeedbackServer server;

    @After
    public void stopServer()
    {
        if (server != null)
            server.stop();
    }

    /** Starts the app and shows the dialog as a game script does. */
    private Dialog showDialog()
    {
        launcher = TestApp.launch().get();
        // Set before the dialog opens; submitFeedback later builds its server with either this
        // same key or another one, to test acceptance and refusal.
        UnityRateUSPlugin.setAppKey("app-secret");
        UnityRateUSPlugin.getSingleton().showDialog("Rate us", "Enjoying the game?");
        // The dialog is found as the latest one Robolectric saw shown, not returned by the plugin.
        return ShadowDialog.getLatestDialog();
    }

    private static boolean hasText(Dialog dialog, String text)
    {
        ArrayList<View> found = new ArrayList<>();
        dialog.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        return !found.isEmpty();
    }

    /** Rates three stars and opens the feedback screen from the intent the launcher started. */
    private IntentForResult rateThree(Dialog dialog)
    {
        // Stars are found by their Integer tag, from 1 to 5.
        dialog.getWindow().getDecorView().findViewWithTag(3).performClick();
        // Null when the click started no activity for result.
        return shadowOf(launcher).getNextStartedActivityForResult();
    }

    private FeedbackActivity submitFeedback(String serverSecret, IntentForResult started) throws Exception
    {
        server = new FeedbackServer(serverSecret);
        // Points the SDK's static server address at this local server before the screen is built.
        MiGlobalGameSdk.sFeedbackServer = server.address();
        FeedbackActivity screen = Robolectric.buildActivity(FeedbackActivity.class, started.intent).setup().get();
        screen.mSuggestionEt.setText("Too hard");
        screen.mEmailEt.setText("me@example.org");
        screen.mSubmitBtn.performClick();
        // Submit becomes unclickable right after the click, while the send is under way.
        assertFalse(screen.mSubmitBtn.isClickable());
        // Polls at most 1000 times with a 10 ms sleep, about 10 s, running the main looper each
        // time, until the screen finishes or a toast appears; the sleep gives the request time to
        // complete.
        for (int i = 0; i < 1000 && !screen.isFinishing() && ShadowToast.getLatestToast() == null; i++)
        {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        return screen;
    }

    @Test
    public void dialogShowsTitleContentStarsAndOnlyCloseWhichDismissesIt()
    {
        Dialog dialog = showDialog();
        assertTrue(dialog.isShowing());
        assertTrue(hasText(dialog, "Rate us"));
        assertTrue(hasText(dialog, "Enjoying the game?"));
        View root = dialog.getWindow().getDecorView();
        // Exactly five stars: tags 1 to 5 are present and tag 6 is not.
        for (int star = 1; star <= 5; star++)
            assertNotNull(root.findViewWithTag(star));
        assertNull(root.findViewWithTag(6));
        assertFalse(hasText(dialog, "Feedback"));
        ArrayList<View> close = new ArrayList<>();
        root.findViewsWithText(close, "Close", View.FIND_VIEWS_WITH_TEXT);
        // The first view with the Close text is clicked, and that alone dismisses the dialog.
        close.get(0).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void threeStarsAreKeptAndOpenFeedbackForResultButFiveDoNot()
    {
        Dialog dialog = showDialog();
        IntentForResult started = rateThree(dialog);
        assertEquals(3, UnityRateUSPlugin.getSingleton().getRatingStarValue());
        assertEquals(FeedbackActivity.class.getName(), started.intent.getComponent().getClassName());
        // Three stars start FeedbackActivity for result with FEEDBACK_NONE_REQUEST_CODE.
        assertEquals(UnityRateUSPlugin.FEEDBACK_NONE_REQUEST_CODE, started.requestCode);
        dialog.getWindow().getDecorView().findViewWithTag(5).performClick();
        assertEquals(5, UnityRateUSPlugin.getSingleton().getRatingStarValue());
        // Five stars update the kept rating but start nothing, so the queue is empty once
        // rateThree has taken its entry.
        assertNull(shadowOf(launcher).getNextStartedActivityForResult());
    }

    @Test
    public void counterFollowsTypingAndSubmitNeedsText()
    {
        IntentForResult started = rateThree(showDialog());
        FeedbackActivity screen = Robolectric.buildActivity(FeedbackActivity.class, started.intent).setup().get();
        // The counter shows the typed length out of 500, for example (0/500) when empty and
        // (4/500) after Nice; submit is enabled only while there is text.
        assertTrue(screen.mTextCountTv.getText().toString().endsWith("(0/500)"));
        assertFalse(screen.mSubmitBtn.isEnabled());
        screen.mSuggestionEt.setText("Nice");
        assertTrue(screen.mTextCountTv.getText().toString().endsWith("(4/500)"));
        assertTrue(screen.mSubmitBtn.isEnabled());
        screen.mSuggestionEt.setText("");
        assertFalse(screen.mSubmitBtn.isEnabled());
    }

    @Test
    public void submittedFeedbackReachesServerAndItsResultReachesThePlugin() throws Exception
    {
        IntentForResult started = rateThree(showDialog());
        FeedbackActivity screen = submitFeedback("app-secret", started);
        // The server received exactly one feedback, holding the typed content and email.
        assertEquals(1, server.feedbacks.size());
        assertEquals("Too hard", server.feedbacks.get(0).getString("content"));
        assertEquals("me@example.org", server.feedbacks.get(0).getString("email"));
        assertTrue(screen.isFinishing());
        // The screen finishes with RESULT_OK and returns the same two fields as extras.
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        Intent result = shadowOf(screen).getResultIntent();
        assertEquals("Too hard", result.getStringExtra("content"));
        assertEquals("me@example.org", result.getStringExtra("email"));

        // activityResult keeps nothing, so the result is seen arriving by the extras it reads.
        List<String> read = new ArrayList<>();
        // Subclass of the result intent that records the name of each extra read from it.
        Intent delivered = new Intent(result)
        {
            @Override
            public String getStringExtra(String name)
            {
                read.add(name);
                return super.getStringExtra(name);
            }
        };
        shadowOf(launcher).receiveResult(started.intent, Activity.RESULT_OK, delivered);
        // Delivering the result makes the plugin read content and then email, in that order.
        assertEquals(Arrays.asList("content", "email"), read);
    }

    @Test
    public void refusedFeedbackKeepsScreenOpenWithErrorToastAndSubmitClickable() throws Exception
    {
        // A server built with a key other than the one setAppKey set refuses the submission.
        FeedbackActivity screen = submitFeedback("another-secret", rateThree(showDialog()));
        // The refusal shows the network error toast and leaves the screen open with submit
        // clickable again.
        assertEquals(screen.getString(R.string.mi_gg_network_error), ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());
        assertTrue(screen.mSubmitBtn.isClickable());
        assertTrue(server.feedbacks.isEmpty());
    }
}
