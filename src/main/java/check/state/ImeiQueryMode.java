/*
 * Declares two modes; by declaration order, IMEI_QUERY_OFFICIAL has ordinal 0 and
 * IMEI_QUERY_COMMIT has ordinal 1.
 */
package check.state;

public enum ImeiQueryMode {
    IMEI_QUERY_OFFICIAL,
    IMEI_QUERY_COMMIT
}
