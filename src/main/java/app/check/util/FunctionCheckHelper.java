/*
 * Maps a function-check code string to what the check screens need. navigateToFunctionCheck picks
 * an ARouter route and extras, then opens that screen. getCheckIcons returns the off and on
 * drawable pair for the code's tile. isCheckPassed asks the shared DeviceInfo whether the hardware
 * behind the code is present. All three switch on the same code strings, so a new check code has
 * to be added to each switch it should take part in. None of them keeps state.
 */
package app.check.util;

import app.check.mapping.DeviceInfo;
import com.qualador.jdxzs.common.R;
import com.qualador.jdxzs.common.models.FunctionCheckModel;
import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.launcher.ARouter;

import java.util.LinkedHashMap;
import java.util.Map;

import kotlin.collections.CollectionsKt;
import kotlin.text.StringsKt;

import timber.log.Timber;

public final class FunctionCheckHelper {
  public static final void navigateToFunctionCheck(FunctionCheckModel check, FunctionCheckModel.FunctionCheckType checkType) {
    // The route stays empty for a code not listed below, and the isBlank test then skips
    // navigation entirely.
    String route = "";
    // Switching on a String throws NullPointerException if getCode returns null. This happens
    // outside the try below, so the exception reaches the caller.
    switch (check.getCode()) {
      case "MainCamera":
        route = "/phone_check/camera_front_back_activity";
        break;
      case "FrontCamera":
        route = "/phone_check/camera_check_custom_activity";
        break;
      case "FaceId":
        route = "/phone_check/face_check_activity";
        break;
      case "TouchId":
        route = "/phone_check/fingerprint_check_activity";
        break;
      case "Bluetooth":
        route = "/phone_check/bluetooth_check_activity";
        break;
      // Both sensor codes share one screen, and the key_sensor_type extra added below tells that
      // screen which sensor to test.
      case "LightSensorStatus":
      case "PSensor":
        route = "/phone_check/distance_light_sensor_check_activity";
        break;
      case "Telephony.Status":
        route = "/phone_check/phone_call_check_activity";
        break;
      case "microphone":
        route = "/phone_check/main_mic_activity";
        break;
      // These three codes share the audio screen and are told apart by the mic_audio_check_type
      // extra set below. "microphone" has its own screen but also gets that extra.
      case "speaker":
      case "earpiece":
      case "BackMic":
        route = "/phone_check/audio_check_activity";
        break;
      case "button":
        route = "/phone_check/volume_key_check_activity";
        break;
      case "ScreenDisplay":
        route = "/phone_check/display_check_activity";
        break;
      case "TouchScreen":
        route = "/phone_check/touch_function_activity";
        break;
      case "USBCharge":
        route = "/phone_check/battery_charge_check_activity";
        break;
      case "WIFI":
        route = "/phone_check/wifi_check_activity";
        break;
      case "FlashLightManual":
        route = "/phone_check/flash_light_check_activity";
        break;
      case "GSensor":
        route = "/phone_check/gravity_sensor_check_activity";
        break;
      case "Vibrator":
        route = "/phone_check/vibrator_check_activity";
        break;
      case "Compass":
        route = "/phone_check/compass_check_activity";
        break;
      case "Hide Problem":
        route = "/phone_check/camera_additional_check_activity";
        break;
    }
    if (!StringsKt.isBlank(route)) {
      // Building the Postcard or navigating may throw. Any exception is logged and the check
      // screen is not opened.
      try {
        Postcard postcard = ARouter.getInstance().build(route);
        if ("PSensor".equals(check.getCode()) || "LightSensorStatus".equals(check.getCode())) {
          // The list always holds exactly one entry, the code being opened, whichever branch runs.
          postcard.withStringArrayList("keys_function_check_codes", CollectionsKt.arrayListOf(check.getCode()));
          postcard.withString("key_sensor_type", check.getCode());
        } else {
          postcard.withStringArrayList("keys_function_check_codes", CollectionsKt.arrayListOf(check.getCode()));
        }
        String code = check.getCode();
        // Adds extras per code. Both cameras get a CameraType and the model itself, the audio
        // codes get an AudioCheckType, and "Telephony.Status" gets the model. Other codes get
        // nothing extra.
        switch (code) {
          case "MainCamera":
            postcard.withSerializable("key_camera_type", CameraType.CAMERA_TYPE_BACK);
            postcard.withParcelable("key_camera_value", check);
            break;
          case "FrontCamera":
            postcard.withSerializable("key_camera_type", CameraType.CAMERA_TYPE_FRONT);
            postcard.withParcelable("key_camera_value", check);
            break;
          case "microphone":
            postcard.withSerializable("mic_audio_check_type", AudioCheckType.CHECK_TYPE_MIC);
            break;
          case "speaker":
            postcard.withSerializable("mic_audio_check_type", AudioCheckType.CHECK_TYPE_LOUD_SPEAKER);
            break;
          case "BackMic":
            postcard.withSerializable("mic_audio_check_type", AudioCheckType.CHECK_TYPE_MIC);
            break;
          case "earpiece":
            postcard.withSerializable("mic_audio_check_type", AudioCheckType.CHECK_TYPE_RECEIVER);
            break;
          case "Telephony.Status":
            postcard.withParcelable("key_data_value", check);
            break;
        }
        // function_check_type is added last, and navigation() then starts the screen, so every
        // extra must be on the Postcard before this call.
        postcard.withSerializable("function_check_type", checkType).navigation();
      } catch (Exception ex) {
        Timber.e(ex, "jump 2 specified check");
      }
    }
  }

