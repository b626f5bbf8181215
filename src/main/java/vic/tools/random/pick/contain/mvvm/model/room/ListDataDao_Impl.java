/*
 * Implements ListDataDao on a Room database with a single table, list_data_table, whose columns
 * map one to one onto ListData fields. Writes go through three entity adapters and one shared
 * DELETE statement, all built once in the constructor and reused on every call. Reads acquire a
 * pooled RoomSQLiteQuery, bind the argument, run it through DBUtil.query and build a new ListData
 * from each cursor row, closing the cursor and releasing the query in finally. replaceAll wraps
 * the interface's default replaceAll in one transaction.
 */
package vic.tools.random.pick.contain.mvvm.model.room;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Every write calls assertNotSuspendingTransaction and beginTransaction first, then
 * setTransactionSuccessful only after the work succeeds. It calls endTransaction in finally, so
 * endTransaction runs even when the write throws and setTransactionSuccessful is skipped.
 */
@SuppressWarnings("unchecked")
public final class ListDataDao_Impl implements ListDataDao {
    /**
     * Owning database; every method asserts, opens transactions and runs queries through it.
     */
    private final RoomDatabase database;

    /**
     * Insert uses OR IGNORE plus nullif(?, 0): an id of 0 is bound as NULL so AUTOINCREMENT
     * assigns a new id, while a row that breaks a constraint, such as an existing id or a null
     * key_name against the NOT NULL schema, is skipped instead of raising an error.
     */
    private final EntityInsertionAdapter<ListData> insertAdapter;

    private final EntityDeletionOrUpdateAdapter<ListData> deleteAdapter;

    private final EntityDeletionOrUpdateAdapter<ListData> updateAdapter;

    private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

