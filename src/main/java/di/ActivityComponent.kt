/*
 * A singleton Dagger component built from four modules. It provides the upload manager and member
 * injection for the listed screens.
 */
package di

import app.fees.StudentPaymentsFragment
import batchprogress.BatchProgressActivity
import co.classplus.app.ui.tutor.batchdetails.homework.selectStudent.SelectHomeworkStudentActivity
import app.liveclass.room.RoomFragment
import contacts.ContactPickerFragment
import dagger.Component
import fees.paid.PaidFeesFragment
import payments.FeeTransactionsFragment
import homework2.AssignmentStudentFragment
import homework.HomeworkActivity
import homework.HomeworkCreateUpdateFragment
import k7.UploadManager
import profile.assignments.AssignmentFragment
import livesession.LiveSessionActivity
import javax.inject.Singleton

/** The injector that BaseFragment hands to the screens. */
@Singleton
@Component(modules = [AppModule::class, ViewModelModule::class, HomeworkStudentModule::class, FeesModule::class])
interface ActivityComponent {
    /**
     * A provision method that returns the graph's UploadManager to code that is not itself
     * injected.
     */
    fun uploadManager(): UploadManager

    fun inject(fragment: ContactPickerFragment)
    fun inject(activity: BatchProgressActivity)
    fun inject(fragment: AssignmentFragment)
    fun inject(fragment: AssignmentStudentFragment)
    fun inject(fragment: HomeworkCreateUpdateFragment)
    fun inject(activity: HomeworkActivity)
    fun inject(activity: SelectHomeworkStudentActivity)
    fun inject(fragment: StudentPaymentsFragment)
    fun inject(fragment: RoomFragment)
    fun inject(activity: LiveSessionActivity)
    fun inject(fragment: PaidFeesFragment)
    fun inject(fragment: FeeTransactionsFragment)
}
