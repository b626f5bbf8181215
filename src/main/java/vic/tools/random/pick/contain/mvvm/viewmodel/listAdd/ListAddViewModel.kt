/*
 * Adds a new named list off the main thread and reports the outcome through resultLiveData.
 * addList wraps the lookup and insert in an Observable that runs on the IO scheduler. It delivers
 * a status item on the main thread to ListAddObserver, which stores it in the private
 * MutableLiveData. Status 0 means the list was inserted; -1 means the key name already existed or
 * the insert was ignored.
 */
package vic.tools.random.pick.contain.mvvm.viewmodel.listAdd

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import vic.tools.random.pick.base.BaseViewModel
import vic.tools.random.pick.contain.mvvm.model.room.ListData
import vic.tools.random.pick.contain.mvvm.model.room.ListDataRepository
import vic.tools.random.pick.rx.SchedulerProvider

class ListAddViewModel constructor(private val rxProvider: SchedulerProvider,
                                   private val repository: ListDataRepository)
    : BaseViewModel()
{
    private var result = MutableLiveData<ListAddViewResultItem>()

    val resultLiveData: LiveData<ListAddViewResultItem>
        get()
        {
            return result
        }
    fun addList(keyTitleName: String, containStr: String, time: Long)
    {
        Observable.create<ListAddViewResultItem> {
            // createTime and updateTime both start at the given time, and id 0 lets Room generate
            // the key.
            val list = ListData(keyTitleName, containStr, false, time, time)
            val oldList = repository.findByKeyName(keyTitleName)
            oldList?.listContain = containStr
            oldList?.updateTime = time
            // Only a new key name is inserted; an existing one is reported as a failure.
            if (oldList == null)
            {
                val rowId = repository.insert(list)
                // With OnConflictStrategy.IGNORE, Room returns -1 instead of throwing when no row
                // is inserted, so only a positive row id counts as success.
                if (rowId > 0)
                {
                    it.onNext(ListAddViewResultItem(0))
                }
                else
                {
                    it.onNext(ListAddViewResultItem(-1))
                }
            }
            else
            {
                it.onNext(ListAddViewResultItem(-1))
            }
        }
            .subscribeOn(rxProvider.getIoScheduler())
            .observeOn(rxProvider.getMainThreadScheduler())
            .subscribe(ListAddObserver())
    }
    inner class ListAddObserver : ResultObserver<ListAddViewResultItem>()
    {
        override fun onResult(t: ListAddViewResultItem) {
            // Setting value directly works because observeOn moved delivery to the main thread.
            result.value = t
        }

        override fun onFailure(e: Throwable) {
        }

        override fun onFinish() {
        }

        override fun onStart(d: Disposable) {
        }
    }
}
