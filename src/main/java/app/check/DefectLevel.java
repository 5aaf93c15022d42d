/*
 * Maps each three-level check outcome to a string code from "1" to "3".
 */
package app.check;

/**
 * @ 类描述:检测结果
 */

public enum DefectLevel {
	NORMAL("1"),
	NOT_CLEAR("2"),
	ABNORMAL("3");
	
	public final String code;
	
	public final String getCode() {
		return this.code;
	}
	
	private DefectLevel(String code) {
		this.code = code;
	}
}
