/*
 * Runs one of three audio hardware checks, chosen by an intent extra: microphone, loudspeaker or
 * earpiece receiver. For the microphone, it plays a looping asset on the voice-call stream while
 * an IO coroutine reads PCM from the voice-communication source, measures the peak-to-peak spread
 * of each buffer, and judges the mic by the average spread. For the loudspeaker and receiver, it
 * routes voice-call audio through AudioManager, loops a clip, and lets the user say what they
 * heard in a dialog that cannot be cancelled. Each verdict goes to reportResult, which turns it
 * into a code and a state for updateFunctionChecks and can finish the activity. AudioManager mode,
 * speakerphone and voice-call volume are saved once before the first change and put back in
 * onDestroy.
 */
package com.qualador.jdxzs.phone.check.function_check

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.media.AudioAttributes
import android.media.AudioFormat
import android.media.AudioManager
import android.media.AudioRecord
import android.media.MediaPlayer
import android.media.MediaRecorder
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.TextView

import app.check.DefectLevel
import app.check.StatusResult
import app.util.android.toAppDetailSettings
import app.check.util.AudioCheckType
import app.check.util.CallbackCountDownTimer
import app.audio.stream.PcmConverter

import com.qualador.jdxzs.base.widgets.JdxCheckAlertDialog
import com.qualador.jdxzs.common.models.FunctionCheckModel
import com.qualador.jdxzs.phone.check.R
import com.qualador.jdxzs.phone.check.base.BaseSpecifiedFunctionCheckActivity
import com.alibaba.android.arouter.facade.annotation.Route
import com.hjq.toast.ToastUtils

import logging.util.Logger

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import java.io.File

import pub.devrel.easypermissions.EasyPermissions

/**
 * 音频相关的测试：
 * 1. 麦克风测试（播放音乐并使用手机的麦克风留音判断是否有损坏）
 * 2. 扬声器测试
 * 3. 听筒扬声器测试
 *
 */
