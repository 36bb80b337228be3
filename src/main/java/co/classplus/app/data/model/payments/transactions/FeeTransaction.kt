/*
 * Carries one instalment between screens in a parcel. writeToParcel writes its sixteen values in
 * declaration order, and CREATOR reads them back in that same order into the constructor. A parcel
 * has no field names, so the order and the type of each read must match the writes exactly.
 */
package co.classplus.app.data.model.payments.transactions

import android.os.Parcel
import android.os.Parcelable

/**
 * One instalment of a fee record (userFeeId). The yes/no fields hold AppConstants.YesNo values;
 * dates are ISO timestamps in UTC.
 */
data class FeeTransaction(
    var id: Int = 0,
    var userFeeId: Int = 0,
    var transactionName: String? = null,
    var instalmentNumber: Int = 0,
    var student: Student = Student(),
    var discountedAmount: Double = 0.0,
    var taxType: Int = 0,
    var taxValue: Double = 0.0,
    var isPaid: Int = 0,
    var isActive: Int = 0,
    var ezEMIActive: Int = 0,
    var paymentMode: String? = null,
    var dueDate: String? = null,
    var receiptDate: String? = null,
    var receiptUrl: String? = null,
    var remarks: String? = null
) : Parcelable {

    /**
     * Only the student's name is kept, so only that string crosses the parcel.
     */
    data class Student(var name: String? = null)

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(id)
        dest.writeInt(userFeeId)
        dest.writeString(transactionName)
        dest.writeInt(instalmentNumber)
        /**
         * The student travels as its name alone. A null name comes back as Student(null).
         */
        dest.writeString(student.name)
        dest.writeDouble(discountedAmount)
        dest.writeInt(taxType)
        dest.writeDouble(taxValue)
        dest.writeInt(isPaid)
        dest.writeInt(isActive)
        dest.writeInt(ezEMIActive)
        dest.writeString(paymentMode)
        dest.writeString(dueDate)
        dest.writeString(receiptDate)
        dest.writeString(receiptUrl)
        dest.writeString(remarks)
    }

    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<FeeTransaction> {
            // Each read must mirror the write at the same position. For example, reading an int
            // where discountedAmount's double was written would shift every later field.
            override fun createFromParcel(source: Parcel) = FeeTransaction(
                source.readInt(), source.readInt(), source.readString(), source.readInt(),
                Student(source.readString()), source.readDouble(), source.readInt(),
                source.readDouble(), source.readInt(), source.readInt(), source.readInt(),
                source.readString(), source.readString(), source.readString(),
                source.readString(), source.readString()
            )

            override fun newArray(size: Int) = arrayOfNulls<FeeTransaction>(size)
        }
    }
}
