package vic.tools.random.pick.rx

import io.reactivex.Scheduler

/**
 * @Description: interface schedulerProvider for MVVM pattern & RXJava
 **/
interface SchedulerProvider {
    /**
     * Implementations are passed in through the view model constructors, so another one can be
     * supplied.
     */
    fun getMainThreadScheduler(): Scheduler
    fun getIoScheduler(): Scheduler
}
