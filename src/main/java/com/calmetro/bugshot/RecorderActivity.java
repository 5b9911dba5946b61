/*
 * Records an MP3 voice note to doodle/<id>.mp3 on external storage, lets the user play it back or
 * pause it, and returns its path, id and length in seconds to the caller. The launching intent
 * must carry a nonzero int extra "id". While recording, two pollers run: a Handler runnable that
 * feeds the recorder's volume into the Volume view, and a Timer that posts ticks to tickHandler to
 * advance the duration label, both once per second. The isRecording and isPlaying flags switch
 * each button between start and stop, and disabling buttons keeps recording and playback from
 * overlapping.
 */
package com.calmetro.bugshot;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;

import com.czt.mp3recorder.MP3Recorder;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

public class RecorderActivity extends Activity {

    private Volume volume;

    /**
     * Period in milliseconds for both the volume poll and the duration tick.
     */
    private final static int VOLUME_TIME = 1000;

    private Handler handler = new Handler();

    private TextView duration;

    private Button recorderButton;

    private Button deleteButton;

    private Button playButton;

    private Button saveButton;

    private MP3Recorder mRecorder;

    private MediaPlayer mediaPlayer;

    private int btnId; // 录音按钮的id
    private String path;

    private Timer timer;
    /**
     * Counted by tickHandler and reset in startRecord. Ticks fire at 0 s, 1 s, 2 s, and so on, so
     * stopping just after 2.5 s leaves 3.
     */
    private int recordDuration = 0;

    /**
     * Result sent on save. It is RESULT_OK once a recording has stopped, and RESULT_CANCELED at
     * first and after delete.
     */
    private int RESULT_CODE = RESULT_CANCELED;
    private boolean isRecording = false;
    private boolean isPlaying = false;

