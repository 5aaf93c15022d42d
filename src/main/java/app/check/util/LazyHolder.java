/*
 * Builds a value once, on the first getValue, from the creator passed in, and shares it between
 * threads.
 */
package app.check.util;

import kotlin.jvm.functions.Function0;

public class LazyHolder<T> {
  public final Function0<T> creator;
  public volatile T value;

  public LazyHolder(Function0<? extends T> creator) {
    this.creator = (Function0<T>) creator;
  }

  // double-checked lazy initialization
  public final T getValue() {
    T result = value;
    if (result == null) {
      synchronized (this) {
        T synchronizedValue = value;
        // A null result is not cached, so the creator runs again on the next call.
        if (synchronizedValue == null) {
          synchronizedValue = creator.invoke();
          value = synchronizedValue;
        }
        result = synchronizedValue;
      }
    }

    return result;
  }
}
