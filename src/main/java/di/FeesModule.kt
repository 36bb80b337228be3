/*
 * Binds each fee screen's presenter implementation, with its view type fixed, to the presenter
 * interface that screen injects. Dagger then builds the implementation wherever that interface is
 * requested.
 */
package di

import dagger.Binds
import dagger.Module
import fees.paid.MvpPresenter
import fees.paid.PaidFeesPresenter
import fees.paid.PaidFeesView
import payments.FeeTransactionsMvpPresenter
import payments.FeeTransactionsPresenter
import payments.FeeTransactionsView

/** The fee screens' presenters, by the interfaces their screens inject. */
@Module
abstract class FeesModule {
    @Binds
    abstract fun paidFeesPresenter(presenter: PaidFeesPresenter<PaidFeesView>): MvpPresenter<PaidFeesView>

    @Binds
    abstract fun feeTransactionsPresenter(presenter: FeeTransactionsPresenter<FeeTransactionsView>): FeeTransactionsMvpPresenter<FeeTransactionsView>
}
