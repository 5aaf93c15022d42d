/*
 * Keeps seven color ints in one list built when the class loads, and getColors returns that same
 * list.
 */
package check.view;

import android.graphics.Color;

import androidx.core.content.ContextCompat;

import com.qualador.jdxzs.common.base.BaseApplication;
import com.qualador.jdxzs.phone.check.R;

import java.util.Arrays;
import java.util.List;

public final class ColorPalette {
    /**
     * Looks up the gray entry through the application context when the class initializes; BLACK
     * sits at both index 4 and index 6.
     */
    public static final List<Integer> colors = Arrays.asList(
            Color.RED,
            Color.YELLOW,
            Color.BLUE,
            Color.WHITE,
            Color.BLACK,
            ContextCompat.getColor(BaseApplication.Companion.getContext(), R.color.display_check_gray),
            Color.BLACK);

    public static final List<Integer> getColors() {
        return colors;
    }
}