    /**
     * Reposts itself every VOLUME_TIME ms until stopRecord removes it; the integer division turns
     * a reading of 150 into 2.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            volume.setCurrentCount((mRecorder.getVolume() / 60));
            handler.postDelayed(this, VOLUME_TIME);
        }
    };

    /**
     * Built on the main thread during construction, so messages posted from the Timer thread run
     * here and can update views.
     */
    final Handler tickHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    recordDuration++;
                    duration.setText(timeToString(recordDuration));
                    break;
            }
            super.handleMessage(msg);
        }
    };

    final int sdk = Build.VERSION.SDK_INT;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // finish() only schedules closing, so the rest of onCreate still runs when the id is
        // missing.
        btnId = getIntent().getIntExtra("id", 0);
        if (btnId == 0) {
            finish();
        }
        super.onCreate(savedInstanceState);

        // For example, id 7 gives <external storage>/doodle/7.mp3.
        path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/doodle/" + btnId + ".mp3";
        if (!new File(path).exists()) {
            // mkdir creates only the immediate doodle folder, so its parent must already exist.
            new File(path).getParentFile().mkdir();
        }

        // The recorder stays bound to this one file for the activity's life.
        mRecorder = new MP3Recorder(new File(path));

        setContentView(R.layout.activity_recorder);
        volume = (Volume) findViewById(R.id.viewVolume);

        recorderButton = (Button) findViewById(R.id.RecorderButton);
        duration = (TextView) findViewById(R.id.duration);
        saveButton = (Button) findViewById(R.id.save);

        recorderButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isRecording) {
                    startRecord();
                } else {
                    stopRecord();
                }
            }
        });

        playButton = (Button) findViewById(R.id.PlayButton);

        playButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!isPlaying) {
                    startPlay();
                } else {
                    stopPlay();
                }
            }
        });

        deleteButton = (Button) findViewById(R.id.DeleteButton);

        deleteButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The file on disk is left in place; only play, delete and save are disabled.
                playButton.setEnabled(false);
                deleteButton.setEnabled(false);
                deleteButton.getBackground().setColorFilter(getResources().getColor(R.color.unable), PorterDuff.Mode.SRC_IN);
                playButton.getBackground().setColorFilter(getResources().getColor(R.color.unable), PorterDuff.Mode.SRC_IN);
                // A later save then reports no recording.
                RESULT_CODE = RESULT_CANCELED;
                saveButton.setEnabled(false);
            }
        });

        saveButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent resultIntent = new Intent();
                resultIntent.putExtra("uri", path);
                resultIntent.putExtra("id", btnId);
                resultIntent.putExtra("duration", recordDuration);
                // With nothing recorded, the caller still gets the path and id extras, but with
                // RESULT_CANCELED.
                setResult(RESULT_CODE, resultIntent);
                finish();
            }
        });

        findViewById(R.id.back_to).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Leaves without setResult, so the caller sees the Activity default
                // RESULT_CANCELED.
                finish();
            }
        });

        recorderButton.getBackground().setColorFilter(getResources().getColor(R.color.recording), PorterDuff.Mode.SRC_IN);
        deleteButton.getBackground().setColorFilter(getResources().getColor(R.color.unable), PorterDuff.Mode.SRC_IN);
        playButton.getBackground().setColorFilter(getResources().getColor(R.color.unable), PorterDuff.Mode.SRC_IN);

        volume.setCurrentCount(100);

    }

    private void startRecord() {
        try {
            // The new recording overwrites the file, so a player made for the old one is dropped.
            if (mediaPlayer != null) {
                mediaPlayer.release();
                mediaPlayer = null;
            }

            // If this throws IOException, the catch skips the pollers and UI changes, so
            // isRecording stays false.
            mRecorder.start();

            // Daemon timer, so its thread does not keep the process alive.
            timer = new Timer(true);
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    Message message = new Message();
                    message.what = 1;
                    tickHandler.sendMessage(message);

                }
            }, 0, VOLUME_TIME);

            // Starts the volume poll at once instead of after one period.
            handler.postDelayed(runnable, 0);

            // The first Timer message is handled on the main thread only after this method
            // returns, so this reset lands before the first increment.
            recordDuration = 0;

            setBackground(recorderButton, R.drawable.stop_recording);
            recorderButton.getBackground().setColorFilter(getResources().getColor(R.color.recording), PorterDuff.Mode.SRC_IN);
            playButton.setEnabled(false);
            playButton.getBackground().setColorFilter(getResources().getColor(R.color.unable), PorterDuff.Mode.SRC_IN);
            isRecording = true;
            volume.isPlaying = true;
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void setBackground(View v, int rid) {
        // Uses the older setBackgroundDrawable up to API 16 and setBackground above it.
        if (sdk <= Build.VERSION_CODES.JELLY_BEAN) {
            v.setBackgroundDrawable(getResources().getDrawable(rid));
        } else {
            v.setBackground(getResources().getDrawable(rid));
        }
    }

    private void stopRecord() {
        // Only reached while isRecording is true, so timer was set by startRecord.
        mRecorder.stop();
        handler.removeCallbacks(runnable);
        timer.cancel();

        isRecording = false;
        volume.isPlaying = false;
        volume.setCurrentCount(100);
        playButton.setEnabled(true);
        deleteButton.setEnabled(true);
        saveButton.setEnabled(true);
        RESULT_CODE = RESULT_OK;
        setBackground(recorderButton, R.drawable.record);
        recorderButton.getBackground().setColorFilter(getResources().getColor(R.color.recording), PorterDuff.Mode.SRC_IN);
        playButton.getBackground().setColorFilter(getResources().getColor(R.color.black), PorterDuff.Mode.SRC_IN);
        deleteButton.getBackground().setColorFilter(getResources().getColor(R.color.black), PorterDuff.Mode.SRC_IN);
        // Shows the final tick count as mm:ss.
        duration.setText(timeToString(recordDuration));
    }

    private void startPlay() {
        // Marks a newly created player that still needs prepare(); a paused player is already
        // prepared and must not be prepared again.
        boolean createState = false;
        isPlaying = true;

        recorderButton.setEnabled(false);
        recorderButton.getBackground().setColorFilter(getResources().getColor(R.color.unable), PorterDuff.Mode.SRC_IN);
        setBackground(playButton, R.drawable.pause);

        // The player is created and prepared once per recording, then reused, so resuming after
        // pause continues from the pause point.
        if (mediaPlayer == null) {
            try {
                mediaPlayer = createLocalMp3();
            } catch (IOException e) {
                e.printStackTrace();
            }
            createState = true;
        }
        // Reset on every start. After completion, start() on the same player plays again from the
        // beginning.
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                isPlaying = false;
                setBackground(playButton, R.drawable.play);
                recorderButton.setEnabled(true);
                recorderButton.getBackground().setColorFilter(getResources().getColor(R.color.recording), PorterDuff.Mode.SRC_IN);
            }
        });

        try {
            if (createState) {
                mediaPlayer.prepare();
            }
            mediaPlayer.start();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void stopPlay() {
        // Does nothing if no player has been created yet.
        if (mediaPlayer != null) {
            mediaPlayer.pause();
            setBackground(playButton, R.drawable.play);
            isPlaying = false;
            recorderButton.setEnabled(true);
            recorderButton.getBackground().setColorFilter(getResources().getColor(R.color.recording), PorterDuff.Mode.SRC_IN);
        }
    }


    /**
     * Sets the field as well as returning it; the player is left unprepared, and startPlay calls
     * prepare().
     */
    public MediaPlayer createLocalMp3() throws IOException {
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setDataSource(path);
        return mediaPlayer;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the recorder and both pollers before the player is released.
        if (isRecording) {
            stopRecord();
        }
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
    }

    /**
     * Formats seconds as mm:ss, so 125 gives 02:05; minutes are not capped, so 3600 gives 60:00.
     */
    private String timeToString(int time) {
        int m = time / 60;
        int s = time % 60;
        return String.format("%02d:%02d", m, s);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Analytics session tracking; each onResume call is paired with the onPause call below.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

}
