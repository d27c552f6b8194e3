/*
 * Lets a JS bridge caller pick an image from the camera or a document picker, then either returns
 * it compressed as a string inside a JSON result or compresses it to a file and uploads it as a
 * multipart POST. The chooser path runs chooseImage, a source dialog with request code 10000, a
 * permission check, the camera or picker activity, then onActivityResult, returnImageResult and a
 * background compressToString whose result is posted back on the UI thread. The upload path either
 * compresses a path given in the request at once, or shows the same dialog with code 10001 and
 * continues through compressImage, uploadFile and onUploadFinished. Both flows depend on
 * imageRequest, imageUri and their callback being set before the activity result arrives.
 */
package com.tortatix.activity.image;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.tortatix.activity.dialog.ActivityHost;
import com.tortatix.activity.dialog.callback.PermissionCallback;
import com.tortatix.activity.http.HttpCallback;
import com.tortatix.activity.http.HttpRequest;
import com.tortatix.activity.manager.ErrorManager;
import com.tortatix.activity.manager.PermissionManager;
import com.tortatix.activity.manager.StringResolver;
import com.tortatix.activity.models.ClientDataHelper;
import com.tortatix.activity.models.ImageRequest;
import com.tortatix.activity.utils.ImageFileUtils;
import com.tortatix.activity.utils.Logger;
import com.tortatix.activity.utils.NetworkUtils;
import com.tortatix.activity.utils.SignUtils;
import com.tortatix.activity.utils.UrlUtils;
import com.tortatix.activity.utils.UriUtils;
import com.tortatix.jsbridge.JsCallback;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map.Entry;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves both flows for one ActivityHost; most steps return early or skip their work once
 * activityDialog is null, so the host must stay attached until the activity result and any upload
 * have been handled.
 */
final class ImageChooser extends ImageHandler {
    // 拍照图片路径
    private static String cameraPhotoPath;
    /**
     * Host that supplies the Activity, the config (signature keys, headers, channel and media ids)
     * and startActivityForResult; set to null by close.
     */
    private ActivityHost activityDialog;
    /**
     * Request from the latest openChooser or upload call; read again when the result arrives for
     * size, angle, URL and signing, and reset to null by onUploadFinished.
     */
    private ImageRequest imageRequest;
    /**
     * Source image for compression: the camera output URI set in openCamera, or the URI returned
     * by the picker in onActivityResult.
     */
    private Uri imageUri;
    /**
     * Callback of the chooser flow, answered only by returnImageResult.
     */
    private JsCallback callback;
    /**
     * Callback of the upload flow; cleared in onUploadFinished so a later result cannot answer it
     * twice.
     */
    private JsCallback uploadCallback;

    /**
     * Only stores the host; no dialog or permission work happens until openChooser or upload is
     * called.
     */
    ImageChooser(ActivityHost dialog) {
        this.activityDialog = dialog;
    }

