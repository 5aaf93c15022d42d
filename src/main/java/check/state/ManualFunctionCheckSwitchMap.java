/*
 * Holds one table indexed by FunctionCheckType ordinal in which FUNCTION_CHECK_TYPE_MANUAL maps to
 * 1 and every other constant stays 0.
 */
package check.state;

import com.qualador.jdxzs.common.models.FunctionCheckModel;

public final class ManualFunctionCheckSwitchMap {
    public static final int[] $EnumSwitchMapping$0 = new int[FunctionCheckModel.FunctionCheckType.values().length];

    static {
        $EnumSwitchMapping$0[FunctionCheckModel.FunctionCheckType.FUNCTION_CHECK_TYPE_MANUAL.ordinal()] = 1;
    }
}
