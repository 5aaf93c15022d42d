/*
 * Builds six lookup tables when the class loads. Each is indexed by an enum ordinal and sized from
 * that enum's values(), giving a small case number to each listed constant and 0 to the rest.
 * Tables 0, 2 and 5 share one AudioCheckType numbering: mic 1, loud speaker 2, receiver 3. Tables
 * 3 and 4 share the same DefectLevel numbering.
 */
package check.view;

import app.check.DefectLevel;
import app.check.util.AudioCheckType;

import com.qualador.jdxzs.phone.check.function_check.MicAudioCheckActivity;

public final class CheckTypeSwitchMap {
    public static final int[] $EnumSwitchMapping$0 = new int[AudioCheckType.values().length];
    /**
     * Tables 1 to 5 get their arrays inside the static block, each one created before any of its
     * entries is written.
     */
    public static final int[] $EnumSwitchMapping$1;
    public static final int[] $EnumSwitchMapping$2;
    public static final int[] $EnumSwitchMapping$3;
    public static final int[] $EnumSwitchMapping$4;
    public static final int[] $EnumSwitchMapping$5;

    static {
        $EnumSwitchMapping$0[AudioCheckType.CHECK_TYPE_MIC.ordinal()] = 1;
        $EnumSwitchMapping$0[AudioCheckType.CHECK_TYPE_LOUD_SPEAKER.ordinal()] = 2;
        $EnumSwitchMapping$0[AudioCheckType.CHECK_TYPE_RECEIVER.ordinal()] = 3;
        $EnumSwitchMapping$1 = new int[MicAudioCheckActivity.AudioRoute.values().length];
        // AudioRoute has its own table: loud speaker 1, receiver 2.
        $EnumSwitchMapping$1[MicAudioCheckActivity.AudioRoute.LOUD_SPEAKER.ordinal()] = 1;
        $EnumSwitchMapping$1[MicAudioCheckActivity.AudioRoute.RECEIVER.ordinal()] = 2;
        // Creates a separate array with table 0's numbering; for example, the ordinal of
        // CHECK_TYPE_LOUD_SPEAKER reads 2 here, just as it does there.
        $EnumSwitchMapping$2 = new int[AudioCheckType.values().length];
        $EnumSwitchMapping$2[AudioCheckType.CHECK_TYPE_MIC.ordinal()] = 1;
        $EnumSwitchMapping$2[AudioCheckType.CHECK_TYPE_LOUD_SPEAKER.ordinal()] = 2;
        $EnumSwitchMapping$2[AudioCheckType.CHECK_TYPE_RECEIVER.ordinal()] = 3;
        // Only NORMAL gets a case here; every other DefectLevel reads 0.
        $EnumSwitchMapping$3 = new int[DefectLevel.values().length];
        $EnumSwitchMapping$3[DefectLevel.NORMAL.ordinal()] = 1;
        $EnumSwitchMapping$4 = new int[DefectLevel.values().length];
        $EnumSwitchMapping$4[DefectLevel.NORMAL.ordinal()] = 1;
        $EnumSwitchMapping$5 = new int[AudioCheckType.values().length];
        $EnumSwitchMapping$5[AudioCheckType.CHECK_TYPE_MIC.ordinal()] = 1;
        $EnumSwitchMapping$5[AudioCheckType.CHECK_TYPE_LOUD_SPEAKER.ordinal()] = 2;
        $EnumSwitchMapping$5[AudioCheckType.CHECK_TYPE_RECEIVER.ordinal()] = 3;
    }
}