    /**
     * Inserts an empty JPEG entry into MediaStore and returns its content URI, which the camera
     * app then writes the photo into.
     */
    private Uri createImageUri(Context context) {
        String status = Environment.getExternalStorageState();
        ContentValues contentValues = new ContentValues();
        // Name is "JPEG_<current millis>.jpg", so two captures in the same millisecond would get
        // the same display name.
        contentValues.put(MediaStore.Images.Media.DISPLAY_NAME, "JPEG_" + System.currentTimeMillis() + ".jpg");
        contentValues.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");

        Uri uri;
        // Uses the external images collection when shared storage is mounted, otherwise the
        // internal one.
        if (status.equals(Environment.MEDIA_MOUNTED)) {
            uri = context.getContentResolver().insert(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
        } else {
            uri = context.getContentResolver().insert(
                    MediaStore.Images.Media.INTERNAL_CONTENT_URI, contentValues);
        }
        return uri;
    }

    /**
     * 获取解析后的字符串
     *
     * @param resIdStrName 字符串资源名
     * @return 本地化后的字符串
     */
    private String getLocalizedString(String resIdStrName) {
        // Falls back to the empty string when lookup fails, so dialog labels and JSON messages
        // never become null.
        String resultStr = "";
        try {
            resultStr = StringResolver.getString(activityDialog.getActivity().getApplicationContext(), resIdStrName);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.e(e.toString());
        }
        return resultStr;
    }

    /**
     * Builds {"code","message","result":{"img"}}; for example an empty imgPath with errorInfo
     * "java.io.IOException" gives code -1, the failed message and img set to that exception text,
     * while a non-empty imgPath gives code 0 and img set to imgPath.
     */
    private JSONObject buildImageResult(String imgPath, String errorInfo) {
        JSONObject result = new JSONObject();
        try {
            result.put("code", TextUtils.isEmpty(imgPath) ? -1 : 0);
            result.put("message", TextUtils.isEmpty(imgPath) ? getLocalizedString("wp_act_img_js_failed") : getLocalizedString("wp_act_img_js_success"));

            JSONObject imgResult = new JSONObject();
            imgResult.put("img", (!TextUtils.isEmpty(imgPath)) ? imgPath : errorInfo);
            result.putOpt("result", imgResult);
        } catch (JSONException e) {
            Logger.e(e.toString());
        }
        return result;
    }

    /**
     * Starts the camera with EXTRA_OUTPUT pointing at a prepared destination, so the photo lands
     * where onActivityResult and the compress steps later read it through imageUri.
     */
    private void openCamera(final int requestCode) {

        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            imageUri = createImageUri(activityDialog.getActivity().getApplicationContext());
            Logger.verbose("chooseCamera mCameraPhotoPath uri= " + imageUri.toString());
            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                    imageUri);
            // Lets the camera app write to the content URI it receives.
            takePictureIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        } else {
            // 创建文件对象用于存放拍摄的照片
            File outputImage = ImageFileUtils.createImageFile(activityDialog.getActivity().getApplicationContext());
            // The extra holds the value cameraPhotoPath had before this call, since the field is
            // reassigned only afterwards.
            takePictureIntent.putExtra("PhotoPath",
                    cameraPhotoPath);
            if (outputImage != null) {
                // Stored in the static field so uploadFile, compressImage and buildCompressedImage
                // can fall back to it and deleteTempFiles can remove it.
                cameraPhotoPath = outputImage
                        .getAbsolutePath();
                Logger.verbose("chooseCamera mCameraPhotoPath = "
                        + cameraPhotoPath);
                imageUri = Uri.fromFile(outputImage);
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                        imageUri);
            } else {
                takePictureIntent = null;
            }
        }

        Logger.d("takePictureIntent "
                + (takePictureIntent == null ? "= null" : "!= null"));
        if (activityDialog != null) {
            activityDialog.startActivityForResult(takePictureIntent, requestCode);
        }
    }

    /**
     * Shows a two-item dialog, camera at index 0 and files at index 1; requestCode is carried
     * through to the launched activity so onActivityResult knows which flow to continue.
     */
    private void showImageSourceDialog(final int requestCode,
                                       final JsCallback callback) {
        // Without a host activity no dialog is shown and the callback is never answered.
        if (activityDialog == null || activityDialog.getActivity() == null) {
            Logger.e("activityDialog is null!!!");
            return;
        }
        String[] types = new String[]{
                getLocalizedString("wp_act_tip_open_type_camera"),
                getLocalizedString("wp_act_tip_open_files")};
        new AlertDialog.Builder(activityDialog.getActivity())
                .setTitle(
                        getLocalizedString("wp_act_img_select"))
                .setItems(
                        types,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Index 0 is the camera label placed first in types above.
                                if (which == 0) {
                                    // Camera
                                    PermissionManager.getInstance().requestCameraPermission(activityDialog, new PermissionCallback() {
                                        @Override
                                        public void onResult(List<String> denylist, List<String> allowlist, List<String> blacklist) {
                                            // The camera is opened only when both the storage and
                                            // the camera permission appear in the allowlist;
                                            // otherwise the error message for code -6 is returned.
                                            if (allowlist.contains(Manifest.permission.WRITE_EXTERNAL_STORAGE) && allowlist.contains(Manifest.permission.CAMERA)) {
                                                openCamera(requestCode);
                                            } else {
                                                callback.onCallback(ErrorManager.getInstance().getErrorMessage(-6));
                                            }
                                        }
                                    });

                                } else {
                                    // Gallery
                                    PermissionManager.getInstance().requestStoragePermission(activityDialog, new PermissionCallback() {
                                        @Override
                                        public void onResult(List<String> denylist, List<String> allowlist, List<String> blacklist) {
                                            // The picker only needs the storage permission to be
                                            // granted.
                                            if (allowlist.contains(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                                                openAlbum(requestCode);
                                            } else {
                                                callback.onCallback(ErrorManager.getInstance().getErrorMessage(-6));
                                            }
                                        }
                                    });
                                }
                            }
                        }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                    // Back press or tapping outside reports the message for code -5; for request
                    // 10001 the callback given here is the upload callback.
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                        Logger.verbose("chooseImg onCancel");
                        if (callback != null) {
                            callback.onCallback(ErrorManager.getInstance()
                                    .getErrorMessage(-5));
                        }
                    }
                }).create().show();

    }

    private void chooseImage(ImageRequest imgRequest, final JsCallback callback) {
        imageRequest = imgRequest;
        this.callback = callback;
        // Code 10000 makes onActivityResult hand the result to returnImageResult rather than to
        // the upload chain.
        showImageSourceDialog(10000, callback);
    }

    /**
     * Posts delivery to the UI thread; if the host is already gone, runOnMainThread drops it and
     * the callback is never called.
     */
    private void invokeCallback(final JsCallback callback, final String result) {
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                callback.onCallback(result);
            }
        });
    }

    /**
     * 上传图片
     *
     * @param imgFile 图片文件
     **/
    private void uploadFile(final File imgFile) {
        String imgPath = "";
        if (imgFile != null) {
            imgPath = imgFile.getAbsolutePath();
        }

        Logger.info("path = " + imgPath);

        // Network is checked before the path, so offline requests report the message for code -3
        // even when the path is empty.
        if (!NetworkUtils.isNetworkAvailable(activityDialog.getActivity())) {
            if (uploadCallback != null) {
                invokeCallback(uploadCallback,
                        ErrorManager.getInstance()
                                .getErrorMessage(-3));
            }
            return;
        }

        // A null file falls back to the camera photo path stored by openCamera.
        if (TextUtils.isEmpty(imgPath)) {
            imgPath = cameraPhotoPath;
        }
        Logger.verbose("path = " + imgPath);
        // Missing path, no pending request, an invalid URL or an empty file field key all end with
        // the message for code -2; this one is called directly on the current thread rather than
        // posted.
        if (TextUtils.isEmpty(imgPath) || imageRequest == null // NOSONAR
                || !NetworkUtils.isValidUrl(imageRequest.getUrl())
                || TextUtils.isEmpty(imageRequest.getFileKey())) {
            if (uploadCallback != null) {
                uploadCallback.onCallback(ErrorManager
                        .getInstance().getErrorMessage(
                                -2));
            }
            return;
        }

        Logger.info("uploadImg begin requestImageNet path = " + imgPath);

        // Query-string style params from the request become the form fields; they are only sent
        // when a signature was made below.
        HashMap<String, String> params = UrlUtils.parseQuery(imageRequest.getParams());
        String key = "";
        // The signing key is looked up in the host config by the request's signKey; with no config
        // the key stays empty and the upload is sent unsigned.
        if (activityDialog != null && activityDialog.getConfig() != null) {
            key = activityDialog.getConfig().mSignatureInfo.get(imageRequest
                    .getSignKey());
        }
        Logger.verbose("key = " + key);

        String sign = "";
        if (!TextUtils.isEmpty(key)) {
            // An appId already present in params is kept; otherwise the request's appId is added
            // before signing.
            if (!params.containsKey("appId")) {
                params.put("appId", imageRequest.getAppId());
            }
            // The timestamp is part of the signed params, so each upload gets a different
            // signature.
            params.put("t", String.valueOf(System.currentTimeMillis()));
            sign = SignUtils.sign(params, key); // NOSONAR
        }

        HttpRequest request =
                new HttpRequest(imageRequest.getUrl(), HttpRequest.HttpMethod.POST);
        // Fields and "sign" are added together; with an empty key only the file and headers go
        // out.
        if (!TextUtils.isEmpty(sign) && params != null) {
            for (Entry<String, String> entry : params.entrySet()) {
                request.addParam(entry.getKey(), entry.getValue());
            }
            request.addParam("sign", sign);
        }

        // The file is sent under the field name taken from the request's fileKey.
        request.addFile(imageRequest.getFileKey(), imgPath);
        if (activityDialog != null && activityDialog.getConfig() != null) {
            if (activityDialog.getConfig().mHeaderInfo != null
                    && activityDialog.getConfig().mHeaderInfo.size() > 0) {
                for (Entry<String, String> entry : activityDialog.getConfig().mHeaderInfo.entrySet()) {
                    request.addHeader(entry.getKey(), entry.getValue());
                }
            }
        }

        // Only the string "1" turns on the X-Client-Data header built from the host's channel and
        // media ids.
        if ("1".equals(imageRequest.getClientDataFlag())) {
            String channelId = null;
            String mediaId = null;
            if (activityDialog != null && activityDialog.getConfig() != null) {
                channelId = activityDialog.getConfig().mChannelId;
                mediaId = activityDialog.getConfig().mMediaId;
            }
            if (activityDialog != null) {
                String xClientData = ClientDataHelper
                        .getInstance().build(
                                activityDialog.getActivity().getApplicationContext(),
                                channelId, mediaId).toString();
                Logger.verbose("uploadImg Header=" + xClientData);
                request.addHeader("X-Client-Data", xClientData);
            }
        }

        // Success and error both end in onUploadFinished, which answers the callback, deletes the
        // temp files and clears the pending request.
        request.execute(new HttpCallback<String>() {
            @Override
            public void onResponse(String s) {
                Logger.info("uploadImg onResponse end uploadImg success! path = "
                        + s);

                onUploadFinished(s, imgFile);
            }

            @Override
            public void onError(Throwable throwable) {
                Logger.info("uploadImg onError end uploadImg error! throwable = "
                        + throwable.toString());

                // Transport failures are reported as the message for code -3, not the exception
                // text.
                onUploadFinished(ErrorManager.getInstance().getErrorMessage(-3), imgFile);
            }
        });
    }

    private void runOnMainThread(Runnable runnable) {
        if (activityDialog != null) {
            activityDialog.getActivity().runOnUiThread(runnable);
        }
    }

    /**
     * Ends an upload: answers uploadCallback on the UI thread, deletes the compressed file and the
     * camera photo, then clears imageRequest and uploadCallback so a later result starts clean.
     */
    private void onUploadFinished(final String result, File imgFile) {
        Logger.d("mUploadCallback "
                + (uploadCallback == null ? "= null" : "!= null"));
        if (uploadCallback != null) {
            invokeCallback(uploadCallback, result);
        }
        Logger.e(result);

        deleteTempFiles(imgFile);
        imageRequest = null;
        uploadCallback = null;
    }

    /**
     * Continues request 10001: on cancel it finishes with the message for code -5; otherwise it
     * compresses imageUri on a background thread and uploads the result from the UI thread.
     */
    private void compressImage(String path, final boolean ok) {
        Logger.info("uploadImg begin uploadImg path = " + cameraPhotoPath);
        if (!ok) {
            onUploadFinished(ErrorManager.getInstance().getErrorMessage(-5), null);
        } else {
            // path is only used for logging here; compression below reads imageUri.
            if (TextUtils.isEmpty(path)) {
                path = cameraPhotoPath;
            }

            Logger.info("path = " + path);
            final String sourcePath = path;

            runInBackground(new Runnable() {
                @Override
                public void run() {
                    Logger.info("uploadImg begin compress path = " + sourcePath);

                    // Each dimension becomes -1 when there is no pending request or the value is
                    // not a number.
                    int width = imageRequest == null ? -1
                            : parseIntSafe(imageRequest.getWidth()); // NOSONAR
                    int height = imageRequest == null ? -1 // NOSONAR
                            : parseIntSafe(imageRequest.getHeight());
                    int angle = imageRequest == null ? -1 // NOSONAR
                            : parseIntSafe(imageRequest.getAngle());

                    // Returns without answering uploadCallback when the host was closed meanwhile.
                    if (activityDialog == null) {
                        Logger.e("activity dialog is null, can't create temp picture");
                        return;
                    }
                    final File file = ImageFileUtils
                            .compressToFile(activityDialog
                                    .getActivity(), imageUri, width, height, angle);

                    Logger.verbose("uploadImg compressImgPath: "
                            + (file == null ? "null" : file
                            .getAbsolutePath()));

                    Logger.info("uploadImg end compress path = " + sourcePath);

                    // uploadFile runs on the UI thread, and a null compressed file is reported as
                    // the plain text "img is null".
                    runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            if (file != null) {
                                uploadFile(file);
                            } else {
                                if (uploadCallback != null) {
                                    invokeCallback(uploadCallback,
                                            "img is null");
                                }
                            }
                        }
                    });
                }
            });
        }
    }

    /**
     * Parses a decimal string, returning -1 on any failure, for example "300" gives 300 while
     * "abc" or null gives -1.
     */
    private int parseIntSafe(String intValue) {
        int ret = -1;
        try {
            ret = Integer.parseInt(intValue);
        } catch (Exception e) {
            Logger.e(e.toString());
        }
        return ret;
    }

    /**
     * Opens the system picker for any openable image; the chosen URI comes back in the Intent data
     * read by onActivityResult.
     */
    private void openAlbum(final int requestCode) {
        Logger.d("chooseAlbum requestCode=" + requestCode);
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("image/*");

        if (activityDialog != null) {
            activityDialog.startActivityForResult(intent, requestCode);
        }
    }

    /**
     * Starts an upload either from the image path in the request or, when that path is empty,
     * through the source dialog with request code 10001.
     */
    private void uploadImage(final ImageRequest imgRequest,
                             final JsCallback callback) {
        // With funcname "uploadImg" an image path is required; other funcnames with no path fall
        // through to the dialog.
        if (!NetworkUtils.isValidUrl(imgRequest.getUrl())
                || TextUtils.isEmpty(imgRequest.getFileKey())
                || (TextUtils.isEmpty(imgRequest.getImage()) && "uploadImg"
                .equals(imgRequest.getFuncname()))) {
            callback.onCallback(ErrorManager.getInstance()
                    .getErrorMessage(-2));
            return;
        }

        if (activityDialog == null) {
            Logger.e("activity dialog is null, can't create temp picture");
            return;
        }

        // Stored before any dialog or permission prompt, because onActivityResult and uploadFile
        // read these fields later.
        uploadCallback = callback;
        imageRequest = imgRequest;
        if (TextUtils.isEmpty(imgRequest.getImage())) {
            showImageSourceDialog(10001, callback);
        } else {
            PermissionManager.getInstance().requestStoragePermission(activityDialog, new PermissionCallback() {

                @Override
                public void onResult(List<String> denylist, List<String> allowlist, List<String> blacklist) {
                    if (allowlist.contains(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        File image = null;
                        // Unparseable width, height or angle become -1 through parseIntSafe.
                        int width = parseIntSafe(imgRequest.getWidth()); // NOSONAR
                        int height = parseIntSafe(imgRequest.getHeight()); // NOSONAR
                        int angle = parseIntSafe(imgRequest.getAngle()); // NOSONAR

                        // A compression exception is sent to the caller as its toString text and
                        // nothing is uploaded.
                        try {
                            image = ImageFileUtils.compressFromPath(activityDialog.getActivity(),
                                    imgRequest.getImage(), width, height, angle);
                        } catch (Exception e) {
                            e.printStackTrace();
                            Logger.e(e.toString());
                            invokeCallback(callback, e.toString());
                            return;
                        }
                        Logger.e("image = "
                                + (image == null ? "null" : image
                                .getAbsolutePath()));
                        // A null result without an exception is reported as the plain text "image
                        // is null".
                        if (image != null) {
                            uploadFile(image);
                        } else {
                            invokeCallback(callback, "image is null");
                        }
                    } else {
                        invokeCallback(callback, ErrorManager.getInstance().getErrorMessage(-6));
                    }

                }
            });
        }
    }

    /**
     * 临时文件删除
     */
    private void deleteTempFiles(File file) {
        if (file != null) {
            Logger.verbose("deleteTempImageFile imgFile = " + file.getAbsolutePath());
            Logger.info("delete = " + file.delete());
        }

        if (!TextUtils.isEmpty(cameraPhotoPath)) {
            Logger.verbose("deleteTempImageFile mCameraPhotoPath = "
                    + cameraPhotoPath);
            Logger.info("delete = " + new File(cameraPhotoPath).delete());
        }
    }

    /**
     * Each call creates its own single-thread executor, so separate jobs do not queue behind one
     * another.
     */
    private void runInBackground(Runnable runnable) {
        Executors.newSingleThreadExecutor().execute(runnable);
    }

    /**
     * Builds the chooser result off the UI thread, then delivers it to callback on the UI thread
     * if one is still set.
     */
    private void returnImageResult(final String path, final boolean ok) {
        runInBackground(new Runnable() {
            @Override
            public void run() {
                final String image = buildCompressedImage(path, ok);
                runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onCallback(image);
                        }
                    }
                });
            }
        });
    }

    /**
     * Returns the JSON from buildImageResult on success, or the message for code -5 when the host
     * is gone or the user cancelled.
     */
    private String buildCompressedImage(String path, boolean ok) {
        String result;
        if (activityDialog == null) {
            Logger.e("activity dialog is null, can't create temp picture");
            result = ErrorManager.getInstance().getErrorMessage(-5);
        } else {
            String img = "";
            String errorInfo = "";

            if (ok) { // 获取图片成功执行
                // An empty path falls back to the camera photo path; compression itself reads
                // imageUri.
                if (TextUtils.isEmpty(path)) {
                    path = cameraPhotoPath;
                }
                int width = imageRequest == null ? -1 : parseIntSafe(imageRequest.getWidth()); // NOSONAR
                int height = imageRequest == null ? -1 : parseIntSafe(imageRequest.getHeight()); // NOSONAR
                int angle = imageRequest == null ? -1 : parseIntSafe(imageRequest.getAngle()); // NOSONAR

                // A compression exception is not rethrown: its text becomes errorInfo, so the
                // caller gets code -1 and that text in img.
                try {
                    img = ImageFileUtils.compressToString(activityDialog.getActivity(),
                            imageUri, width, height, angle);
                    Logger.e("img = " + img);
                } catch (Exception e) {
                    Logger.e(e.toString());
                    errorInfo = e.toString();
                }
                result = buildImageResult(img, errorInfo).toString();
            } else {
                result = ErrorManager.getInstance().getErrorMessage(-5);
            }

            // 清除图片文件缓存
            if (!TextUtils.isEmpty(path)) {
                // Passing null deletes only the camera photo at cameraPhotoPath.
                deleteTempFiles(null);
            }

            Logger.verbose("result = " + result);
        }
        return result;
    }

    @Override
    public void close() {
        // Dismisses the host if showing and drops the reference; afterwards every method guarded
        // by a null check does nothing.
        if (activityDialog != null) {
            if (activityDialog.isShowing()) {
                activityDialog.dismiss();
            }
            activityDialog = null;
        }
    }

    /**
     * Resolves the returned image location, then routes by request code: 10000 to
     * returnImageResult and 10001 to compressImage; any other code is ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode,
                                 Intent data) {
        Logger.info("onActivityResult resultCode = " + resultCode
                + ", requestCode = " + requestCode
                + ", data = "
                + (data != null ? data.getDataString() : "null"));
        String imgPath = "";
        // A picker result carries the chosen URI in data and replaces imageUri; when data has no
        // URI, imageUri keeps the value set by openCamera.
        if (data != null && !TextUtils.isEmpty(data.getDataString()) && activityDialog != null) {
            imgPath = UriUtils.getPath(activityDialog.getActivity(),
                    Uri.parse(data.getDataString()));
            imageUri = Uri.parse(data.getDataString());
        }
        Logger.verbose("onActivityResult imgPath = " + imgPath);
        Logger.verbose("onActivityResult uri = " + imageUri);

        // When the URI could not be turned into a path on Android Q, a second lookup is made from
        // imageUri.
        if (TextUtils.isEmpty(imgPath) && ImageFileUtils.isAndroidQ()
                && imageUri != null) {
            imgPath = UriUtils.getPath(activityDialog.getActivity(), imageUri);
            Logger.verbose("onActivityResult AndroidQ imgPath = "
                    + imgPath);
        }
        if (requestCode == 10000) {

            returnImageResult(imgPath, resultCode == Activity.RESULT_OK);
        } else if (requestCode == 10001) {
            compressImage(imgPath, resultCode == Activity.RESULT_OK);
        }
    }

    /**
     * Both the context and the host are unused here; the request and callback are handed straight
     * to chooseImage.
     */
    @Override
    public void openChooser(Context context, ImageRequest imgRequest,
                            final JsCallback callback) {
        Logger.verbose("mActivityDialog "
                + (activityDialog == null ? "= null" : "!= null"));
        chooseImage(imgRequest, callback);
    }

    /**
     * Forwards the pause to the host when it is still attached.
     */
    @Override
    public void onPause() {
        if (activityDialog != null) {
            activityDialog.pause();
        }
    }

    /**
     * Hands the request to uploadImage, which validates it before any dialog or permission prompt.
     */
    @Override
    public void upload(Context context, ImageRequest imgRequest,
                       JsCallback callback) {
        Logger.verbose("uploadImg mActivityDialog "
                + (activityDialog == null ? "= null" : "!= null"));
        uploadImage(imgRequest, callback);
    }

}
