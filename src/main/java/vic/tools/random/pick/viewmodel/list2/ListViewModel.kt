package vic.tools.random.pick.viewmodel.list2

import androidx.lifecycle.LiveData
import androidx.lifecycle.o

import f.a.c_2
import f.a.d_2
import f.a.e_2
import f.a.j.b

import vic.tools.random.pick.rx.SchedulerProvider
import vic.tools.random.pick.base.BaseViewModel
import vic.tools.random.pick.contain.mvvm.model.room.ListData
import vic.tools.random.pick.contain.mvvm.model.room.ListDataRepository

class ListViewModel(private val rxProvider: SchedulerProvider,
                    private val listRepository: ListDataRepository) : BaseViewModel() {

    private val itemData = o<ListData>()
    fun getLists(): LiveData<List<ListData>> {
        return listsData
    }

    private val listsData = o<List<ListData>>()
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
        c_2.c(
            object : e_2<ListData> {
                override fun a(it: d_2<ListData>) {
                    val listAll = listRepository.getAll()
                    // An empty table emits no item, so item keeps whatever value it held before.
                    if (listAll.isNotEmpty()) {
                        // If no row has the given id, the first row is emitted instead.
                        var data = listAll[0]
                        for (listData in listAll) {
                            if (listData.id == id) {
                                data = listData
                                break
                            }
                        }
                        it.c(data)
                    } else {
                        it.a() // Complete
                    }
                }
            })
                .g(rxProvider.ioScheduler)
                .d(rxProvider.mainThreadScheduler).a(ItemObserver())
    }

    fun loadLists() {
        c_2.c(
            object : e_2<List<ListData>> {
                override fun a(it: d_2<List<ListData>>) {
                    val listAll = listRepository.getAll()
                    // An empty table emits no list, so lists keeps its previous value.
                    if (listAll.isNotEmpty()) {
                        it.c(listRepository.getAll())
                    } else {
                        it.a() // Complete
                    }
                }
            })
                .g(rxProvider.ioScheduler)
                .d(rxProvider.mainThreadScheduler).a(ListsObserver())
    }

    /**
     * Start, failure and finish are ignored, and only a successful read changes item. After a
     * failed read, observers still see the earlier value.
     */
    inner class ItemObserver : ResultObserver<ListData>() {

        override fun onStart(disposable: b) {}
        override fun onSuccess(data: ListData) { // set item data
            itemData.n(data)
        }

        override fun onFailure(e: Throwable) {}
        override fun onFinish() {}
    }

    /**
     * As in ItemObserver, only a successful read updates lists. Errors leave it unchanged.
     */
    inner class ListsObserver : ResultObserver<List<ListData>>() {

        override fun onStart(disposable: b) {}
        override fun onSuccess(list: List<ListData>) {// set list data
            listsData.n(list)
        }

        override fun onFailure(e: Throwable) {}
        override fun onFinish() {}
    }

}
