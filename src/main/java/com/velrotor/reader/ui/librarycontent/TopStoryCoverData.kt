/*
 * Carries what one top-story cover needs and makes it Parcelable by hand; writeToParcel and the
 * Parcel constructor must keep the same field order, because a parcel is read back by position.
 */
package com.velrotor.reader.ui.librarycontent

import android.os.Parcel
import android.os.Parcelable
import com.velrotor.reader.base.model.Image

data class TopStoryCoverData (
    val customer: String,
    val catalog: Int,
    val refId: String,
    val title: String,
    val image: Image
    ) : Parcelable {
    /**
     * A null dest writes nothing, and the image goes through Java serialization.
     */
    override fun writeToParcel(dest: Parcel?, flags: Int) {
        dest?.writeString(customer)
        dest?.writeInt(catalog)
        dest?.writeString(refId)
        dest?.writeString(title)
        dest?.writeSerializable(image)
    }

    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<TopStoryCoverData> = object : Parcelable.Creator<TopStoryCoverData> {
            // Android rebuilds instances through CREATOR, and @JvmField exposes it as the static
            // field the framework looks up.
            override fun createFromParcel(source: Parcel): TopStoryCoverData = TopStoryCoverData(source)
            override fun newArray(size: Int): Array<TopStoryCoverData?> = arrayOfNulls(size)
        }
    }

    /**
     * Reads fields in the order they were written; a null string becomes empty and the image is
     * cast back to Image.
     */
    constructor(source: Parcel) : this(
            source.readString() ?: "",
            source.readInt(),
            source.readString() ?: "",
            source.readString() ?: "",
            source.readSerializable() as Image)

}
