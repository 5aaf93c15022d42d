/*
 * Selects which audio path an audio check screen tests.
 */
package app.check.util;

public enum AudioCheckType {
  CHECK_TYPE_MIC,
  CHECK_TYPE_LOUD_SPEAKER,
  CHECK_TYPE_RECEIVER;
}
