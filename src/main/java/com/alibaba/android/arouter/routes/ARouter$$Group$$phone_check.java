/*
 * Fills ARouter's path table for the phone_check group, linking each device-check screen path to
 * the Activity class that runs it. ARouter calls loadInto with its shared route map once it needs
 * this group, having found this class through ARouter$$Root$$phone_check. Every entry has the same
 * shape: an ACTIVITY route type, the path repeated as key and argument, group phone_check, a null
 * parameter-type map, and the same trailing -1 and -2147483648 values.
 */
package com.alibaba.android.arouter.routes;

import com.qualador.jdxzs.phone.check.additional_check.CameraAdditionalCheckActivity;
import com.qualador.jdxzs.phone.check.function_check.BatteryChargeCheckActivity;
import com.qualador.jdxzs.phone.check.function_check.BluetoothCheckActivity;
import com.qualador.jdxzs.phone.check.function_check.CameraCheckActivity;
import com.qualador.jdxzs.phone.check.function_check.CameraCustomCheckActivity;
import com.qualador.jdxzs.phone.check.function_check.CameraFrontBackActivity;
import com.qualador.jdxzs.phone.check.function_check.CompassCheckActivity;
import com.qualador.jdxzs.phone.check.function_check.DisplayCheckActivity;
import com.qualador.jdxzs.phone.check.function_check.DistanceLightSensorCheckActivity;
import com.qualador.jdxzs.phone.check.function_check.FaceIdCheckActivity;
import com.qualador.jdxzs.phone.check.function_check.FingerPrintCheckActivity;
import com.qualador.jdxzs.phone.check.function_check.FlashLightCheckActivity;
import com.qualador.jdxzs.phone.check.function_check.GravitySensorCheckActivity;
import com.qualador.jdxzs.phone.check.function_check.MainMicActivity;
import com.qualador.jdxzs.phone.check.function_check.MicAudioCheckActivity;
import com.qualador.jdxzs.phone.check.function_check.PhoneCallCheckActivity;
import com.qualador.jdxzs.phone.check.function_check.VibratorCheckActivity;
import com.qualador.jdxzs.phone.check.function_check.VolumeKeyCheckActivity;
import com.qualador.jdxzs.phone.check.function_check.WiFiCheckActivity;
import com.qualador.jdxzs.phone.check.ui.TouchFunctionActivity;
import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;

import java.util.Map;

/**
 * Holds no state; all work happens in loadInto, so calling it again just rewrites the same twenty
 * entries.
 */
