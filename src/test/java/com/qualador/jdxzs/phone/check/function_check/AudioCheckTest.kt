/*
 * Robolectric tests for the audio checks (main microphone, speaker, earpiece and back microphone),
 * plus the AudioRecorder level rule and the AudioPlayer replay. Setup grants the record
 * permission, gives every MediaPlayer a 2000 ms medium, and collects each created player into
 * players. The microphone tests feed a host Tone of a chosen amplitude into ShadowAudioRecord,
 * open the screen by its route, and advance the main looper clock past the recording time. They
 * then read the value and state written for the item. The recorder and player tests drive those
 * classes directly on files in the cache directory.
 */
package com.qualador.jdxzs.phone.check.function_check

import android.Manifest
import android.content.pm.PackageManager
import android.media.AudioManager
import android.media.AudioTrack
import android.media.MediaPlayer
import android.os.Looper
import android.view.View
import android.widget.TextView
import app.audio.stream.AudioPlayer
import app.audio.stream.AudioRecorder
import com.qualador.jdxzs.common.models.FunctionCheckModel.FunctionCheckModelState.STATE_ABNORMAL
import com.qualador.jdxzs.common.models.FunctionCheckModel.FunctionCheckModelState.STATE_CHECKING
import com.qualador.jdxzs.common.models.FunctionCheckModel.FunctionCheckModelState.STATE_NORMAL
import com.qualador.jdxzs.phone.check.R
import host.Checks
import host.Tone
import host.WithStand
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAudioRecord
import org.robolectric.shadows.ShadowMediaPlayer
import java.io.File
import java.time.Duration
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class AudioCheckTest : WithStand() {
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * Filled by the create listener in creation order, so last() is the newest player.
     */
    private val players = mutableListOf<MediaPlayer>()

    @Before
    fun audio() {
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO)
        // Every data source reports a 2000 ms duration and no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(2000, 0) }
        ShadowMediaPlayer.setCreateListener { player, _ -> players += player }
    }

    /** Main microphone: route -> 3 s recording of what it hears -> level passes -> played back -> normal. */
    @Test
    fun mainMicRecordsAndPlaysBack() {
        Checks.device(PackageManager.FEATURE_MICROPHONE)
        // Amplitude 2000 is far above the level rule's limit, so this recording passes.
        val voice = Tone(2000).also { ShadowAudioRecord.setSource(it) }
        val mic = Checks.open<MainMicActivity>("microphone")
        assertEquals(View.VISIBLE, mic.findViewById<View>(R.id.view_content)!!.visibility)
        // The recorder must be reading from the tone before the clock is advanced.
        assertTrue(voice.heard())
        // Three seconds on the clock end the recording. The title then switches to the talking
        // text while the recording plays back.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        assertEquals(app.getString(R.string.audio_talking), mic.findViewById<TextView>(R.id.main_mic_title)!!.text)
        assertTrue(Checks.result("microphone", "1", STATE_NORMAL))
        assertTrue(mic.isFinishing)
    }

    /** Leaving the main microphone check while it records frees the microphone, and no result is written. */
    @Test
    fun leavingMidRecordingFreesTheMic() {
        Checks.device(PackageManager.FEATURE_MICROPHONE)
        val voice = Tone(2000).also { ShadowAudioRecord.setSource(it) }
        Checks.open<MainMicActivity>("microphone")
        assertTrue(voice.heard())
        // Destroyed while recording. The read count must not grow during 100 ms of real time; a
        // real sleep is needed because the reads run off the main looper.
        Checks.controller.pause().stop().destroy()
        val reads = voice.reads
        Thread.sleep(100)
        assertEquals(reads, voice.reads)
        // Even after the 3 s recording time has passed, the item stays STATE_CHECKING, so no
        // result was written.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        assertEquals(STATE_CHECKING, Checks.item("microphone")!!.state)
    }

    /**
     * The main microphone's level rule: the mean peak-to-peak of the reads must reach 100; silence fails. The
     * listener is told once the file is whole.
     */
    @Test
    fun recorderLevelRule() {
        // Each call installs a new tone, records into the same cache file, and returns
        // finishRecording's verdict.
        fun passes(amplitude: Int): Boolean {
            val tone = Tone(amplitude).also { ShadowAudioRecord.setSource(it) }
            val recorder = AudioRecorder()
            val file = File(app.cacheDir, "rule.pcm")
            // Stays -1 if onComplete never runs, which then fails the length check.
            var atComplete = -1L
            recorder.startRecording(file.path, object : AudioRecorder.RecorderCallback {
                override fun onError() {}
                // The length seen at onComplete must equal the final length, so the file is
                // already complete when the callback runs.
                override fun onComplete() { atComplete = file.length() }
            })
            assertTrue(tone.heard())
            return recorder.finishRecording().also { assertEquals(file.length(), atComplete) }
        }
        // Silence and amplitude 49 fail while 50 passes, which pins the limit between 49 and 50.
        assertFalse(passes(0))
        assertFalse(passes(49))
        assertTrue(passes(50))
    }

    /** The player plays a recording again once it has played it to the end. */
    @Test
    fun playerPlaysAgain() {
        // A file of zeroed bytes; the test needs only that playback reaches its end.
        val file = File(app.cacheDir, "again.pcm").apply { writeBytes(ByteArray(8820)) }
        val ends = LinkedBlockingQueue<String>()
        val player = AudioPlayer()
        // Two rounds on one AudioPlayer. The second must complete too, so a player that has
        // finished can start again.
        repeat(2) {
            player.startPlayback(file.path, object : AudioPlayer.PlayerCallback {
                override fun onError() { ends.add("error") }
                override fun onComplete() { ends.add("complete") }
            })
            // poll returns null after 5 s with no callback, which fails the assertion.
            assertEquals("complete", ends.poll(5, TimeUnit.SECONDS))
            // the playback is over once its track is released
            val end = System.currentTimeMillis() + 5000
            // Waits up to 5 s for the track to leave STATE_INITIALIZED, so the next round does not
            // start while the old track is still being released.
            while (player.track.state == AudioTrack.STATE_INITIALIZED && System.currentTimeMillis() < end) Thread.sleep(20)
        }
    }

    /** Speaker and earpiece: the looping test sound on the chosen output, the answer dialog -> list; audio put back. */
    @Test
    fun speakerAndEarpieceAnswers() {
        Checks.device()
        val audio = app.getSystemService(AudioManager::class.java)!!
        // Mode, speakerphone flag and call volume are taken together. They are captured before the
        // checks and compared after them.
        fun routing() = Triple(audio.mode, audio.isSpeakerphoneOn, audio.getStreamVolume(AudioManager.STREAM_VOICE_CALL))
        val before = routing()
        val speaker = Checks.open<MicAudioCheckActivity>("speaker")
        assertEquals(AudioManager.MODE_IN_COMMUNICATION, audio.mode)
        assertTrue(audio.isSpeakerphoneOn)
        // Exactly one player has been created, and it plays the test sound on a loop.
        assertTrue(players.single().let { it.isPlaying && it.isLooping })
        // Hear not clearly gives value "2" and abnormal, and closes the screen.
        Checks.dialogView<View>(speaker, "loud_speaker_check_dialog", R.id.audio_play_hear_not_clearly).performClick()
        assertTrue(Checks.result("speaker", "2", STATE_ABNORMAL))
        assertTrue(speaker.isFinishing)
        // The routing is compared only after destroy, so it must be back to the starting values by
        // the time the screen is destroyed.
        Checks.controller.pause().stop().destroy()
        assertEquals(before, routing())

        val earpiece = Checks.open<MicAudioCheckActivity>("earpiece")
        // The earpiece check uses MODE_IN_CALL with the speakerphone off, and its dialog title
        // names the receiver.
        assertEquals(AudioManager.MODE_IN_CALL, audio.mode)
        assertFalse(audio.isSpeakerphoneOn)
        assertEquals(app.getString(R.string.phone_check_receiver_speaker),
            Checks.dialogView<TextView>(earpiece, "loud_speaker_check_dialog", R.id.audio_play_title).text)
        Checks.dialogView<View>(earpiece, "loud_speaker_check_dialog", R.id.audio_play_hear_normal).performClick()
        assertTrue(Checks.result("earpiece", "1", STATE_NORMAL))
    }

    /** Back microphone: records while the test sound loops for 2 s; a mean spread above 5 is normal, else abnormal. */
    @Test
    fun backMicRecordingRule() {
        Checks.device()
        // Amplitude 3 must give "1" and amplitude 2 must give "2", which places the rule's limit
        // between these two amplitudes.
        for ((amplitude, value) in listOf(3 to "1", 2 to "2")) {
            val tone = Tone(amplitude).also { ShadowAudioRecord.setSource(it) }
            // Each round opens a new screen, so players.last() is the player that screen created.
            val screen = Checks.open<MicAudioCheckActivity>("BackMic")
            assertTrue(players.last().isPlaying)
            assertTrue(tone.heard())
            // Two seconds on the clock end the recording, and the screen writes its result and
            // finishes.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
            assertTrue(Checks.result("BackMic", value, if (value == "1") STATE_NORMAL else STATE_ABNORMAL))
            assertTrue(screen.isFinishing)
        }
    }
}
