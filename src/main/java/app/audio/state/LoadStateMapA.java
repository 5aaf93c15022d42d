/*
 * Translates each Result.Status, by ordinal, into a fixed case number: LOADING 1, FAILURE 2,
 * SUCCESS 3.
 */
package app.audio.state;

import e.a.b.c.result.Result;

public final class LoadStateMapA {
    /**
     * Any status not set below reads 0.
     */
    public static final int[] $EnumSwitchMapping$0 = new int[Result.Status.values().length];

    static {
        $EnumSwitchMapping$0[Result.Status.LOADING.ordinal()] = 1;
        $EnumSwitchMapping$0[Result.Status.FAILURE.ordinal()] = 2;
        $EnumSwitchMapping$0[Result.Status.SUCCESS.ordinal()] = 3;
    }
}
