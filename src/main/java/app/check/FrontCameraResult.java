/*
 * Maps each front-camera check outcome to a string code; the codes are not in declaration order.
 */
package app.check;

/**
 * @ 类描述:前置摄像头检测结果
 */

public enum FrontCameraResult {
	FRONT_CAMERA_ABNORMAL("2"),
	FRONT_CAMERA_SHAKE("11"),
	FRONT_CAMERA_NORMAL("1");
	
	public final String code;
	
	public final String getCode() {
		return this.code;
	}
	
	private FrontCameraResult(String code) {
		this.code = code;
	}
}
