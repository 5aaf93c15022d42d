/*
 * Reports success only for a status of exactly 200; null counts as failure.
 */
package app.net.client;

public final class StatusChecker {
    public static final StatusChecker instance = new StatusChecker();

    public final boolean isSuccess(Integer status) {
        return status != null && status == 200;
    }
}
