package di

import app.fees.StudentPaymentsFragment
import batchprogress.BatchProgressActivity
import contacts.ContactPickerFragment
import dagger.Component
import k7.UploadManager
import javax.inject.Singleton

/** The injector that BaseFragment hands to the screens. */
@Singleton
@Component(modules = [AppModule::class, ViewModelModule::class])
interface ActivityComponent {
    fun uploadManager(): UploadManager

    fun inject(fragment: ContactPickerFragment)
    fun inject(activity: BatchProgressActivity)
    fun inject(fragment: StudentPaymentsFragment)
}
