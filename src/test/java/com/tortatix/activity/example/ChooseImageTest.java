/*
 * Robolectric tests of the chooseImg call through ExampleActivity. They cover the chooser dialog's
 * title and two items, the gallery and camera paths with their scaling and turning, the codes for
 * a cancelled dialog and a missing permission, and how pause and close pass between handler and
 * host. Each test starts a fresh activity with a JSON call and reads the page result from its
 * TextView.
 */
package com.tortatix.activity.example;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.Base64;

import com.tortatix.activity.R;
import com.tortatix.activity.image.ImageHandler;

import java.io.ByteArrayInputStream;
import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class ChooseImageTest extends ExampleHostTest {

    /**
     * Asserts code 0, then Base64-decodes result.img and returns its pixel size.
     */
    private static int[] imageSize(String pageResult) throws Exception {
        JSONObject result = new JSONObject(pageResult);
        assertEquals(0, result.getInt("code"));
        return size(Base64.decode(result.getJSONObject("result").getString("img"), Base64.NO_WRAP));
    }

    @Test
    public void galleryPictureComesBackScaledToFit() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ExampleActivity activity = start("{\"funcname\":\"chooseImg\",\"width\":\"100\",\"height\":\"100\"}");

        ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(app.getString(R.string.wp_act_img_select), dialog.getTitle().toString());
        assertEquals(Arrays.asList(app.getString(R.string.wp_act_tip_open_type_camera),
                app.getString(R.string.wp_act_tip_open_files)), Arrays.asList(dialog.getItems()));
        dialog.clickOnItem(1);

        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, started.intent.getAction());
        assertEquals("image/*", started.intent.getType());
        Uri picture = Uri.fromFile(jpegFile(400, 200));
        // receiveResult goes through the activity's onActivityResult, which forwards the result to
        // the handler.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, new Intent().setData(picture));

        String result = pageResult(activity);
        assertEquals(app.getString(R.string.wp_act_img_js_success), new JSONObject(result).getString("message"));
        // A 400x200 picture in a 100x100 box scales by 0.25 to 100x50.
        assertArrayEquals(new int[]{100, 50}, imageSize(result));
    }

    @Test
    public void cameraPictureComesBackTurned() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ExampleActivity activity = start(
                "{\"funcname\":\"chooseImg\",\"width\":\"100\",\"height\":\"100\",\"angle\":\"90\"}");
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);

        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, started.intent.getAction());
        // The camera is given a content Uri to write into. Registering 400x200 JPEG bytes for that
        // Uri plays the camera's part, and the result data is null because the picture is read
        // from the output Uri.
        Uri output = started.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("content", output.getScheme());
        shadowOf(activity.getContentResolver()).registerInputStream(output, new ByteArrayInputStream(jpeg(400, 200)));
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, null);

        // Scaled to 100x50 and turned by 90 degrees, the picture comes back 50x100.
        assertArrayEquals(new int[]{50, 100}, imageSize(pageResult(activity)));
    }

    @Test
    public void cancelledDialogGivesMinus5() throws Exception {
        ExampleActivity activity = start("{\"funcname\":\"chooseImg\"}");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // No permission is granted in this test, yet cancelling must still answer the page. Idling
        // the main looper runs the cancel handling the dialog posts.
        dialog.cancel();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(-5, new JSONObject(pageResult(activity)).getInt("code"));
    }

    @Test
    public void permissionNotGrantedGivesMinus6AndAsks() throws Exception {
        ExampleActivity activity = start("{\"funcname\":\"chooseImg\"}");
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);

        // The -6 answer and the CAMERA prompt both follow from the one click; the user's answer to
        // the prompt is not awaited.
        assertEquals(-6, new JSONObject(pageResult(activity)).getInt("code"));
        assertTrue(Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions)
                .contains(Manifest.permission.CAMERA));
    }

    @Test
    public void pauseReachesHostAndCloseDismissesIt() {
        ExampleActivity activity = start("{\"funcname\":\"chooseImg\"}");
        // Clearing the log drops lines written during start, so only the pause path can produce
        // the match.
        ShadowLog.clear();
        activity.onPause();
        assertTrue(ShadowLog.getLogsForTag("ExampleActivity").stream().anyMatch(l -> l.msg.equals("paused")));

        // A second handler on the same host shows that close finishes the host activity.
        ImageHandler.newInstance(activity).close();
        assertTrue(activity.isFinishing());
    }
}
