package com.qualador.jdxzs.common.models

import android.os.Parcel
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class FunctionCheckModelTest {
    /** A check screen gets its item through a Parcel (the route's extra) and writes value and state back. */
    @Test
    fun parcelKeepsValueAndState() {
        val model = FunctionCheckModel("WIFI", "WiFi", 1, 2, "1", FunctionCheckModel.FunctionCheckModelState.STATE_ABNORMAL)
        val parcel = Parcel.obtain()
        model.writeToParcel(parcel, 0)
        parcel.setDataPosition(0)
        val copy = FunctionCheckModel.CREATOR.createFromParcel(parcel)
        assertEquals("1", copy.value)
        assertEquals(FunctionCheckModel.FunctionCheckModelState.STATE_ABNORMAL, copy.state)
        assertEquals(2, copy.iconColored)
    }
}
