/*
 * Maps each ImeiQueryMode ordinal to a case number: COMMIT gives 1, and OFFICIAL stays at 0.
 */
package check.state;

public final class ImeiQueryModeSwitchMap {
    public static final int[] $EnumSwitchMapping$0 = new int[ImeiQueryMode.values().length];

    static {
        $EnumSwitchMapping$0[ImeiQueryMode.IMEI_QUERY_COMMIT.ordinal()] = 1;
    }
}
