/*
 * Lookup table sized to the enum that holds 1 at the manual function-check type's ordinal and 0
 * for every other type.
 */
package app.check.function;

import com.qualador.jdxzs.common.models.FunctionCheckModel;

/**
 * FunctionCheckType 的 switch 映射表
 */
public final class FunctionCheckTypeMapping {

    public static final int[] $EnumSwitchMapping$0 = new int[FunctionCheckModel.FunctionCheckType.values().length];

    static {
        $EnumSwitchMapping$0[FunctionCheckModel.FunctionCheckType.FUNCTION_CHECK_TYPE_MANUAL.ordinal()] = 1;
    }

}
