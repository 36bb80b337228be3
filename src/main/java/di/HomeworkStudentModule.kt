/*
 * Supplies AssignmentStudentPresenter wherever a Retryable of AssignmentStudentView is injected.
 */
package di

import dagger.Binds
import dagger.Module
import homework2.AssignmentStudentPresenter
import homework2.AssignmentStudentView
import homework2.Retryable

@Module
abstract class HomeworkStudentModule {
    @Binds
    abstract fun assignmentStudentPresenter(presenter: AssignmentStudentPresenter<AssignmentStudentView>): Retryable<AssignmentStudentView>
}
