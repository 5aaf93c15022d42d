package app.check.mapping;

import app.check.util.CameraType;

/**
 * Branch numbers for switches over {@link CameraType}, indexed by ordinal.
 */
public final class CameraTypeMapping {
	/**
	 * Filled by ordinal at class load. Types not assigned stay 0 and match neither branch 1 nor 2.
	 */
	public static final int[] $EnumSwitchMapping$0 = new int[CameraType.values().length];

	static {
		$EnumSwitchMapping$0[CameraType.CAMERA_TYPE_FRONT.ordinal()] = 1;
		$EnumSwitchMapping$0[CameraType.CAMERA_TYPE_BACK.ordinal()] = 2;
	}
}
