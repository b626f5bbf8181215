package vic.tools.random.pick.base

import androidx.lifecycle.ViewModel
import io.reactivex.MaybeObserver
import io.reactivex.Observer
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

/**
 * @Description: BaseViewModel
 **/
open class BaseViewModel : ViewModel() {
    val disposables: CompositeDisposable = CompositeDisposable()
    /**
     * 清空观察者
     */
    override fun onCleared() {
        disposables.dispose()
        super.onCleared()
    }

    /**
     * 基类ResultObserver
     */
    abstract inner class ResultObserver<T : Any> : Observer<T>, MaybeObserver<T> {
        /**
         * lateinit: assigned only in onSubscribe, so onError or onComplete arriving before it would
         * throw UninitializedPropertyAccessException.
         */
        private lateinit var disposable: Disposable

        /**
         * 成功回调
         */
        override fun onNext(result: T) {
            onResult(result)
        }

        override fun onSuccess(result: T) {
            onResult(result)
            // A Maybe ends with its value, so it is released here as onComplete would.
            release()
        }

        /**
         * 失败回调，打印错误信息，需要根据具体业务覆盖
         */
        override fun onError(e: Throwable) {
            e.printStackTrace()
            onFailure(e)
            release()
        }

        /**
         * 完成回调
         */
        override fun onComplete() {
            onFinish()
            release()
        }

        /**
         * Drops the subscription from the shared collection and disposes it, unless it is already
         * disposed.
         */
        private fun release() {
            if (disposable.isDisposed.not()) {
                disposables.delete(disposable)
                disposable.dispose()
            }
        }

        /**
         * 开始观察回调
         */
        override fun onSubscribe(d: Disposable) {
            // onStart gets d before it is stored, so disposable is still unset inside onStart.
            onStart(d)
            disposable = d
            disposables.add(disposable)
        }

        /**
         * 开始观察
         */
        protected abstract fun onStart(d: Disposable)

        /**
         * 完成
         */
        protected abstract fun onFinish()

        /**
         * 接收结果时回调
         */
        protected abstract fun onResult(result: T)

        /**
         * 接收错误时回调
         */
        protected abstract fun onFailure(e: Throwable)
    }
}
