/*
 * Maps each Result.Status ordinal to a case number, with LOADING 1, FAILURE 2 and SUCCESS 3;
 * unlisted constants keep the default 0.
 */
package check.state;

import e.a.b.c.result.Result;

public final class LoadStatusSwitchMapL {
    public static final int[] $EnumSwitchMapping$0 = new int[Result.Status.values().length];

    static {
        $EnumSwitchMapping$0[Result.Status.LOADING.ordinal()] = 1;
        $EnumSwitchMapping$0[Result.Status.FAILURE.ordinal()] = 2;
        $EnumSwitchMapping$0[Result.Status.SUCCESS.ordinal()] = 3;
    }
}
