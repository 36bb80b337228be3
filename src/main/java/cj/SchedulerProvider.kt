package cj

import io.reactivex.Scheduler
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import javax.inject.Inject

/** Where API work runs and where its results come back. */
open class SchedulerProvider @Inject constructor() {
    /**
     * These are open, so a subclass can return other schedulers, such as immediate ones.
     */
    open fun io(): Scheduler = Schedulers.io()
    open fun ui(): Scheduler = AndroidSchedulers.mainThread()
}
