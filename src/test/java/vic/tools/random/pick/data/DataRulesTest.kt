/*
 * Runs the app's real view models and database inside Robolectric, reaching them through the
 * global Koin context. Asynchronous results are read with next, which observes a LiveData around
 * one action and polls the looper until a value arrives. Koin is stopped after each test, so the
 * following test gets its own graph.
 */
package vic.tools.random.pick.data

import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import vic.tools.random.pick.TestSupport
import vic.tools.random.pick.TestSupport.onWorker
import vic.tools.random.pick.base.titles.TitleViewModel
import vic.tools.random.pick.contain.mvvm.model.room.ListData
import vic.tools.random.pick.contain.mvvm.model.room.ListDataRepository
import vic.tools.random.pick.contain.mvvm.model.room.ListDataRoomDatabase
import vic.tools.random.pick.rx.SchedulerProvider
import vic.tools.random.pick.util.KeyboardHelper
import vic.tools.random.pick.viewmodel.list.ListViewModel
import vic.tools.random.pick.viewmodel.number.NumberViewModel
import vic.tools.random.pick.viewmodel.text.TextViewModel

/** The data rules the jobs rest on, through the app's own Koin graph, database and view models. */
@RunWith(RobolectricTestRunner::class)
class DataRulesTest {

    @After
    fun tearDown() = stopKoin()

    private inline fun <reified T : Any> koin(): T = GlobalContext.get().get()

    /** Runs [action] and returns the next value the LiveData takes. */
    private fun <T> LiveData<T>.next(action: () -> Unit): T {
        val seen = mutableListOf<T>()
        val observer = Observer<T> { seen.add(it) }
        // observeForever may hand over the value already held at once; the clear drops it, so only
        // values caused by action count.
        observeForever(observer)
        seen.clear()
        action()
        TestSupport.waitFor { seen.isNotEmpty() }
        removeObserver(observer)
        // If several values arrived during one poll, the latest is returned.
        return seen.last()
    }

    @Test
    fun numberAndTextDrawsGiveDistinctValuesInsideTheRange() {
        val texts = TextViewModel(koin<SchedulerProvider>())
        // Four distinct values drawn from 3..12 and returned as strings.
        val some = texts.texts.next { texts.generateTexts(3, 12, 4) }.map { it.toInt() }
        assertEquals(4, some.toSet().size)
        assertTrue(some.all { it in 3..12 })
        // -2..4 holds exactly seven values and seven are asked for, so every value must appear
        // once, including the negatives.
        val all = texts.texts.next { texts.generateTexts(-2, 4, 7) }
        assertEquals((-2..4).map { it.toString() }.toSet(), all.toSet())
        assertEquals(7, all.size)

        val numbers = NumberViewModel(koin<SchedulerProvider>())
        // The result has one entry per number in 1..10, with exactly the three drawn ones equal to
        // 1.
        val flags = numbers.numbers.next { numbers.generateNumbers(1, 10, 3) }
        assertEquals(10, flags.size)
        assertEquals(3, flags.count { it == 1 })
        // Asking for all six numbers in 1..6 marks every entry.
        assertEquals(List(6) { 1 }, numbers.numbers.next { numbers.generateNumbers(1, 6, 6) })
    }

    @Test
    fun daoInsertsUpdatesDeletesAndFindsAListByItsName() {
        // A separate in-memory database that allows main-thread queries, so the DAO can be called
        // directly without the worker.
        val db = Room.inMemoryDatabaseBuilder(ApplicationProvider.getApplicationContext(), ListDataRoomDatabase::class.java)
            .allowMainThreadQueries().build()
        val dao = db.getListDataDao()
        val lunchId = dao.insert(ListData("Lunch", "[\"Rice\",\"Noodles\"]", false, 10L, 10L)).toInt()
        dao.insert(ListData("Pets", "[\"cat\",\"dog\"]", false, 20L, 20L))
        // Inserting with Lunch's id returns -1 and leaves the first row in place.
        assertEquals(-1L, dao.insert(ListData("Copy", "[\"a\",\"b\"]", false, 30L, 30L, lunchId)))

        assertEquals(lunchId, dao.findByTitle("Lunch")!!.id)
        // The name lookup is case-sensitive.
        assertNull(dao.findByTitle("lunch"))
        // Pets, inserted with the larger times, comes first.
        assertEquals(listOf("Pets", "Lunch"), dao.getAll().map { it.keyName })

        // The copy keeps Lunch's id, so update changes that row in place.
        val edited = dao.findByKeyName("Lunch")!!.copy(keyName = "Dinner", listContain = "[\"Soup\",\"Bread\"]", updateTime = 40L)
        assertEquals(1, dao.update(edited))
        assertEquals(edited, dao.findByTitle("Dinner"))
        assertNull(dao.findByTitle("Lunch"))

        // delete reports the rows removed: 1 the first time, 0 for a row already gone.
        assertEquals(1, dao.delete(edited))
        assertEquals(0, dao.delete(edited))
        assertEquals(listOf("Pets"), dao.getAll().map { it.keyName })
        db.close()
    }

    @Test
    fun titleCheckTellsATakenNameFromAFreeOne() {
        val repository = koin<ListDataRepository>()
        // Seeds exactly one list, Lunch, off the main thread.
        onWorker { repository.deleteAll(); repository.insert(ListData("Lunch", "[\"a\",\"b\"]", false, 1L, 1L)) }
        val titles = TitleViewModel(koin(), repository)
        assertEquals(true, titles.observeContainExists().next { titles.checkTitleExists("Lunch") })
        assertEquals(false, titles.observeContainExists().next { titles.checkTitleExists("Supper") })
    }

    @Test
    fun backupExportThenImportGivesTheSameListsAndIdsAndBadInputChangesNothing() {
        val repository = koin<ListDataRepository>()
        val tools = koin<KeyboardHelper>()
        val backup = ListViewModel(koin(), tools, repository)
        // The explicit ids 7 and 12 show whether import keeps ids or assigns new ones.
        val saved = listOf(ListData("Pets", "[\"cat\",\"dog\"]", false, 5L, 5L, 7), ListData("Days", "[\"Mon\",\"Tue\"]", false, 9L, 6L, 12))
        onWorker { repository.deleteAll(); saved.forEach { repository.insert(it) } }

        // 0 is the success code for export and import alike.
        assertEquals(0, backup.exportResult.next { backup.exportToFile(tools.getAppDirectory(), "data_test.json") })
        // Replaces the stored lists, so a matching result after import means Other was dropped,
        // not merged.
        onWorker { repository.deleteAll(); repository.insert(ListData("Other", "[\"x\",\"y\"]", false, 1L, 1L)) }
        assertEquals(0, backup.importResult.next { backup.importFromFile("data_test.json") })
        assertEquals(saved.sortedBy { it.id }, onWorker { repository.getAll() }.sortedBy { it.id })
        // Lets the import finish loading before the error cases start.
        TestSupport.waitFor { backup.loading.value == false }

        // -1 for an empty array and for a missing file, -2 for text that does not parse as the
        // backup format.
        assertEquals(-1, backup.importResult.next { backup.importFromJson("[]") })
        assertEquals(-2, backup.importResult.next { backup.importFromJson("[{\"keyName\": \"Pets\", ") })
        assertEquals(-2, backup.importResult.next { backup.importFromJson("shopping: milk, eggs") })
        assertEquals(-1, backup.importResult.next { backup.importFromFile("no_such_backup.json") })
        // None of the failed imports changed the stored lists.
        assertEquals(saved.sortedBy { it.id }, onWorker { repository.getAll() }.sortedBy { it.id })
    }
}
