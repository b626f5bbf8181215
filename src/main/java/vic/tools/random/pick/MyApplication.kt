/*
 * Sets up Koin dependency injection for the app. A module built when the application object is
 * constructed registers shared singletons and view-model factories, and onCreate starts Koin with
 * it. Each get() is filled by type from the other definitions, so every constructor parameter type
 * must be registered.
 */
package vic.tools.random.pick

import android.app.Application
import org.koin.android.ext.koin.androidContext
import org.koin.android.ext.koin.androidLogger
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.core.context.startKoin
import org.koin.core.logger.Level
import org.koin.core.module.Module
import org.koin.dsl.module
import vic.tools.random.pick.contain.mvvm.model.room.ListDataRepository
import vic.tools.random.pick.contain.mvvm.model.room.ListDataRoomDatabase
import vic.tools.random.pick.contain.mvvm.viewmodel.listAdd.ListAddViewModel
import vic.tools.random.pick.contain.mvvm.viewmodel.listEdit.ListEditViewModel
import vic.tools.random.pick.prefs.AppPreferences
import vic.tools.random.pick.rx.AndroidSchedulerProvider
import vic.tools.random.pick.rx.SchedulerProvider
import vic.tools.random.pick.viewmodel.list.ListViewModel as BackupListViewModel
import vic.tools.random.pick.base.items.ItemViewModel
import vic.tools.random.pick.viewmodel.list2.ListViewModel as WheelListViewModel
import vic.tools.random.pick.viewmodel.number.NumberViewModel
import vic.tools.random.pick.viewmodel.random.RandomPickViewModel
import vic.tools.random.pick.viewmodel.text.TextViewModel
import vic.tools.random.pick.base.titles.TitleViewModel
import vic.tools.random.pick.util.KeyboardHelper

class MyApplication : Application() {

    private val koinApp : Module

    init {
        // Building the module only records factory lambdas; nothing is created until Koin starts
        // and a type is requested.
        koinApp = module {
            single { AppPreferences(get()) }
            single { KeyboardHelper(get()) }
            // Bound to the interface, so any consumer asking for SchedulerProvider receives the
            // Android implementation.
            single<SchedulerProvider> { AndroidSchedulerProvider() }
            // Only the DAO is registered, so the repository below receives it through get().
            single { ListDataRoomDatabase.getDatabase(get()).getListDataDao() }
            single { ListDataRepository(get()) }
            viewModel { TextViewModel(get()) }
            viewModel { NumberViewModel(get()) }
            // The two ListViewModel classes are imported under aliases so both can be registered
            // without a name clash.
            viewModel { WheelListViewModel(get(), get()) }
            viewModel { ItemViewModel(get(), get()) }
            viewModel { TitleViewModel(get(), get()) }
            viewModel { ListAddViewModel(get(), get()) }
            viewModel { ListEditViewModel(get(), get()) }
            viewModel { BackupListViewModel(get(), get(), get()) }
            viewModel { RandomPickViewModel(get(), get()) }
        }
    }

    override fun onCreate() {
        super.onCreate()
        // Must run before any injection; androidContext supplies this Application wherever a
        // definition needs a Context.
        startKoin {
            androidLogger(Level.ERROR)
            androidContext(this@MyApplication)
            modules(koinApp)
        }

    }
}
