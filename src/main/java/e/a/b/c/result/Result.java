/*
 * Immutable result value that pairs a Status with a numeric code, a message and an optional
 * payload. ResultFactory fixes the code per status: success always carries 200 and an empty
 * message, loading always carries -999, and failure takes the caller's code and message. equals,
 * hashCode and toString cover all four fields, so two results with equal parts are
 * interchangeable.
 */
package e.a.b.c.result;

import java.util.Objects;

public final class Result<T> {
    public static final ResultFactory FACTORY = new ResultFactory();
    public final Status status;
    public final int code;
    public final String message;
    public final T data;

    public Result(Status status, int code, String message, T data) {
        this.status = status;
        this.code = code;
        this.message = message;
        this.data = data;
    }

    public final int getCode() {
        return code;
    }

    public final T getData() {
        return data;
    }

    public final String getMessage() {
        return message;
    }

    public final Status getStatus() {
        return status;
    }

    @Override
    public boolean equals(Object o) {
        // Same reference returns true at once; otherwise every field must match, and nulls compare
        // equal to nulls through Objects.equals.
        if (this != o) {
            if (o instanceof Result) {
                Result other = (Result) o;
                if (Objects.equals(status, other.status) && code == other.code
                        && Objects.equals(message, other.message) && Objects.equals(data, other.data)) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Folds the fields with the usual multiplier 31, counting a null as 0. With a null status,
        // code 1 and null message and data, the result is (0*31 + 1)*31 = 31, then (31 + 0)*31 =
        // 961, then 961 + 0 = 961.
        int result = ((status != null ? status.hashCode() : 0) * 31 + code) * 31;
        result = (result + (message != null ? message.hashCode() : 0)) * 31;
        return result + (data != null ? data.hashCode() : 0);
    }

    @Override
    public String toString() {
        return "Result(status=" + status + ", code=" + code + ", message=" + message + ", data=" + data + ")";
    }

    /**
     * SUCCESS 处理成功
     * FAILURE 处理失败/异常
     * LOADING 处理中
     */
    public enum Status {
        SUCCESS,
        FAILURE,
        LOADING
    }

    public static final class ResultFactory {
        public ResultFactory() {}

        public final <T> Result<T> success(T data) {
            // Success results always use code 200 and an empty message, whatever the data.
            return new Result<>(Status.SUCCESS, 200, "", data);
        }

        public final <T> Result<T> failure(int code, String message, T data) {
            return new Result<>(Status.FAILURE, code, message, data);
        }

        public final <T> Result<T> failure(int code, String message) {
            // The two-argument form stores null as the payload.
            return failure(code, message, null);
        }

        public final <T> Result<T> loading(T data) {
            // Loading results always use code -999, so two loading results are equal whenever
            // their data are equal.
            return new Result<>(Status.LOADING, -999, "", data);
        }

        public final <T> Result<T> loading() {
            return loading(null);
        }
    }
}
