/*
 * Exposes stored list entries to the UI as LiveData for selecting and picking. Each public loader
 * wraps a repository read in a Maybe. The Maybe runs on the IO scheduler and delivers on the
 * main-thread scheduler. A private inner observer then writes the result into a MutableLiveData,
 * which the UI reads only through the matching observe method. When the repository is empty the
 * Maybe just completes, so no LiveData changes and observers keep their last value; each call
 * starts its own independent subscription.
 */
package vic.tools.random.pick.base.items

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import io.reactivex.Maybe
import io.reactivex.disposables.Disposable
import vic.tools.random.pick.base.BaseViewModel
import vic.tools.random.pick.contain.mvvm.model.room.ListData
import vic.tools.random.pick.contain.mvvm.model.room.ListDataRepository
import vic.tools.random.pick.rx.SchedulerProvider

class ItemViewModel(private val mRxProvider: SchedulerProvider,
                    private val repository: ListDataRepository) : BaseViewModel() {

    /**
     * Holds the entry chosen by selectItem; with an id that matches nothing it receives the first
     * stored entry instead.
     */
    private val selectedItem = MutableLiveData<ListData>()
    private val titles = MutableLiveData<List<ListData>>()
    /**
     * pickedItem and unpickedItem are fed by the same lookup and differ only by the picked flag
     * passed to pickItem.
     */
    private val pickedItem = MutableLiveData<ListData>()
    private val unpickedItem = MutableLiveData<ListData>()

    fun observeTitles(): LiveData<List<ListData>> {
        return titles
    }

    fun observePickedItem(): LiveData<ListData> {
        return pickedItem
    }

    fun observeUnpickedItem(): LiveData<ListData> {
        return unpickedItem
    }

    fun observeSelectedItem(): LiveData<ListData> {
        return selectedItem
    }

    // Falls back to the first entry when no entry has the given id
    fun selectItem(id: Int) {
        // The lookup scans the whole list in order; with stored ids 1, 3 and 7, id 3 yields the
        // second entry and id 9 yields the entry with id 1.
        Maybe.create<ListData> {
            val list = repository.getAll()
            if (list.isNotEmpty()) {
                var data: ListData = list[0]
                for (d in list) {
                    if (d.id == id) {
                        data = d
                        break
                    }
                }
                it.onSuccess(data)
            } else {
                it.onComplete()
            }
        }.subscribeOn(mRxProvider.getIoScheduler())
            .observeOn(mRxProvider.getMainThreadScheduler())
            .subscribe(SelectItemObserver())
    }

    /**
     * Same lookup and fallback as selectItem, so an unknown id still reports the first entry; the
     * picked flag travels in the observer, not in the stream.
     */
    fun pickItem(id: Int, picked: Boolean) {
        Maybe.create<ListData> {
            val list = repository.getAll()
            if (list.isNotEmpty()) {
                var data: ListData = list[0]
                for (d in list) {
                    if (d.id == id) {
                        data = d
                        break
                    }
                }
                it.onSuccess(data)
            } else {
                it.onComplete()
            }
        }.subscribeOn(mRxProvider.getIoScheduler())
            .observeOn(mRxProvider.getMainThreadScheduler())
            .subscribe(PickItemObserver(picked))
    }

    fun loadTitles() {
        Maybe.create<List<ListData>> {
            // getAll runs twice here, so the emitted list comes from the second read; an empty
            // store completes without touching titles.
            if (repository.getAll().isNotEmpty()) {
                it.onSuccess(repository.getAll())
            } else {
                it.onComplete()
            }
        }.subscribeOn(mRxProvider.getIoScheduler())
            .observeOn(mRxProvider.getMainThreadScheduler())
            .subscribe(LoadItemsObserver())
    }

    private inner class SelectItemObserver : ResultObserver<ListData>() {
        override fun onStart(disposable: Disposable) {
        }

        override fun onFinish() {
        }

        /**
         * Runs on the main-thread scheduler, which is where LiveData.value may be assigned.
         */
        override fun onResult(data: ListData) {
            selectedItem.value = data
        }

        override fun onFailure(e: Throwable) {
        }
    }

    private inner class PickItemObserver(private val picked: Boolean) : ResultObserver<ListData>() {
        override fun onStart(disposable: Disposable) {
        }

        override fun onFinish() {
        }

        override fun onResult(data: ListData) {
            // true routes the entry to pickedItem and false to unpickedItem; the other LiveData
            // keeps its previous value.
            if (picked) {
                pickedItem.value = data
            } else {
                unpickedItem.value = data
            }
        }

        override fun onFailure(e: Throwable) {
        }
    }

    private inner class LoadItemsObserver : ResultObserver<List<ListData>>() {
        override fun onStart(disposable: Disposable) {
        }

        override fun onFinish() {
        }

        override fun onResult(items: List<ListData>) {
            titles.value = items
        }

        override fun onFailure(e: Throwable) {
        }
    }

}
