/*
 * Carries a brand's id, icon and name through Android Parcels, built directly or from a
 * BrandChoose, with identity resting only on id.
 */
package com.qualador.jdxzs.common.resp

import android.os.Parcel
import android.os.Parcelable
import app.check.BrandChoose

//选择测试品牌
class BrandChooseMethod(
        val id: Int,
        val icon: Int,
        val brandName: String) : Parcelable {
    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<BrandChooseMethod> = Creator()
    }

    constructor(brandChoose: BrandChoose) : this(
            brandChoose.id(),
            brandChoose.icon(),
            brandChoose.brandName()
    )

    override fun describeContents(): Int {
        return 0
    }

    /**
     * The write order (id, icon, then name) must match the read order in createFromParcel.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(id)
        dest.writeInt(icon)
        dest.writeString(brandName)
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Compares exact classes, so an instance of a subclass never counts as equal.
        if (other?.javaClass != BrandChooseMethod::class.java) return false
        other as BrandChooseMethod
        // Two entries with the same id are equal even when icon or name differ, matching hashCode.
        return id == other.id
    }

    override fun hashCode(): Int {
        return id
    }

    class Creator : Parcelable.Creator<BrandChooseMethod> {
        override fun createFromParcel(parcel: Parcel): BrandChooseMethod {
            // Throws a NullPointerException if the parcel holds a null name.
            return BrandChooseMethod(parcel.readInt(), parcel.readInt(), parcel.readString()!!)
        }

        override fun newArray(size: Int): Array<BrandChooseMethod?> {
            return arrayOfNulls(size)
        }
    }
}