public class ARouter$$Group$$phone_check implements IRouteGroup {
  @Override
  public void loadInto(Map<String, RouteMeta> atlas) {
    // Path names do not always echo the class: audio_check_activity opens MicAudioCheckActivity,
    // so callers must use the path string exactly as written here.
    atlas.put("/phone_check/audio_check_activity", RouteMeta.build(RouteType.ACTIVITY, MicAudioCheckActivity.class, "/phone_check/audio_check_activity", "phone_check", null, -1, -2147483648));
    atlas.put("/phone_check/battery_charge_check_activity", RouteMeta.build(RouteType.ACTIVITY, BatteryChargeCheckActivity.class, "/phone_check/battery_charge_check_activity", "phone_check", null, -1, -2147483648));
    atlas.put("/phone_check/bluetooth_check_activity", RouteMeta.build(RouteType.ACTIVITY, BluetoothCheckActivity.class, "/phone_check/bluetooth_check_activity", "phone_check", null, -1, -2147483648));
    // CameraAdditionalCheckActivity comes from the additional_check package, yet it shares the
    // phone_check group with the function_check screens.
    atlas.put("/phone_check/camera_additional_check_activity", RouteMeta.build(RouteType.ACTIVITY, CameraAdditionalCheckActivity.class, "/phone_check/camera_additional_check_activity", "phone_check", null, -1, -2147483648));
    // Each entry references its class literal directly, so a missing or renamed target class fails
    // at compile time rather than when the route is opened.
    atlas.put("/phone_check/camera_check_activity", RouteMeta.build(RouteType.ACTIVITY, CameraCheckActivity.class, "/phone_check/camera_check_activity", "phone_check", null, -1, -2147483648));
    // Word order differs from the class name: the path is camera_check_custom_activity while the
    // class is CameraCustomCheckActivity, so a path built from the class name would not match.
    atlas.put("/phone_check/camera_check_custom_activity", RouteMeta.build(RouteType.ACTIVITY, CameraCustomCheckActivity.class, "/phone_check/camera_check_custom_activity", "phone_check", null, -1, -2147483648));
    atlas.put("/phone_check/camera_front_back_activity", RouteMeta.build(RouteType.ACTIVITY, CameraFrontBackActivity.class, "/phone_check/camera_front_back_activity", "phone_check", null, -1, -2147483648));
    atlas.put("/phone_check/compass_check_activity", RouteMeta.build(RouteType.ACTIVITY, CompassCheckActivity.class, "/phone_check/compass_check_activity", "phone_check", null, -1, -2147483648));
    atlas.put("/phone_check/display_check_activity", RouteMeta.build(RouteType.ACTIVITY, DisplayCheckActivity.class, "/phone_check/display_check_activity", "phone_check", null, -1, -2147483648));
    atlas.put("/phone_check/distance_light_sensor_check_activity", RouteMeta.build(RouteType.ACTIVITY, DistanceLightSensorCheckActivity.class, "/phone_check/distance_light_sensor_check_activity", "phone_check", null, -1, -2147483648));
    // face_check_activity maps to FaceIdCheckActivity; Map.put silently replaces an earlier entry
    // with the same key, so each new path must be unique within this group.
    atlas.put("/phone_check/face_check_activity", RouteMeta.build(RouteType.ACTIVITY, FaceIdCheckActivity.class, "/phone_check/face_check_activity", "phone_check", null, -1, -2147483648));
    atlas.put("/phone_check/fingerprint_check_activity", RouteMeta.build(RouteType.ACTIVITY, FingerPrintCheckActivity.class, "/phone_check/fingerprint_check_activity", "phone_check", null, -1, -2147483648));
    atlas.put("/phone_check/flash_light_check_activity", RouteMeta.build(RouteType.ACTIVITY, FlashLightCheckActivity.class, "/phone_check/flash_light_check_activity", "phone_check", null, -1, -2147483648));
    atlas.put("/phone_check/gravity_sensor_check_activity", RouteMeta.build(RouteType.ACTIVITY, GravitySensorCheckActivity.class, "/phone_check/gravity_sensor_check_activity", "phone_check", null, -1, -2147483648));
    atlas.put("/phone_check/main_mic_activity", RouteMeta.build(RouteType.ACTIVITY, MainMicActivity.class, "/phone_check/main_mic_activity", "phone_check", null, -1, -2147483648));
    atlas.put("/phone_check/phone_call_check_activity", RouteMeta.build(RouteType.ACTIVITY, PhoneCallCheckActivity.class, "/phone_check/phone_call_check_activity", "phone_check", null, -1, -2147483648));
    // TouchFunctionActivity comes from the ui package, not function_check, but is routed under
    // phone_check like the rest.
    atlas.put("/phone_check/touch_function_activity", RouteMeta.build(RouteType.ACTIVITY, TouchFunctionActivity.class, "/phone_check/touch_function_activity", "phone_check", null, -1, -2147483648));
    atlas.put("/phone_check/vibrator_check_activity", RouteMeta.build(RouteType.ACTIVITY, VibratorCheckActivity.class, "/phone_check/vibrator_check_activity", "phone_check", null, -1, -2147483648));
    atlas.put("/phone_check/volume_key_check_activity", RouteMeta.build(RouteType.ACTIVITY, VolumeKeyCheckActivity.class, "/phone_check/volume_key_check_activity", "phone_check", null, -1, -2147483648));
    // Entries run in alphabetical path order; lookup is by key, so the order has no effect on
    // routing, but keeping it makes duplicate paths easy to spot.
    atlas.put("/phone_check/wifi_check_activity", RouteMeta.build(RouteType.ACTIVITY, WiFiCheckActivity.class, "/phone_check/wifi_check_activity", "phone_check", null, -1, -2147483648));
  }
}
