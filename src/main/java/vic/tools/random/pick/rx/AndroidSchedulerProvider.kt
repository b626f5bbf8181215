/*
 * Binds the scheduler interface to Android's main-thread scheduler for UI work and RxJava's shared
 * IO pool for blocking work.
 */
package vic.tools.random.pick.rx

import io.reactivex.Scheduler
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * @Description: AndroidSchedulerProvider
 **/
class AndroidSchedulerProvider : SchedulerProvider {
    override fun getMainThreadScheduler(): Scheduler {
        return AndroidSchedulers.mainThread()
    }

    override fun getIoScheduler(): Scheduler {
        return Schedulers.io()
    }
}
