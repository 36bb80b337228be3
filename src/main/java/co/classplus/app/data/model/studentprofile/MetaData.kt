package co.classplus.app.data.model.studentprofile

import android.os.Parcel
import android.os.Parcelable

/** The profile being viewed: whose user id and name the profile tabs load and show. */
data class MetaData(
    var userId: Int = 0,
    var name: String? = null
) : Parcelable {

    /**
     * userId goes first and then name. createFromParcel reads them back in that order.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(userId)
        dest.writeString(name)
    }

    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<MetaData> {
            // The reads use the order that writeToParcel uses.
            override fun createFromParcel(source: Parcel) = MetaData(source.readInt(), source.readString())
            override fun newArray(size: Int) = arrayOfNulls<MetaData>(size)
        }
    }
}
