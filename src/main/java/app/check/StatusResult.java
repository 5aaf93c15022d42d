/*
 * Maps a pass or fail check outcome to code "1" or "2".
 */
package app.check;

/**
 * @ 类描述:检测结果
 */

public enum StatusResult {
	NORMAL("1"),
	ABNORMAL("2");
	
	public final String code;
	
	public final String getCode() {
		return this.code;
	}
	
	private StatusResult(String code) {
		this.code = code;
	}
}
