/*
 * Adapts Android's CountDownTimer to two optional Kotlin lambdas. Each tick passes the remaining
 * milliseconds to onTickCallback, and the end of the countdown calls onFinishCallback. A null
 * callback is skipped.
 */
package app.check.util;

import android.os.CountDownTimer;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.DefaultConstructorMarker;

public final class CallbackCountDownTimer extends CountDownTimer {
  public final Function0<Unit> onFinishCallback;
  public final Function1<Long, Unit> onTickCallback;

  @Override
  public void onFinish() {
    if(onFinishCallback != null) {
      onFinishCallback.invoke();
    }
  }

  @Override
  public void onTick(long millisUntilFinished) {
    if(onTickCallback != null) {
      onTickCallback.invoke(millisUntilFinished);
    }
  }

  // bit 8 of the mask leaves the tick callback out
  public CallbackCountDownTimer(long millisInFuture, long countDownInterval, Function0 onFinishCallbackBlock, Function1 onTickCallbackBlock, int defaultsMask, DefaultConstructorMarker marker) {
    // When the mask has the value 8 set, null replaces the passed tick block, so a timer built
    // with only a finish block still works. Other mask bits are ignored here.
    this(millisInFuture, countDownInterval, onFinishCallbackBlock, (defaultsMask & 8) != 0 ? null : onTickCallbackBlock);
  }

  public CallbackCountDownTimer(long millisInFuture, long countDownInterval, Function0<Unit> onFinishCallbackBlock, Function1<? super Long, Unit> onTickCallbackBlock) {
    super(millisInFuture, countDownInterval);
    onFinishCallback = onFinishCallbackBlock;
    onTickCallback = (Function1<Long, Unit>) onTickCallbackBlock;
  }
}
