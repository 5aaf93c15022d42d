package app.check.util;

import android.app.Application;

import app.analytics.SensorsConfig;

import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;

public final class AnalyticsHelper {
  /**
   * Holds no state; flushStatistics forwards to the Sensors SDK, initStatistics to
   * SensorsConfig.Companion.
   */
  public static final AnalyticsHelper instance = new AnalyticsHelper();

  public final void flushStatistics() {
    SensorsDataAPI.sharedInstance().flush();
  }

  public final void initStatistics(Application app) {
    // the last two arguments are left at their defaults
    SensorsConfig.Companion.init(app, false, "0", "jdx_phone_check_official", "", "official", "android", false);
  }
}
