/*
 * Declares two layouts; by declaration order, LINEAR_VERTICAL has ordinal 0 and GRID_VERTICAL has
 * ordinal 1.
 */
package check.view;

public enum LayoutType {
    LINEAR_VERTICAL,
    GRID_VERTICAL
}
