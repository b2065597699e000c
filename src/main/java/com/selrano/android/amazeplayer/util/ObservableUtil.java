/*
 * Builds an RxJava Observable that runs its body on the io scheduler and delivers results on the
 * Android main thread or on io, depending on onMain. The caller-supplied action receives the
 * emitter and decides what to emit. Nothing runs until the returned observable is subscribed.
 */
package com.selrano.android.amazeplayer.util;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.Scheduler;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import kotlin.NoWhenBranchMatchedException;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

public final class ObservableUtil {

  public static final ObservableUtil INSTANCE = new ObservableUtil();

  private ObservableUtil() {
  }

  public final <T> Observable<T> createObservable(final Function1<? super ObservableEmitter<T>, Unit> action, boolean onMain) {
    Intrinsics.checkParameterIsNotNull(action, "action");
    Scheduler observeThread;
    String str;
    if (onMain) {
      observeThread = AndroidSchedulers.mainThread();
      str = "AndroidSchedulers.mainThread()";
    } else {
      if (onMain) {
        throw new NoWhenBranchMatchedException();
      }
      observeThread = Schedulers.io();
      str = "Schedulers.io()";
    }
    Intrinsics.checkExpressionValueIsNotNull(observeThread, str);
    // The action is invoked once per subscription with that subscriber's emitter.
    return Observable.<T>create(emitter -> action.invoke(emitter))
        .subscribeOn(Schedulers.io())
        .observeOn(observeThread);
  }
}
