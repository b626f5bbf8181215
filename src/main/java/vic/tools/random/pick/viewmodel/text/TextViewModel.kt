/*
 * Draws count distinct values from start..end as strings on the IO scheduler and publishes them
 * through texts. loading is true from subscription until finish or failure. generateTexts connects
 * TextGenerator to TextObserver the same way NumberViewModel does, but the result is the drawn
 * strings themselves, in draw order, rather than a flag list.
 */
package vic.tools.random.pick.viewmodel.text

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

class TextViewModel(private val mRxProvider: SchedulerProvider) : BaseViewModel() {


    private val textsData = MutableLiveData<ArrayList<String>>()
    private val loadingData = MutableLiveData<Boolean>()

    val loading: LiveData<Boolean>
        get() = loadingData

    val texts: LiveData<ArrayList<String>>
        get() = textsData

    fun generateTexts(start: Int, end: Int, count: Int) {
        Observable.create(TextGenerator(start, end, count)).subscribeOn(mRxProvider.getIoScheduler())
                .observeOn(mRxProvider.getMainThreadScheduler())
                .subscribe(TextObserver())
    }

    internal inner class TextObserver :
            BaseViewModel.ResultObserver<ArrayList<String>>() {
        override fun onFinish() {
            loadingData.value = false
        }

        override fun onFailure(e: Throwable) {
            loadingData.value = false
        }

        override fun onStart(disposable: Disposable) {
            loadingData.value = true
        }

        /**
         * Calls onComplete after storing, since TextGenerator never completes the stream.
         */
        override fun onResult(list: ArrayList<String>) {
            textsData.value = list
            onComplete()
        }
    }

    /**
     * Runs inside subscribe on the IO thread and emits a single list.
     */
    private class TextGenerator(
            private val start: Int,
            private val end: Int,
            private val count: Int) : ObservableOnSubscribe<ArrayList<String>> {
        override fun subscribe(it: ObservableEmitter<ArrayList<String>>) {
            val periods = JSONArray()
            // The bounds are inclusive, so start = 3 and end = 6 yield the strings "3" to "6".
            for (i in start..end) {
                periods.put(i.toString())
            }
            val rand = Random()
            val texts: MutableSet<String> = LinkedHashSet()
            // Removing the chosen index after each pick keeps every draw distinct, so the set
            // gains one entry per pass.
            while (texts.size < count) {
                val period = rand.nextInt(periods.length())
                val value = periods.getString(period)
                texts.add(value)
                periods.remove(period)
            }
            // LinkedHashSet keeps insertion order, so the emitted list is in draw order and
            // unsorted, for example ["5", "3"].
            val emitValue = ArrayList<String>()
            emitValue.addAll(texts)
            it.onNext(emitValue)
        }
    }

}
