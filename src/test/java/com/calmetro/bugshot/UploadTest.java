/*
 * Robolectric tests of sharing and of the uploads list, run against a TrackerServer. Before each
 * test a new server starts over a temporary folder and tracker.url is set to its port; after the
 * test it is stopped. The server's recorded requests, one map of fields each, are checked for
 * their order, shared job id, device id and overlay data. Requests finish off the test thread, so
 * waitFor polls: it idles the main looper and sleeps 20 ms, up to 1000 times (about 20 seconds),
 * then asserts the condition.
 */
package com.calmetro.bugshot;

import static com.calmetro.bugshot.CanvasTest.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.calmetro.tracker.TrackerServer;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Share through the tracker stand-in, and the list of uploads. */
@RunWith(RobolectricTestRunner.class)
public class UploadTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private TrackerServer tracker;
    private MainActivity main;

    @Before
    public void startTracker() throws Exception {
        // TemporaryFolder gives each test its own folder, which is deleted after the test.
        tracker = new TrackerServer(0, folder.newFolder("tracker"));
        System.setProperty("tracker.url", "http://127.0.0.1:" + tracker.port() + "/");
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @After
    public void stopTracker() {
        tracker.stop();
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Idling runs callbacks already posted to the main looper, and the sleep gives background
        // requests time to post theirs.
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(done.getAsBoolean());
    }

    private void write(String text) {
        // Opens the text box, fills it, then taps the container, which closes the box and writes
        // the text onto the drawing.
        main.findViewById(R.id.text).performClick();
        ((TextView) main.findViewById(R.id.et)).setText(text);
        main.findViewById(R.id.ed_container).performClick();
    }

    /** Places a voice note at (200, 200); with a clip, returns as the recorder does. */
    private Intent addNote(byte[] clip) throws Exception {
        // After the voice tool is picked, the next canvas touch places a note and starts the
        // recorder activity, whose intent carries the note's id.
        main.findViewById(R.id.audio).performClick();
        touch(main.getWindow().getDecorView(), MotionEvent.ACTION_DOWN, 200, 200);
        Intent recorder = shadowOf(main).getNextStartedActivity();
        if (clip != null) {
            File file = folder.newFile();
            Files.write(file.toPath(), clip);
            // The result echoes the id from the recorder intent so the activity can match it to
            // its note, with a duration of 3.
            shadowOf(main).receiveResult(recorder, Activity.RESULT_OK, new Intent().putExtra("uri", file.getPath())
                    .putExtra("id", recorder.getIntExtra("id", 0)).putExtra("duration", 3));
        }
        // The activity gets 100 ms of main-looper time to handle the result before the helper
        // returns.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return recorder;
    }

    private Intent share() throws Exception {
        main.findViewById(R.id.share).performClick();
        // Share does its uploads in the background and ends by starting an activity, so the test
        // waits until a start is queued.
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void shareUploadsClipThenPictureWithOverlaysAndSharesTheUrl() throws Exception {
        touch(main.getWindow().getDecorView(), MotionEvent.ACTION_DOWN, 20, 20);
        touch(main.getWindow().getDecorView(), MotionEvent.ACTION_MOVE, 120, 20);
        write("Login fails");
        addNote(new byte[]{1, 2, 3});
        View decor = main.getWindow().getDecorView();
        touch(decor, MotionEvent.ACTION_DOWN, 150, 150);
        touch(decor, MotionEvent.ACTION_MOVE, 190, 170);
        touch(decor, MotionEvent.ACTION_UP, 190, 170);
        Intent sent = share();

        // The clip is uploaded before the picture, and both carry the same job id and the device
        // id from DeviceUuidFactory.
        Map<String, String> clip = tracker.uploads.get(0);
        Map<String, String> picture = tracker.uploads.get(1);
        assertEquals("PUT", clip.get("method"));
        assertEquals("0", clip.get("index"));
        assertEquals(clip.get("job_id"), picture.get("job_id"));
        assertEquals(DeviceUuidFactory.getDeviceUuid().toString(), picture.get("did"));
        assertEquals(DeviceUuidFactory.getDeviceUuid().toString(), clip.get("did"));
        // The overlays come in drawing order: the text as type 0, then the note as type 1, whose
        // data is its duration 3 as a string.
        JSONArray overlays = new JSONArray(picture.get("data"));
        JSONObject text = overlays.getJSONObject(0);
        JSONObject note = overlays.getJSONObject(1);
        assertEquals(0, text.getInt("type"));
        assertEquals("Login fails", text.getString("data"));
        assertEquals(1, note.getInt("type"));
        assertEquals("3", note.getString("data"));
        assertEquals(180, note.getInt("x"));
        assertEquals(160, note.getInt("y"));

        assertEquals(Intent.ACTION_SEND, sent.getAction());
        // The shared text is the tracker's files URL for the picture's source field.
        assertEquals(new com.calmetro.bugshot.URL().getURL("files/" + picture.get("source")), sent.getStringExtra(Intent.EXTRA_TEXT));
        // After a completed share, sharing again uploads the clip and the picture once more,
        // making four uploads in all.
        shadowOf(main).receiveResult(sent, Activity.RESULT_OK, null);
        sent = share();
        assertEquals(4, tracker.uploads.size());
        // Cancelling the share ends the job: a done toast, the activity finishing, and a new
        // MainActivity started.
        shadowOf(main).receiveResult(sent, Activity.RESULT_CANCELED, null);
        assertEquals(main.getString(R.string.job_done), ShadowToast.getTextOfLatestToast());
        assertTrue(main.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // A second MainActivity keeps the same device id, because DeviceUuidFactory finds the
        // stored id in SharedPreferences.
        String device = DeviceUuidFactory.getDeviceUuid().toString();
        Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(device, DeviceUuidFactory.getDeviceUuid().toString());
    }

    @Test
    public void unrecordedNoteShowsFailedAndSendsNothing() throws Exception {
        // A note that never received a recording makes share fail before any upload reaches the
        // server.
        addNote(null);
        main.findViewById(R.id.share).performClick();
        waitFor(() -> main.getString(R.string.failed).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, tracker.uploads.size());
    }

    @Test
    public void shareWithTrackerDownShowsFailedAndHidesLoading() throws Exception {
        // With the server stopped, share fails both with no notes and with a recorded note, and
        // each time the loading view is hidden again.
        tracker.stop();
        main.findViewById(R.id.share).performClick();
        waitFor(() -> main.getString(R.string.failed).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, main.findViewById(R.id.loading).getVisibility());
        addNote(new byte[]{1});
        main.findViewById(R.id.share).performClick();
        waitFor(() -> main.getString(R.string.failed).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, main.findViewById(R.id.loading).getVisibility());
    }

    @Test
    public void listShowsUploadsNewestFirstAndOpensOne() throws Exception {
        write("Login fails");
        String first = share().getStringExtra(Intent.EXTRA_TEXT);
        // Undo removes the text, so the second upload has none and its row is expected to show the
        // no-text string.
        main.findViewById(R.id.undo).performClick();
        share();
        Activity list = Robolectric.buildActivity(ListActivity.class).setup().get();
        ListView rows = list.findViewById(R.id.content_view);
        // The rows arrive asynchronously, and the newest upload is expected first.
        waitFor(() -> rows.getAdapter().getCount() == 2);
        View newest = rows.getAdapter().getView(0, null, rows);
        View oldest = rows.getAdapter().getView(1, null, rows);
        assertEquals(list.getString(R.string.no_text), ((TextView) newest.findViewById(R.id.text)).getText().toString());
        assertEquals("Login fails", ((TextView) oldest.findViewById(R.id.text)).getText().toString());
        // The date is formatted as month/day/year in the default locale, for today.
        assertEquals(new SimpleDateFormat("MM/dd/yyyy").format(new Date()),
                ((TextView) oldest.findViewById(R.id.timestamp)).getText().toString());
        ImageView thumb = oldest.findViewById(R.id.thumb);
        // The thumbnail loads in the background, and its top-left pixel is expected to be the
        // drawing's white ground.
        waitFor(() -> ((BitmapDrawable) thumb.getDrawable()).getBitmap().getPixel(0, 0) == Color.WHITE);

        // Tapping the older row opens the same URL that the first share sent.
        rows.performItemClick(oldest, 1, 1);
        Intent open = shadowOf(list).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals(first, open.getDataString());
    }

    @Test
    public void listWithTrackerDownShowsNetworkError() throws Exception {
        tracker.stop();
        // With the server stopped, ListActivity's failure path shows the network-error toast.
        Robolectric.buildActivity(ListActivity.class).setup();
        waitFor(() -> main.getString(R.string.network_error).equals(ShadowToast.getTextOfLatestToast()));
    }
}
