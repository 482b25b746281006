/*
 * Shows a screen where the user types a suggestion and an optional email, then posts both to the
 * feedback server. Submit makes the button non-clickable and runs a FeedbackTask on the thread
 * pool. The task calls postFeedback, which builds a signed URL from createQueryParameters and
 * sends the JSON body from createRequestBody. On success the activity returns RESULT_OK with the
 * content and email as extras and finishes. On failure the button becomes clickable again and an
 * error toast appears. A text watcher keeps the count label and the submit button's enabled state
 * in step with the suggestion length.
 */
package com.xiaomi.ggsdk.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.LocaleList;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.xiaomi.ggsdk.MiGlobalGameSdk;
import com.xiaomi.ggsdk.R;
import com.xiaomi.ggsdk.SdkLog;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.lang.ref.WeakReference;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

@Keep
public class FeedbackActivity extends Activity implements TextWatcher {
    public EditText mEmailEt;
    public int mFeedbackMaxLength = 0;
    public TextView mSubmitBtn;
    public EditText mSuggestionEt;
    public TextView mTextCountTv;

    /**
     * Runs the post off the main thread. It holds the activity only weakly, so a pending request
     * does not keep a closed screen alive.
     */
    private static class FeedbackTask extends AsyncTask<Void, Void, Boolean> {
        public String content;
        public WeakReference<FeedbackActivity> activityRef;
        public String email;
        public String packageName;

        public FeedbackTask(FeedbackActivity feedbackActivity, String packageName, String content, String email) {
            this.activityRef = new WeakReference<>(feedbackActivity);
            this.packageName = packageName;
            this.content = content;
            this.email = email;
        }

        /**
         * Runs on a background thread. The result is false for missing input, a bad URL, any
         * exception or a non-200 response.
         */
        public Boolean doInBackground(Void... params) {
            return FeedbackActivity.postFeedback(this.packageName, this.content, this.email);
        }

