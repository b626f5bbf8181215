/*
 * Handles the stored titled lists for the title screen: existence checks, saving, deleting,
 * selecting and loading. Every operation builds a Maybe around repository calls and runs it on the
 * IO scheduler. It then switches to the main-thread scheduler and hands the outcome to a dedicated
 * inner observer, which writes exactly one MutableLiveData. The UI reads these through the observe
 * methods. Operations share only the repository and these fields, so results of overlapping calls
 * arrive in whatever order their streams finish.
 */
package vic.tools.random.pick.base.titles

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import io.reactivex.Maybe
import io.reactivex.disposables.Disposable
import vic.tools.random.pick.base.BaseViewModel
import vic.tools.random.pick.contain.mvvm.model.room.ListData
import vic.tools.random.pick.contain.mvvm.model.room.ListDataRepository
import vic.tools.random.pick.rx.SchedulerProvider

class TitleViewModel(
    private val mRxProvider: SchedulerProvider,
    private val repository: ListDataRepository
) : BaseViewModel() {

    private val titles = MutableLiveData<List<ListData>>()
    /**
     * Set to true or false on every checkTitleExists call that succeeds.
     */
    private val containExists = MutableLiveData<Boolean>()
    private val selectedTitle = MutableLiveData<ListData>()
    /**
     * True only when delete reports exactly one affected row.
     */
    private val deleteResult = MutableLiveData<Boolean>()
    /**
     * Save status codes: 0 inserted, -1 title already present or insert result not positive, -99
     * when the stream fails.
     */
    private val saveResult = MutableLiveData<Int>()

    fun checkTitleExists(title: String) {
        Maybe.create<Boolean> {
            // Both branches succeed, so unlike most loaders here this Maybe never completes empty.
            if (repository.findByTitle(title) != null) {
                it.onSuccess(true)
            } else {
                it.onSuccess(false)
            }
        }.subscribeOn(mRxProvider.getIoScheduler())
            .observeOn(mRxProvider.getMainThreadScheduler())
            .subscribe(ContainsObserver())
    }

    // Emits 0 when a new title was inserted, -1 when it already exists or the insert failed
    fun saveTitle(title: String, containStr: String, time: Long) {
        Maybe.create<Int> {
            // Built before the lookup but inserted only when no entry has this key name; the same
            // time value is passed for both of the last two arguments.
            val tempData = ListData(title, containStr, false, time, time)
            val original = repository.findByKeyName(title)
            original?.listContain = containStr
            original?.updateTime = time

            if (original == null) {
                // Any positive insert result counts as success, for example 12 yields 0, while 0
                // or a negative value yields -1.
                if (repository.insert(tempData) > 0) {
                    it.onSuccess(0)
                } else {
                    it.onSuccess(-1)
                }
            } else {
                it.onSuccess(-1)
            }
        }.subscribeOn(mRxProvider.getIoScheduler())
            .observeOn(mRxProvider.getMainThreadScheduler())
            .subscribe(SaveTitleObserver())

    }

    fun deleteTitle(titleName: String) {
        Maybe.create<Int> {
            // The !! throws when no entry has this key name; Maybe.create turns that exception
            // into an error signal, and the empty onFailure leaves deleteResult as it was.
            val original = repository.findByKeyName(titleName)!!
            it.onSuccess(repository.delete(original))
        }.subscribeOn(mRxProvider.getIoScheduler())
            .observeOn(mRxProvider.getMainThreadScheduler())
            .subscribe(DeleteTitleObserver())
    }

    fun observeTitles(): LiveData<List<ListData>> {
        return titles
    }

    fun observeSaveResult(): LiveData<Int> {
        return saveResult
    }

    fun observeDeleteResult(): LiveData<Boolean> {
        return deleteResult
    }

    fun observeSelectedTitle(): LiveData<ListData> {
        return selectedTitle
    }

    fun observeContainExists(): LiveData<Boolean> {
        return containExists
    }

    fun selectTitle(titleName: String) {
        Maybe.create<ListData> {
            // As in deleteTitle, a missing name surfaces as a stream error, and selectedTitle is
            // not updated.
            val original = repository.findByKeyName(titleName)!!
            it.onSuccess(original)
        }.subscribeOn(mRxProvider.getIoScheduler())
            .observeOn(mRxProvider.getMainThreadScheduler())
            .subscribe(SelectTitleObserver())
    }

    fun loadTitles() {
        Maybe.create<List<ListData>> {
            // Emits even an empty list, so titles is cleared when the store is empty, unlike
            // ItemViewModel.loadTitles, which leaves its list untouched.
            it.onSuccess(repository.getAll())
        }.subscribeOn(mRxProvider.getIoScheduler())
            .observeOn(mRxProvider.getMainThreadScheduler())
            .subscribe(LoadTitlesObserver())
    }


    private inner class ContainsObserver : ResultObserver<Boolean>() {
        override fun onStart(disposable: Disposable) {
        }

        override fun onResult(exists: Boolean) {
            containExists.value = exists
        }

        override fun onFailure(e: Throwable) {
        }

        override fun onFinish() {
        }
    }

    private inner class SaveTitleObserver : ResultObserver<Int>() {
        override fun onStart(disposable: Disposable) {
        }

        override fun onFinish() {
        }

        override fun onResult(integer: Int) {
            saveResult.value = integer
        }

        override fun onFailure(e: Throwable) {
            // -99 marks a failed stream, kept distinct from the -1 that save emits for an existing
            // title.
            saveResult.value = -99
        }
    }

    private inner class DeleteTitleObserver : ResultObserver<Int>() {
        override fun onStart(disposable: Disposable) {
        }

        override fun onFinish() {
        }

        override fun onResult(integer: Int) {
            // A delete count of 1 gives true; any other count, such as 0 or 2, gives false.
            deleteResult.value = integer == 1
            // onComplete is the inherited method, invoked directly on this observer right after
            // the result is published.
            onComplete()
        }

        override fun onFailure(e: Throwable) {
        }
    }

    private inner class SelectTitleObserver : ResultObserver<ListData>() {
        override fun onStart(disposable: Disposable) {
        }

        override fun onFinish() {
        }

        override fun onResult(data: ListData) {
            selectedTitle.value = data
            // Same pattern as the delete observer: publish first, then call the inherited
            // onComplete.
            onComplete()
        }

        override fun onFailure(e: Throwable) {
        }
    }

    private inner class LoadTitlesObserver : ResultObserver<List<ListData>>() {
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
