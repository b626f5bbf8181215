package vic.tools.random.pick.rx

import f.a.h_2

/**
 * @Description: AndroidSchedulerProvider
 **/
class AndroidSchedulerProvider : SchedulerProvider {
    /**
     * Nothing is cached here; each getter calls through on every use.
     */
    override fun getMainThreadScheduler(): h_2 {
        return f.a.i.b.a.a()
    }

    override fun getIoScheduler(): h_2 {
        return f.a.o.a.a()
    }
}
