/*
 * Passes a fee record between screens in a parcel, holding nothing but its id, written as one int.
 */
package co.classplus.app.data.model.payments.feerecord

import android.os.Parcel
import android.os.Parcelable

/** A student's fee record, named by its id. */
data class FeeRecord(
    var id: Int = 0
) : Parcelable {

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(id)
    }

    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<FeeRecord> {
            // Reads back the single int that writeToParcel wrote. A field added to the class must
            // be written and read in both places.
            override fun createFromParcel(source: Parcel) = FeeRecord(source.readInt())
            override fun newArray(size: Int) = arrayOfNulls<FeeRecord>(size)
        }
    }
}