    public ListDataDao_Impl(RoomDatabase database) {
        this.database = database;
        this.insertAdapter = new EntityInsertionAdapter<ListData>(database) {
            @Override
            public String createQuery() {
                return "INSERT OR IGNORE INTO `list_data_table` (`key_name`,`list_contain`,`is_Update`,`update_time`,`create_time`,`id`) VALUES (?,?,?,?,?,nullif(?, 0))";
            }

            // Parameters bind in column order 1 to 6, matching the column list in createQuery;
            // nullable strings bind NULL instead of going through bindString.
            @Override
            public void bind(SupportSQLiteStatement stmt, ListData value) {
                if (value.getKeyName() == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.getKeyName());
                }
                if (value.getListContain() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.getListContain());
                }
                final int _tmp;
                // The boolean is stored as 1 or 0; the readers below map any nonzero value back to
                // true.
                _tmp = value.isUpdate() ? 1 : 0;
                stmt.bindLong(3, _tmp);
                stmt.bindLong(4, value.getUpdateTime());
                stmt.bindLong(5, value.getCreateTime());
                // For an id of 0, nullif turns this value into NULL, so SQLite generates a fresh
                // id.
                stmt.bindLong(6, value.getId());
            }
        };
        // Deletes match on id alone: the other fields of the passed object are ignored, and an id
        // with no row deletes nothing.
        this.deleteAdapter = new EntityDeletionOrUpdateAdapter<ListData>(database) {
            @Override
            public String createQuery() {
                return "DELETE FROM `list_data_table` WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, ListData value) {
                stmt.bindLong(1, value.getId());
            }
        };
        // UPDATE OR ABORT overwrites every column of the row with the same id; a constraint
        // failure throws, and the caller's transaction then rolls back.
        this.updateAdapter = new EntityDeletionOrUpdateAdapter<ListData>(database) {
            @Override
            public String createQuery() {
                return "UPDATE OR ABORT `list_data_table` SET `key_name` = ?,`list_contain` = ?,`is_Update` = ?,`update_time` = ?,`create_time` = ?,`id` = ? WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, ListData value) {
                if (value.getKeyName() == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.getKeyName());
                }
                if (value.getListContain() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.getListContain());
                }
                final int _tmp;
                _tmp = value.isUpdate() ? 1 : 0;
                stmt.bindLong(3, _tmp);
                stmt.bindLong(4, value.getUpdateTime());
                stmt.bindLong(5, value.getCreateTime());
                stmt.bindLong(6, value.getId());
                // id is bound twice, as the new value and as the WHERE key, so the primary key
                // itself never changes.
                stmt.bindLong(7, value.getId());
            }
        };
        // Compiled once and handed out by acquire and release, so deleteAll can reuse one
        // statement across calls.
        this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                final String _query = "DELETE FROM list_data_table";
                return _query;
            }
        };
    }

    /**
     * No type converters are needed because every field maps to a plain SQLite type; the
     * database's getRequiredTypeConverters reports this list.
     */
    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }

    /**
     * Returns the first row whose key_name equals the argument, or null when none does. The schema
     * puts no unique index on key_name, so with duplicates the row chosen depends on SQLite's scan
     * order.
     */
    @Override
    public ListData findByKeyName(String mKeyName) {
        final String _sql = "SELECT * from list_data_table where key_name == ?";
        final int _argCount = 1;
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
        int _argIndex = 1;
        // A null argument binds SQL NULL, and key_name == NULL is never true in SQL, so a null
        // name always gives a null result.
        if (mKeyName == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, mKeyName);
        }
        final RoomDatabase _db = database;
        database.assertNotSuspendingTransaction();
        // false skips copying the cursor into memory, and null means no cancellation signal.
        final Cursor _cursor = DBUtil.query(_db, _statement, false, null);
        try {
            // Columns are located by name because SELECT * fixes no order in code; a missing
            // column throws IllegalArgumentException.
            final int _cursorIndexOfKeyName = CursorUtil.getColumnIndexOrThrow(_cursor, "key_name");
            final int _cursorIndexOfListContain = CursorUtil.getColumnIndexOrThrow(_cursor, "list_contain");
            final int _cursorIndexOfIsUpdate = CursorUtil.getColumnIndexOrThrow(_cursor, "is_Update");
            final int _cursorIndexOfUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "update_time");
            final int _cursorIndexOfCreateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "create_time");
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final ListData _result;
            // Only the first row is read; any further matches are ignored.
            if (_cursor.moveToFirst()) {
                final String _tmpKeyName;
                if (_cursor.isNull(_cursorIndexOfKeyName)) {
                    _tmpKeyName = null;
                } else {
                    _tmpKeyName = _cursor.getString(_cursorIndexOfKeyName);
                }
                final String _tmpListContain;
                if (_cursor.isNull(_cursorIndexOfListContain)) {
                    _tmpListContain = null;
                } else {
                    _tmpListContain = _cursor.getString(_cursorIndexOfListContain);
                }
                final boolean _tmpIsUpdate;
                final int _tmp;
                _tmp = _cursor.getInt(_cursorIndexOfIsUpdate);
                _tmpIsUpdate = _tmp != 0;
                final long _tmpUpdateTime;
                _tmpUpdateTime = _cursor.getLong(_cursorIndexOfUpdateTime);
                final long _tmpCreateTime;
                _tmpCreateTime = _cursor.getLong(_cursorIndexOfCreateTime);
                final int _tmpId;
                _tmpId = _cursor.getInt(_cursorIndexOfId);
                _result = new ListData(_tmpKeyName,_tmpListContain,_tmpIsUpdate,_tmpUpdateTime,_tmpCreateTime,_tmpId);
            } else {
                _result = null;
            }
            return _result;
        } finally {
            // Closing the cursor and releasing the pooled query in finally keeps both from leaking
            // when mapping a row throws.
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Returns the number of rows removed: 1 when a row with that id existed, otherwise 0.
     */
    @Override
    public int delete(ListData listData) {
        int _total = 0;
        database.assertNotSuspendingTransaction();
        database.beginTransaction();
        try {
            _total += deleteAdapter.handle(listData);
            database.setTransactionSuccessful();
            return _total;
        } finally {
            database.endTransaction();
        }
    }

    /**
     * Runs the same query as findByKeyName, matching mTitle against key_name, so both methods
     * return the same row for the same string.
     */
    @Override
    public ListData findByTitle(String mTitle) {
        final String _sql = "SELECT * from list_data_table where key_name == ?";
        final int _argCount = 1;
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
        int _argIndex = 1;
        if (mTitle == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, mTitle);
        }
        final RoomDatabase _db = database;
        database.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(_db, _statement, false, null);
        try {
            final int _cursorIndexOfKeyName = CursorUtil.getColumnIndexOrThrow(_cursor, "key_name");
            final int _cursorIndexOfListContain = CursorUtil.getColumnIndexOrThrow(_cursor, "list_contain");
            final int _cursorIndexOfIsUpdate = CursorUtil.getColumnIndexOrThrow(_cursor, "is_Update");
            final int _cursorIndexOfUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "update_time");
            final int _cursorIndexOfCreateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "create_time");
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final ListData _result;
            if (_cursor.moveToFirst()) {
                final String _tmpKeyName;
                if (_cursor.isNull(_cursorIndexOfKeyName)) {
                    _tmpKeyName = null;
                } else {
                    _tmpKeyName = _cursor.getString(_cursorIndexOfKeyName);
                }
                final String _tmpListContain;
                if (_cursor.isNull(_cursorIndexOfListContain)) {
                    _tmpListContain = null;
                } else {
                    _tmpListContain = _cursor.getString(_cursorIndexOfListContain);
                }
                final boolean _tmpIsUpdate;
                final int _tmp;
                _tmp = _cursor.getInt(_cursorIndexOfIsUpdate);
                _tmpIsUpdate = _tmp != 0;
                final long _tmpUpdateTime;
                _tmpUpdateTime = _cursor.getLong(_cursorIndexOfUpdateTime);
                final long _tmpCreateTime;
                _tmpCreateTime = _cursor.getLong(_cursorIndexOfCreateTime);
                final int _tmpId;
                _tmpId = _cursor.getInt(_cursorIndexOfId);
                _result = new ListData(_tmpKeyName,_tmpListContain,_tmpIsUpdate,_tmpUpdateTime,_tmpCreateTime,_tmpId);
            } else {
                _result = null;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Returns the number of rows changed: 1 when the id exists, otherwise 0, and in that case
     * nothing is inserted.
     */
    @Override
    public int update(ListData listData) {
        int _total = 0;
        database.assertNotSuspendingTransaction();
        database.beginTransaction();
        try {
            _total += updateAdapter.handle(listData);
            database.setTransactionSuccessful();
            return _total;
        } finally {
            database.endTransaction();
        }
    }

    /**
     * Returns the new row id, or -1 when OR IGNORE skipped the row, for example because the id
     * already exists.
     */
    @Override
    public long insert(ListData listData) {
        database.assertNotSuspendingTransaction();
        database.beginTransaction();
        try {
            long _result = insertAdapter.insertAndReturnId(listData);
            database.setTransactionSuccessful();
            return _result;
        } finally {
            database.endTransaction();
        }
    }

    @Override
    public void deleteAll() {
        database.assertNotSuspendingTransaction();
        // The shared statement is acquired before beginTransaction and released last, after
        // endTransaction, so it is returned even if the delete throws.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
        database.beginTransaction();
        try {
            // The count of deleted rows is discarded; deleteAll returns nothing.
            _stmt.executeUpdateDelete();
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
            __preparedStmtOfDeleteAll.release(_stmt);
        }
    }

    /**
     * Runs the interface's default replaceAll inside one transaction: if it throws,
     * setTransactionSuccessful is skipped and everything it wrote rolls back. Writes it makes
     * through this DAO open nested transactions that join this outer one.
     */
    @Override
    public void replaceAll(final List<ListData> lists) {
        database.beginTransaction();
        try {
            // Passes this instance, so the default logic calls back into the methods above.
            ListDataDao.DefaultImpls.replaceAll(ListDataDao_Impl.this, lists);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    /**
     * Lists every row, most recently updated first; an empty table gives an empty list, never
     * null.
     */
    @Override
    public List<ListData> getAll() {
        final String _sql = "SELECT * from list_data_table ORDER BY update_time DESC";
        final int _argCount = 0;
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
        final RoomDatabase _db = database;
        database.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(_db, _statement, false, null);
        try {
            final int _cursorIndexOfKeyName = CursorUtil.getColumnIndexOrThrow(_cursor, "key_name");
            final int _cursorIndexOfListContain = CursorUtil.getColumnIndexOrThrow(_cursor, "list_contain");
            final int _cursorIndexOfIsUpdate = CursorUtil.getColumnIndexOrThrow(_cursor, "is_Update");
            final int _cursorIndexOfUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "update_time");
            final int _cursorIndexOfCreateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "create_time");
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            // Pre-sizes the list to the row count, so adding the rows never grows it.
            final List<ListData> _result = new ArrayList<ListData>(_cursor.getCount());
            // The cursor starts before the first row, so moveToNext visits each row exactly once.
            while(_cursor.moveToNext()) {
                final ListData _item;
                final String _tmpKeyName;
                if (_cursor.isNull(_cursorIndexOfKeyName)) {
                    _tmpKeyName = null;
                } else {
                    _tmpKeyName = _cursor.getString(_cursorIndexOfKeyName);
                }
                final String _tmpListContain;
                if (_cursor.isNull(_cursorIndexOfListContain)) {
                    _tmpListContain = null;
                } else {
                    _tmpListContain = _cursor.getString(_cursorIndexOfListContain);
                }
                final boolean _tmpIsUpdate;
                final int _tmp;
                _tmp = _cursor.getInt(_cursorIndexOfIsUpdate);
                _tmpIsUpdate = _tmp != 0;
                final long _tmpUpdateTime;
                _tmpUpdateTime = _cursor.getLong(_cursorIndexOfUpdateTime);
                final long _tmpCreateTime;
                _tmpCreateTime = _cursor.getLong(_cursorIndexOfCreateTime);
                final int _tmpId;
                _tmpId = _cursor.getInt(_cursorIndexOfId);
                _item = new ListData(_tmpKeyName,_tmpListContain,_tmpIsUpdate,_tmpUpdateTime,_tmpCreateTime,_tmpId);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }
}
