package vic.tools.random.pick.rx

import f.a.h_2

/**
 * @Description: interface schedulerProvider for MVVM pattern & RXJava
 **/
interface SchedulerProvider {
    /**
     * Implementations are passed in through the view model constructors, so another one can be
     * supplied.
     */
    fun getMainThreadScheduler(): h_2
    fun getIoScheduler(): h_2
}
