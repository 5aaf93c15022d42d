/*
 * Declares an empty final class with no fields or methods, so each instance carries nothing but
 * its type.
 */
package check.misc;

public final class PauseCheckEvent {
}
