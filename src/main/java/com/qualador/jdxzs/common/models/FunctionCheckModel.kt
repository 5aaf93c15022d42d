/*
 * Holds one device check item: a code, a display name, two icon ids, a measured value that may be
 * null, and a state that defaults to STATE_DEFAULT. The item is Parcelable, so it can go into a
 * Parcel. writeToParcel and Creator must write and read the same fields in the same order.
 * Equality and hash use only code.
 */
package com.qualador.jdxzs.common.models

import android.os.Parcel
import android.os.Parcelable

data class FunctionCheckModel(
    /** 功能code */
    val code: String,
    /** 名称 */
    val readableName: String,
    /** icon图标 */
    val icon: Int,
    /** icon图标(彩色) */
    val iconColored: Int,
    /** 检测值 */
    var value: String?,
    /**检测项状态*/
        var state: FunctionCheckModelState = FunctionCheckModelState.STATE_DEFAULT
) : Parcelable {

    /**
     * Only code is compared. Two items with the same code but different value, state or icons are
     * equal, so a set keeps one per code.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other?.javaClass != FunctionCheckModel::class.java) {
            return false
        }
        other as FunctionCheckModel

        if (code != other.code) return false

        return true
    }

    /**
     * Matches equals by hashing only code, so equal items always share a hash.
     */
    override fun hashCode(): Int = code.hashCode()

    override fun toString(): String {
        return "FunctionCheckModel(code='$code', readableName='$readableName', value=$value, state = $state)"
    }

    class Creator : Parcelable.Creator<FunctionCheckModel> {
        /**
         * Reads in exactly writeToParcel's order. valueOf throws if the stored name matches no
         * state constant.
         */
        override fun createFromParcel(source: Parcel): FunctionCheckModel = FunctionCheckModel(
                source.readString()!!,
                source.readString()!!,
                source.readInt(),
                source.readInt(),
                source.readString(),
                FunctionCheckModelState.valueOf(source.readString()!!)
        )

        override fun newArray(size: Int): Array<FunctionCheckModel?> = arrayOfNulls(size)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<FunctionCheckModel> = Creator()
    }

    override fun describeContents() = 0

    /**
     * value may be written as null. state is written by its enum name.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeString(code)
        writeString(readableName)
        writeInt(icon)
        writeInt(iconColored)
        writeString(value)
        writeString(state.name)
    }
    
    /**
     * The state goes through a Parcel by name, so renaming a constant changes which names valueOf
     * accepts.
     */
    enum class FunctionCheckModelState {
        /**正常*/
        STATE_NORMAL,
        /**异常*/
        STATE_ABNORMAL,
        /**检测中*/
        STATE_CHECKING,
        /**默认*/
        STATE_DEFAULT,
    }

    enum class FunctionCheckType {
        /**自动检测*/
        FUNCTION_CHECK_TYPE_AUTO,
        /**手动检测*/
        FUNCTION_CHECK_TYPE_MANUAL
    }
}
