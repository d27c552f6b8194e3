/*
 * Runs one page call from the launching Intent through an ImageHandler and shows the JSON result
 * text in a single TextView, which the tests read back. onCreate fills the ActivityConfig before
 * the handler is made. It then dispatches on funcname: "chooseImg" goes to openChooser, and every
 * other value, a missing one included, goes to upload. The activity is also the handler's
 * ActivityHost, so it forwards activity results, pause and destroy to the handler, and the handler
 * can finish it through dismiss.
 */
package com.tortatix.activity.example;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;

import com.tortatix.activity.dialog.ActivityHost;
import com.tortatix.activity.image.ImageHandler;
import com.tortatix.activity.models.ActivityConfig;
import com.tortatix.activity.models.ImageRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An example caller: hosts the image jobs and shows each result handed to the page.
 * The page's call is the JSON text of the Intent's extra {@link #EXTRA_CALL}.
 */
public class ExampleActivity extends Activity implements ActivityHost {
    public static final String EXTRA_CALL = "call";
    private static final String TAG = "ExampleActivity";

    private final ActivityConfig config = new ActivityConfig();
    private ImageHandler handler;
    private TextView resultView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The sign key and headers are set here, before the handler starts a job, because uploads
        // read them through getConfig.
        config.mSignatureInfo.put("example", "example-secret");
        config.mHeaderInfo.put("X-Example", "example-header");
        config.mChannelId = "example-channel";
        config.mMediaId = "example-media";
        resultView = new TextView(this);
        setContentView(resultView);

        handler = ImageHandler.newInstance(this);
        try {
            // A missing extra or malformed JSON lands in the catch below, so the page still gets a
            // text result.
            ImageRequest request = new ImageRequest(new JSONObject(getIntent().getStringExtra(EXTRA_CALL)));
            if ("chooseImg".equals(request.getFuncname())) {
                handler.openChooser(this, request, this::showResult);
            } else {
                handler.upload(this, request, this::showResult);
            }
        } catch (JSONException | NullPointerException e) {
            showResult("no page call: " + e);
        }
    }

    private void showResult(String result) {
        Log.i(TAG, "page result: " + result);
        resultView.setText(result);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is forwarded, including ones whose request code the handler did not start.
        handler.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onPause() {
        super.onPause();
        handler.onPause();
    }

    @Override
    protected void onDestroy() {
        // Closed before super.onDestroy, while the host is still a live activity.
        handler.close();
        super.onDestroy();
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    public ActivityConfig getConfig() {
        return config;
    }

    @Override
    public boolean isShowing() {
        return !isFinishing();
    }

    @Override
    public void dismiss() {
        finish();
    }

    @Override
    public void pause() {
        Log.i(TAG, "paused");
    }
}
