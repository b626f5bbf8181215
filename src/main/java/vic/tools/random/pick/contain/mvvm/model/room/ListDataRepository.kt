/*
 * Forwards each call unchanged to the given DAO, so view models reach the list_data table only
 * through this class. Every call runs on the caller's thread, so callers schedule it off the main
 * thread.
 */
package vic.tools.random.pick.contain.mvvm.model.room

class ListDataRepository(private val listDataDao: ListDataDao) {
    fun getAll(): List<ListData>{
        return listDataDao.getAll()
    }

    fun findByTitle(title: String): ListData? {
        return listDataDao.findByTitle(title)
    }

    fun findByKeyName(titleName: String): ListData?
    {
        return listDataDao.findByKeyName(titleName)
    }

    fun insert(item: ListData): Long
    {
        return listDataDao.insert(item)
    }

    fun delete(listData: ListData): Int
    {
        return listDataDao.delete(listData)
    }

    fun deleteAll()
    {
        listDataDao.deleteAll()
    }

    /**
     * Calls the DAO's transactional method, so the delete and all inserts commit or roll back
     * together.
     */
    fun replaceAll(lists: List<ListData>)
    {
        listDataDao.replaceAll(lists)
    }

    fun update(item: ListData): Int {
        return listDataDao.update(item)
    }
}
