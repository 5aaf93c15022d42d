package app.check.util;

import android.app.Application;

import app.analytics.SensorsConfig;

public final class AnalyticsHelper {
  /**
   * Holds no state; both methods only forward to SensorsConfig.Companion.
   */
  public static final AnalyticsHelper instance = new AnalyticsHelper();

  public final void flushStatistics() {
    SensorsConfig.Companion.flush();
  }

  public final void initStatistics(Application app) {
    // mask 768 leaves the last two arguments at their defaults
    SensorsConfig.Helper.init$default(SensorsConfig.Companion, app, false, "0", "jdx_phone_check_official", "", "official", "android", false, false, null, 768, null);
  }
}
