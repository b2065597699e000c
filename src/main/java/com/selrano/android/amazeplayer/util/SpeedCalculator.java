/*
 * Measures throughput from construction onward: given a cumulative amount, it returns that amount
 * per second of monotonic elapsed time.
 */
package com.selrano.android.amazeplayer.util;

import android.os.SystemClock;

import kotlin.jvm.internal.Intrinsics;

public final class SpeedCalculator {
  private final long startTime;

  public SpeedCalculator(){
    startTime = SystemClock.elapsedRealtime();
  }
  
  public final double calculateSpeed(Number number) {
    Intrinsics.checkParameterIsNotNull(number, "size");
    long duration = SystemClock.elapsedRealtime() - startTime;
    double doubleValue = number.doubleValue();
    double duration1 = (double) duration;
    Double.isNaN(duration1);
    // For example, 2,000,000 after 4000 ms gives 2e6 / 4.0 = 500,000 per second. A call within the
    // same millisecond divides by zero, giving Infinity, or NaN when the amount is 0.
    return doubleValue / (duration1 / 1000.0d);
  }
}
