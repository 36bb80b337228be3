// Stand-in for the doodle editor's SelectedFile, which no registry serves: an image handed to the
// editor and back, by its file path and the uri it was picked as.
package com.xprep.library.doodling.models

import android.net.Uri
import android.os.Parcel
import android.os.Parcelable

class SelectedFile(val path: String?, val uri: Uri?) : Parcelable {

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(path)
        dest.writeParcelable(uri, flags)
    }

    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<SelectedFile> {
            override fun createFromParcel(source: Parcel) =
                SelectedFile(source.readString(), source.readParcelable(Uri::class.java.classLoader))
            override fun newArray(size: Int) = arrayOfNulls<SelectedFile>(size)
        }
    }
}
