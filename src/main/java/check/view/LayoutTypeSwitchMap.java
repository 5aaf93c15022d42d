/*
 * Maps LayoutType ordinals to case numbers in reverse declaration order: GRID_VERTICAL 1 and
 * LINEAR_VERTICAL 2.
 */
package check.view;

public final class LayoutTypeSwitchMap {
    public static final int[] $EnumSwitchMapping$0 = new int[LayoutType.values().length];

    static {
        $EnumSwitchMapping$0[LayoutType.GRID_VERTICAL.ordinal()] = 1;
        $EnumSwitchMapping$0[LayoutType.LINEAR_VERTICAL.ordinal()] = 2;
    }
}
