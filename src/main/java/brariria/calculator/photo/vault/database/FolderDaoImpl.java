/*
 * Reads and writes rows of the folder table as Folder objects through one RoomDatabase. The
 * constructor builds insert, delete and update statement adapters. The write methods each run
 * their adapter inside one transaction, so a batch applies fully or not at all. The read methods
 * map each cursor row to a new Folder by column name. observeFolders wraps the same mapping in
 * LiveData that re-runs when the invalidation tracker reports a change to folder.
 */
package brariria.calculator.photo.vault.database;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

@SuppressWarnings("unchecked")
public final class FolderDaoImpl implements FolderDao {
  /**
   * Shared database whose transactions, cursors and invalidation tracker every method here goes
   * through.
   */
  private final RoomDatabase db;

  private final EntityInsertionAdapter insertionAdapterOfFolder;

  private final EntityDeletionOrUpdateAdapter deletionAdapterOfFolder;

  private final EntityDeletionOrUpdateAdapter updateAdapterOfFolder;

  public FolderDaoImpl(RoomDatabase database) {
    this.db = database;
    this.insertionAdapterOfFolder = new EntityInsertionAdapter<Folder>(database) {
      @Override
      public String createQuery() {
        // nullif(?, 0) turns an id of 0 into NULL, so SQLite assigns the next AUTOINCREMENT key; a
        // new Folder with id 0 gets a fresh _id, while one with id 7 is stored as 7 and, if 7
        // already exists, OR ABORT makes the insert throw.
        return "INSERT OR ABORT INTO `folder`(`folder_name`,`folder_id`,`photo_count`,`create_time`,`_id`) VALUES (?,?,?,?,nullif(?, 0))";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Folder value) {
        // Null name and folder id are bound as SQL NULL, which the nullable TEXT columns accept;
        // count, time and id are primitives bound as longs.
        if (value.getFolderName() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getFolderName());
        }
        if (value.getFolderId() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getFolderId());
        }
        stmt.bindLong(3, value.getPhotoCount());
        stmt.bindLong(4, value.getCreateTime());
        stmt.bindLong(5, value.getId());
      }
    };
    this.deletionAdapterOfFolder = new EntityDeletionOrUpdateAdapter<Folder>(database) {
      @Override
      public String createQuery() {
        // Only _id decides which row goes; the other fields of the passed Folder are ignored, and
        // an id with no matching row deletes nothing.
        return "DELETE FROM `folder` WHERE `_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Folder value) {
        stmt.bindLong(1, value.getId());
      }
    };
    this.updateAdapterOfFolder = new EntityDeletionOrUpdateAdapter<Folder>(database) {
      @Override
      public String createQuery() {
        // _id is both set and matched, and bind gives both the same value, so the key never
        // changes; a Folder whose id has no row updates nothing.
        return "UPDATE OR ABORT `folder` SET `folder_name` = ?,`folder_id` = ?,`photo_count` = ?,`create_time` = ?,`_id` = ? WHERE `_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Folder value) {
        if (value.getFolderName() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getFolderName());
        }
        if (value.getFolderId() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getFolderId());
        }
        stmt.bindLong(3, value.getPhotoCount());
        stmt.bindLong(4, value.getCreateTime());
        // Positions 5 and 6 both take getId, one for SET _id and one for WHERE _id.
        stmt.bindLong(5, value.getId());
        stmt.bindLong(6, value.getId());
      }
    };
    new SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM folder";
        return _query;
      }
    };
  }

  @Override
  public void insert(Folder... folders) {
    // Refuses to start a blocking transaction from inside a suspending one.
    db.assertNotSuspendingTransaction();
    db.beginTransaction();
    try {
      // If any folder in the array fails, setTransactionSuccessful is skipped and endTransaction
      // rolls back the earlier inserts of the same call.
      insertionAdapterOfFolder.insert(folders);
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
    }
  }

  @Override
  public void updateFolders(Folder... folders) {
    db.assertNotSuspendingTransaction();
    db.beginTransaction();
    try {
      // Each folder is matched by its own id within the one transaction; the count of changed rows
      // is not passed back to the caller.
      updateAdapterOfFolder.handleMultiple(folders);
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
    }
  }

  @Override
  public void deleteFolder(Folder folder) {
    db.assertNotSuspendingTransaction();
    db.beginTransaction();
    try {
      deletionAdapterOfFolder.handle(folder);
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
    }
  }

  @Override
  public List<Folder> getAll() {
    // Newest create_time comes first; rows with equal times have no fixed order.
    final String _sql = "SELECT * FROM folder ORDER BY create_time DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    db.assertNotSuspendingTransaction();
    // The cursor is closed and the pooled statement released in finally, even when mapping throws,
    // so the acquired RoomSQLiteQuery always goes back to its pool.
    final Cursor _cursor = DBUtil.query(db, _statement, false);
    try {
      // Column positions are looked up once by name before the loop; a missing column throws
      // instead of reading the wrong one.
      final int _cursorIndexOfFolderName = CursorUtil.getColumnIndexOrThrow(_cursor, "folder_name");
      final int _cursorIndexOfFolderId = CursorUtil.getColumnIndexOrThrow(_cursor, "folder_id");
      final int _cursorIndexOfPhotoCount = CursorUtil.getColumnIndexOrThrow(_cursor, "photo_count");
      final int _cursorIndexOfCreateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "create_time");
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
      // Sized from the row count; an empty table yields an empty list, never null.
      final List<Folder> _result = new ArrayList<Folder>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final Folder _item;
        _item = new Folder();
        final String _tmpFolderName;
        // getString returns null for a NULL cell, so nullable columns come back as null on the
        // Folder.
        _tmpFolderName = _cursor.getString(_cursorIndexOfFolderName);
        _item.setFolderName(_tmpFolderName);
        final String _tmpFolderId;
        _tmpFolderId = _cursor.getString(_cursorIndexOfFolderId);
        _item.setFolderId(_tmpFolderId);
        final int _tmpPhotoCount;
        _tmpPhotoCount = _cursor.getInt(_cursorIndexOfPhotoCount);
        _item.setPhotoCount(_tmpPhotoCount);
        final long _tmpCreateTime;
        _tmpCreateTime = _cursor.getLong(_cursorIndexOfCreateTime);
        _item.setCreateTime(_tmpCreateTime);
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        _item.setId(_tmpId);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<Folder> getFoldersByName(String folderId) {
    // Filters on folder_id, not folder_name, and LIMIT 1 keeps the list to at most one Folder even
    // when several rows share that id.
    final String _sql = "SELECT * FROM folder WHERE folder_id=? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null argument binds NULL, and folder_id = NULL is never true in SQL, so a null folderId
    // yields an empty list.
    if (folderId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, folderId);
    }
    db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(db, _statement, false);
    try {
      final int _cursorIndexOfFolderName = CursorUtil.getColumnIndexOrThrow(_cursor, "folder_name");
      final int _cursorIndexOfFolderId = CursorUtil.getColumnIndexOrThrow(_cursor, "folder_id");
      final int _cursorIndexOfPhotoCount = CursorUtil.getColumnIndexOrThrow(_cursor, "photo_count");
      final int _cursorIndexOfCreateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "create_time");
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
      final List<Folder> _result = new ArrayList<Folder>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final Folder _item;
        _item = new Folder();
        final String _tmpFolderName;
        _tmpFolderName = _cursor.getString(_cursorIndexOfFolderName);
        _item.setFolderName(_tmpFolderName);
        final String _tmpFolderId;
        _tmpFolderId = _cursor.getString(_cursorIndexOfFolderId);
        _item.setFolderId(_tmpFolderId);
        final int _tmpPhotoCount;
        _tmpPhotoCount = _cursor.getInt(_cursorIndexOfPhotoCount);
        _item.setPhotoCount(_tmpPhotoCount);
        final long _tmpCreateTime;
        _tmpCreateTime = _cursor.getLong(_cursorIndexOfCreateTime);
        _item.setCreateTime(_tmpCreateTime);
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        _item.setId(_tmpId);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public LiveData<List<Folder>> observeFolders() {
    final String _sql = "SELECT * from folder ORDER BY create_time DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Only the folder table is watched, and false means the query is not wrapped in a transaction;
    // the LiveData re-runs call after each reported change while it has active observers.
    return db.getInvalidationTracker().createLiveData(new String[]{"folder"}, false, new Callable<List<Folder>>() {
      @Override
      public List<Folder> call() throws Exception {
        // The same statement serves every refresh, so call closes its cursor but keeps the
        // statement.
        final Cursor _cursor = DBUtil.query(db, _statement, false);
        try {
          final int _cursorIndexOfFolderName = CursorUtil.getColumnIndexOrThrow(_cursor, "folder_name");
          final int _cursorIndexOfFolderId = CursorUtil.getColumnIndexOrThrow(_cursor, "folder_id");
          final int _cursorIndexOfPhotoCount = CursorUtil.getColumnIndexOrThrow(_cursor, "photo_count");
          final int _cursorIndexOfCreateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "create_time");
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
          final List<Folder> _result = new ArrayList<Folder>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final Folder _item;
            _item = new Folder();
            final String _tmpFolderName;
            _tmpFolderName = _cursor.getString(_cursorIndexOfFolderName);
            _item.setFolderName(_tmpFolderName);
            final String _tmpFolderId;
            _tmpFolderId = _cursor.getString(_cursorIndexOfFolderId);
            _item.setFolderId(_tmpFolderId);
            final int _tmpPhotoCount;
            _tmpPhotoCount = _cursor.getInt(_cursorIndexOfPhotoCount);
            _item.setPhotoCount(_tmpPhotoCount);
            final long _tmpCreateTime;
            _tmpCreateTime = _cursor.getLong(_cursorIndexOfCreateTime);
            _item.setCreateTime(_tmpCreateTime);
            final int _tmpId;
            _tmpId = _cursor.getInt(_cursorIndexOfId);
            _item.setId(_tmpId);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      // The pooled statement lives as long as this callable and is handed back only when the
      // callable is finalized.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }
}
