package app.audio.stream;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Process;

import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;

import timber.log.Timber;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

/**
 * Captures mono 16-bit PCM at 44100 Hz into a raw file. Loudness is measured as the average
 * peak-to-peak spread of the reads.
 */
public final class AudioRecorder {

    public DataOutputStream output;
    public Thread recordThread;
    // Both are shared between the caller and the capture thread.
    public volatile boolean recording;
    public volatile double averageLevel;
    public AudioRecorder.RecorderCallback callback;
    public Runnable recordTask;

    public int bufferSize;
    public AudioRecord recorder;

    /**
     * Any exception while opening the file or starting the thread is printed and reported through
     * onError, if a callback is set.
     */
    public final void startRecording(String path, AudioRecorder.RecorderCallback callback) {
        try {
            this.callback = callback;
            this.openOutput(path);
            this.beginCapture();
        } catch (Exception e) {
            e.printStackTrace();
            if (this.callback != null) {
                this.callback.onError();
            }
        }

    }

    public final void beginCapture() {
        // stopThread always leaves recordThread null, so the check below always passes and every
        // call starts a fresh thread.
        this.stopThread();
        this.recording = true;
        if (this.recordThread == null) {
            Thread thread = this.recordThread = new Thread(this.recordTask);
            thread.start();
        }

    }

    public final void openOutput(String path) throws Exception {
        File file = new File(path);
        // Deleting first means the append-mode stream starts on an empty file.
        if (file.exists()) {
            file.delete();
        }

        file.createNewFile();
        this.output = new DataOutputStream(new FileOutputStream(file, true));
    }

    /**
     * Releases the recorder and the output file; returns whether the average level reached 100.
     */
    public final boolean finishRecording() {
        try {
            // Stopping the thread first lets the capture loop exit and store averageLevel before
            // finally reads it.
            this.stopThread();
            if (this.recorder != null) {
                AudioRecord current = this.recorder;
                if (current != null) {
                    // stop() is only called on an initialized recorder.
                    if (current.getState() == AudioRecord.STATE_INITIALIZED) {
                        current = this.recorder;
                        if (current != null) {
                            current.stop();
                        }
                    }

                    current = this.recorder;
                    if (current != null) {
                        current.release();
                    }
                }
            }

            if (this.output != null) {
                this.output.flush();
                this.output.close();
            }

            // onComplete fires once the thread has stopped and the recorder and file are released,
            // so the file is whole.
            if (this.callback != null) {
                this.callback.onComplete();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Returning from finally discards any exception above, so a result is always returned.
            return this.averageLevel >= 100.0;
        }
    }

    public final void stopThread() {
        try {
            // Cleared first so the capture loop sees the flag and ends on its own.
            this.recording = false;
            Thread thread;
            if (this.recordThread != null) {
                thread = this.recordThread;
                // The worker is waited for, whatever its state, unless this is the worker itself, as
                // when finishRecording is called from the task.
                if (thread != Thread.currentThread()) {
                    try {
                        thread.join();
                    } catch (Exception e) {
                        this.recordThread = null;
                    }
                }
            }

            this.recordThread = null;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            this.recordThread = null;
        }

    }

    public AudioRecorder() {
        this.recordTask = new Runnable() {
            @Override
            public final void run() {
                try {
                    Process.setThreadPriority(Process.THREAD_PRIORITY_URGENT_AUDIO);
                    byte[] buffer = new byte[bufferSize];
                    AudioRecord current = recorder;
                    // A recorder that is not initialized skips capture and goes straight to
                    // finishRecording. After release() it is no longer initialized, so the recorder
                    // built in the constructor serves one capture.
                    if (current != null && current.getState() == AudioRecord.STATE_INITIALIZED) {
                        current = recorder;
                        if (current != null) {
                            current.startRecording();
                        }

                        ArrayList<Integer> differences = new ArrayList<>();

                        while (recording) {
                            if (recorder == null) {
                                continue;
                            }

                            current = recorder;
                            int read;
                            if (current != null) {
                                read = current.read(buffer, 0, bufferSize);
                            } else {
                                read = 0;
                            }

                            // These two read errors are worth retrying; 0 and ERROR end the capture
                            if (read == AudioRecord.ERROR_INVALID_OPERATION || read == AudioRecord.ERROR_BAD_VALUE) {
                                continue;
                            }

                            if (read == 0 || read == AudioRecord.ERROR) {
                                break;
                            }

                            output.write(buffer, 0, read);
                            // Each sample is two little-endian bytes, so read / 2 samples; an odd
                            // trailing byte is left out.
                            short[] samples = PcmConverter.toShorts(buffer, read / 2);
                            Integer difference = null;
                            Short max;
                            if (samples != null) {
                                max = ArraysKt.maxOrNull(samples);
                            } else {
                                max = null;
                            }

                            Short min;
                            if (samples != null) {
                                min = ArraysKt.minOrNull(samples);
                            } else {
                                min = null;
                            }

                            // Spread is max minus min of this read; for example, max 1200 and min
                            // -800 give 2000. It becomes null when min is present but max is not.
                            Integer spread = 0;
                            if (min != null) {
                                if (max != null) {
                                    difference = max.shortValue() - min.shortValue();
                                }

                                spread = difference;
                            }

                            Timber.d("audio recorder read difference = " + spread);
                            // Silent reads (spread 0) and null spreads are left out of the
                            // average.
                            if (spread != null && spread.intValue() != 0) {
                                differences.add(Integer.valueOf(spread.intValue()));
                            }
                        }

                        // Only reached once the loop ends, so the average covers the whole
                        // capture.
                        averageLevel = CollectionsKt.averageOfInt(differences);
                        Timber.d("audio recorder read audioAverage = " + averageLevel);
                        return;
                    }

                    AudioRecorder.this.finishRecording();
                } catch (Exception e) {
                    e.printStackTrace();
                    if (callback != null) {
                        callback.onError();
                    }
                }

            }
        };
        this.bufferSize = AudioRecord.getMinBufferSize(44100, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
        // Rate, channel and encoding match the buffer size query above.
        this.recorder = new AudioRecord(MediaRecorder.AudioSource.MIC, 44100, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT, this.bufferSize);
    }

    public interface RecorderCallback {
        void onError();

        void onComplete();
    }
}
