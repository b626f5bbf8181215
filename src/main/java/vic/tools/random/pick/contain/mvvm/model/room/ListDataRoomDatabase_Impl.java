/*
 * Builds the Room database that holds list_data_table. createOpenHelper wires a version 1
 * RoomOpenHelper delegate that creates, drops, validates and opens the schema, then hands it to
 * the configured SQLite open helper factory. The delegate forwards create, open and
 * destructive-migration events to any registered callbacks. clearAllTables empties the table, the
 * invalidation tracker watches that one table, and getListDataDao lazily builds one
 * ListDataDao_Impl shared by all callers of this database object.
 */
package vic.tools.random.pick.contain.mvvm.model.room;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

@SuppressWarnings({"unchecked", "deprecation"})
public final class ListDataRoomDatabase_Impl extends ListDataRoomDatabase {
    // volatile, so a thread reading it outside the lock in getListDataDao sees a fully built DAO.
    private volatile ListDataDao _listDataDao;

    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
        // The delegate reports version 1; the two strings after it are identity hashes that
        // RoomOpenHelper checks against the one stored in room_master_table to catch a schema
        // mismatch.
        final RoomOpenHelper _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
            @Override
            public void createAllTables(SupportSQLiteDatabase _db) {
                // Every column is NOT NULL and id uses AUTOINCREMENT, so ids of deleted rows are
                // not handed out again.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `list_data_table` (`key_name` TEXT NOT NULL, `list_contain` TEXT NOT NULL, `is_Update` INTEGER NOT NULL, `update_time` INTEGER NOT NULL, `create_time` INTEGER NOT NULL, `id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL)");
                _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // INSERT OR REPLACE keeps a single row in room_master_table even if creation runs
                // again.
                _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'c3b1bac9681af4a3bd574cead974175c')");
            }

            @Override
            public void dropAllTables(SupportSQLiteDatabase _db) {
                // Only the data table is dropped; callbacks are then told through
                // onDestructiveMigration.
                _db.execSQL("DROP TABLE IF EXISTS `list_data_table`");
                if (mCallbacks != null) {
                    for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
                        mCallbacks.get(_i).onDestructiveMigration(_db);
                    }
                }
            }

            @Override
            protected void onCreate(SupportSQLiteDatabase _db) {
                if (mCallbacks != null) {
                    for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
                        mCallbacks.get(_i).onCreate(_db);
                    }
                }
            }

            @Override
            public void onOpen(SupportSQLiteDatabase _db) {
                // The database is stored and the invalidation tracker started before the callbacks
                // run, so both are ready when the callbacks receive the database.
                mDatabase = _db;
                internalInitInvalidationTracker(_db);
                if (mCallbacks != null) {
                    for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
                        mCallbacks.get(_i).onOpen(_db);
                    }
                }
            }

            @Override
            public void onPostMigrate(SupportSQLiteDatabase _db) {
            }

            @Override
            public void onPreMigrate(SupportSQLiteDatabase _db) {
                // Removes FTS sync triggers before a migration changes the schema.
                DBUtil.dropFtsSyncTriggers(_db);
            }

            // Rebuilds the expected table shape and compares it with what TableInfo reads from the
            // file; any difference fails with the expected and found descriptions.
            @Override
            protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
                final HashMap<String, TableInfo.Column> _columnsListData = new HashMap<String, TableInfo.Column>(6);
                _columnsListData.put("key_name", new TableInfo.Column("key_name", "TEXT", true, 0, null, 1));
                _columnsListData.put("list_contain", new TableInfo.Column("list_contain", "TEXT", true, 0, null, 1));
                _columnsListData.put("is_Update", new TableInfo.Column("is_Update", "INTEGER", true, 0, null, 1));
                _columnsListData.put("update_time", new TableInfo.Column("update_time", "INTEGER", true, 0, null, 1));
                _columnsListData.put("create_time", new TableInfo.Column("create_time", "INTEGER", true, 0, null, 1));
                // The fourth argument is the primary key position: 1 for id, 0 for every other
                // column.
                _columnsListData.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
                final HashSet<TableInfo.ForeignKey> _foreignKeysListData = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesListData = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoListData = new TableInfo("list_data_table", _columnsListData, _foreignKeysListData, _indicesListData);
                final TableInfo _existingListData = TableInfo.read(_db, "list_data_table");
                if (!_infoListData.equals(_existingListData)) {
                    return new RoomOpenHelper.ValidationResult(false, "list_data_table(vic.tools.random.pick.contain.mvvm.model.room.ListData).\n"
                            + " Expected:\n" + _infoListData + "\n"
                            + " Found:\n" + _existingListData);
                }
                return new RoomOpenHelper.ValidationResult(true, null);
            }
        }, "c3b1bac9681af4a3bd574cead974175c", "7261fd3fca75c49b9ac4b16a4ed13eff");
        // The SQLite helper gets the file name and the RoomOpenHelper as its callback, so opening
        // the file triggers the create, migrate, validate and open steps above.
        final SupportSQLiteOpenHelper.Configuration.Builder _sqliteConfigBuilder = SupportSQLiteOpenHelper.Configuration.builder(configuration.context);
        _sqliteConfigBuilder.name(configuration.name);
        _sqliteConfigBuilder.callback(_openCallback);
        final SupportSQLiteOpenHelper.Configuration _sqliteConfig = _sqliteConfigBuilder.build();
        final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
        return _helper;
    }

    @Override
    public void clearAllTables() {
        // Throws if called on the main thread.
        super.assertNotMainThread();
        final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
        try {
            super.beginTransaction();
            _db.execSQL("DELETE FROM `list_data_table`");
            super.setTransactionSuccessful();
        } finally {
            super.endTransaction();
            // After the delete commits, a full WAL checkpoint flushes the log, and VACUUM then
            // shrinks the file; VACUUM runs only when no outer transaction is still open, because
            // SQLite rejects VACUUM inside a transaction.
            _db.query("PRAGMA wal_checkpoint(FULL)").close();
            if (!_db.inTransaction()) {
                _db.execSQL("VACUUM");
            }
        }
    }

    @Override
    protected InvalidationTracker createInvalidationTracker() {
        // There are no shadow tables or views, so only list_data_table is observed for changes.
        final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
        final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
        return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "list_data_table");
    }

    @Override
    public ListDataDao getListDataDao() {
        // The fast path reads without locking; the lock and the second check ensure only one
        // instance is ever created.
        if (_listDataDao != null) {
            return _listDataDao;
        } else {
            synchronized (this) {
                if(_listDataDao == null) {
                    _listDataDao = new ListDataDao_Impl(this);
                }
                return _listDataDao;
            }
        }
    }

    @Override
    protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
        // Maps the DAO class to its converter list, which is empty.
        final HashMap<Class<?>, List<Class<?>>> _result = new HashMap<Class<?>, List<Class<?>>>();
        _result.put(ListDataDao.class, ListDataDao_Impl.getRequiredConverters());
        return _result;
    }
}