        public void onPostExecute(Boolean success) {
            super.onPostExecute(success);
            FeedbackActivity feedbackActivity = this.activityRef.get();
            // Skips all UI work if the activity was collected, is finishing or is destroyed.
            if (feedbackActivity != null && !feedbackActivity.isFinishing() && !feedbackActivity.isDestroyed()) {
                if (success) {
                    Intent intent = new Intent();
                    intent.putExtra("content", this.content);
                    // An empty email is left out, so the caller receives no email extra at all.
                    if (!TextUtils.isEmpty(this.email)) {
                        intent.putExtra("email", this.email);
                    }
                    feedbackActivity.setResult(Activity.RESULT_OK, intent);
                    feedbackActivity.finish();
                    return;
                }
                // Undoes the setClickable(false) from submit so the user can retry.
                feedbackActivity.mSubmitBtn.setClickable(true);
                // Any false result shows this message, including empty content.
                Toast.makeText(feedbackActivity, R.string.mi_gg_network_error, Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void onBackClicked(View view) {
        onBackPressed();
    }

    private void onSubmitClicked(View view) {
        submit();
    }

    /**
     * Builds the query map for the feedback URL, including a millisecond timestamp and an MD5
     * sign. MiGlobalGameSdk.init must run first, otherwise getSecretKey throws.
     */
    public static Map<String, String> createQueryParameters(String packageName) {
        // Region comes from the hidden MIUI system property, with the locale country as fallback
        String region;
        try {
            Class<?> systemProperties = Class.forName("android.os.SystemProperties");
            // Reflection is needed because SystemProperties is a hidden platform class. Any
            // failure, or a null result, leaves the region empty so the locale fallback below
            // takes over.
            region = (String) systemProperties.getMethod("get", String.class).invoke(systemProperties, "ro.miui.region");
            if (region == null) {
                region = "";
            }
        } catch (Exception e) {
            e.printStackTrace();
            region = "";
        }
        if (TextUtils.isEmpty(region)) {
            // LocaleList needs API 24 or later. On older versions, or when the list gives no
            // country, Locale.getDefault supplies it, and that can still be empty.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                LocaleList localeList = LocaleList.getDefault();
                if (localeList.size() > 0) {
                    region = localeList.get(0).getCountry();
                }
            }
            if (TextUtils.isEmpty(region)) {
                region = Locale.getDefault().getCountry();
            }
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("pkg", packageName);
        params.put("r", region);
        params.put("version_code", String.valueOf(1000001));
        params.put("version_name", "1.0.1");
        params.put("timestamp", String.valueOf(System.currentTimeMillis()));
        String secretKey = MiGlobalGameSdk.getSecretKey();
        // Sign is the MD5 of the key-sorted parameters followed by the secret key
        TreeMap<String, String> sortedParams = new TreeMap<>(params);
        StringBuilder query = new StringBuilder();
        // The sorted key order is pkg, r, timestamp, version_code, version_name. Values are signed
        // unencoded, e.g. "pkg=p&r=IN&timestamp=1&version_code=1000001&version_name=1.0.1&key=K".
        for (Map.Entry<String, String> entry : sortedParams.entrySet()) {
            if (query.length() > 0) {
                query.append("&");
            }
            query.append(String.format("%s=%s", entry.getKey(), entry.getValue()));
        }
        // The secret key is appended only to the signing string and is never put into params, so
        // it does not appear in the URL.
        String signSource = query.append(String.format("&key=%s", secretKey)).toString();
        String sign;
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            md5.update(signSource.getBytes(StandardCharsets.UTF_8));
            // Signum 1 makes BigInteger treat the digest as unsigned. %032x pads with leading
            // zeros to exactly 32 lowercase hex digits, so a digest that starts with a zero byte
            // still gives 32 digits.
            sign = String.format("%1$032x", new BigInteger(1, md5.digest()));
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        }
        // The sign is added after hashing, so it is not part of its own source.
        params.put("sign", sign);
        if (MiGlobalGameSdk.sDebug) {
            SdkLog.d(String.format("sign=%s", sign));
        }
        return params;
    }

    /**
     * Email is omitted when empty. If put throws a JSONException, the partly filled object is
     * still returned.
     */
    public static String createRequestBody(@NonNull String packageName, @NonNull String content, @NonNull String email) {
        JSONObject body = new JSONObject();
        try {
            body.put("packageName", packageName);
            body.put("content", content);
            if (!TextUtils.isEmpty(email)) {
                body.put("email", email);
            }
        } catch (JSONException e) {
            SdkLog.e("ggsdk", "create request body failed!", e);
        }
        return body.toString();
    }

    /**
     * Takes the limit from the first LengthFilter on the suggestion field. With no such filter it
     * stays 0, and the label reads "(n/0)".
     */
    private void initFeedbackMaxLength() {
        for (InputFilter inputFilter : this.mSuggestionEt.getFilters()) {
            if (inputFilter instanceof InputFilter.LengthFilter) {
                this.mFeedbackMaxLength = ((InputFilter.LengthFilter) inputFilter).getMax();
                return;
            }
        }
    }

    private void initViews() {
        this.mTextCountTv = findViewById(R.id.textCountTv);
        this.mSuggestionEt = findViewById(R.id.suggestionEt);
        this.mEmailEt = findViewById(R.id.emailEt);
        this.mSubmitBtn = findViewById(R.id.submitBtn);
        View backBtn = findViewById(R.id.backBtn);
        // Must run before updateTextCountTv so that the first label already shows the real
        // maximum.
        initFeedbackMaxLength();
        updateTextCountTv(0);
        backBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                FeedbackActivity.this.onBackClicked(view);
            }
        });
        // The activity itself is the TextWatcher; afterTextChanged updates the count and the
        // submit state.
        this.mSuggestionEt.addTextChangedListener(this);
        this.mSubmitBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                FeedbackActivity.this.onSubmitClicked(view);
            }
        });
    }

    /**
     * Makes a blocking network call, so it must stay off the main thread, as FeedbackTask does. It
     * returns false before any network work if the package name or content is empty.
     */
    public static boolean postFeedback(String packageName, String content, String email) {
        if (TextUtils.isEmpty(packageName) || TextUtils.isEmpty(content)) {
            SdkLog.e("package or feedback is missing!");
            return false;
        }
        // Appends three path segments to sFeedbackServer. appendQueryParameter URL-encodes each
        // value, while the sign was computed over the raw values. The pairs follow HashMap
        // iteration order, which is unspecified.
        Uri.Builder uriBuilder = Uri.parse(MiGlobalGameSdk.sFeedbackServer).buildUpon().appendPath("game").appendPath("accelerator").appendPath("feedback");
        for (Map.Entry<String, String> entry : createQueryParameters(packageName).entrySet()) {
            uriBuilder.appendQueryParameter(entry.getKey(), entry.getValue());
        }
        URL url = null;
        try {
            url = new URL(uriBuilder.toString());
        } catch (MalformedURLException e) {
            SdkLog.e("ggsdk", "build feedback url failed!", e);
        }
        if (url == null) {
            SdkLog.e("feedback url is null");
            return false;
        }
        boolean succeed = false;
        OutputStreamWriter writer = null;
        OutputStream outputStream = null;
        HttpURLConnection httpURLConnection = null;
        try {
            httpURLConnection = (HttpURLConnection) url.openConnection();
            // Timeouts are in milliseconds: 20 s to connect and 15 s for each read.
            httpURLConnection.setReadTimeout(15000);
            httpURLConnection.setConnectTimeout(20000);
            httpURLConnection.setRequestMethod("POST");
            httpURLConnection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            httpURLConnection.setDoOutput(true);
            outputStream = httpURLConnection.getOutputStream();
            // The body is encoded as UTF-8 to match the charset named in the Content-Type header.
            writer = new OutputStreamWriter(outputStream, StandardCharsets.UTF_8);
            writer.write(createRequestBody(packageName, content, email));
            writer.flush();
            httpURLConnection.connect();
            int responseCode = httpURLConnection.getResponseCode();
            // Only 200 counts as success; other 2xx codes such as 201 return false.
            if (responseCode != HttpURLConnection.HTTP_OK) {
                SdkLog.d(String.format(Locale.getDefault(), "post feedback failed, code = %d", responseCode));
            } else {
                SdkLog.d("post feedback succeed");
                succeed = true;
            }
        } catch (Exception e) {
            SdkLog.e("ggsdk", "create http connection failed!", e);
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (httpURLConnection != null) {
                httpURLConnection.disconnect();
            }
        }
        return succeed;
    }

    /**
     * Opens the screen only when the calling activity is still alive. The result reaches that
     * activity's onActivityResult with this requestCode.
     */
    public static void startActivity(Activity activity, int requestCode) {
        if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
            activity.startActivityForResult(new Intent(activity, FeedbackActivity.class), requestCode);
        }
    }

    /**
     * Sends whatever the two fields hold at the moment of the tap.
     */
    private void submit() {
        String packageName = getPackageName();
        FeedbackTask feedbackTask = new FeedbackTask(this, packageName, this.mSuggestionEt.getText().toString(), this.mEmailEt.getText().toString());
        // Made non-clickable before the task starts, so repeated taps do not start parallel posts.
        this.mSubmitBtn.setClickable(false);
        // The thread pool executor lets this task run alongside other AsyncTasks instead of
        // waiting on the default serial queue.
        feedbackTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * The label is the intro string followed by "(count/max)", e.g. "(12/500)" when 12 of 500
     * allowed characters are typed.
     */
    private void updateTextCountTv(int count) {
        StringBuilder sb = new StringBuilder();
        sb.append(getString(R.string.mi_gg_feedback_intro));
        sb.append(String.format(Locale.getDefault(), "(%d/%d)", count, this.mFeedbackMaxLength));
        this.mTextCountTv.setText(sb);
    }

    public void afterTextChanged(Editable editable) {
        if (editable != null) {
            int length = editable.length();
            updateTextCountTv(length);
            // Submit is enabled only when the text is non-empty, the same case postFeedback
            // rejects.
            this.mSubmitBtn.setEnabled(length > 0);
        }
    }

    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
    }

    /**
     * initViews must run after setContentView, because findViewById needs the inflated layout.
     */
    public void onCreate(@Nullable Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.mi_gg_activity_feedback);
        initViews();
    }

    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
    }
}
