/*
 * Captures microphone audio as 16 kHz mono 16-bit PCM and passes each chunk to one OnDataReceive
 * callback. The shared instance keeps the recorder and two volatile flags: startRecord sets both
 * and queues a pool worker that initializes the recorder if needed and reads while record is true;
 * stopRecord clears record, waits for the worker to clear isRecording, then stops and releases the
 * recorder.
 */
package com.yj.livestream.util.record;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import com.yj.common.util.LogUtils;

import java.util.Arrays;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AudioRecordUtil {
    private static AudioRecordUtil audioRecordUtil;
    private OnDataReceive onDataReceive;

    private int AUDIO_SOURCE = MediaRecorder.AudioSource.DEFAULT;
    private int SAMPLE_RATE = 16000;
    private int CHANNEL_CONFIG = AudioFormat.CHANNEL_IN_MONO;
    private int AUDIO_FORMAT = AudioFormat.ENCODING_PCM_16BIT;
    /**
     * Smallest buffer the platform accepts for these settings; each read fills up to this many
     * bytes.
     */
    private int BUFFER_SIZE = AudioRecord.getMinBufferSize(SAMPLE_RATE, CHANNEL_CONFIG, AUDIO_FORMAT);

    private volatile boolean record = false;
    private volatile boolean isRecording = false;

    private AudioRecord recorder = null;

    private int THREAD_COUNT = 80;
    private ExecutorService executors = Executors.newFixedThreadPool(THREAD_COUNT);

    public static AudioRecordUtil getInstance() {
        // Creation happens under the class lock, so concurrent first calls get one instance.
        synchronized (AudioRecordUtil.class) {
            if (audioRecordUtil == null) {
                audioRecordUtil = new AudioRecordUtil();
            }
        }
        return audioRecordUtil;
    }

    private AudioRecordUtil() {
    }

    /**
     * Only one callback is kept; with none set, the worker still reads but drops each chunk.
     */
    public void setOnDataReceive(OnDataReceive onDataReceive) {
        this.onDataReceive = onDataReceive;
    }

    public interface OnDataReceive {
        void onReceive(byte[] bytes);
    }

    /**
     * A recorder that fails to initialize is released and dropped before this throws, so the
     * worker ends and the next startRecord initializes again.
     */
    public void init() throws Exception {
        LogUtils.e("BUFFER_SIZE " + BUFFER_SIZE);

        recorder = new AudioRecord(
                AUDIO_SOURCE,
                SAMPLE_RATE,
                CHANNEL_CONFIG,
                AUDIO_FORMAT,
                BUFFER_SIZE);

        if (recorder.getState() != AudioRecord.STATE_INITIALIZED) {
            recorder.release();
            recorder = null;
            throw new Exception("PlatformError");
        }

        recorder.startRecording();
    }

    public void startRecord() {
        // Set before the worker runs, so a stopRecord right after this waits for the worker and
        // its record = false is not undone.
        record = true;
        isRecording = true;
        executors.execute(() -> {
            try {
                LogUtils.e("start record");
                if (null == recorder) {
                    init();
                }

                // wait until the recorder has actually started recording
                while (null == recorder || AudioRecord.RECORDSTATE_RECORDING != recorder.getRecordingState()) ;
                while (record) {
                    // A fresh array each pass, so the callback may keep it after returning.
                    byte[] pcm = new byte[BUFFER_SIZE];
                    int size = recorder.read(pcm, 0, BUFFER_SIZE);
                    if (onDataReceive != null) {
                        // A short read is trimmed so the callback never sees unfilled bytes; if
                        // BUFFER_SIZE were 1280 and read returned 640, the callback gets a
                        // 640-byte array.
                        if (size < BUFFER_SIZE)
                            pcm = Arrays.copyOfRange(pcm, 0, size);
                        onDataReceive.onReceive(pcm);
                    }
                }
                isRecording = false;
            } catch (Exception e) {
                e.printStackTrace();
                // Cleared on failure too, so a stopRecord waiting on isRecording can return.
                isRecording = false;
            }
        });
    }

    public void stopRecord() {
        record = false;
        while (isRecording) ;

        // recorder is null when init failed or no start happened, so stop and release are skipped.
        if (recorder != null) {
            recorder.stop();
            recorder.release();
        }
        recorder = null;
    }
}
