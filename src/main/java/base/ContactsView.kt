package base

import co.classplus.app.ui.base.MvpView

/** The contact picker's view asks nothing beyond the base view, which BaseFragment implements. */
typealias ContactsView = MvpView
