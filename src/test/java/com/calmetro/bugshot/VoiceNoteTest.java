/*
 * Drives the voice-note flow under Robolectric: placeNote runs before every test, switches the
 * main screen to the audio tool, drops a note on the canvas and keeps the intent that opens the
 * recorder for it. Tests then build RecorderActivity from that intent, hand its result back to
 * MainActivity through receiveResult, and check the note's label, tint and removal. Playback is
 * simulated by registering a ShadowMediaPlayer duration for the clip path and advancing the main
 * looper's clock, and recordAndSave feeds synthetic samples through ShadowAudioRecord.
 */
package com.calmetro.bugshot;

import static com.calmetro.bugshot.CanvasTest.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** A voice note placed on the canvas, recorded in RecorderActivity, played and deleted. */
@RunWith(RobolectricTestRunner.class)
public class VoiceNoteTest {
    private MainActivity main;
    private AudioButton note;
    private Intent recorderIntent;

    @Before
    public void placeNote() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.audio).performClick();
        touch(main.getWindow().getDecorView(), MotionEvent.ACTION_DOWN, 200, 200);
        // The new note is expected as the fourth child of the container, so adding or removing an
        // earlier child breaks this cast or returns null.
        note = (AudioButton) ((FrameLayout) main.findViewById(R.id.container)).getChildAt(3);
        // Placing the note must itself start the recorder; this intent is reused by every test as
        // both the recorder's launch intent and the request passed to receiveResult.
        recorderIntent = shadowOf(main).getNextStartedActivity();
    }

    /** Records a 440 Hz tone for the recorder's first tick, then saves. */
    private Activity recordAndSave() throws InterruptedException {
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            // Counts samples across calls, so the sine's phase carries on from one read to the
            // next instead of restarting at each buffer.
            int n;

            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                // Fills whole 16-bit samples only; with an odd size the last byte is left as it
                // was.
                for (int i = offset; i + 1 < offset + size; i += 2, n++) {
                    short s = (short) (8000 * Math.sin(2 * Math.PI * 440 * n / 44100));
                    // Little-endian order: for s = 8000 (0x1F40) the low byte 0x40 goes first and
                    // 0x1F second. The amplitude of 8000 stays well inside the short range of
                    // 32767.
                    data[i] = (byte) s;
                    data[i + 1] = (byte) (s >> 8);
                }
                // Always reports the full request as read, so the recorder never sees a short or
                // failed read.
                return size;
            }
        });
        Activity recorder = Robolectric.buildActivity(RecorderActivity.class, recorderIntent).setup().get();
        TextView duration = recorder.findViewById(R.id.duration);
        recorder.findViewById(R.id.RecorderButton).performClick();
        // Polls for at most 500 rounds, idling the main looper and sleeping 1 ms each time, until
        // the timer shows one second; the final assert catches a timer that never got there.
        for (int i = 0; i < 500 && !duration.getText().toString().equals("00:01"); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(1);
        }
        recorder.findViewById(R.id.RecorderButton).performClick();
        assertEquals("00:01", duration.getText().toString());
        assertTrue(recorder.findViewById(R.id.PlayButton).isEnabled());
        recorder.findViewById(R.id.save).performClick();
        return recorder;
    }

    @Test
    public void recordedNoteIsLabelledAndPlaysOnATap() throws Exception {
        assertEquals(RecorderActivity.class.getName(), recorderIntent.getComponent().getClassName());
        // The recorder is told which note to fill through the "id" extra, and the same id must
        // come back in the result.
        assertEquals(note.getId(), recorderIntent.getIntExtra("id", 0));
        Activity recorder = recordAndSave();
        Intent result = shadowOf(recorder).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(recorder).getResultCode());
        assertEquals(note.getId(), result.getIntExtra("id", 0));
        assertEquals(1, result.getIntExtra("duration", 0));
        byte[] mp3 = Files.readAllBytes(Paths.get(result.getStringExtra("uri")));
        assertTrue(mp3.length > 1000);
        // An MPEG audio frame starts with 11 set sync bits: all of the first byte and the top
        // three bits of the second, which rules out a file with a leading tag or raw PCM.
        assertTrue((mp3[0] & 0xff) == 0xff && (mp3[1] & 0xe0) == 0xe0);

        shadowOf(main).receiveResult(recorderIntent, Activity.RESULT_OK, result);
        assertEquals("1s", note.getText());
        // Registers a 1000 ms clip with no preparation delay; without it ShadowMediaPlayer has no
        // info for this path to play.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(result.getStringExtra("uri")),
                new ShadowMediaPlayer.MediaInfo(1000, 0));
        touch(note, MotionEvent.ACTION_DOWN, 10, 10);
        touch(note, MotionEvent.ACTION_UP, 10, 10);
        assertEquals(new PorterDuffColorFilter(Color.RED, PorterDuff.Mode.SRC_IN), note.getColorFilter());
        // 1100 ms passes the 1000 ms clip length, so completion has fired and the tint must be
        // back to black.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertEquals(new PorterDuffColorFilter(Color.BLACK, PorterDuff.Mode.SRC_IN), note.getColorFilter());
    }

    @Test
    public void recordingAgainReplacesTheClipAndLeavingStopsTheRecorder() throws Exception {
        ActivityController<RecorderActivity> recorder = Robolectric.buildActivity(RecorderActivity.class, recorderIntent).setup();
        View record = recorder.get().findViewById(R.id.RecorderButton);
        View play = recorder.get().findViewById(R.id.PlayButton);
        File clip = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/doodle/" + note.getId() + ".mp3");
        // The clip path is derived the same way the test expects the recorder to store it, so
        // registering it here lets the play button work on each take.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(clip.getPath()), new ShadowMediaPlayer.MediaInfo(1000, 0));
        record.performClick();
        record.performClick();
        play.performClick();
        // 600 ms stops inside the 1000 ms clip, so playback is still running when the next click
        // arrives.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        play.performClick();
        record.performClick();
        record.performClick();
        play.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        // The record button must be disabled while the second take plays.
        assertFalse(record.isEnabled());

        play.performClick();
        record.performClick();
        // Recording was started just before the lifecycle is torn down; if the recorder kept
        // writing afterwards, the file would grow during the 200 ms sleep and the two lengths
        // would differ.
        recorder.pause().stop().destroy();
        long length = clip.length();
        Thread.sleep(200);
        assertEquals(length, clip.length());
    }

    @Test
    public void longPressThenSureDeletesTheNote() throws Exception {
        touch(note, MotionEvent.ACTION_DOWN, 10, 10);
        // The hold is real wall-clock time; the main looper is not advanced between the down and
        // up events.
        Thread.sleep(350);
        touch(note, MotionEvent.ACTION_UP, 10, 10);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.sure_delete), shadowOf(dialog).getMessage());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // indexOfChild gives -1 once the note has been removed from the container.
        assertEquals(-1, ((FrameLayout) main.findViewById(R.id.container)).indexOfChild(note));
    }

    @Test
    public void savingWithoutARecordingLeavesTheNoteUnrecorded() {
        ActivityController<RecorderActivity> recorder = Robolectric.buildActivity(RecorderActivity.class, recorderIntent).setup();
        assertFalse(recorder.get().findViewById(R.id.PlayButton).isEnabled());
        // With nothing recorded the play button is disabled and saving must report
        // RESULT_CANCELED.
        recorder.get().findViewById(R.id.save).performClick();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(recorder.get()).getResultCode());
        shadowOf(main).receiveResult(recorderIntent, Activity.RESULT_CANCELED, shadowOf(recorder.get()).getResultIntent());
        assertEquals("", note.getText());
        touch(note, MotionEvent.ACTION_DOWN, 10, 10);
        touch(note, MotionEvent.ACTION_UP, 10, 10);
        // An unrecorded note opens the recorder again on a tap instead of trying to play.
        assertEquals(RecorderActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
