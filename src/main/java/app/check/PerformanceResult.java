/*
 * Maps each performance check outcome to a string code; TEMPERATURE_HIGH holds "2" though it is
 * declared after FPS_LOST's "3".
 */
package app.check;

/**
 * @ 类描述:性能检测结果
 */

public enum PerformanceResult {
	QUITE("0"),
	NORMAL("1"),
	FPS_LOST("3"),
	TEMPERATURE_HIGH("2");
	
	public final String code;
	
	public final String getCode() {
		return this.code;
	}
	
	private PerformanceResult(String code) {
		this.code = code;
	}
}
