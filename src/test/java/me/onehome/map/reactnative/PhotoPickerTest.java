/*
 * Tests the PhotoPicker module's pick or capture, then upload, flow. Each JS call runs on its own
 * thread, and the test idles the main looper until the module starts an activity for result. The
 * test answers through receiveResult and waits for the callback's result map. Success reports the
 * server body. A cancelled capture, a failed upload and a missing camera each answer with their
 * own negative status.
 */
package me.onehome.map.reactnative;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import com.facebook.react.bridge.ReadableMap;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import me.onehome.map.reactnative.common.PhotoPicker;

@RunWith(RobolectricTestRunner.class)
public class PhotoPickerTest {
    private final RnHost host = new RnHost();
    private final PhotoPicker picker = host.module("PhotoPicker");
    /**
     * Capacity one: each test takes its answer before the next one can arrive.
     */
    private final BlockingQueue<Object> answers = new ArrayBlockingQueue<>(1);

    /** JS calls the module off the main thread; the call returns when the upload has ended. */
    private ShadowActivity.IntentForResult call(Runnable jsCall) {
        new Thread(jsCall).start();
        // Idles the main looper until the module has started an activity for result, then takes
        // that start so receiveResult can answer it.
        return RnHost.await(() -> shadowOf(host.activity).peekNextStartedActivityForResult() != null,
                () -> shadowOf(host.activity).getNextStartedActivityForResult());
    }

    /**
     * Waits, idling the main looper, until the callback has queued its one argument, the result
     * map.
     */
    private ReadableMap answer() {
        return (ReadableMap) RnHost.await(() -> !answers.isEmpty(), answers::poll);
    }

    @Test
    public void pickedPhotoIsUploadedWithUserAndType() throws Exception {
        try (TestServer server = new TestServer()) {
            server.body = "{\"url\":\"face/7.jpg\"}";
            ShadowActivity.IntentForResult pick = call(() -> picker.pickPhotoAndUpload(server.url("/upload"), "7", 2, args -> answers.add(args[0])));
            assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
            // The temp file gets a random name, yet the upload must say filename "photo.jpg", so
            // the part's file name does not come from the picked file.
            File photo = File.createTempFile("photo", ".jpg");
            Files.write(photo.toPath(), "JPEGDATA".getBytes("ISO-8859-1"));
            shadowOf(host.activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));

            ReadableMap result = answer();
            assertEquals(0, result.getInt("status"));
            assertEquals("{\"url\":\"face/7.jpg\"}", result.getString("info"));
            String upload = server.requests.get(0);
            assertTrue(upload, upload.startsWith("POST /upload "));
            // (?s) lets the dot span the CRLF lines of the multipart body; userid 7 and type 2
            // must come before the file part holding the written bytes.
            assertTrue(upload, upload.matches("(?s).*name=\"userid\"\r\n\r\n7\r\n.*name=\"type\"\r\n\r\n2\r\n.*filename=\"photo.jpg\".*JPEGDATA.*"));
        }
    }

    @Test
    public void cancelledCameraAndFailedUploadAnswerWithAnErrorStatus() throws Exception {
        ShadowActivity.IntentForResult camera = call(() -> picker.takePhotoAndUpload("http://127.0.0.1:9/upload", "7", 1, args -> answers.add(args[0])));
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        shadowOf(host.activity).receiveResult(camera.intent, Activity.RESULT_CANCELED, null);
        // A cancelled capture answers -2.
        assertEquals(-2, answer().getInt("status"));

        try (TestServer server = new TestServer()) {
            server.status = 500;
            camera = call(() -> picker.takePhotoAndUpload(server.url("/upload"), "7", 1, args -> answers.add(args[0])));
            // The camera hands back a 4×4 bitmap in the "data" extra; the upload then meets HTTP
            // 500 and answers -1.
            Intent data = new Intent().putExtra("data", android.graphics.Bitmap.createBitmap(4, 4, android.graphics.Bitmap.Config.ARGB_8888));
            shadowOf(host.activity).receiveResult(camera.intent, Activity.RESULT_OK, data);
            assertEquals(-1, answer().getInt("status"));
        }
    }

    @Test
    public void noCameraAnswersWithItsStatus() {
        // With activity checking on, the capture intent resolves to no activity and the module
        // answers -5 without starting one, so call() cannot be used here.
        shadowOf(host.activity.getApplication()).checkActivities(true);
        new Thread(() -> picker.takePhotoAndUpload("http://127.0.0.1:9/upload", "7", 1, args -> answers.add(args[0]))).start();
        assertEquals(-5, answer().getInt("status"));
    }
}
