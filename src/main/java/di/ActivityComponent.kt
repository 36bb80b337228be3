package di

import batchprogress.BatchProgressActivity
import contacts.ContactPickerFragment
import dagger.Component
import homework2.AssignmentStudentFragment
import k7.UploadManager
import profile.assignments.AssignmentFragment
import javax.inject.Singleton

/** The injector that BaseFragment hands to the screens. */
@Singleton
@Component(modules = [AppModule::class, ViewModelModule::class, HomeworkStudentModule::class])
interface ActivityComponent {
    fun uploadManager(): UploadManager

    fun inject(fragment: ContactPickerFragment)
    fun inject(activity: BatchProgressActivity)
    fun inject(fragment: AssignmentFragment)
    fun inject(fragment: AssignmentStudentFragment)
}
