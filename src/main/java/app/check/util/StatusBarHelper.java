/*
 * Styles an Activity's status bar with transparent or full-screen window flags, dark or light
 * icons, and a coloured View under the status bar as a fallback. setStatusBarDarkMode picks a
 * strategy by API level and by what RomUtils reports about the ROM. Whenever a ROM-specific
 * reflection call fails, it falls back to applyStatusBarBackground. That fallback finds or creates
 * a View as tall as the status bar, with the fixed id translucentStatusBarViewId, inside the
 * content root. Repeated calls therefore reuse one View instead of adding new ones.
 */
package app.check.util;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import app.screen.DisplayUtils;
import com.qualador.jdxzs.common.R;

import kotlin.jvm.internal.DefaultConstructorMarker;

import java.lang.reflect.Field;

public final class StatusBarHelper {
  public static final Companion companion = new Companion(null);
  public static final int translucentStatusBarViewId = R.id.translucent_status_bar_view;

  public static final class Companion {
    public Companion() {
    }

    public Companion(DefaultConstructorMarker marker) {
      this();
    }

    public final void applyStatusBarBackground(Activity activity, Integer backgroundResId) {
      if(activity == null) {
        return;
      }

      ViewGroup contentRoot = activity.findViewById(android.R.id.content);
      // The lookup by fixed id keeps repeated calls from adding a second bar. An existing bar is
      // made visible again and recoloured.
      View statusBarView = contentRoot.findViewById(getTranslucentStatusBarViewId());
      if(statusBarView == null) {
        View newStatusBarView = createStatusBarView(activity, backgroundResId);
        if(newStatusBarView != null) {
          // The bar is appended as the last child of the content root, so its placement depends on
          // that root's layout.
          contentRoot.addView(newStatusBarView);
        }
      } else {
        statusBarView.setVisibility(View.VISIBLE);
        if(backgroundResId != null) {
          statusBarView.setBackgroundResource(backgroundResId.intValue());
        } else {
          statusBarView.setBackgroundColor(Color.parseColor("#35000000"));
        }

      }
    }

    public final View createStatusBarView(Activity activity, Integer backgroundResId) {
      if(activity == null) {
        return null;
      }

      View statusBarView = new View(activity);
      // Full width and the height of the status bar.
      LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DisplayUtils.getStatusBarHeight(activity));
      statusBarView.setLayoutParams(params);
      statusBarView.setId(getTranslucentStatusBarViewId());
      if(backgroundResId != null) {
        statusBarView.setBackgroundResource(backgroundResId.intValue());
      } else {
        statusBarView.setBackgroundColor(Color.parseColor("#35000000"));
      }

      return statusBarView;
    }

    /**
     * Hides the system bars for the Activity's window. A null Activity is ignored.
     */
    public final void setFullScreenFlags(Activity activity) {
      if(activity == null) {
        return;
      }

      int sdkVersion = Build.VERSION.SDK_INT;
      Window window;
      View decorView;
      if(sdkVersion >= Build.VERSION_CODES.KITKAT) {
        window = activity.getWindow();
        decorView = window.getDecorView();
        // 3846 is 1798 plus 2048, SYSTEM_UI_FLAG_IMMERSIVE (not the sticky 4096), which needs API 19.
        decorView.setSystemUiVisibility(3846);
      } else {
        window = activity.getWindow();
        decorView = window.getDecorView();
        decorView.setSystemUiVisibility(1798);
      }

    }

