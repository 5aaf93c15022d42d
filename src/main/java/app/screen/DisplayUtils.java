/*
 * Converts dp to pixels and reads screen, action bar, status bar and navigation bar sizes in
 * pixels. The dp conversions and getScreenWidth/getScreenHeight read the system Resources metrics
 * rather than a given Context, while the bar sizes use the given Context's resources.
 * getRealHeight and getRealWidth measure the full default display and fall back to the system
 * metrics when reflection fails on older releases. A missing theme attribute or framework resource
 * yields 0 or false instead of throwing.
 */
package app.screen;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.WindowManager;

import kotlin.jvm.internal.Intrinsics;

import java.lang.reflect.Method;

public final class DisplayUtils {

	public static final int dpToPx(float dp) {
		Resources system = Resources.getSystem();
		Intrinsics.checkNotNullExpressionValue(system, "Resources.getSystem()");
		DisplayMetrics metrics = system.getDisplayMetrics();
		// The cast truncates, so 3dp at density 1.5 is 4.5 and returns as 4.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, metrics);
	}
	
	/**
	 * Keeps the fraction: 3dp at density 1.5 returns 4.5.
	 */
	public static final float dpToPxFloat(float dp) {
		Resources system = Resources.getSystem();
		Intrinsics.checkNotNullExpressionValue(system, "Resources.getSystem()");
		DisplayMetrics metrics = system.getDisplayMetrics();
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, metrics);
	}
	
	public static final int getActionBarHeight(Context context) {
		Intrinsics.checkNotNullParameter(context, "context");
		TypedValue tv = new TypedValue();
		int height;
		// Returns 0 when the theme does not define actionBarSize; otherwise tv.data holds a
		// complex dimension that is converted with the resources' metrics.
		if(context.getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
			int complexValue = tv.data;
			Resources resources = context.getResources();
			Intrinsics.checkNotNullExpressionValue(resources, "context.resources");
			height = TypedValue.complexToDimensionPixelSize(complexValue, resources.getDisplayMetrics());
		} else {
			height = 0;
		}
		
		return height;
	}
	
	public static final int getNavigationBarHeight(Context context) {
		Intrinsics.checkNotNullParameter(context, "context");
		// With no bar this returns 0, even if the framework still defines a bar height dimen.
		if(!hasNavigationBar(context)) {
			return 0;
		} else {
			int resId = context.getResources().getIdentifier("navigation_bar_height", "dimen", "android");
			// getIdentifier returns 0 for an unknown name, which gives 0 here.
			return resId > 0?context.getResources().getDimensionPixelSize(resId):0;
		}
	}
 	public static final int getRealHeight(Activity activity) {
		Intrinsics.checkNotNullParameter(activity, "activity");
		WindowManager wm = activity.getWindowManager();
		Intrinsics.checkNotNullExpressionValue(wm, "activity.windowManager");
		Display display = wm.getDefaultDisplay();
		DisplayMetrics dm = new DisplayMetrics();
		// From API 17, getRealMetrics is called directly and includes the areas taken by system
		// bars.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			// With a null display, dm stays unfilled and its unset height is returned.
			if (display != null) {
				display.getRealMetrics(dm);
			}
			
			return dm.heightPixels;
		} else {
			// Below API 17 the method is reached by reflection; any failure, including a null
			// display, falls back to getScreenHeight.
			try {
				Class c = Class.forName("android.view.Display");
				Intrinsics.checkNotNullExpressionValue(c, "Class.forName(\"android.view.Display\")");
				Method method = c.getMethod("getRealMetrics", new Class[]{DisplayMetrics.class});
				method.invoke(display, new Object[]{dm});
				return dm.heightPixels;
			} catch (Exception e) {
				e.printStackTrace();
				return getScreenHeight();
			}
		}
	}
	
	public static final int getRealWidth(Activity activity) {
		Intrinsics.checkNotNullParameter(activity, "activity");
		WindowManager wm = activity.getWindowManager();
		Intrinsics.checkNotNullExpressionValue(wm, "activity.windowManager");
		Display display = wm.getDefaultDisplay();
		DisplayMetrics dm = new DisplayMetrics();
		// Mirrors getRealHeight, returning widthPixels and falling back to getScreenWidth.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			if (display != null) {
				display.getRealMetrics(dm);
			}
			
			return dm.widthPixels;
		} else {
			try {
				Class c = Class.forName("android.view.Display");
				Intrinsics.checkNotNullExpressionValue(c, "Class.forName(\"android.view.Display\")");
				Method method = c.getMethod("getRealMetrics", new Class[]{DisplayMetrics.class});
				method.invoke(display, new Object[]{dm});
				return dm.widthPixels;
			} catch (Exception e) {
				e.printStackTrace();
				return getScreenWidth();
			}
		}
	}
	
	public static final int getScreenHeight() {
		Resources system = Resources.getSystem();
		Intrinsics.checkNotNullExpressionValue(system, "Resources.getSystem()");
		// Uses system metrics, independent of any Activity window.
		DisplayMetrics metrics = system.getDisplayMetrics();
		return metrics.heightPixels;
	}
	
	public static final int getScreenWidth() {
		Resources system = Resources.getSystem();
		Intrinsics.checkNotNullExpressionValue(system, "Resources.getSystem()");
		DisplayMetrics metrics = system.getDisplayMetrics();
		return metrics.widthPixels;
	}
	
	public static final int getStatusBarHeight(Context context) {
		Intrinsics.checkNotNullParameter(context, "context");
		// Looks up the framework dimen by name; returns 0 when it is absent.
		int resId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
		return resId > 0?context.getResources().getDimensionPixelSize(resId):0;
	}
	
	public static final boolean hasNavigationBar(Context context) {
		Intrinsics.checkNotNullParameter(context, "context");
		int id = context.getResources().getIdentifier("config_showNavigationBar", "bool", "android");
		// The short-circuit skips getBoolean when the id is 0, which would throw for a missing
		// resource.
		return id > 0 && context.getResources().getBoolean(id);
	}
	
}
