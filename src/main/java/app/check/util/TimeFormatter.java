package app.check.util;

import android.text.format.DateUtils;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class TimeFormatter {
  public static final Companion companion = new Companion(null);

  public static final class Companion {
    public Companion() {
    }

    public Companion(DefaultConstructorMarker marker) {
      this();
    }

    // with roundUp set, any remainder rounds the result up
    public final long toDays(long timeMillis, boolean roundUp) {
      if(!roundUp) {
        return timeMillis / DateUtils.DAY_IN_MILLIS;
      } else {
        // Only a positive remainder rounds up, so negative input is never rounded up: toDays(-1,
        // true) is 0.
        boolean hasRemainder = timeMillis % DateUtils.DAY_IN_MILLIS > 0L;
        long v = timeMillis / DateUtils.DAY_IN_MILLIS;
        return v + (hasRemainder ? 1L : 0L);
      }
    }

    public final long toHours(long timeMillis, boolean roundUp) {
      if(!roundUp) {
        return timeMillis / DateUtils.HOUR_IN_MILLIS;
      } else {
        boolean hasRemainder = timeMillis % DateUtils.HOUR_IN_MILLIS > 0L;
        long v = timeMillis / DateUtils.HOUR_IN_MILLIS;
        return v + (hasRemainder ? 1L : 0L);
      }
    }

    public final long toMinutes(long timeMillis, boolean roundUp) {
      if(!roundUp) {
        return timeMillis / DateUtils.MINUTE_IN_MILLIS;
      } else {
        boolean hasRemainder = timeMillis % DateUtils.MINUTE_IN_MILLIS > 0L;
        long v = timeMillis / DateUtils.MINUTE_IN_MILLIS;
        return v + (hasRemainder ? 1L : 0L);
      }
    }

    public final long toSeconds(long timeMillis, boolean roundUp) {
      if(!roundUp) {
        return timeMillis / DateUtils.SECOND_IN_MILLIS;
      } else {
        boolean hasRemainder = timeMillis % DateUtils.SECOND_IN_MILLIS > 0L;
        long v = timeMillis / DateUtils.SECOND_IN_MILLIS;
        return v + (hasRemainder ? 1L : 0L);
      }
    }

    /**
     * With withUnits false, 3,725,000 ms gives "01:02:05" when seconds are shown. Without seconds the
     * minutes round up, giving "01:03:".
     */
    public final String formatDuration(long timeMillis, boolean showDays, boolean showSeconds, boolean withUnits) {
      // Without showDays, whole days stay in the hours, so 25 hours prints as "25:".
      // Without seconds the time is first rounded up to a whole minute, so 3,570,000 ms gives
      // "01:00:" and not "60:".
      if(!showSeconds) {
        timeMillis = this.toMinutes(timeMillis, true) * DateUtils.MINUTE_IN_MILLIS;
      }
      long days = showDays ? this.toDays(timeMillis, false) : 0L;
      timeMillis -= DateUtils.DAY_IN_MILLIS * days;
      long hours = this.toHours(timeMillis, false);
      timeMillis -= DateUtils.HOUR_IN_MILLIS * hours;
      long minutes = this.toMinutes(timeMillis, !showSeconds);
      timeMillis -= DateUtils.MINUTE_IN_MILLIS * minutes;
      long seconds = showSeconds ? this.toSeconds(timeMillis, false) : 0L;
      String secText = "";
      String dayText = 0L == days ? "" : (withUnits ? String.valueOf(days) + "\u5929" : String.valueOf(days) + ":");
      String hourText = 0L == hours ? "" : (1L <= hours && 9L >= hours ? (withUnits ? "0" + String.valueOf(hours) + "\u5c0f\u65f6" : "0" + String.valueOf(hours) + ":") : (withUnits ? String.valueOf(hours) + "\u5c0f\u65f6" : String.valueOf(hours) + ":"));
      // Minutes are always shown and padded to two digits, while zero days or hours are left out.
      // withUnits true swaps the colons for unit words.
      String minText = 0L <= minutes && 9L >= minutes ? (withUnits ? "0" + String.valueOf(minutes) + "\u5206\u949f" : "0" + String.valueOf(minutes) + ":") : (withUnits ? String.valueOf(minutes) + "\u5206\u949f" : String.valueOf(minutes) + ":");
      if(showSeconds) {
        secText = 0L <= seconds && 9L >= seconds ? (withUnits ? "0" + String.valueOf(seconds) + "\u79d2" : "0" + String.valueOf(seconds)) : (withUnits ? String.valueOf(seconds) + "\u79d2" : String.valueOf(seconds));
      }

      return dayText + hourText + minText + secText;
    }
  }
}
