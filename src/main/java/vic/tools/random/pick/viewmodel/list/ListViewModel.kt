/*
 * Exports every stored row as JSON to a file and imports rows from a JSON string or a file,
 * reporting integer result codes and a loading flag through LiveData. Each operation wraps its
 * blocking work in Observable.create, runs it on the provider's IO scheduler and delivers it on
 * the main-thread scheduler, so the observers can assign LiveData values directly. Each observer
 * sets loading true when subscribed and false on completion or error, and the base class keeps
 * each subscription in the shared disposables so clearing the view model disposes work still
 * running. An exception thrown inside a body reaches the observer's onFailure through onError.
 */
package vic.tools.random.pick.viewmodel.list

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import io.reactivex.disposables.Disposable
import vic.tools.random.pick.contain.mvvm.model.room.ListData
import vic.tools.random.pick.contain.mvvm.model.room.ListDataRepository
import vic.tools.random.pick.rx.SchedulerProvider
import vic.tools.random.pick.base.BaseViewModel
import vic.tools.random.pick.util.KeyboardHelper

/**
 * @Description: ListViewModel
 * @param [mRxProvider]
 **/
class ListViewModel(
    private val mRxProvider: SchedulerProvider,
    private val mTools: KeyboardHelper,
    private val repository: ListDataRepository
) : BaseViewModel() {
    /**
     * The three backing fields are written only from the observers below, which run on the
     * main-thread scheduler as LiveData's value setter requires.
     */
    private var exportResultData: MutableLiveData<Int> = MutableLiveData<Int>()
    private var importResultData: MutableLiveData<Int> = MutableLiveData<Int>()
    /**
     * One flag is shared by the export and both imports, so any of them turning it false clears it
     * for all.
     */
    private var loadingData: MutableLiveData<Boolean> = MutableLiveData<Boolean>()

    /**
     * 文件导出结果
     * 0: 导出成功
     * -1： 导出失败
     */
    val exportResult: LiveData<Int>
        get() = exportResultData

    /**
     * 导入导出加载
     */
    val loading: LiveData<Boolean>
        get() = loadingData

    /**
     * 导入结果：
     * 0: 导入成功
     * -1: 导入失败，没有数据，或从文件导入出错
     * -2： 从json导入出错
     */
    val importResult: LiveData<Int>
        get() = importResultData

    /**
     * 导出文件到路径
     * @param  [path]
     * @param  [fileName]
     */
    fun exportToFile(path: String, fileName: String) {
        // The Boolean from writeFile maps to the documented codes: true gives 0, false gives -1.
        Observable.create(object : ObservableOnSubscribe<Int> {
            override fun subscribe(it: ObservableEmitter<Int>) {
                // Runs on the IO scheduler because of subscribeOn, keeping the database read off
                // the main thread.
                val datas = repository.getAll()
                val json = Gson().toJson(datas)
                if (mTools.writeFile(json, path, fileName))
                    it.onNext(0)
                else
                    it.onNext(-1)
                // Completion reaches ExportObserver.onFinish, which clears loading after the
                // result code was posted by onNext.
                it.onComplete()
            }
        }).subscribeOn(mRxProvider.getIoScheduler()).observeOn(mRxProvider.getMainThreadScheduler()).subscribe(ExportObserver())
    }

    /**
     * 显示导出文件是否成功
     */
    inner class ExportObserver : ResultObserver<Int>() {
        /**
         * Posts the same -1 as a failed write, so exportResult cannot tell the two apart. Loading
         * is cleared here because onError skips onFinish.
         */
        override fun onFailure(e: Throwable) {
            exportResultData.value = -1
            loadingData.value = false
        }

        override fun onResult(result: Int) {
            exportResultData.value = result
        }

        override fun onFinish() {
            loadingData.value = false
        }

        override fun onStart(d: Disposable) {
            loadingData.value = true
        }
    }

    /**
     * 将json导入到数据库
     * @param  [json]
     */
    fun importFromJson(json: String?) {
        Observable.create(object : ObservableOnSubscribe<Int> {
            override fun subscribe(it: ObservableEmitter<Int>) {
                // The anonymous TypeToken subclass keeps the generic element type, so Gson builds
                // ListData objects rather than untyped maps.
                val type = object : TypeToken<ArrayList<ListData>>() {}.type
                // A null json makes Gson return null, so the non-null cast throws; malformed JSON
                // also throws, and either way ImportObserver posts -2.
                val list = Gson().fromJson<ArrayList<ListData>>(json, type) as ArrayList<ListData>

                // An empty array such as "[]" posts -1 and leaves the existing rows untouched.
                if (list.isNotEmpty()) {
                    // Existing rows are replaced in one transaction, so an exception during the
                    // inserts keeps the rows that were there.
                    repository.replaceAll(list)
                    it.onNext(0)
                } else {
                    it.onNext(-1)
                }
                it.onComplete()
            }
        }).subscribeOn(mRxProvider.getIoScheduler()).observeOn(mRxProvider.getMainThreadScheduler()).subscribe(ImportObserver())
    }

    /**
     * 读取选取文件为json并导入数据库
     * @param  [fileName]
     */
    fun importFromFile(fileName: String) {
        Observable.create(object : ObservableOnSubscribe<Int> {
            override fun subscribe(it: ObservableEmitter<Int>) {
                // Any exception from reading or parsing the file reaches
                // ImportFileObserver.onFailure.
                val json = mTools.readFile(fileName)
                val type = object : TypeToken<ArrayList<ListData>>() {}.type
                val list = Gson().fromJson<ArrayList<ListData>>(json, type) as ArrayList<ListData>

                if (list.isNotEmpty()) {
                    repository.replaceAll(list)
                    it.onNext(0)
                } else {
                    it.onNext(-1)
                }
                it.onComplete()
            }
        }).subscribeOn(mRxProvider.getIoScheduler()).observeOn(mRxProvider.getMainThreadScheduler()).subscribe(ImportFileObserver())
    }

    /**
     * 观察从json导入数据库是否成功
     */
    inner class ImportObserver : ResultObserver<Int>() {
        override fun onFailure(e: Throwable) {
            // -2 separates a thrown error from the -1 an empty list gives.
            importResultData.value = -2
            loadingData.value = false
        }

        override fun onResult(result: Int) {
            importResultData.value = result
        }

        override fun onFinish() {
            loadingData.value = false
        }

        override fun onStart(d: Disposable) {
            loadingData.value = true
        }
    }

    /**
     * 观察从文件导入数据库是否成功
     */
    inner class ImportFileObserver : ResultObserver<Int>() {
        override fun onFailure(e: Throwable) {
            // A thrown error here posts -1, the same code an empty list gives, so importResult
            // does not tell them apart for file imports.
            importResultData.value = -1
            loadingData.value = false
        }

        override fun onResult(result: Int) {
            importResultData.value = result
        }

        override fun onFinish() {
            loadingData.value = false
        }

        override fun onStart(d: Disposable) {
            loadingData.value = true
        }
    }
}
