/*
 * Builds two ordinal-indexed tables, each of which marks only FUNCTION_CHECK_TYPE_MANUAL as branch
 * 1. Every other type keeps the array default of 0.
 */
package app.check.mapping;

import com.qualador.jdxzs.common.models.FunctionCheckModel;

/**
 * Branch numbers for switches over {@link FunctionCheckModel.FunctionCheckType}, indexed by ordinal.
 */
public final class FunctionCheckMapping {
	public static final int[] $EnumSwitchMapping$0 = new int[FunctionCheckModel.FunctionCheckType.values().length];
	public static final int[] $EnumSwitchMapping$1;

	static {
		FunctionCheckModel.FunctionCheckType type = FunctionCheckModel.FunctionCheckType.FUNCTION_CHECK_TYPE_MANUAL;
		$EnumSwitchMapping$0[type.ordinal()] = 1;
		// Sized to the same enum as the first table, so every ordinal indexes it without going out
		// of bounds.
		$EnumSwitchMapping$1 = new int[FunctionCheckModel.FunctionCheckType.values().length];
		$EnumSwitchMapping$1[type.ordinal()] = 1;
	}
}
