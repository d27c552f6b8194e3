/*
 * Shared helpers for the example tests: launching ExampleActivity with a page call, waiting for
 * the text it shows, and making and measuring blank JPEGs.
 */
package com.tortatix.activity.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Runs the page's calls through the example host and reads what the page is handed.
 */
abstract class ExampleHostTest {
    final Application app = RuntimeEnvironment.getApplication();

    ExampleActivity start(String call) {
        Intent intent = new Intent(app, ExampleActivity.class).putExtra(ExampleActivity.EXTRA_CALL, call);
        // setup runs create, start and resume, so onCreate has already dispatched the call when
        // this returns.
        return Robolectric.buildActivity(ExampleActivity.class, intent).setup().get();
    }

    /** Idles the main looper until the page has its result. */
    static String pageResult(ExampleActivity activity) throws InterruptedException {
        // The TextView is the single child of the content frame, because onCreate sets it as the
        // content view.
        TextView view = (TextView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        // Polls up to 500 times with 20 ms sleeps, about ten seconds, because a result can come
        // from another thread or from posted main-thread work. After that it returns whatever text
        // there is, which may be empty.
        for (int i = 0; i < 500 && view.getText().length() == 0; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        return view.getText().toString();
    }

    static byte[] jpeg(int width, int height) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    File jpegFile(int width, int height) throws IOException {
        // Each call overwrites the same source.jpg in the app's files folder.
        File file = new File(app.getFilesDir(), "source.jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(jpeg(width, height));
        }
        return file;
    }

    /** @return {width, height} of a JPEG */
    static int[] size(byte[] jpeg) {
        Bitmap bitmap = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        return new int[]{bitmap.getWidth(), bitmap.getHeight()};
    }
}