  /**
   * Returns a new map with exactly two keys, icon and iconColored, in that order. A code not in
   * the switch gets 0 for both.
   */
  public static final Map<String, Integer> getCheckIcons(String code) {
    Map<String, Integer> map = new LinkedHashMap<>();
    int icon = 0;
    int iconColored = 0;
    switch (code) {
      case "MainCamera":
        icon = R.drawable.ic_back_camera_off;
        iconColored = R.drawable.ic_back_camera_on;
        break;
      case "FrontCamera":
        icon = R.drawable.ic_front_camera_off;
        iconColored = R.drawable.ic_front_camera_on;
        break;
      case "FaceId":
      // FaceId shares the fingerprint pair, so both biometric checks show the same tile.
      case "TouchId":
        icon = R.drawable.ic_fingerprint_off;
        iconColored = R.drawable.ic_fingerprint_on;
        break;
      case "Bluetooth":
        icon = R.drawable.ic_bluetooth_off;
        iconColored = R.drawable.ic_bluetooth_on;
        break;
      case "LightSensorStatus":
        icon = R.drawable.ic_light_sensor_off;
        iconColored = R.drawable.ic_light_sensor_on;
        break;
      case "PSensor":
        icon = R.drawable.ic_distance_sensor_off;
        iconColored = R.drawable.ic_distance_sensor_on;
        break;
      case "Telephony.Status":
        icon = R.drawable.ic_voice_off;
        iconColored = R.drawable.ic_voice_on;
        break;
      case "microphone":
        icon = R.drawable.ic_record_off;
        iconColored = R.drawable.ic_record_on;
        break;
      case "speaker":
        icon = R.drawable.ic_loudspeaker_off;
        iconColored = R.drawable.ic_loudspeaker_on;
        break;
      case "BackMic":
        icon = R.drawable.icon_hzmkf_off;
        iconColored = R.drawable.icon_hzmkf_on;
        break;
      case "button":
        icon = R.drawable.ic_key_off;
        iconColored = R.drawable.ic_key_on;
        break;
      case "earpiece":
        icon = R.drawable.ic_receiver_off;
        iconColored = R.drawable.ic_receiver_on;
        break;
      case "ScreenDisplay":
        icon = R.drawable.ic_display_off;
        iconColored = R.drawable.ic_display_on;
        break;
      case "TouchScreen":
        icon = R.drawable.ic_touch_screen_off;
        iconColored = R.drawable.ic_touch_screen_on;
        break;
      case "USBCharge":
        icon = R.drawable.ic_charge_off;
        iconColored = R.drawable.ic_charge_on;
        break;
      case "WIFI":
        icon = R.drawable.ic_wifi_off;
        iconColored = R.drawable.ic_wifi_on;
        break;
      case "FlashLightManual":
        icon = R.drawable.ic_flashlight_off;
        iconColored = R.drawable.ic_flashlight_on;
        break;
      case "GSensor":
        icon = R.drawable.ic_gravity_sensor_off;
        iconColored = R.drawable.ic_gravity_sensor_on;
        break;
      case "Vibrator":
        icon = R.drawable.ic_shake_off;
        iconColored = R.drawable.ic_shake_on;
        break;
      case "Compass":
        icon = R.drawable.ic_compass_off;
        iconColored = R.drawable.ic_compass_on;
        break;
    }
    map.put("icon", Integer.valueOf(icon));
    map.put("iconColored", Integer.valueOf(iconColored));
    return map;
  }

  /**
   * Starts from true, so a code not in the switch counts as passed without any hardware query.
   * Examples are "button", "ScreenDisplay", "TouchScreen", "USBCharge", "BackMic" and "Hide
   * Problem". DeviceInfo is still fetched in that case.
   */
  public static final boolean isCheckPassed(String code) {
    DeviceInfo deviceInfo = DeviceInfo.Companion.getValue();
    boolean passed = true;
    switch (code) {
      case "MainCamera":
        passed = deviceInfo.hasCamera(CameraType.CAMERA_TYPE_BACK);
        break;
      case "FrontCamera":
        passed = deviceInfo.hasCamera(CameraType.CAMERA_TYPE_FRONT);
        break;
      case "FlashLightManual":
        passed = deviceInfo.hasCameraFlash();
        break;
      case "FaceId":
        passed = deviceInfo.hasFaceRecognition();
        break;
      case "TouchId":
        passed = deviceInfo.hasFingerprint();
        break;
      case "Bluetooth":
        passed = deviceInfo.hasBluetooth();
        break;
      case "LightSensorStatus":
        passed = deviceInfo.hasLightSensor();
        break;
      case "PSensor":
        passed = deviceInfo.hasProximitySensor();
        break;
      case "GSensor":
        passed = deviceInfo.hasAccelerometer();
        break;
      case "Telephony.Status":
        passed = deviceInfo.hasTelephony();
        break;
      case "microphone":
        passed = deviceInfo.hasMicrophone();
        break;
      case "speaker":
        // speaker and earpiece both depend only on hasAudioManager, so they pass or fail together.
        passed = deviceInfo.hasAudioManager();
        break;
      case "earpiece":
        passed = deviceInfo.hasAudioManager();
        break;
      case "WIFI":
        passed = deviceInfo.hasWifi();
        break;
      case "Vibrator":
        passed = deviceInfo.hasVibrator();
        break;
      case "Compass":
        passed = deviceInfo.hasCompass();
        break;
    }
    return passed;
  }
}
