/*
 * startRecording opens the file and microphone and starts a thread that copies samples, paced to
 * real time; stopRecording clears the flag, joins that thread and rethrows any write or close
 * error it kept.
 */
package silicar.brady.libmp3lame.util;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import java.io.FileOutputStream;
import java.io.IOException;

/** Stand-in for the native MP3 recorder, which can't be had: it records the microphone and writes the raw PCM (44.1 kHz, mono, 16-bit) to the file unencoded. */
public class Mp3RecorderG {
    private static final int SAMPLE_RATE = 44100;
    private static final int BYTES_PER_SECOND = SAMPLE_RATE * 2;

    private final String filePath;
    private volatile boolean recording;
    private Thread thread;
    private IOException writeError;

    public Mp3RecorderG(String filePath) {
        this.filePath = filePath;
    }

    public void startRecording() throws IOException {
        if (recording) {
            return;
        }
        final int bufferSize = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT);
        final AudioRecord audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE,
                AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
        final FileOutputStream out = new FileOutputStream(filePath);
        audioRecord.startRecording();
        recording = true;
        thread = new Thread(new Runnable() {
            @Override
            public void run() {
                byte[] buffer = new byte[bufferSize];
                long start = System.currentTimeMillis();
                long written = 0;
                try {
                    while (recording) {
                        int read = audioRecord.read(buffer, 0, buffer.length);
                        if (read < 0) {
                            break;
                        }
                        out.write(buffer, 0, read);
                        written += read;
                        // a source that answers at once is held to the real-time rate
                        long ahead = written * 1000 / BYTES_PER_SECOND - (System.currentTimeMillis() - start);
                        if (ahead > 0) {
                            Thread.sleep(ahead);
                        }
                    }
                } catch (IOException e) {
                    writeError = e;
                } catch (InterruptedException e) {
                    // stopped
                } finally {
                    audioRecord.stop();
                    audioRecord.release();
                    try {
                        out.close();
                    } catch (IOException e) {
                        writeError = e;
                    }
                }
            }
        }, "Mp3RecorderG");
        thread.start();
    }

    public void stopRecording() throws IOException {
        if (!recording) {
            return;
        }
        recording = false;
        try {
            thread.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        if (writeError != null) {
            throw writeError;
        }
    }

    public boolean isRecording() {
        return recording;
    }
}
