package check.state;

import app.data.load.LoadStage;

public final class LoadStatusSwitchMapH {
    /**
     * LOADING, FAILURE and SUCCESS map to 1, 2 and 3; others read 0.
     */
    public static final int[] $EnumSwitchMapping$0 = new int[LoadStage.values().length];

    static {
        $EnumSwitchMapping$0[LoadStage.LOADING.ordinal()] = 1;
        $EnumSwitchMapping$0[LoadStage.FAILURE.ordinal()] = 2;
        $EnumSwitchMapping$0[LoadStage.SUCCESS.ordinal()] = 3;
    }
}
