/*
 * Loads stored rows for display and produces a random ordering of indices, publishing each result
 * through LiveData. Every operation builds an Observable from an ObservableOnSubscribe, runs it on
 * the IO scheduler and delivers it on the main-thread scheduler to a ResultObserver subclass,
 * which registers its subscription in the base class's shared disposables. The item and list
 * loaders emit nothing for an empty table, so their LiveData keep their previous value. Only the
 * random pick drives the loading flag.
 */
package vic.tools.random.pick.viewmodel.random

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import io.reactivex.disposables.Disposable
import org.json.JSONArray
import java.util.Random
import vic.tools.random.pick.contain.mvvm.model.room.ListData
import vic.tools.random.pick.contain.mvvm.model.room.ListDataRepository
import vic.tools.random.pick.rx.SchedulerProvider
import vic.tools.random.pick.base.BaseViewModel

/**
 * @Description: RandomPickViewModel
 * @param [mRxProvider]
 **/
class RandomPickViewModel(
    private val mRxProvider: SchedulerProvider,
    private val repository: ListDataRepository
) : BaseViewModel() {
    /**
     * Backing fields written only from the observers below on the main thread; the public
     * properties expose them read-only.
     */
    private var itemResult: MutableLiveData<ListData> = MutableLiveData<ListData>()
    private var itemsResult: MutableLiveData<List<ListData>> = MutableLiveData<List<ListData>>()
    private var randomResultData: MutableLiveData<ArrayList<Int>> = MutableLiveData<ArrayList<Int>>()
    private var loadingData: MutableLiveData<Boolean> = MutableLiveData<Boolean>()

    val items: LiveData<List<ListData>>
        get() = itemsResult

    val item: LiveData<ListData>
        get() = itemResult

    val loading: LiveData<Boolean>
        get() = loadingData

    val randomResult: LiveData<ArrayList<Int>>
        get() = randomResultData

    /**
     * 根据id加载item，找不到时取第一个
     * @param  [itemId]
     */
    fun loadItem(itemId: Int) {
        Observable.create(object : ObservableOnSubscribe<ListData> {
            override fun subscribe(it: ObservableEmitter<ListData>) {
                val list = repository.getAll()
                var result: ListData
                // Falls back to the first row when no id matches. An empty table completes with no
                // value, and LoadItemObserver's callbacks are empty, so item keeps its previous
                // value.
                if (!list.isEmpty()) {
                    result = list[0]
                    for (item in list)
                        // With rows of ids 4, 7, 9, itemId 7 yields the second row, while itemId 5
                        // matches nothing and yields the row with id 4.
                        if (item.id == itemId) {
                            result = item
                            break
                        }
                    it.onNext(result)
                } else
                    it.onComplete()
            }
        }).subscribeOn(mRxProvider.getIoScheduler())
            .observeOn(mRxProvider.getMainThreadScheduler())
            .subscribe(LoadItemObserver())
    }

    /**
     * 显示加载item的结果
     */
    inner class LoadItemObserver : ResultObserver<ListData>() {
        /**
         * Errors are dropped here, so a failed load leaves item unchanged with no signal to the
         * view.
         */
        override fun onFailure(e: Throwable) {
        }

        override fun onResult(result: ListData) {
            itemResult.value = result
        }

        override fun onFinish() {
        }

        override fun onStart(d: Disposable) {
        }
    }

    /**
     * 挑选指定数随机索引
     * @param  [size]
     */
    fun pickRandom(size: Int) {
        // RandomIndexSource is a separate class, so each call gets a fresh source and its own
        // Random.
        Observable.create(RandomIndexSource(size)).subscribeOn(mRxProvider.getIoScheduler())
            .observeOn(mRxProvider.getMainThreadScheduler()).subscribe(PickRandomObserver())
    }

    /**
     * 随机索引源
     */
    private class RandomIndexSource(private val size: Int) : ObservableOnSubscribe<ArrayList<Int>> {
        override fun subscribe(it: ObservableEmitter<ArrayList<Int>>) {
            // The array holds the indices not yet drawn; for size 3 it starts as [0, 1, 2].
            val array = JSONArray()
            for (i in 0 until size)
                array.put(i)
            val random = Random()
            // mutableSetOf keeps insertion order, so the result lists indices in the order drawn;
            // each draw removes its index from the array, so no draw repeats and the loop runs
            // exactly size times.
            val set = mutableSetOf<Int>()
            while (set.size < size) {
                // Draws a position among the remaining indices: for [0, 1, 2], positions 1, 1, 0
                // yield the order [1, 2, 0]. A size of zero or less skips the loop and gives an
                // empty list.
                val temp = random.nextInt(array.length())
                set.add(array.getInt(temp))
                array.remove(temp)
            }
            val result = ArrayList<Int>()
            result.addAll(set)
            // The source never completes; PickRandomObserver ends the sequence itself.
            it.onNext(result)
        }
    }
    /**
     * 观察开始挑选的结果
     */
    inner class PickRandomObserver : ResultObserver<ArrayList<Int>>() {
        /**
         * On error randomResult keeps its previous value; only loading is cleared.
         */
        override fun onFailure(e: Throwable) {
            loadingData.value = false
        }

        override fun onResult(result: ArrayList<Int>) {
            randomResultData.value = result
            // This runs the observer's own onComplete(), which calls onFinish to clear loading and
            // releases the handle, because the source never completes.
            onComplete()
        }

        override fun onFinish() {
            loadingData.value = false
        }

        override fun onStart(d: Disposable) {
            // Set before any index is drawn, so the view can show progress until onFinish or
            // onFailure clears it.
            loadingData.value = true
        }
    }

    /**
     * 加载数据
     */
    fun loadItems() {
        Observable.create(object : ObservableOnSubscribe<List<ListData>> {
            override fun subscribe(it: ObservableEmitter<List<ListData>>) {
                // An empty table completes without a value, so items is left unchanged. getAll
                // runs a second time for the value that is emitted.
                if (!repository.getAll().isEmpty())
                    it.onNext(repository.getAll())
                else
                    it.onComplete()
            }
        }).subscribeOn(mRxProvider.getIoScheduler())
            .observeOn(mRxProvider.getMainThreadScheduler())
            .subscribe(LoadItemsObserver())
    }

    /**
     * 观察是否加载列表
     */
    inner class LoadItemsObserver : ResultObserver<List<ListData>>() {
        override fun onFailure(e: Throwable) {
        }

        override fun onResult(result: List<ListData>) {
            // Replaces the whole list with the rows read from the table.
            itemsResult.value = result
        }

        override fun onFinish() {
        }

        override fun onStart(d: Disposable) {
        }
    }
}
