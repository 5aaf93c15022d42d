/*
 * Maps each back-camera check outcome to a string code; the codes are not in declaration order.
 */
package app.check;

/**
 * @ 类描述:后置摄像头检测结果
 */

public enum BackCameraResult {
	BACK_CAMERA_UNAVAILABLE("2"),
	BACK_CAMERA_FUZZY("17"),
	BACK_CAMERA_SHAKE("11"),
	BACK_CAMERA_NORMAL("1");
	
	public final String code;
	
	public final String getCode() {
		return this.code;
	}
	
	private BackCameraResult(String code) {
		this.code = code;
	}
}
