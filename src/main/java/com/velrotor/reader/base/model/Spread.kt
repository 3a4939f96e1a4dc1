/*
 * Carries a customer, a catalog number and the left and right page numbers of a spread across
 * Android parcels, field by field.
 */
package com.velrotor.reader.base.model

import android.os.Parcel
import android.os.Parcelable

/**
 * The pages of an issue shown side by side.
 */
data class Spread(val customer: String, val catalog: Int, val leftPage: Int, val rightPage: Int) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(customer)
        parcel.writeInt(catalog)
        parcel.writeInt(leftPage)
        parcel.writeInt(rightPage)
    }

    override fun describeContents() = 0

    companion object CREATOR : Parcelable.Creator<Spread> {
        /**
         * Reads the fields in the order writeToParcel wrote them, string first and then the three
         * ints; the non-null assertion throws when the parcel holds no customer string.
         */
        override fun createFromParcel(parcel: Parcel) = Spread(parcel.readString()!!, parcel.readInt(), parcel.readInt(), parcel.readInt())

        override fun newArray(size: Int) = arrayOfNulls<Spread>(size)
    }
}
