package check.view;

import com.qualador.jdxzs.phone.check.R;

import util.resource.ColorResolver;

import util.collection.ListUtils;

import java.util.List;

public final class ColorPalette {
    /**
     * Seven entries; index 4 and index 6 hold the same value, so positions matter.
     */
    public static final List<Integer> colors = ListUtils.listOf(
            -65536,
            -256,
            -16776961,
            -1,
            -16777216,
            ColorResolver.getColor(R.color.display_check_gray),
            -16777216);

    /**
     * Returns the same list instance as the field, not a copy.
     */
    public static final List getColors() {
        return colors;
    }
}
