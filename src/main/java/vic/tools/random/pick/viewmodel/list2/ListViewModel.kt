/*
 * Loads ListData rows from the repository off the main thread and publishes them to observers
 * through LiveData. loadItem and loadLists each build an Observable that reads every row on the IO
 * scheduler and delivers on the main-thread scheduler. The result then goes to an inner observer
 * that writes it into itemData or listsData. An empty table emits no value, so the matching
 * LiveData keeps whatever it held before.
 */
package vic.tools.random.pick.viewmodel.list2

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import io.reactivex.disposables.Disposable

import vic.tools.random.pick.rx.SchedulerProvider
import vic.tools.random.pick.base.BaseViewModel
import vic.tools.random.pick.contain.mvvm.model.room.ListData
import vic.tools.random.pick.contain.mvvm.model.room.ListDataRepository

class ListViewModel(private val rxProvider: SchedulerProvider,
                    private val listRepository: ListDataRepository) : BaseViewModel() {

    /**
     * Holds the single row chosen by loadItem and is exposed read-only through getItem.
     */
    private val itemData = MutableLiveData<ListData>()
    fun getLists(): LiveData<List<ListData>> {
        return listsData
    }

    private val listsData = MutableLiveData<List<ListData>>()
    fun getItem(): LiveData<ListData> {
        return itemData
    }

    /**
     * Load item data form local DB
     * using rxJava , will emit a onSuccess() data to observer
     *
     * @param id of item query from data base
     */
    fun loadItem(id: Int) {
        // Scans all rows instead of querying by id. For example, with rows of ids 3, 7 and 9, id 7
        // emits the second row, while id 5 matches nothing and emits the first row (id 3).
        Observable.create(
            object : ObservableOnSubscribe<ListData> {
                override fun subscribe(it: ObservableEmitter<ListData>) {
                    val listAll = listRepository.getAll()
                    if (listAll.isNotEmpty()) {
                        // Defaults to the first row, so an unknown id still yields a value.
                        var data = listAll[0]
                        for (listData in listAll) {
                            if (listData.id == id) {
                                data = listData
                                break
                            }
                        }
                        it.onNext(data)
                    } else {
                        // With no rows the stream completes without a value, so
                        // ItemObserver.onResult is not called and itemData is left unchanged.
                        it.onComplete() // Complete
                    }
                }
            })
                .subscribeOn(rxProvider.getIoScheduler())
                .observeOn(rxProvider.getMainThreadScheduler()).subscribe(ItemObserver())
    }

    /**
     * Publishes the full row list to listsData through ListsObserver, with the same
     * IO-then-main-thread scheduling as loadItem.
     */
    fun loadLists() {
        Observable.create(
            object : ObservableOnSubscribe<List<ListData>> {
                override fun subscribe(it: ObservableEmitter<List<ListData>>) {
                    val listAll = listRepository.getAll()
                    if (listAll.isNotEmpty()) {
                        it.onNext(listRepository.getAll())
                    } else {
                        it.onComplete() // Complete
                    }
                }
            })
                .subscribeOn(rxProvider.getIoScheduler())
                .observeOn(rxProvider.getMainThreadScheduler()).subscribe(ListsObserver())
    }

    /**
     * Receives the loadItem result on the main-thread scheduler, which is why it can assign
     * itemData.value directly; start, failure and finish are ignored.
     */
    inner class ItemObserver : ResultObserver<ListData>() {

        override fun onStart(disposable: Disposable) {}
        override fun onResult(data: ListData) { // set item data
            itemData.value = data
        }

        override fun onFailure(e: Throwable) {}
        override fun onFinish() {}
    }

    /**
     * Plays the same role as ItemObserver for loadLists; errors from the repository are dropped
     * here, so listsData stays as it was.
     */
    inner class ListsObserver : ResultObserver<List<ListData>>() {

        override fun onStart(disposable: Disposable) {}
        override fun onResult(list: List<ListData>) {// set list data
            listsData.value = list
        }

        override fun onFailure(e: Throwable) {}
        override fun onFinish() {}
    }

}
