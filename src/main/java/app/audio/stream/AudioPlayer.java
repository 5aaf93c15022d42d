package app.audio.stream;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Process;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;

/**
 * Plays a raw mono 16-bit PCM file at 44100 Hz, the format AudioRecorder writes.
 */
public class AudioPlayer {

    public DataInputStream input;
    public Thread playThread;
    public PlayerCallback callback;
    public Runnable playTask;

    public int bufferSize;
    public AudioTrack track;

    public final void openInput(String path) throws Exception {
        File file = new File(path);
        // The stream of an earlier playback is closed before it is replaced.
        if (this.input != null) {
            this.input.close();
        }
        this.input = new DataInputStream(new FileInputStream(file));
    }

    public void startPlayback(String path, PlayerCallback callbackHandler) {
        try {
            // A playback still running is stopped first, so it neither reads the new stream nor
            // reports to the new callback.
            this.stopThread();
            this.callback = callbackHandler;
            this.openInput(path);
            this.beginPlayback();
        } catch (Exception e) {
            PlayerCallback current = this.callback;
            if (current != null) {
                current.onError();
            }
            e.printStackTrace();
        }

    }

    public final void beginPlayback() {
        // stopThread always leaves playThread null, so every call starts a new thread.
        this.stopThread();
        // finishPlayback and a failed playback release the track, so a later playback needs a new
        // one.
        if (this.track.getState() != AudioTrack.STATE_INITIALIZED) {
            this.track = new AudioTrack(AudioManager.STREAM_MUSIC, 44100, AudioFormat.CHANNEL_OUT_MONO,
                    AudioFormat.ENCODING_PCM_16BIT, this.bufferSize * 2, AudioTrack.MODE_STREAM);
        }
        if (this.playThread == null) {
            (this.playThread = new Thread(this.playTask)).start();
        }

    }

    public void finishPlayback() {
        try {
            PlayerCallback current = this.callback;
            if (current != null) {
                current.onComplete();
            }

            // When reached from the playback thread at the end of the file, stopThread finds that
            // thread itself RUNNABLE. It sleeps 500 ms before interrupting it.
            this.stopThread();
            AudioTrack currentTrack = this.track;
            if (currentTrack != null) {
                if (currentTrack.getState() == AudioTrack.STATE_INITIALIZED) {
                    this.track.stop();
                }

                AudioTrack releasing = this.track;
                if (releasing != null) {
                    releasing.release();
                }
            }

            DataInputStream stream = this.input;
            if (stream != null) {
                stream.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public final void stopThread() {
        try {
            Thread thread = this.playThread;
            // Another thread's playback is interrupted and waited for, so it is over on return.
            if (thread != null && thread != Thread.currentThread()) {
                thread.interrupt();
                thread.join();
            } else if (thread != null && Thread.State.RUNNABLE == thread.getState()) {
                try {
                    Thread.sleep(500);
                    this.playThread.interrupt();
                } catch (Exception e) {
                    this.playThread = null;
                }
            }

            this.playThread = null;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            this.playThread = null;
        }

    }

    public AudioPlayer() {
        this.playTask = new Runnable() {
            @Override
            public void run() {
                try {
                    Process.setThreadPriority(Process.THREAD_PRIORITY_URGENT_AUDIO);
                    byte[] data = new byte[AudioPlayer.this.bufferSize];

                    // The loop ends when available() reports nothing left, not on a -1 read. An
                    // interrupted playback (stopped for a new one) ends at once, reporting nothing.
                    while (input.available() > 0) {
                        if (Thread.currentThread().isInterrupted()) {
                            return;
                        }
                        int count = input.read(data);
                        // Only positive counts carry audio data
                        if (count != -3 && count != -2 && count != 0 && count != -1) {
                            // play() runs before every write, so the track starts on the first
                            // chunk.
                            track.play();
                            track.write(data, 0, count);
                        }
                    }

                    AudioPlayer.this.finishPlayback();
                } catch (Exception e) {
                    e.printStackTrace();
                    if (callback != null) {
                        callback.onError();
                    }
                    // The track and the file are released as at the end of a playback.
                    track.release();
                    try {
                        input.close();
                    } catch (Exception closing) {
                        closing.printStackTrace();
                    }
                }

            }
        };
        this.bufferSize = AudioTrack.getMinBufferSize(44100, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT);
        // The track buffer is twice the minimum.
        this.track = new AudioTrack(AudioManager.STREAM_MUSIC, 44100, AudioFormat.CHANNEL_OUT_MONO,
                AudioFormat.ENCODING_PCM_16BIT, this.bufferSize * 2, AudioTrack.MODE_STREAM);
    }

    public interface PlayerCallback {
        void onError();

        void onComplete();
    }
}