    /**
     * darkMode true asks for dark status bar icons. statusBarColorResId is only used for the
     * fallback background, and on API 23 and up it is applied only when non-null.
     */
    public final void setStatusBarDarkMode(Activity activity, final boolean darkMode, final Integer statusBarColorResId) {
      if(activity == null) {
        return;
      }

      final Window window = activity.getWindow();
      if(window == null) {
        return;
      }

      final int currentVersion = Build.VERSION.SDK_INT;
      if(currentVersion >= Build.VERSION_CODES.LOLLIPOP) {
        // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS lets the window paint the status bar.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
      }

      if(RomUtils.Companion.isMiui() && currentVersion >= Build.VERSION_CODES.KITKAT) {
        // Only MIUI has FLAG_TRANSLUCENT_STATUS cleared.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
      }

      final View decorView = window.getDecorView();
      // The current flags are read first, so only the icon bit changes and the other system UI
      // flags are kept.
      final int statusBarVisibilityFlags = decorView.getSystemUiVisibility();
      if(currentVersion >= Build.VERSION_CODES.M) {
        // SYSTEM_UI_FLAG_LIGHT_STATUS_BAR gives dark icons; its complement clears only that bit.
        decorView.setSystemUiVisibility(darkMode ? statusBarVisibilityFlags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR : statusBarVisibilityFlags & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        if(statusBarColorResId != null) {
          companion.applyStatusBarBackground(activity, statusBarColorResId);
        }
      } else if(RomUtils.Companion.isSmartisan() && currentVersion >= Build.VERSION_CODES.LOLLIPOP_MR1) {
        // Only when getRomVersion equals "V3.0" is bit 16 toggled. -17 is the complement of 16, so
        // the clear path removes just that bit. Other versions get the background View.
        if(!TextUtils.equals("V3.0", RomUtils.Companion.getRomVersion())) {
          companion.applyStatusBarBackground(activity, statusBarColorResId);
        } else {
          decorView.setSystemUiVisibility(darkMode ? statusBarVisibilityFlags | 16 : statusBarVisibilityFlags & -17);
        }
      } else if(RomUtils.Companion.isMiui()) {
        // setExtraFlags takes a value and a mask. The mask is always the dark-mode flag, so
        // passing 0 clears that flag and passing the flag sets it, leaving other extra flags
        // alone.
        Class clazz = window.getClass();

        try {
          final Class layoutParamsClass = Class.forName("android.view.MiuiWindowManager$LayoutParams");
          int dark = layoutParamsClass.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE").getInt(layoutParamsClass);
          final Class[] setExtraFlagsTypes = new Class[]{Integer.TYPE, Integer.TYPE};
          clazz.getMethod("setExtraFlags", setExtraFlagsTypes).invoke(window, darkMode ? dark : 0, dark);
        } catch (Exception e) {
          // Any reflection failure, such as a missing class, field or method, lands here, and the
          // background View is used instead.
          companion.applyStatusBarBackground(activity, statusBarColorResId);
        }
      } else if(RomUtils.Companion.isFlyme()) {
        try {
          WindowManager.LayoutParams windowManagerParams = window.getAttributes();
          Class layoutParamsClass = WindowManager.LayoutParams.class;
          Field darkFlag = layoutParamsClass.getDeclaredField("MEIZU_FLAG_DARK_STATUS_BAR_ICON");
          Field meizuFlags = layoutParamsClass.getDeclaredField("meizuFlags");
          // getDeclaredField can return non-public fields, so setAccessible is needed before
          // reading or writing them.
          darkFlag.setAccessible(true);
          meizuFlags.setAccessible(true);
          int bit = darkFlag.getInt(null);
          int flags = meizuFlags.getInt(windowManagerParams);
          meizuFlags.setInt(windowManagerParams, darkMode ? flags | bit : flags & ~bit);
          // The edited LayoutParams take effect only once they are passed back through
          // setAttributes.
          window.setAttributes(windowManagerParams);
        } catch (Exception e) {
          companion.applyStatusBarBackground(activity, statusBarColorResId);
        }
      } else {
        companion.applyStatusBarBackground(activity, statusBarColorResId);
      }

    }

    /**
     * On API 21 and up, makes the status bar colour transparent and sets system UI flags. Below
     * API 21, or with a null Activity or Window, nothing changes.
     */
    public final void setTransparentStatusBar(Activity activity) {
      if(activity == null) {
        return;
      }

      if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
        Window window = activity.getWindow();
        if(window != null) {
          window.getDecorView().setSystemUiVisibility(1280);
          window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
          window.setStatusBarColor(Color.TRANSPARENT);
        }
      }
    }
  }

  public static final int getTranslucentStatusBarViewId() {
    return translucentStatusBarViewId;
  }
}
