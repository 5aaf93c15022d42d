/*
 * Holds three lookup tables indexed by FunctionCheckType ordinal, each sized to that enum's
 * constant count when the class loads. In each table only FUNCTION_CHECK_TYPE_MANUAL maps to 1,
 * and every other constant reads 0, the default value of a new int array.
 */
package check.state;

import com.qualador.jdxzs.common.models.FunctionCheckModel;

public final class FunctionCheckSwitchMap {
    public static final int[] $EnumSwitchMapping$0 = new int[FunctionCheckModel.FunctionCheckType.values().length];
    /**
     * Left without an initializer, so the static block below must assign it exactly once.
     */
    public static final int[] $EnumSwitchMapping$1;
    public static final int[] $EnumSwitchMapping$2;

    static {
        $EnumSwitchMapping$0[FunctionCheckModel.FunctionCheckType.FUNCTION_CHECK_TYPE_MANUAL.ordinal()] = 1;
        $EnumSwitchMapping$1 = new int[FunctionCheckModel.FunctionCheckType.values().length];
        $EnumSwitchMapping$1[FunctionCheckModel.FunctionCheckType.FUNCTION_CHECK_TYPE_MANUAL.ordinal()] = 1;
        $EnumSwitchMapping$2 = new int[FunctionCheckModel.FunctionCheckType.values().length];
        $EnumSwitchMapping$2[FunctionCheckModel.FunctionCheckType.FUNCTION_CHECK_TYPE_MANUAL.ordinal()] = 1;
    }
}
