/*
 * Draws count distinct random integers from start..end on the IO scheduler and publishes them as a
 * 0/1 flag list through numbers, while loading tracks progress. generateNumbers wires
 * NumberGenerator to NumberObserver. onStart sets loading to true, onResult stores the list, and
 * onFinish or onFailure set loading back to false.
 */
package vic.tools.random.pick.viewmodel.number

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import io.reactivex.disposables.Disposable

import org.json.JSONArray

import java.util.ArrayList
import java.util.LinkedHashSet
import java.util.Random

import vic.tools.random.pick.rx.SchedulerProvider
import vic.tools.random.pick.base.BaseViewModel
import vic.tools.random.pick.util.LogHelper.Logger

class NumberViewModel(private val mRxProvider: SchedulerProvider) : BaseViewModel() {

    /**
     * Holds a flag list, not the drawn numbers: index i is 1 when i + 1 was drawn.
     */
    private val numbersData = MutableLiveData<ArrayList<Int>>()
    private val loadingData = MutableLiveData<Boolean>()

    val loading: LiveData<Boolean>
        get() = loadingData

    val numbers: LiveData<ArrayList<Int>>
        get() = numbersData

    fun generateNumbers(start: Int, end: Int, count: Int) {
        Observable.create(NumberGenerator(start, end, count)).subscribeOn(mRxProvider.getIoScheduler())
                .observeOn(mRxProvider.getMainThreadScheduler())
                .subscribe(NumberObserver())
    }

    internal inner class NumberObserver :
            BaseViewModel.ResultObserver<ArrayList<Int>>() {
        override fun onFinish() {
            loadingData.value = false
        }

        override fun onFailure(e: Throwable) {
            loadingData.value = false
        }

        /**
         * loading turns true on subscription, before any number is generated.
         */
        override fun onStart(disposable: Disposable) {
            loadingData.value = true
        }

        /**
         * Stores the flags and then calls onComplete itself, because NumberGenerator emits without
         * completing the stream.
         */
        override fun onResult(list: ArrayList<Int>) {
            numbersData.value = list
            onComplete()
        }
    }

    /**
     * Runs inside subscribe on the IO thread. It draws without replacement, then turns the sorted
     * draws into a per-number flag list.
     */
    private class NumberGenerator(private val start: Int,
                                  private val end: Int,
                                  private val count: Int) : ObservableOnSubscribe<ArrayList<Int>> {
        override fun subscribe(it: ObservableEmitter<ArrayList<Int>>) {
            val periods = JSONArray()
            // Both bounds are inclusive, so start = 1 and end = 5 give the five candidates 1 to 5.
            for (i in start..end) {
                periods.put(i.toString())
            }
            val rand = Random()
            val numbers: MutableSet<Int> = LinkedHashSet()
            // Each pick removes its index from periods, so a value is never drawn twice; the loop
            // ends once count values are held.
            while (numbers.size < count) {
                val period = rand.nextInt(periods.length())
                numbers.add(periods.getInt(period))
                periods.remove(period)
            }
            val numbersInt = ArrayList<Int>()
            val list = ArrayList<Int>()
            numbersInt.addAll(numbers)
            // Sorting lets the flag loop below meet the draws in ascending order.
            numbersInt.sort()
            Logger.log("test", numbersInt.toString())
            // one entry per number from 1 to end: 1 if it was picked, else 0
            for (i in 0 until end) {
                var picked = 0
                for (j in 0 until numbersInt.size) {
                    if (numbersInt[j] == i + 1) {
                        numbersInt.remove(j)
                        picked = 1
                        break
                    }
                }
                list.add(picked)
            }
            // The flag list is the only value emitted.
            it.onNext(list)
        }

    }
}
