/*
 * Holds a response describing a product's brand, category, already-mapped property values and the
 * properties still left to choose. Only RemainProperty and its nested PropertyValue implement
 * Parcelable; the outer class and MappingPropertyValue do not. Each writeToParcel and its
 * createFromParcel must read the fields in exactly the order they were written, because a Parcel
 * carries no field names.
 */
package com.qualador.jdxzs.common.resp

import android.os.Parcel
import android.os.Parcelable

data class RemainPropsResp(
        val brandId: Int = 0,
        val brandName: String = "",
        val categoryId: Int = 0,
        val categoryName: String = "",
        val mappingPropertyValues: List<MappingPropertyValue> = listOf(),
        val productId: Int = -1,
        val productName: String? = null,
        val remainProperties: List<RemainProperty> = listOf()
) {
    data class MappingPropertyValue(
        val isSkuProperty: Boolean = false,
        val propertyName: String = "",
        val propertyNameId: Int = 0,
        val propertyValueId: Int = 0,
        val propertyValueName: String = "",
        val rankOrder: Int = 0
    )

    /**
     * isSelectedValue and selectedPpvId are mutable so a selection can be recorded after
     * construction, and both travel through the parcel.
     */
    data class RemainProperty(
        val isSkuProperty: Boolean = false,
        val propertyName: String = "",
        val propertyNameId: Int = 0,
        val propertyValues: List<PropertyValue> = listOf(),
        var isSelectedValue: String = "",
        var selectedPpvId: Int = -1
    ):Parcelable{
        companion object CREATOR : Parcelable.Creator<RemainProperty> {
            override fun createFromParcel(parcel: Parcel): RemainProperty {
                // Booleans travel as ints, so any nonzero value reads back as true, matching the
                // 1/0 written below.
                val isSkuProperty = parcel.readInt()!=0
                val propertyName = parcel.readString()!!
                val propertyNameId = parcel.readInt()
                // The list is stored as a count followed by that many inline PropertyValue
                // records, so repeat must consume exactly size entries before the trailing fields
                // are read.
                val size = parcel.readInt()
                val propertyValues = ArrayList<PropertyValue>(size)
                repeat(size) {
                    propertyValues.add(PropertyValue.CREATOR.createFromParcel(parcel))
                }
                val isSelectedValue = parcel.readString()!!
                val selectedPpvId = parcel.readInt()
                return RemainProperty(isSkuProperty, propertyName, propertyNameId, propertyValues, isSelectedValue, selectedPpvId)
            }

            override fun newArray(size: Int): Array<RemainProperty?> {
                return arrayOfNulls(size)
            }
        }

        /**
         * For a property with two values the layout is: flag int, name string, id int, 2, then two
         * records of (int, string, int, int), then the selected string and the selected id int.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeInt(if (isSkuProperty) 1 else 0)
            parcel.writeString(propertyName)
            parcel.writeInt(propertyNameId)
            parcel.writeInt(propertyValues.size)
            propertyValues.forEach { it.writeToParcel(parcel, 0) }
            parcel.writeString(isSelectedValue)
            parcel.writeInt(selectedPpvId)
        }

        override fun describeContents(): Int {
            return 0
        }

        data class PropertyValue(
                val propertyValueId: Int = 0,
                val propertyValueName: String = "",
                val rankOrder: Int = 0,
                var isSelect:Boolean = false
        ):Parcelable {
            companion object CREATOR : Parcelable.Creator<PropertyValue> {
                override fun createFromParcel(parcel: Parcel): PropertyValue {
                    // Kotlin evaluates arguments left to right, so these reads follow the order of
                    // writeToParcel: id, name, rank, then the selection flag.
                    return PropertyValue(parcel.readInt(), parcel.readString()!!, parcel.readInt(), parcel.readInt()!=0)
                }

                override fun newArray(size: Int): Array<PropertyValue?> {
                    return arrayOfNulls(size)
                }
            }

            override fun writeToParcel(parcel: Parcel, flags: Int) {
                parcel.writeInt(propertyValueId)
                parcel.writeString(propertyValueName)
                parcel.writeInt(rankOrder)
                parcel.writeInt(if (isSelect) 1 else 0)
            }

            override fun describeContents(): Int {
                return 0
            }
        }
    }
}
