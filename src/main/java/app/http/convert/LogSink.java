package app.http.convert;

/**
 * Callback that receives log messages tagged with an integer priority.
 */
public interface LogSink
{
    void log(int priority,String message);
}
