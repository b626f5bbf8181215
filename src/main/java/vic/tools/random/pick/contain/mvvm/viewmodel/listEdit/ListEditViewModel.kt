/*
 * Saves an edited list off the main thread and publishes a status through resultLiveData. editList
 * runs the update on the IO scheduler. It emits 0 when at least one row changed and -1 when none
 * did. ListEditObserver then stores that status in the LiveData on the main thread.
 */
package vic.tools.random.pick.contain.mvvm.viewmodel.listEdit

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import vic.tools.random.pick.base.BaseViewModel
import vic.tools.random.pick.contain.mvvm.model.room.ListData
import vic.tools.random.pick.contain.mvvm.model.room.ListDataRepository
import vic.tools.random.pick.rx.SchedulerProvider

class ListEditViewModel constructor(private val rxProvider: SchedulerProvider,
                                    private val repository: ListDataRepository)
    : BaseViewModel()
{
    private var result = MutableLiveData<ListEditViewResultItem>()

    val resultLiveData: LiveData<ListEditViewResultItem>
        get()
        {
            return result
        }
    fun editList(listData: ListData)
    {
        Observable.create<ListEditViewResultItem> {
            // Room matches the row by its primary key id, so an id with no stored row changes
            // nothing and returns 0. For example, an unsaved item with id 0 yields status -1.
            val changedRows = repository.update(listData)
            if (changedRows > 0)
            {
                it.onNext(ListEditViewResultItem(0))
            }
            else
            {
                it.onNext(ListEditViewResultItem(-1))
            }
        }
            .subscribeOn(rxProvider.getIoScheduler())
            .observeOn(rxProvider.getMainThreadScheduler())
            .subscribe(ListEditObserver())
    }
    inner class ListEditObserver : ResultObserver<ListEditViewResultItem>()
    {
        override fun onResult(t: ListEditViewResultItem) {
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
