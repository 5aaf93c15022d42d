/*
 * Which camera, front or back, a camera check should use.
 */
package app.check.util;

public enum CameraType {
  CAMERA_TYPE_FRONT,
  CAMERA_TYPE_BACK;
}
