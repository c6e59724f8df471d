package app.ui.util

import io.reactivex.Scheduler
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * Work on the io scheduler, results on the main thread.
 */
object AppSchedulerProvider : SchedulerProvider {

    override fun getIoScheduler(): Scheduler = Schedulers.io()

    override fun getMainThreadScheduler(): Scheduler = AndroidSchedulers.mainThread()
}
