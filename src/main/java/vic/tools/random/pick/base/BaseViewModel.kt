package vic.tools.random.pick.base

import androidx.lifecycle.ViewModel
import f.a.g_2
import f.a.j.a
import f.a.j.b

/**
 * @Description: BaseViewModel
 **/
open class BaseViewModel : ViewModel() {
    val disposables: a = a()
    /**
     * 清空观察者
     */
    override fun onCleared() {
        disposables.b()
        super.onCleared()
    }

    /**
     * 基类ResultObserver
     */
    abstract inner class ResultObserver<T> : g_2<T> {
        /**
         * lateinit: assigned only in e, so h or a arriving before e would throw
         * UninitializedPropertyAccessException.
         */
        private lateinit var disposable: b

        /**
         * 成功回调
         */
        override fun c(result: T) {
            onResult(result)
        }

        /**
         * 失败回调，打印错误信息，需要根据具体业务覆盖
         */
        override fun h(e: Throwable) {
            e.printStackTrace()
            onFailure(e)
            // The same release steps as in a; each runs only when g() is false.
            if (disposable.g().not()) {
                disposables.c(disposable)
                disposable.b()
            }
        }

        /**
         * 完成回调
         */
        override fun a() {
            onFinish()
            if (disposable.g().not()) {
                disposables.c(disposable)
                disposable.b()
            }
        }

        /**
         * 开始观察回调
         */
        override fun e(d: b) {
            // onStart gets d before it is stored, so disposable is still unset inside onStart.
            onStart(d)
            disposable = d
            disposables.d(disposable)
        }

        /**
         * 开始观察
         */
        protected abstract fun onStart(d: b)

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
