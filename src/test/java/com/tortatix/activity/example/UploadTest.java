/*
 * Robolectric tests of the upload calls against a local MockWebServer. A picture given by path, or
 * picked through the chooser, is scaled and sent as a signed multipart POST with the host's
 * headers, and the server's reply reaches the page unchanged. Further tests check -2 for an
 * invalid request, -3 for a server error or no network, and -6 for missing storage permission.
 * They also check that an unreadable picture reports its own exception and that the temporary
 * upload file is removed.
 */
package com.tortatix.activity.example;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import java.io.File;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import okhttp3.MediaType;
import okhttp3.MultipartReader;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class UploadTest extends ExampleHostTest {
    private static final String REPLY = "{\"code\":0,\"url\":\"https://example.test/p.jpg\"}";
    private final MockWebServer server = new MockWebServer();

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port, and server.url carries it into each call.
        server.start(InetAddress.getByName("127.0.0.1"), 0);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        setNetworkConnected(true);
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    private void setNetworkConnected(boolean connected) {
        NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        // A null active network makes NetworkUtils.isNetworkAvailable report offline.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(connected ? info : null);
    }

    private String call(String funcname, String image) {
        // Every call asks for a 100x100 box and carries params "a=1&b=x%20y", the sign key name
        // "example" and an appId. image is left out when null, so a call without a picture can be
        // tested.
        return "{\"funcname\":\"" + funcname + "\",\"url\":\"" + server.url("/upload") + "\",\"fileKey\":\"file\""
                + (image == null ? "" : ",\"image\":\"" + image + "\"")
                + ",\"params\":\"a=1&b=x%20y\",\"signKey\":\"example\",\"appId\":\"app-1\",\"clientDataFlag\":\"1\""
                + ",\"width\":\"100\",\"height\":\"100\"}";
    }

    private static String hmac(String text) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA256");
        // Uses the same secret the example host maps to the sign key "example", so the expected
        // signature can match.
        mac.init(new SecretKeySpec("example-secret".getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
        StringBuilder hex = new StringBuilder();
        for (byte b : mac.doFinal(text.getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    /** Checks the signed multipart POST and returns its fields. */
    private static Map<String, String> assertSignedUpload(RecordedRequest request) throws Exception {
        assertEquals("POST", request.getMethod());
        assertEquals("/upload", request.getPath());
        assertEquals("example-header", request.getHeader("X-Example"));
        JSONObject clientData = new JSONObject(request.getHeader("X-Client-Data"));
        assertEquals("example-channel", clientData.getString("channelId"));
        assertEquals("example-media", clientData.getString("mediaId"));

        // The boundary from Content-Type lets MultipartReader split the body into parts. The part
        // named file is the picture, and all others are form fields.
        String boundary = MediaType.get(request.getHeader("Content-Type")).parameter("boundary");
        Map<String, String> fields = new HashMap<>();
        byte[] file = null;
        try (MultipartReader reader = new MultipartReader(request.getBody(), boundary)) {
            for (MultipartReader.Part part; (part = reader.nextPart()) != null; ) {
                Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(part.headers().get("Content-Disposition"));
                assertTrue(name.find());
                if (name.group(1).equals("file")) {
                    file = part.body().readByteArray();
                } else {
                    fields.put(name.group(1), part.body().readUtf8());
                }
            }
        }
        // The 400x200 source arrives scaled to 100x50.
        assertArrayEquals(new int[]{100, 50}, size(file));
        assertEquals("1", fields.get("a"));
        assertEquals("x y", fields.get("b"));
        assertEquals("app-1", fields.get("appId"));
        // The expected sign text sorts a, appId, b and t and uses the decoded "x y". It takes t
        // from the request because the test cannot know that value in advance.
        assertEquals(hmac("a=1&appId=app-1&b=x y&t=" + fields.get("t")), fields.get("sign"));
        // Five fields means only a, b, appId, t and sign travel as text; clientDataFlag and
        // signKey are not form fields.
        assertEquals(5, fields.size());
        return fields;
    }

    private static int code(String pageResult) throws Exception {
        return new JSONObject(pageResult).getInt("code");
    }

    @Test
    public void uploadsPictureFromPathSigned() throws Exception {
        server.enqueue(new MockResponse().setBody(REPLY));
        File source = jpegFile(400, 200);
        ExampleActivity activity = start(call("uploadImg", source.getAbsolutePath()));

        assertSignedUpload(server.takeRequest(10, TimeUnit.SECONDS));
        assertEquals(REPLY, pageResult(activity));
        // The caller's source file is kept.
        assertTrue(source.exists());
        int tempFiles = -1;
        // The temporary JPEG may be deleted only after the page already has its result, so the
        // cache folder is polled up to 50 times.
        for (int i = 0; i < 50 && tempFiles != 0; i++) {
            Thread.sleep(i == 0 ? 0 : 20);
            tempFiles = activity.getCacheDir().listFiles((dir, name) -> name.endsWith(".jpg")).length;
        }
        assertEquals(0, tempFiles);
    }

    @Test
    public void uploadsPickedPicture() throws Exception {
        server.enqueue(new MockResponse().setBody(REPLY));
        // chooseAndUpload is not "chooseImg", so ExampleActivity routes it to upload, and with no
        // image given a chooser dialog appears.
        ExampleActivity activity = start(call("chooseAndUpload", null));
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);

        Intent started = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, started.getAction());
        Uri picture = Uri.fromFile(jpegFile(400, 200));
        shadowOf(activity).receiveResult(started, Activity.RESULT_OK, new Intent().setData(picture));

        assertEquals(REPLY, pageResult(activity));
        assertSignedUpload(server.takeRequest(10, TimeUnit.SECONDS));
    }

    @Test
    public void invalidRequestGivesMinus2AndSendsNothing() throws Exception {
        String valid = call("uploadImg", jpegFile(400, 200).getAbsolutePath());
        String[] invalid = {
                call("uploadImg", null),
                valid.replace("http://", "ftp://"),
                valid.replace("\"fileKey\":\"file\",", ""),
        };
        for (String request : invalid) {
            assertEquals(request, -2, code(pageResult(start(request))));
        }
        assertEquals(0, server.getRequestCount());
    }

    @Test
    public void noNetworkOrServerErrorGivesMinus3() throws Exception {
        String request = call("uploadImg", jpegFile(400, 200).getAbsolutePath());
        server.enqueue(new MockResponse().setResponseCode(500).setBody(REPLY));
        // A 500 reply counts as failure even with a body, since HttpRequest passes only 2xx bodies
        // to onResponse.
        assertEquals(-3, code(pageResult(start(request))));
        assertEquals(1, server.getRequestCount());

        setNetworkConnected(false);
        assertEquals(-3, code(pageResult(start(request))));
        // Offline, the call fails before anything is sent, so the count stays at 1.
        assertEquals(1, server.getRequestCount());
    }

    @Test
    public void unreadablePictureGivesOnlyItsError() throws Exception {
        String result = pageResult(start(call("uploadImg", new File(app.getFilesDir(), "none.jpg").getPath())));
        // A missing file gives the exception text rather than one of the numbered codes.
        assertTrue(result, result.contains("FileNotFoundException"));
        assertEquals(0, server.getRequestCount());
    }

    @Test
    public void storageNotGrantedGivesMinus6() throws Exception {
        // Denied storage stops the job before anything is sent.
        shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        assertEquals(-6, code(pageResult(start(call("uploadImg", jpegFile(400, 200).getAbsolutePath())))));
        assertEquals(0, server.getRequestCount());
    }
}