@Route(path = "/phone_check/audio_check_activity")
class MicAudioCheckActivity :
        BaseSpecifiedFunctionCheckActivity(),
        EasyPermissions.PermissionCallbacks,
        EasyPermissions.RationaleCallbacks {

    /**
     * Only touched in onDestroy, where a mic check deletes it if it exists.
     */
    private val cacheFile: File by lazy {
        File("$cacheDir/jdx_phone_check_audio_test.wav")
    }

    /**
     * The cast is nullable. onCreate finishes when it is null, and every later use goes through a
     * safe call.
     */
    private val audioManager: AudioManager? by lazy {
        getSystemService(Context.AUDIO_SERVICE) as AudioManager?
    }

    /**
     * Loops until released. It is put on the voice-call stream, so the AudioManager mode and
     * speakerphone setting from configureAudioRoute decide whether it sounds from the loudspeaker
     * or the earpiece. onCreate prepares it only for the loudspeaker and receiver checks.
     */
    private val speakerPlayer: MediaPlayer by lazy {
        MediaPlayer().apply {
            isLooping = true
            // The descriptor is closed once set; the player keeps its own copy.
            assets.openFd("audio_speaker_check.mp3").use {
                setDataSource(it.fileDescriptor, it.startOffset, it.length)
            }
            // Both branches select the voice-call stream. API 21+ does it through AudioAttributes
            // with a legacy stream type; older devices use setAudioStreamType.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                setAudioAttributes(
                        AudioAttributes.Builder().setLegacyStreamType(AudioManager.STREAM_VOICE_CALL)
                                .build()
                )
            } else {
                setAudioStreamType(AudioManager.STREAM_VOICE_CALL)
            }
        }
    }

    /**
     * The sound the microphone is meant to pick up during the mic check. startRecording turns
     * speakerphone on before starting it, and onCreate prepares it only for the mic check.
     */
    private val micPlayer: MediaPlayer by lazy {
        MediaPlayer().apply {
            isLooping = true
            assets.openFd("audio_mic.mp3").use {
                setDataSource(it.fileDescriptor, it.startOffset, it.length)
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                setAudioAttributes(
                        AudioAttributes.Builder().setLegacyStreamType(AudioManager.STREAM_VOICE_CALL)
                                .build()
                )
            } else {
                setAudioStreamType(AudioManager.STREAM_VOICE_CALL)
            }
        }
    }

    /**
     * A missing extra falls back to the microphone check.
     */
    private val checkType: AudioCheckType by lazy {
        intent.getSerializableExtra("mic_audio_check_type") as AudioCheckType?
                ?: AudioCheckType.CHECK_TYPE_MIC
    }

    /**
     * Built by RecorderFactory on first access. If the recorder fails to initialise, its
     * startRecording throws, and startRecording's catch turns that into an abnormal mic result.
     */
    private val audioRecord: AudioRecord by lazy(RecorderFactory)

    /**
     * Null means the user has not answered yet. reportResult maps null to STATE_CHECKING and takes
     * the code from findFunctionValue instead.
     */
    private var loudSpeakerResult: DefectLevel? = null

    /**
     * Same null rule as loudSpeakerResult, but for the earpiece check.
     */
    private var receiverResult: DefectLevel? = null

    /**
     * Null until recordTask, a failed start or a permission refusal sets it. True means the
     * average spread was above 5.
     */
    private var micResult: Boolean? = null

    // Cleared on the main thread while the read loop checks it on an IO thread.
    @Volatile
    private var recording = false

    /**
     * The dismiss listener clears this field, so onDestroy only dismisses a dialog that is still
     * showing.
     */
    private var dialog: JdxCheckAlertDialog? = null

    /**
     * startCheck sets this before showPlaybackDialog. It picks the AudioManager setup in
     * configureAudioRoute and which result field the dialog buttons fill.
     */
    private var audioRoute = AudioRoute.LOUD_SPEAKER

    /** Mode, speakerphone and voice-call volume from before the test changed them; put back in onDestroy. */
    private var audioBackup: Triple<Int, Boolean, Int>? = null

    /**
     * The elvis keeps the first snapshot. configureAudioRoute and startRecording both call this,
     * so a second start, such as after returning from settings, cannot overwrite the real original
     * values with test values. With no AudioManager nothing is saved and onDestroy restores
     * nothing.
     */
    private fun backupAudio() {
        audioManager?.let {
            audioBackup = audioBackup ?: Triple(it.mode, it.isSpeakerphoneOn, it.getStreamVolume(AudioManager.STREAM_VOICE_CALL))
        }
    }

    /**
     * An object implementing () -> AudioRecord, so it can be handed to lazy() directly. API 23+
     * uses the builder with a channel mask; older devices use the constructor with a channel
     * config. Both ask for 44.1 kHz, 16-bit mono, the voice-communication source and BUFFER_SIZE
     * bytes.
     */
    private object RecorderFactory : () -> AudioRecord {
        override fun invoke(): AudioRecord {
            return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                AudioRecord.Builder()
                        .setAudioFormat(
                                AudioFormat.Builder()
                                        .setEncoding(PCM_FORMAT)
                                        .setChannelMask(CHANNEL_MASK)
                                        .setSampleRate(SAMPLE_RATE_IN_HZ)
                                        .build()
                        )
                        .setAudioSource(MediaRecorder.AudioSource.VOICE_COMMUNICATION)
                        .setBufferSizeInBytes(BUFFER_SIZE)
                        .build()
            } else AudioRecord(
                    MediaRecorder.AudioSource.VOICE_COMMUNICATION, SAMPLE_RATE_IN_HZ,
                    CHANNEL_CONFIG, PCM_FORMAT,
                    BUFFER_SIZE
            )
        }
    }


    companion object {
        /**
         * At 44100 Hz, 16-bit mono, one second of audio is 88,200 bytes.
         */
        private const val SAMPLE_RATE_IN_HZ = 44100
        private const val PCM_FORMAT = AudioFormat.ENCODING_PCM_16BIT
        private const val CHANNEL_CONFIG = AudioFormat.CHANNEL_IN_MONO
        private const val CHANNEL_MASK = AudioFormat.CHANNEL_IN_MONO
        /**
         * Compared in the EasyPermissions callbacks to tell the microphone request apart.
         */
        private const val REQUEST_AUDIO_CODE = 1366
        /**
         * onActivityResult restarts the check when this request code comes back.
         */
        private const val REQUEST_APP_DETAIL_SETTING = 903
        /**
         * Twice the platform minimum. For example, a minimum of 3,584 bytes gives 7,168 bytes,
         * which is 3,584 samples or about 81 ms of audio per read.
         */
        private val BUFFER_SIZE = AudioRecord.getMinBufferSize(SAMPLE_RATE_IN_HZ, CHANNEL_CONFIG, PCM_FORMAT) * 2
    }

    /**
     * Runs on an IO coroutine because AudioRecord.read blocks. It loops while recording is true,
     * so it ends when the timer callback, stopAndReleaseRecorder or onStop clears the flag. After
     * the loop it decides micResult from the spreads collected, releases both the recorder and the
     * player, then reports and finishes.
     */
    private val recordTask by lazy {
        Runnable {
            val audioData = ByteArray(BUFFER_SIZE)
            val differenceList = arrayListOf<Int>()
            try {
                while (recording) {
                    val readResult = audioRecord.read(audioData, 0, BUFFER_SIZE)
                    Logger.i("audio recorder read result = $readResult")
                    // readResult counts bytes, so it is halved to get the number of 16-bit
                    // samples.
                    val shorts = PcmConverter.toShorts(audioData, readResult / 2)
                    // Short.minus gives an Int, so the spread cannot overflow; it ranges from 0 to
                    // 65,535. Samples [-12, 5, 30] give 30 - (-12) = 42. A null or empty sample
                    // array gives 0.
                    val max = shorts?.maxOrNull()
                    val min = shorts?.minOrNull()
                    val difference = if (min != null) max?.minus(min) else 0
                    Logger.i("audio recorder read difference = $difference")
                    // Spreads of 0 (a flat buffer or no data) are dropped, so they never pull the
                    // average down.
                    if (difference != null && difference != 0) {
                        differenceList.add(difference)
                    }
                }
                val resultAverage = differenceList.average()
                Logger.i("audio recorder read resultAverage = $resultAverage")
                // 没有任何有效采样（全部静音）时 average 为 NaN，同样视为异常
                if (differenceList.isEmpty() || resultAverage <= 5) {
                    // The recorder is released first, which also clears recording, then the
                    // player; the result is stored before reportResult reads it.
                    stopAndReleaseRecorder()
                    micResult = false
                    stopAndReleaseMic()
                    reportResult(true)
                } else {
                    stopAndReleaseRecorder()
                    micResult = true
                    stopAndReleaseMic()
                    reportResult(true)
                }
            } catch (e: Exception) {
                // Any exception from reading or converting counts as a faulty microphone, with the
                // same cleanup as the normal path.
                e.printStackTrace()
                stopAndReleaseRecorder()
                stopAndReleaseMic()
                micResult = false
                reportResult(true)
            }
        }
    }

    /**
     * Runs for 2000 ms in 1000 ms steps and is started only after recording is true. The first
     * lambda clears recording, which stops recordTask's loop; the second does nothing.
     */
    private val countDownTimer by lazy {
        CallbackCountDownTimer(2000L, 1000L, { recording = false }, { })
    }

    /**
     * Called from onCreate, onPermissionsGranted and onActivityResult after a settings visit. The
     * mic path rechecks the permission each time.
     */
    private fun startCheck() {
        when (checkType) {
            AudioCheckType.CHECK_TYPE_MIC -> {
                checkPermissionAndRecord()
            }
            AudioCheckType.CHECK_TYPE_LOUD_SPEAKER -> {
                audioRoute = AudioRoute.LOUD_SPEAKER
                showPlaybackDialog()
            }
            AudioCheckType.CHECK_TYPE_RECEIVER -> {
                audioRoute = AudioRoute.RECEIVER
                showPlaybackDialog()
            }
        }
    }

    /**
     * backupAudio must run before the mode and speakerphone changes, or the snapshot would hold
     * test values. With speakerphone off and MODE_IN_CALL, the voice-call stream plays from the
     * earpiece.
     */
    private fun configureAudioRoute() {
        // 设置扬声器类型
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            speakerPlayer.setAudioAttributes(
                    AudioAttributes.Builder().setLegacyStreamType(AudioManager.STREAM_VOICE_CALL)
                            .build()
            )
        } else {
            speakerPlayer.setAudioStreamType(AudioManager.STREAM_VOICE_CALL)
        }
        // 设置播放类型
        backupAudio()
        when (audioRoute) {
            AudioRoute.LOUD_SPEAKER -> {
                audioManager?.mode = AudioManager.MODE_IN_COMMUNICATION
                audioManager?.isSpeakerphoneOn = true
            }
            AudioRoute.RECEIVER -> {
                audioManager?.mode = AudioManager.MODE_IN_CALL
                audioManager?.isSpeakerphoneOn = false
            }
        }

        // A null AudioManager gives 0 here, but the safe call below then skips setStreamVolume.
        // The volume is raised to the maximum, and flag 0 shows no volume UI.
        val maxVolume = audioManager?.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL) ?: 0
        Logger.i("audio manager max volume = $maxVolume")
        audioManager?.setStreamVolume(AudioManager.STREAM_VOICE_CALL, maxVolume, 0)
    }

    private fun startRecording() {
        // Prevents a second recorder start and a second read coroutine on the shared recorder.
        if (recording) {
            Logger.i("is recording now!")
            return
        }
        try {
            backupAudio()
            audioManager.also {
                it?.mode = AudioManager.MODE_IN_COMMUNICATION
                it?.isSpeakerphoneOn = true
                // Integer division: a maximum of 7 gives 3.
                val maxVolume = it?.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL) ?: 0
                it?.setStreamVolume(AudioManager.STREAM_VOICE_CALL, maxVolume / 2, 0)
            }
            audioRecord.startRecording()
            micPlayer.start()
            // Set only after both starts succeed. If either throws, the catch records an abnormal
            // mic and finishes. The flag must be true before the coroutine runs, or the loop would
            // exit at once.
            recording = true
            countDownTimer.start()
            CoroutineScope(Dispatchers.IO).launch {
                recordTask.run()
            }
        } catch (e: Exception) {
            Logger.w(e, "start audio recording")
            stopAndReleaseRecorder()
            stopAndReleaseMic()
            micResult = false
            reportResult(true)
        }
    }

    /**
     * When permission is missing, EasyPermissions shows the rationale and asks. The outcome
     * arrives in onPermissionsGranted, onPermissionsDenied or onRationaleDenied.
     */
    private fun checkPermissionAndRecord() {
        if (EasyPermissions.hasPermissions(this, Manifest.permission.RECORD_AUDIO)) {
            startRecording()
        } else {
            EasyPermissions.requestPermissions(
                    this,
                    getString(R.string.phone_check_audio_record_rationale_msg),
                    REQUEST_AUDIO_CODE,
                    Manifest.permission.RECORD_AUDIO
            )
        }
    }

    /**
     * The layout's default texts are for the loudspeaker; the receiver check overrides only the
     * title, image and tip. The route is set before the clip starts, so playback begins on the
     * intended output.
     */
    private fun showPlaybackDialog() {
        configureAudioRoute()
        val layout = LayoutInflater.from(this).inflate(R.layout.audio_play_check_dialog_layout, null)
        layout.findViewById<TextView>(R.id.audio_play_title)?.apply {
            if (checkType == AudioCheckType.CHECK_TYPE_RECEIVER) {
                setText(R.string.phone_check_receiver_speaker)
            }
        }
        layout.findViewById<ImageView>(R.id.audio_play_img)?.apply {
            if (checkType == AudioCheckType.CHECK_TYPE_RECEIVER) {
                setImageResource(R.drawable.ic_receiver)
            }
        }
        layout.findViewById<TextView>(R.id.audio_play_tip)?.apply {
            if (checkType == AudioCheckType.CHECK_TYPE_RECEIVER) {
                setText(R.string.phone_check_receiver_speaker_tip_msg)
            }
        }
        // The three buttons map to NORMAL, NOT_CLEAR and ABNORMAL for the current route. Each one
        // stops the clip, stores the answer, dismisses the dialog, then reports and finishes.
        layout.findViewById<TextView>(R.id.audio_play_hear_normal)?.apply {
            setOnClickListener {
                if (audioRoute == AudioRoute.LOUD_SPEAKER) {
                    Logger.i("loud speaker is normal")
                    stopAndReleaseSpeaker()
                    loudSpeakerResult = DefectLevel.NORMAL
                    dialog?.dismiss()
                    reportResult(true)
                } else {
                    Logger.i("receiver is normal")
                    stopAndReleaseSpeaker()
                    receiverResult = DefectLevel.NORMAL
                    dialog?.dismiss()
                    reportResult(true)
                }
            }
        }
        layout.findViewById<TextView>(R.id.audio_play_hear_not_clearly)?.apply {
            setOnClickListener {
                if (audioRoute == AudioRoute.LOUD_SPEAKER) {
                    Logger.i("loud speaker is not clear")
                    stopAndReleaseSpeaker()
                    loudSpeakerResult = DefectLevel.NOT_CLEAR
                    dialog?.dismiss()
                    reportResult(true)
                } else {
                    Logger.i("receiver is not clear")
                    stopAndReleaseSpeaker()
                    receiverResult = DefectLevel.NOT_CLEAR
                    dialog?.dismiss()
                    reportResult(true)
                }
            }
        }
        layout.findViewById<TextView>(R.id.audio_play_not_hear)?.apply {
            setOnClickListener {
                if (audioRoute == AudioRoute.LOUD_SPEAKER) {
                    Logger.i("loud speaker is abnormal")
                    stopAndReleaseSpeaker()
                    loudSpeakerResult = DefectLevel.ABNORMAL
                    dialog?.dismiss()
                    reportResult(true)
                } else {
                    Logger.i("receiver is abnormal")
                    stopAndReleaseSpeaker()
                    receiverResult = DefectLevel.ABNORMAL
                    dialog?.dismiss()
                    reportResult(true)
                }
            }
        }
        // Because it cannot be cancelled, these buttons are the only way to give an answer.
        dialog = JdxCheckAlertDialog.newInstance()
                .setContentView(layout)
                .apply {
                    isCancelable = false
                    setDismissListener {
                        this@MicAudioCheckActivity.dialog = null
                    }
                }
                .apply {
                    show(supportFragmentManager, "loud_speaker_check_dialog")
                }
        speakerPlayer.start()
    }

    /**
     * Called from both the IO thread and the main thread. The finally block clears recording even
     * when stop throws, so the read loop still ends.
     */
    private fun stopAndReleaseRecorder() {
        try {
            audioRecord.stop()
            audioRecord.release()
        } catch (e: Exception) {
            Logger.e("stop audio recorder error: $e")
        } finally {
            recording = false
        }
    }

    /**
     * May run twice for one player: once from a dialog button, then again in onDestroy. Exceptions
     * are logged, not thrown.
     */
    private fun stopAndReleaseSpeaker() {
        try {
            speakerPlayer.pause()
            speakerPlayer.stop()
            speakerPlayer.reset()
            speakerPlayer.release()
        } catch (e: Exception) {
            Logger.e("stop media player error: $e")
        }
    }

    /**
     * Like stopAndReleaseSpeaker, but for the mic clip. It runs from recordTask, from
     * startRecording's failure path and again in onDestroy.
     */
    private fun stopAndReleaseMic() {
        try {
            micPlayer.pause()
            micPlayer.stop()
            micPlayer.reset()
            micPlayer.release()
        } catch (e: Exception) {
            Logger.e("stop mic media player error: $e")
        }
    }

    /**
     * Called with false from onCreate to publish the in-progress state without finishing; every
     * other call passes true. The code is the stored verdict, or findFunctionValue with the key
     * for that check when no verdict exists. For example, a loudspeaker answer of NOT_CLEAR gives
     * NOT_CLEAR.code here and STATE_ABNORMAL below.
     */
    private fun reportResult(report: Boolean) {
        val code = when (checkType) {
            AudioCheckType.CHECK_TYPE_MIC -> {
                when {
                    micResult == null -> {
                        findFunctionValue("microphone")
                    }
                    // Reached only with a non-null micResult, because the branch above takes null.
                    micResult!! -> {
                        StatusResult.NORMAL.code
                    }
                    else -> {
                        StatusResult.ABNORMAL.code
                    }
                }
            }
            AudioCheckType.CHECK_TYPE_LOUD_SPEAKER -> {
                loudSpeakerResult?.code ?: findFunctionValue("speaker")
            }
            AudioCheckType.CHECK_TYPE_RECEIVER -> {
                receiverResult?.code ?: findFunctionValue("earpiece")
            }
        }

        // Any DefectLevel other than NORMAL, including NOT_CLEAR, maps to STATE_ABNORMAL.
        val state = when (checkType) {
            AudioCheckType.CHECK_TYPE_MIC -> {
                when (micResult) {
                    null -> {
                        FunctionCheckModel.FunctionCheckModelState.STATE_CHECKING
                    }
                    true -> {
                        FunctionCheckModel.FunctionCheckModelState.STATE_NORMAL
                    }
                    else -> {
                        FunctionCheckModel.FunctionCheckModelState.STATE_ABNORMAL
                    }
                }
            }
            AudioCheckType.CHECK_TYPE_LOUD_SPEAKER -> {
                when (loudSpeakerResult) {
                    null -> {
                        FunctionCheckModel.FunctionCheckModelState.STATE_CHECKING
                    }
                    DefectLevel.NORMAL -> {
                        FunctionCheckModel.FunctionCheckModelState.STATE_NORMAL
                    }
                    else -> {
                        FunctionCheckModel.FunctionCheckModelState.STATE_ABNORMAL
                    }
                }
            }
            AudioCheckType.CHECK_TYPE_RECEIVER -> {
                when (receiverResult) {
                    null -> {
                        FunctionCheckModel.FunctionCheckModelState.STATE_CHECKING
                    }
                    DefectLevel.NORMAL -> {
                        FunctionCheckModel.FunctionCheckModelState.STATE_NORMAL
                    }
                    else -> {
                        FunctionCheckModel.FunctionCheckModelState.STATE_ABNORMAL
                    }
                }
            }
        }
        updateFunctionChecks(listOf(code), listOf(state))
        if (report) {
            finish()
        }
    }

    /**
     * Returns 0 as the layout id. The dialogs and toasts shown by this class are its own UI.
     */
    override fun getLayoutResId(): Int = 0

    override fun hasToolbar(): Boolean = false

    override fun getScreenOrientation(): Int {
        // Unspecified orientation on API 26 only; portrait on every other level.
        return if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED else ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
    }

    /**
     * Each player is prepared before startCheck can call start. Only the player for the selected
     * check is prepared. The CHECKING state is published before the test begins.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContainerBackground(android.R.color.transparent)
        if (audioManager == null) {
            finish()
        }
        if (checkType == AudioCheckType.CHECK_TYPE_LOUD_SPEAKER || checkType == AudioCheckType.CHECK_TYPE_RECEIVER) {
            speakerPlayer.prepare()
        }
        if (checkType == AudioCheckType.CHECK_TYPE_MIC) {
            micPlayer.prepare()
        }
        if (checkType == AudioCheckType.CHECK_TYPE_LOUD_SPEAKER) {
            if (audioManager?.ringerMode == AudioManager.RINGER_MODE_SILENT) {
                ToastUtils.show(R.string.phone_check_silent_tip_msg)
            }
        }
        reportResult(false)
        startCheck()
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Coming back from app settings reruns startCheck, which checks the permission again.
        if (requestCode == REQUEST_APP_DETAIL_SETTING) {
            startCheck()
        }
    }

    /**
     * Stops the recorder without releasing it and pauses the clip. Clearing recording ends
     * recordTask's loop, which then judges from the buffers read so far and finishes the activity.
     */
    override fun onStop() {
        if (checkType == AudioCheckType.CHECK_TYPE_MIC) {
            try {
                if (recording) {
                    audioRecord.stop()
                }
                if (micPlayer.isPlaying) {
                    micPlayer.pause()
                }
            } catch (e: Exception) {
                Logger.w(e, "onStop stop audio recorder")
            } finally {
                recording = false
            }
        }
        super.onStop()
    }

    override fun onDestroy() {
        if (checkType == AudioCheckType.CHECK_TYPE_MIC) {
            // Runs even if recording never started; a throw from stop or release is caught and
            // logged. The mic player is released too, even if it never played.
            stopAndReleaseRecorder()
            stopAndReleaseMic()
            if (cacheFile.exists()) {
                cacheFile.deleteRecursively()
            }
        } else {
            // Dismisses the playback dialog if it is still showing.
            stopAndReleaseSpeaker()
            dialog?.dismiss()
        }
        // Runs only if a snapshot was taken, so a check that never changed audio settings leaves
        // them alone.
        audioBackup?.let { (mode, speakerphone, volume) ->
            audioManager?.mode = mode
            audioManager?.isSpeakerphoneOn = speakerphone
            audioManager?.setStreamVolume(AudioManager.STREAM_VOICE_CALL, volume, 0)
        }
        super.onDestroy()
    }

    /**
     * Only logs; EasyPermissions goes on to make the request itself.
     */
    override fun onRationaleAccepted(requestCode: Int) {
        Logger.i("onRationaleAccepted")
    }

    override fun onRationaleDenied(requestCode: Int) {
        Logger.i("onRationaleDenied")
        // Refusing the rationale counts the microphone as abnormal and finishes.
        if (requestCode == REQUEST_AUDIO_CODE) {
            Logger.i("audio record permission denied")
            ToastUtils.show(R.string.common_mic_perm_denied)
            micResult = false
            reportResult(true)
        }
    }

    override fun onPermissionsGranted(requestCode: Int, perms: MutableList<String>) {
        if (requestCode == REQUEST_AUDIO_CODE) {
            // Rerunning startCheck checks the permission again and, for the mic check, starts
            // recording.
            startCheck()
        }
    }

    override fun onPermissionsDenied(requestCode: Int, perms: MutableList<String>) {
        if (requestCode == REQUEST_AUDIO_CODE) {
            // After a permanent denial, Cancel records an abnormal mic and finishes. The settings
            // button leaves, and the return comes through onActivityResult. Otherwise the request
            // is simply repeated.
            if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
                JdxCheckAlertDialog.newInstance().apply {
                    setTitle(R.string.phone_check_audio_record)
                    setMessage(R.string.phone_check_audio_record_rationale_msg)
                    setNegative(R.string.cancel) {
                        Logger.i("audio record permission denied")
                        ToastUtils.show(R.string.common_mic_perm_denied)
                        micResult = false
                        reportResult(true)
                    }
                    setPositive(R.string.common_to_settings) {
                        toAppDetailSettings()
                    }
                }.show(supportFragmentManager, "audio_record_perm_request_dialog")
            } else {
                checkPermissionAndRecord()
            }
        }
    }

    /**
     * Used by configureAudioRoute to set up AudioManager and by the dialog buttons to choose which
     * result field to fill.
     */
    enum class AudioRoute {
        LOUD_SPEAKER,
        RECEIVER
    }

}
