package com.selrano.android.player;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class Time {

    private double seconds;

    public static final class Companion {

        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }

    public final double getSeconds() {
        return seconds;
    }

    public final void setSeconds(double seconds) {
        this.seconds = seconds;
    }

    /**
     * Total seconds are computed in int arithmetic; for example, 1, 2, 3 gives 3723.
     */
    public Time(int h, int m, int s) {
        super();
        // Splits the current value into hours, minutes and seconds; the parts are not used.
        double current = this.seconds;
        // this.seconds is still 0 here, so these parts are always 0.
        int hours = (int) current / 3600;
        int minutes = (int) current % 3600 / 60;
        int secs = (int) current % 3600 % 60;
        seconds = h * 3600 + m * 60 + s;
    }

    public Time(double seconds) {
        super();
        // Splits the current value into hours, minutes and seconds; the parts are not used.
        double current = this.seconds;
        int hours = (int) current / 3600;
        int minutes = (int) current % 3600 / 60;
        int secs = (int) current % 3600 % 60;
        this.seconds = seconds;
    }

    @Override
    public boolean equals(Object other) {
        // Exact double equality, with hashCode not overridden to match.
        return other instanceof Time && seconds == ((Time) other).seconds;
    }

    static {
        new Companion(null);
        // Runs at class load and builds 999 hours, which is 3596400 seconds, but the result is
        // discarded.
        new Time(999, 0, 0);
        new Time(0.0d);
    }
}
