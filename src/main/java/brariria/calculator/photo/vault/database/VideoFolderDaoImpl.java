/*
 * Maps VideoFolder objects to and from rows of the table video_folder through Room. The
 * constructor builds insert, delete and update statements over the shared RoomDatabase, and each
 * write runs in its own transaction. Inserting replaces a row whose key already exists, while
 * updating aborts on a constraint clash. Reads copy the five columns back into new VideoFolder
 * objects, and the getId value carries the row key from a read to a later updateFolders or
 * deleteFolder.
 */
package brariria.calculator.photo.vault.database;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

@SuppressWarnings({"unchecked", "deprecation"})
public final class VideoFolderDaoImpl implements VideoFolderDao {
    private final RoomDatabase db;

    private final EntityInsertionAdapter insertionAdapter;

    private final EntityDeletionOrUpdateAdapter deletionAdapter;

    private final EntityDeletionOrUpdateAdapter updateAdapter;

    public VideoFolderDaoImpl(RoomDatabase database) {
        this.db = database;
        // Built once and reused for every insert, as are the other two adapters; no SQL runs in
        // this constructor.
        this.insertionAdapter = new EntityInsertionAdapter<VideoFolder>(database) {
            @Override
            public String createQuery() {
                // nullif(?, 0) inserts an id of 0 as NULL so SQLite assigns the key. A nonzero id
                // is used as given, and under OR REPLACE a clash with an existing key replaces that
                // row. Column order fixes the bind indices below.
                return "INSERT OR REPLACE INTO `video_folder`(`folder_name`,`folder_id`,`photo_count`,`create_time`,`_id`) VALUES (?,?,?,?,nullif(?, 0))";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, VideoFolder entity) {
                // A null folder name or folder id binds NULL; photo count and create time are
                // primitives, so they are always bound as numbers.
                if (entity.getFolderName() == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindString(1, entity.getFolderName());
                }
                if (entity.getFolderId() == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, entity.getFolderId());
                }
                statement.bindLong(3, entity.getPhotoCount());
                statement.bindLong(4, entity.getCreateTime());
                // The id passes through nullif: 0 lets SQLite assign the key, while 5 writes row 5
                // and replaces any row already there.
                statement.bindLong(5, entity.getId());
            }
        };
        this.deletionAdapter = new EntityDeletionOrUpdateAdapter<VideoFolder>(database) {
            @Override
            public String createQuery() {
                return "DELETE FROM `video_folder` WHERE `_id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, VideoFolder entity) {
                // Deletes by id alone; no other field of the passed folder is read.
                statement.bindLong(1, entity.getId());
            }
        };
        this.updateAdapter = new EntityDeletionOrUpdateAdapter<VideoFolder>(database) {
            @Override
            public String createQuery() {
                // Finds the row by its old _id and rewrites every column; OR ABORT makes a
                // constraint clash throw instead of replacing.
                return "UPDATE OR ABORT `video_folder` SET `folder_name` = ?,`folder_id` = ?,`photo_count` = ?,`create_time` = ?,`_id` = ? WHERE `_id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, VideoFolder entity) {
                if (entity.getFolderName() == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindString(1, entity.getFolderName());
                }
                if (entity.getFolderId() == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, entity.getFolderId());
                }
                statement.bindLong(3, entity.getPhotoCount());
                statement.bindLong(4, entity.getCreateTime());
                // Indexes 5 and 6 both take the id, so SET _id leaves the key as it is and WHERE
                // finds the same row.
                statement.bindLong(5, entity.getId());
                statement.bindLong(6, entity.getId());
            }
        };
    }

    // Returns every folder row, lowest key first. An empty table gives an empty list.
    @Override
    public List<VideoFolder> getAll() {
        final String _sql = "SELECT * FROM video_folder ORDER BY _id ASC";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        // Throws if called inside a suspending Room transaction, since this read blocks.
        db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(db, _statement, false);
        try {
            final int _cursorIndexOfLFolderName = CursorUtil.getColumnIndexOrThrow(_cursor, "folder_name");
            final int _cursorIndexOfLFolderId = CursorUtil.getColumnIndexOrThrow(_cursor, "folder_id");
            final int _cursorIndexOfLPhotoCount = CursorUtil.getColumnIndexOrThrow(_cursor, "photo_count");
            final int _cursorIndexOfLCreateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "create_time");
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
            final List<VideoFolder> _result = new ArrayList<VideoFolder>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final VideoFolder _item;
                _item = new VideoFolder();
                final String _tmpFolderName;
                _tmpFolderName = _cursor.getString(_cursorIndexOfLFolderName);
                _item.setFolderName(_tmpFolderName);
                final String _tmpFolderId;
                _tmpFolderId = _cursor.getString(_cursorIndexOfLFolderId);
                _item.setFolderId(_tmpFolderId);
                final int _tmpPhotoCount;
                _tmpPhotoCount = _cursor.getInt(_cursorIndexOfLPhotoCount);
                _item.setPhotoCount(_tmpPhotoCount);
                final long _tmpCreateTime;
                // create_time is read as a long and photo_count as an int, matching the bindLong
                // calls used when writing.
                _tmpCreateTime = _cursor.getLong(_cursorIndexOfLCreateTime);
                _item.setCreateTime(_tmpCreateTime);
                // The key is copied back so this object can be passed to updateFolders or
                // deleteFolder.
                _item.setId(_cursor.getInt(_cursorIndexOfId));
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public List<VideoFolder> getFoldersByName(String folderId) {
        // Matches on folder_id, not folder_name, and LIMIT 1 caps the list at one element. A null
        // argument binds NULL and returns an empty list. With no ORDER BY, which row comes back
        // when several share a folder_id is up to SQLite.
        final String _sql = "SELECT * FROM video_folder WHERE folder_id=? LIMIT 1";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        if (folderId == null) {
            _statement.bindNull(1);
        } else {
            _statement.bindString(1, folderId);
        }
        db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(db, _statement, false);
        try {
            final int _cursorIndexOfLFolderName = CursorUtil.getColumnIndexOrThrow(_cursor, "folder_name");
            final int _cursorIndexOfLFolderId = CursorUtil.getColumnIndexOrThrow(_cursor, "folder_id");
            final int _cursorIndexOfLPhotoCount = CursorUtil.getColumnIndexOrThrow(_cursor, "photo_count");
            final int _cursorIndexOfLCreateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "create_time");
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
            final List<VideoFolder> _result = new ArrayList<VideoFolder>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final VideoFolder _item;
                _item = new VideoFolder();
                final String _tmpFolderName;
                _tmpFolderName = _cursor.getString(_cursorIndexOfLFolderName);
                _item.setFolderName(_tmpFolderName);
                final String _tmpFolderId;
                _tmpFolderId = _cursor.getString(_cursorIndexOfLFolderId);
                _item.setFolderId(_tmpFolderId);
                final int _tmpPhotoCount;
                _tmpPhotoCount = _cursor.getInt(_cursorIndexOfLPhotoCount);
                _item.setPhotoCount(_tmpPhotoCount);
                final long _tmpCreateTime;
                _tmpCreateTime = _cursor.getLong(_cursorIndexOfLCreateTime);
                _item.setCreateTime(_tmpCreateTime);
                _item.setId(_cursor.getInt(_cursorIndexOfId));
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    // Live list of all folders, highest key first, where every write to `video_folder` re-runs the
    // query. The statement is acquired once here and released only in finalize.
    @Override
    public LiveData<List<VideoFolder>> getFoldersLiveData() {
        final RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * from video_folder ORDER BY _id DESC", 0);
        // A write to video_folder invalidates the query; the callable then re-runs on a fresh
        // cursor and the new list is posted.
        return db.getInvalidationTracker().createLiveData(new String[]{"video_folder"}, false, new Callable<List<VideoFolder>>() {
            @Override
            public List<VideoFolder> call() {
                final Cursor cursor = DBUtil.query(db, query, false);
                try {
                    final int _cursorIndexOfLFolderName = CursorUtil.getColumnIndexOrThrow(cursor, "folder_name");
                    final int _cursorIndexOfLFolderId = CursorUtil.getColumnIndexOrThrow(cursor, "folder_id");
                    final int _cursorIndexOfLPhotoCount = CursorUtil.getColumnIndexOrThrow(cursor, "photo_count");
                    final int _cursorIndexOfLCreateTime = CursorUtil.getColumnIndexOrThrow(cursor, "create_time");
                    final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(cursor, "_id");
                    final List<VideoFolder> _result = new ArrayList<VideoFolder>(cursor.getCount());
                    while (cursor.moveToNext()) {
                        final VideoFolder _item;
                        _item = new VideoFolder();
                        final String _tmpFolderName;
                        _tmpFolderName = cursor.getString(_cursorIndexOfLFolderName);
                        _item.setFolderName(_tmpFolderName);
                        final String _tmpFolderId;
                        _tmpFolderId = cursor.getString(_cursorIndexOfLFolderId);
                        _item.setFolderId(_tmpFolderId);
                        final int _tmpPhotoCount;
                        _tmpPhotoCount = cursor.getInt(_cursorIndexOfLPhotoCount);
                        _item.setPhotoCount(_tmpPhotoCount);
                        final long _tmpCreateTime;
                        _tmpCreateTime = cursor.getLong(_cursorIndexOfLCreateTime);
                        _item.setCreateTime(_tmpCreateTime);
                        _item.setId(cursor.getInt(_cursorIndexOfId));
                        _result.add(_item);
                    }
                    return _result;
                } finally {
                    // Closed on every run, while the query itself stays held for the next run.
                    cursor.close();
                }
            }

            // Returns the pooled query only once the callable is collected.
            @Override
            protected void finalize() {
                query.release();
            }
        });
    }

    @Override
    public void deleteFolder(VideoFolder folder) {
        db.assertNotSuspendingTransaction();
        db.beginTransaction();
        try {
            // Removes only the video_folder row matching the id, and an id with no row deletes
            // nothing. This method does not touch rows in the video table that carry this folder's
            // folder_id.
            deletionAdapter.handle(folder);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    // A folder whose key already exists replaces that row, as the interface's REPLACE asks.
    @Override
    public void insert(VideoFolder... folders) {
        db.assertNotSuspendingTransaction();
        db.beginTransaction();
        try {
            // Each element runs through INSERT OR REPLACE in array order, so two folders with the
            // same nonzero id leave the later one in the table.
            insertionAdapter.insert(folders);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    @Override
    public void updateFolders(VideoFolder... folders) {
        db.assertNotSuspendingTransaction();
        db.beginTransaction();
        try {
            // Each folder is updated by id, and an id with no row changes nothing. A throw from OR
            // ABORT skips setTransactionSuccessful, so the folders already updated in this call
            // are rolled back.
            updateAdapter.handleMultiple(folders);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }
}
