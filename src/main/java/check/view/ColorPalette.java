package check.view;

import androidx.core.content.ContextCompat;

import com.qualador.jdxzs.common.base.BaseApplication;
import com.qualador.jdxzs.phone.check.R;

import java.util.Arrays;
import java.util.List;

public final class ColorPalette {
    /**
     * Seven entries; index 4 and index 6 hold the same value, so positions matter.
     */
    public static final List<Integer> colors = Arrays.asList(
            -65536,
            -256,
            -16776961,
            -1,
            -16777216,
            ContextCompat.getColor(BaseApplication.Companion.getContext(), R.color.display_check_gray),
            -16777216);

    /**
     * Returns the same list instance as the field, not a copy.
     */
    public static final List<Integer> getColors() {
        return colors;
    }
}
