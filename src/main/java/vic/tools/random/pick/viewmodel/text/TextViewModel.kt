package vic.tools.random.pick.viewmodel.text

import androidx.lifecycle.LiveData
import androidx.lifecycle.o

import f.a.c_2
import f.a.d_2
import f.a.e_2
import f.a.j.b

import org.json.JSONArray

import java.util.ArrayList
import java.util.LinkedHashSet
import java.util.Random

import vic.tools.random.pick.rx.SchedulerProvider
import vic.tools.random.pick.base.BaseViewModel

class TextViewModel(private val mRxProvider: SchedulerProvider) : BaseViewModel() {


    private val textsData = o<ArrayList<String>>()
    private val loadingData = o<Boolean>()

    val loading: LiveData<Boolean>
        get() = loadingData

    val texts: LiveData<ArrayList<String>>
        get() = textsData

    /**
     * Same draw as in NumberViewModel, but posts the picked values themselves as decimal strings
     * rather than flags.
     */
    fun generateTexts(start: Int, end: Int, count: Int) {
        c_2.c(TextGenerator(start, end, count)).g(mRxProvider.ioScheduler)
                .d(mRxProvider.mainThreadScheduler)
                .a(TextObserver())
    }

    internal inner class TextObserver :
            BaseViewModel.ResultObserver<ArrayList<String>>() {
        override fun onFinish() {
            loadingData.n(false)
        }

        /**
         * Failure also clears loading, so the indicator does not stay on.
         */
        override fun onFailure(e: Throwable) {
            loadingData.n(false)
        }

        override fun onStart(disposable: b) {
            loadingData.n(true)
        }

        override fun onSuccess(list: ArrayList<String>) {
            textsData.n(list)
            onComplete()
        }
    }

    private class TextGenerator(
            private val start: Int,
            private val end: Int,
            private val count: Int) : e_2<ArrayList<String>> {
        override fun a(it: d_2<ArrayList<String>>) {
            val periods = JSONArray()
            for (i in start..end) {
                periods.put(i.toString())
            }
            val rand = Random()
            // LinkedHashSet keeps the draw order, so the result is unsorted. For example, start 1,
            // end 3, count 2 may give ["3", "1"].
            val texts: MutableSet<String> = LinkedHashSet()
            // Removing each drawn entry keeps the values distinct. count must not exceed end -
            // start + 1.
            while (texts.size < count) {
                val period = rand.nextInt(periods.length())
                val value = periods.getString(period)
                texts.add(value)
                periods.remove(period)
            }
            val emitValue = ArrayList<String>()
            emitValue.addAll(texts)
            it.c(emitValue)
        }
    }

}
