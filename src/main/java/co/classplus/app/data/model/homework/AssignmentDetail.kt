package co.classplus.app.data.model.homework

import android.os.Parcel
import android.os.Parcelable
import co.classplus.app.data.model.notices.history.Attachment
import com.google.gson.Gson

/**
 * A homework as the form edits it and the API stores it. Dates are epoch millis; -1 in a date or
 * yes/no field means "not set". Parcelled as its JSON.
 */
class AssignmentDetail : Parcelable {
    var id = 0
    var topic: String? = null
    var notes: String? = null
    var submissionDate = -1L
    var startDate = -1L
    var totalStudentsInBatch = 0
    var allSelected = 0
    var selectedStudents: ArrayList<Int>? = null
    var unselectedStudents: ArrayList<Int>? = null
    var attachments: ArrayList<Attachment>? = null
    var notifyAfterDeadline = -1
    var lateSubmission = -1
    var sendSms = -1

    /**
     * The whole object travels as one JSON string, so a new field is parcelled without changes
     * here. Every field must be one Gson can write and read back.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) = dest.writeString(Gson().toJson(this))

    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<AssignmentDetail> {
            // This reads back the single string that writeToParcel wrote.
            override fun createFromParcel(source: Parcel): AssignmentDetail = Gson().fromJson(source.readString(), AssignmentDetail::class.java)
            override fun newArray(size: Int) = arrayOfNulls<AssignmentDetail>(size)
        }
    }
}
