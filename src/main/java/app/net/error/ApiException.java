/*
 * Runtime exception that carries an integer error code; a null message becomes an empty string.
 */
package app.net.error;

public final class ApiException extends RuntimeException {

    public final int code;

    public final int getCode() {
        return code;
    }

    public ApiException(int code, String message) {
        super(message != null ? message : "");
        this.code = code;
    }


}
