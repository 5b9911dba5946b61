// Stand-in for the MP3 recorder library com.czt.mp3recorder, which no registry serves: records the
// microphone through android.media.AudioRecord and encodes it to MP3 with jump3r (a Java LAME port).
package com.czt.mp3recorder;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import de.sciss.jump3r.lowlevel.LameEncoder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class MP3Recorder {
    private static final int SAMPLE_RATE = 44100;
    private final File file;
    private volatile boolean recording;
    private volatile int volume;
    private Thread thread;

    public MP3Recorder(File file) {
        this.file = file;
    }

    /**
     * Starts recording 16-bit mono PCM on its own thread, writing MP3 to the file as it goes.
     */
    public void start() throws IOException {
        if (recording) {
            return;
        }
        final LameEncoder encoder = new LameEncoder(new javax.sound.sampled.AudioFormat(SAMPLE_RATE, 16, 1, true, false),
                64, LameEncoder.CHANNEL_MODE_MONO, LameEncoder.QUALITY_MIDDLE, false);
        final int chunk = encoder.getPCMBufferSize() & ~1;
        final AudioRecord record = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE,
                AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT,
                Math.max(chunk, AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT)));
        final OutputStream out = new FileOutputStream(file);
        record.startRecording();
        recording = true;
        thread = new Thread(new Runnable() {
            @Override
            public void run() {
                byte[] pcm = new byte[chunk];
                byte[] mp3 = new byte[encoder.getMP3BufferSize()];
                try {
                    while (recording) {
                        int n = record.read(pcm, 0, chunk) & ~1;
                        if (n <= 0) {
                            continue;
                        }
                        volume = rms(pcm, n);
                        out.write(mp3, 0, encoder.encodeBuffer(pcm, 0, n, mp3));
                    }
                    out.write(mp3, 0, encoder.encodeFinish(mp3));
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    record.stop();
                    record.release();
                    encoder.close();
                    try {
                        out.close();
                    } catch (IOException ignored) {
                    }
                }
            }
        });
        thread.start();
    }

    /**
     * Stops recording and returns once the file is complete.
     */
    public void stop() {
        recording = false;
        if (thread != null) {
            try {
                thread.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            thread = null;
        }
    }

    /**
     * The root mean square of the last buffer's samples.
     */
    public int getVolume() {
        return volume;
    }

    private static int rms(byte[] pcm, int length) {
        double sum = 0;
        for (int i = 0; i < length; i += 2) {
            short sample = (short) ((pcm[i] & 0xff) | (pcm[i + 1] << 8));
            sum += sample * sample;
        }
        return (int) Math.sqrt(sum / (length / 2));
    }
}
