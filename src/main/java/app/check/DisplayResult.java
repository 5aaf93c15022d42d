/*
 * Maps each screen check outcome to a string code; codes run from "1" to "11" in declaration
 * order, so each code is its ordinal plus one.
 */
package app.check;

/**
 * @ 类描述:屏幕检测结果
 */

public enum DisplayResult {
	DISPLAY_PERFECT("1"),
	DISPLAY_COLOR_DIFF("2"),
	DISPLAY_ABNORMAL("3"),
	DISPLAY_UNAVAILABLE("4"),
	DISPLAY_STAINS("5"),
	DISPLAY_PIC_THROUGH("6"),
	DISPLAY_BLACK_ABNORMAL("7"),
	DISPLAY_BRIGHTNESS("8"),
	DISPLAY_BAD_POINT("9"),
	DISPLAY_PIC_THROUGH_LIGHT("10"),
	DISPLAY_PIC__BRIGHTNESS_LIGHT("11");
	
	public final String code;
	
	public final String getCode() {
		return this.code;
	}
	
	private DisplayResult(String code) {
		this.code = code;
	}
}
