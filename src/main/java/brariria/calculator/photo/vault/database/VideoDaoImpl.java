/*
 * Maps Video objects to and from rows of the SQLite table video through Room. The constructor
 * builds three statement adapters that share the RoomDatabase held in db. Insert and update bind
 * every column from the entity's getters, while delete binds only the key. Each write runs inside
 * its own transaction. Each read binds its parameters, walks a cursor and copies every column into
 * a new Video through its setters. The entity's sort order is the table's _id key, so an object
 * read here carries the key that update and deleteVideo later match on.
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
public final class VideoDaoImpl implements VideoDao {
    // Shared by every method: writes open transactions on it, reads run cursors through it, and
    // the live query registers with its invalidation tracker.
    private final RoomDatabase db;

    // Holds the INSERT text and binder built below; Room compiles the statement when first needed
    // and reuses it for each entity passed to insert.
    private final EntityInsertionAdapter insertionAdapter;

    // Used by deleteVideo; its statement binds only the key, so nothing else about the entity
    // matters for deletion.
    private final EntityDeletionOrUpdateAdapter deletionAdapter;

    // Used by update; its binder passes the key twice, once as the new value and once to find the
    // row.
    private final EntityDeletionOrUpdateAdapter updateAdapter;

    // Only builds the adapters; no SQL runs until one of the DAO methods is called.
    public VideoDaoImpl(RoomDatabase database) {
        this.db = database;
        this.insertionAdapter = new EntityInsertionAdapter<Video>(database) {
            @Override
            public String createQuery() {
                // Bind indexes 1 to 11 follow this column list, so a new column must go here and
                // in bind at the same position. nullif(?, 0) turns a key of 0 into NULL so SQLite
                // picks the key, and OR ABORT makes a clash with an existing key throw instead of
                // replacing the row.
                return "INSERT OR ABORT INTO `video`(`name`,`bucket_name`,`src_photo_path`,`dest_photo_path`,`cover_path`,`folder_id`,`blob_name`,`download_url`,`deleted`,`sync_status`,`_id`) VALUES (?,?,?,?,?,?,?,?,?,?,nullif(?, 0))";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, Video entity) {
                // Each nullable text field follows this pattern: a null getter binds SQL NULL,
                // otherwise the string itself, for parameters 1 to 8 in column order.
                if (entity.getName() == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindString(1, entity.getName());
                }
                if (entity.getBucketName() == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, entity.getBucketName());
                }
                // The srcVideoPath and destVideoPath fields are stored in the columns named
                // src_photo_path and dest_photo_path; every read method maps them back the same
                // way.
                if (entity.getSrcVideoPath() == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, entity.getSrcVideoPath());
                }
                if (entity.getDestVideoPath() == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindString(4, entity.getDestVideoPath());
                }
                if (entity.getCoverPath() == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindString(5, entity.getCoverPath());
                }
                if (entity.getFolderId() == null) {
                    statement.bindNull(6);
                } else {
                    statement.bindString(6, entity.getFolderId());
                }
                if (entity.getBlobName() == null) {
                    statement.bindNull(7);
                } else {
                    statement.bindString(7, entity.getBlobName());
                }
                if (entity.getDownloadUrl() == null) {
                    statement.bindNull(8);
                } else {
                    statement.bindString(8, entity.getDownloadUrl());
                }
                // Deleted and sync status are boxed Integers, so a null stays NULL in the row; a
                // value is widened to a long for binding.
                if (entity.getDeleted() == null) {
                    statement.bindNull(9);
                } else {
                    statement.bindLong(9, entity.getDeleted().intValue());
                }
                if (entity.getSyncStatus() == null) {
                    statement.bindNull(10);
                } else {
                    statement.bindLong(10, entity.getSyncStatus().intValue());
                }
                // The sort order is written as the _id key through nullif: 0 becomes NULL and
                // SQLite assigns a key, while 42 inserts row 42, or aborts if row 42 already
                // exists.
                statement.bindLong(11, entity.getSortOrder());
            }
        };
        this.deletionAdapter = new EntityDeletionOrUpdateAdapter<Video>(database) {
            @Override
            public String createQuery() {
                // Deletion matches the key alone, so every other field of the passed Video is
                // ignored.
                return "DELETE FROM `video` WHERE `_id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, Video entity) {
                // The sort order serves as the key here too; a Video whose sort order matches no
                // row deletes nothing.
                statement.bindLong(1, entity.getSortOrder());
            }
        };
        this.updateAdapter = new EntityDeletionOrUpdateAdapter<Video>(database) {
            @Override
            public String createQuery() {
                // Every column is rewritten, _id included; OR ABORT makes a constraint clash throw
                // and leaves the row as it was.
                return "UPDATE OR ABORT `video` SET `name` = ?,`bucket_name` = ?,`src_photo_path` = ?,`dest_photo_path` = ?,`cover_path` = ?,`folder_id` = ?,`blob_name` = ?,`download_url` = ?,`deleted` = ?,`sync_status` = ?,`_id` = ? WHERE `_id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, Video entity) {
                // Parameters 1 to 10 bind exactly as in the insertion adapter.
                if (entity.getName() == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindString(1, entity.getName());
                }
                if (entity.getBucketName() == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, entity.getBucketName());
                }
                if (entity.getSrcVideoPath() == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, entity.getSrcVideoPath());
                }
                if (entity.getDestVideoPath() == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindString(4, entity.getDestVideoPath());
                }
                if (entity.getCoverPath() == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindString(5, entity.getCoverPath());
                }
                if (entity.getFolderId() == null) {
                    statement.bindNull(6);
                } else {
                    statement.bindString(6, entity.getFolderId());
                }
                if (entity.getBlobName() == null) {
                    statement.bindNull(7);
                } else {
                    statement.bindString(7, entity.getBlobName());
                }
                if (entity.getDownloadUrl() == null) {
                    statement.bindNull(8);
                } else {
                    statement.bindString(8, entity.getDownloadUrl());
                }
                if (entity.getDeleted() == null) {
                    statement.bindNull(9);
                } else {
                    statement.bindLong(9, entity.getDeleted().intValue());
                }
                if (entity.getSyncStatus() == null) {
                    statement.bindNull(10);
                } else {
                    statement.bindLong(10, entity.getSyncStatus().intValue());
                }
                // Parameter 11 sets _id and parameter 12 finds the row, both from the sort order,
                // so the key never changes: a Video with sort order 7 rewrites the other ten
                // columns of row 7 and nothing else.
                statement.bindLong(11, entity.getSortOrder());
                statement.bindLong(12, entity.getSortOrder());
            }
        };
    }

    @Override
    public LiveData<List<Video>> getVideosLiveData(String folderId) {
        // A null folderId binds NULL, and folder_id = NULL is never true in SQL, so the list stays
        // empty. Rows whose deleted is NULL or anything but 0 are left out too.
        final RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM video where folder_id=? and deleted=0", 1);
        if (folderId == null) {
            query.bindNull(1);
        } else {
            query.bindString(1, folderId);
        }
        // Room re-runs the callable whenever a write touches the table named in this array and
        // posts the new list to observers; false means the query is not wrapped in a transaction.
        return db.getInvalidationTracker().createLiveData(new String[]{"video"}, false, new Callable<List<Video>>() {
            @Override
            public List<Video> call() {
                // Each run opens a fresh cursor on the same query object, whose folderId binding
                // stays set from the call that created it.
                final Cursor cursor = DBUtil.query(db, query, false);
                try {
                    // Column positions are found by name once per run, before any row is read, so
                    // a missing column throws here rather than partway through the list.
                    final int _cursorIndexOfLName = CursorUtil.getColumnIndexOrThrow(cursor, "name");
                    final int _cursorIndexOfLBucketName = CursorUtil.getColumnIndexOrThrow(cursor, "bucket_name");
                    final int _cursorIndexOfLSrcPhotoPath = CursorUtil.getColumnIndexOrThrow(cursor, "src_photo_path");
                    final int _cursorIndexOfLDestPhotoPath = CursorUtil.getColumnIndexOrThrow(cursor, "dest_photo_path");
                    final int _cursorIndexOfLCoverPath = CursorUtil.getColumnIndexOrThrow(cursor, "cover_path");
                    final int _cursorIndexOfLFolderId = CursorUtil.getColumnIndexOrThrow(cursor, "folder_id");
                    final int _cursorIndexOfLBlobName = CursorUtil.getColumnIndexOrThrow(cursor, "blob_name");
                    final int _cursorIndexOfLDownloadUrl = CursorUtil.getColumnIndexOrThrow(cursor, "download_url");
                    final int _cursorIndexOfLDeleted = CursorUtil.getColumnIndexOrThrow(cursor, "deleted");
                    final int _cursorIndexOfLSyncStatus = CursorUtil.getColumnIndexOrThrow(cursor, "sync_status");
                    final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(cursor, "_id");
                    // Sized to the row count so the list does not grow while it fills.
                    final List<Video> _result = new ArrayList<Video>(cursor.getCount());
                    while (cursor.moveToNext()) {
                        final Video _item;
                        _item = new Video();
                        final String _tmpName;
                        _tmpName = cursor.getString(_cursorIndexOfLName);
                        _item.setName(_tmpName);
                        final String _tmpLBucketName;
                        _tmpLBucketName = cursor.getString(_cursorIndexOfLBucketName);
                        _item.setBucketName(_tmpLBucketName);
                        final String _tmpLSrcPhotoPath;
                        _tmpLSrcPhotoPath = cursor.getString(_cursorIndexOfLSrcPhotoPath);
                        _item.setSrcVideoPath(_tmpLSrcPhotoPath);
                        final String _tmpLDestPhotoPath;
                        _tmpLDestPhotoPath = cursor.getString(_cursorIndexOfLDestPhotoPath);
                        _item.setDestVideoPath(_tmpLDestPhotoPath);
                        final String _tmpLCoverPath;
                        _tmpLCoverPath = cursor.getString(_cursorIndexOfLCoverPath);
                        _item.setCoverPath(_tmpLCoverPath);
                        final String _tmpLFolderId;
                        _tmpLFolderId = cursor.getString(_cursorIndexOfLFolderId);
                        _item.setFolderId(_tmpLFolderId);
                        final String _tmpLBlobName;
                        _tmpLBlobName = cursor.getString(_cursorIndexOfLBlobName);
                        _item.setBlobName(_tmpLBlobName);
                        final String _tmpLDownloadUrl;
                        _tmpLDownloadUrl = cursor.getString(_cursorIndexOfLDownloadUrl);
                        _item.setDownloadUrl(_tmpLDownloadUrl);
                        final Integer _tmpLDeleted;
                        // The isNull check keeps a NULL column as a null Integer instead of
                        // reading it through getInt.
                        if (cursor.isNull(_cursorIndexOfLDeleted)) {
                            _tmpLDeleted = null;
                        } else {
                            _tmpLDeleted = cursor.getInt(_cursorIndexOfLDeleted);
                        }
                        _item.setDeleted(_tmpLDeleted);
                        final Integer _tmpLSyncStatus;
                        if (cursor.isNull(_cursorIndexOfLSyncStatus)) {
                            _tmpLSyncStatus = null;
                        } else {
                            _tmpLSyncStatus = cursor.getInt(_cursorIndexOfLSyncStatus);
                        }
                        _item.setSyncStatus(_tmpLSyncStatus);
                        // The _id key goes into the sort order, which is what update and
                        // deleteVideo bind to find this row again.
                        _item.setSortOrder(cursor.getInt(_cursorIndexOfId));
                        _result.add(_item);
                    }
                    return _result;
                } finally {
                    // The cursor is closed after every run, also when mapping throws, but the
                    // query is kept for the next run.
                    cursor.close();
                }
            }

            // The pooled query is given back only when the callable is collected, so it stays held
            // for as long as the LiveData is referenced.
            @Override
            protected void finalize() {
                query.release();
            }
        });
    }

    @Override
    public void insert(Video... videos) {
        // Throws if the caller is inside a suspending Room transaction, where this blocking call
        // must not run.
        db.assertNotSuspendingTransaction();
        // Grouping the whole array in one transaction commits all rows together rather than one
        // commit per row.
        db.beginTransaction();
        try {
            // Runs the INSERT once per array element, in order. A key clash throws past
            // setTransactionSuccessful, so endTransaction rolls back the rows already inserted in
            // this call and the batch is all or nothing. An empty array commits an empty
            // transaction.
            insertionAdapter.insert(videos);
            db.setTransactionSuccessful();
        } finally {
            // Commits only if setTransactionSuccessful ran; otherwise every statement since
            // beginTransaction is undone.
            db.endTransaction();
        }
    }

    @Override
    public List<Video> getAllVideos() {
        // No filter and no ORDER BY: rows marked deleted are included, in whatever order SQLite
        // returns them.
        final String _sql = "SELECT * from video";
        // acquire takes a statement from Room's shared pool sized for zero arguments; the finally
        // block must hand it back.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        db.assertNotSuspendingTransaction();
        // Blocking read on the caller's thread, unlike the LiveData query.
        final Cursor _cursor = DBUtil.query(db, _statement, false);
        try {
            final int _cursorIndexOfLName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
            final int _cursorIndexOfLBucketName = CursorUtil.getColumnIndexOrThrow(_cursor, "bucket_name");
            final int _cursorIndexOfLSrcPhotoPath = CursorUtil.getColumnIndexOrThrow(_cursor, "src_photo_path");
            final int _cursorIndexOfLDestPhotoPath = CursorUtil.getColumnIndexOrThrow(_cursor, "dest_photo_path");
            final int _cursorIndexOfLCoverPath = CursorUtil.getColumnIndexOrThrow(_cursor, "cover_path");
            final int _cursorIndexOfLFolderId = CursorUtil.getColumnIndexOrThrow(_cursor, "folder_id");
            final int _cursorIndexOfLBlobName = CursorUtil.getColumnIndexOrThrow(_cursor, "blob_name");
            final int _cursorIndexOfLDownloadUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "download_url");
            final int _cursorIndexOfLDeleted = CursorUtil.getColumnIndexOrThrow(_cursor, "deleted");
            final int _cursorIndexOfLSyncStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "sync_status");
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
            final List<Video> _result = new ArrayList<Video>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final Video _item;
                _item = new Video();
                final String _tmpName;
                _tmpName = _cursor.getString(_cursorIndexOfLName);
                _item.setName(_tmpName);
                final String _tmpLBucketName;
                _tmpLBucketName = _cursor.getString(_cursorIndexOfLBucketName);
                _item.setBucketName(_tmpLBucketName);
                final String _tmpLSrcPhotoPath;
                _tmpLSrcPhotoPath = _cursor.getString(_cursorIndexOfLSrcPhotoPath);
                _item.setSrcVideoPath(_tmpLSrcPhotoPath);
                final String _tmpLDestPhotoPath;
                _tmpLDestPhotoPath = _cursor.getString(_cursorIndexOfLDestPhotoPath);
                _item.setDestVideoPath(_tmpLDestPhotoPath);
                final String _tmpLCoverPath;
                _tmpLCoverPath = _cursor.getString(_cursorIndexOfLCoverPath);
                _item.setCoverPath(_tmpLCoverPath);
                final String _tmpLFolderId;
                _tmpLFolderId = _cursor.getString(_cursorIndexOfLFolderId);
                _item.setFolderId(_tmpLFolderId);
                final String _tmpLBlobName;
                _tmpLBlobName = _cursor.getString(_cursorIndexOfLBlobName);
                _item.setBlobName(_tmpLBlobName);
                final String _tmpLDownloadUrl;
                _tmpLDownloadUrl = _cursor.getString(_cursorIndexOfLDownloadUrl);
                _item.setDownloadUrl(_tmpLDownloadUrl);
                final Integer _tmpLDeleted;
                if (_cursor.isNull(_cursorIndexOfLDeleted)) {
                    _tmpLDeleted = null;
                } else {
                    _tmpLDeleted = _cursor.getInt(_cursorIndexOfLDeleted);
                }
                _item.setDeleted(_tmpLDeleted);
                final Integer _tmpLSyncStatus;
                if (_cursor.isNull(_cursorIndexOfLSyncStatus)) {
                    _tmpLSyncStatus = null;
                } else {
                    _tmpLSyncStatus = _cursor.getInt(_cursorIndexOfLSyncStatus);
                }
                _item.setSyncStatus(_tmpLSyncStatus);
                _item.setSortOrder(_cursor.getInt(_cursorIndexOfId));
                _result.add(_item);
            }
            return _result;
        } finally {
            // The cursor is closed before the statement returns to the pool, where another acquire
            // may rebind it.
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public List<Video> getVideosByFolder(String folderId) {
        // One-shot form of getVideosLiveData with the same filter and the same null handling, run
        // on the calling thread.
        final String _sql = "SELECT * FROM video where folder_id=? and deleted=0";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        if (folderId == null) {
            _statement.bindNull(1);
        } else {
            _statement.bindString(1, folderId);
        }
        db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(db, _statement, false);
        try {
            final int _cursorIndexOfLName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
            final int _cursorIndexOfLBucketName = CursorUtil.getColumnIndexOrThrow(_cursor, "bucket_name");
            final int _cursorIndexOfLSrcPhotoPath = CursorUtil.getColumnIndexOrThrow(_cursor, "src_photo_path");
            final int _cursorIndexOfLDestPhotoPath = CursorUtil.getColumnIndexOrThrow(_cursor, "dest_photo_path");
            final int _cursorIndexOfLCoverPath = CursorUtil.getColumnIndexOrThrow(_cursor, "cover_path");
            final int _cursorIndexOfLFolderId = CursorUtil.getColumnIndexOrThrow(_cursor, "folder_id");
            final int _cursorIndexOfLBlobName = CursorUtil.getColumnIndexOrThrow(_cursor, "blob_name");
            final int _cursorIndexOfLDownloadUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "download_url");
            final int _cursorIndexOfLDeleted = CursorUtil.getColumnIndexOrThrow(_cursor, "deleted");
            final int _cursorIndexOfLSyncStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "sync_status");
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
            final List<Video> _result = new ArrayList<Video>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final Video _item;
                _item = new Video();
                final String _tmpName;
                _tmpName = _cursor.getString(_cursorIndexOfLName);
                _item.setName(_tmpName);
                final String _tmpLBucketName;
                _tmpLBucketName = _cursor.getString(_cursorIndexOfLBucketName);
                _item.setBucketName(_tmpLBucketName);
                final String _tmpLSrcPhotoPath;
                _tmpLSrcPhotoPath = _cursor.getString(_cursorIndexOfLSrcPhotoPath);
                _item.setSrcVideoPath(_tmpLSrcPhotoPath);
                final String _tmpLDestPhotoPath;
                _tmpLDestPhotoPath = _cursor.getString(_cursorIndexOfLDestPhotoPath);
                _item.setDestVideoPath(_tmpLDestPhotoPath);
                final String _tmpLCoverPath;
                _tmpLCoverPath = _cursor.getString(_cursorIndexOfLCoverPath);
                _item.setCoverPath(_tmpLCoverPath);
                final String _tmpLFolderId;
                _tmpLFolderId = _cursor.getString(_cursorIndexOfLFolderId);
                _item.setFolderId(_tmpLFolderId);
                final String _tmpLBlobName;
                _tmpLBlobName = _cursor.getString(_cursorIndexOfLBlobName);
                _item.setBlobName(_tmpLBlobName);
                final String _tmpLDownloadUrl;
                _tmpLDownloadUrl = _cursor.getString(_cursorIndexOfLDownloadUrl);
                _item.setDownloadUrl(_tmpLDownloadUrl);
                final Integer _tmpLDeleted;
                if (_cursor.isNull(_cursorIndexOfLDeleted)) {
                    _tmpLDeleted = null;
                } else {
                    _tmpLDeleted = _cursor.getInt(_cursorIndexOfLDeleted);
                }
                _item.setDeleted(_tmpLDeleted);
                final Integer _tmpLSyncStatus;
                if (_cursor.isNull(_cursorIndexOfLSyncStatus)) {
                    _tmpLSyncStatus = null;
                } else {
                    _tmpLSyncStatus = _cursor.getInt(_cursorIndexOfLSyncStatus);
                }
                _item.setSyncStatus(_tmpLSyncStatus);
                _item.setSortOrder(_cursor.getInt(_cursorIndexOfId));
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    // Matches on blob_name only, with no deleted filter, and maps each row into a Video. A null
    // blobName binds NULL, which matches nothing, so the list is then empty.
    @Override
    public List<Video> getVideosByBlobName(String blobName) {
        final String _sql = "SELECT * FROM video where blob_name=?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        if (blobName == null) {
            _statement.bindNull(1);
        } else {
            _statement.bindString(1, blobName);
        }
        // Checked after binding but before the cursor opens, as in every blocking read in this
        // class.
        db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(db, _statement, false);
        try {
            final int _cursorIndexOfLName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
            final int _cursorIndexOfLBucketName = CursorUtil.getColumnIndexOrThrow(_cursor, "bucket_name");
            final int _cursorIndexOfLSrcPhotoPath = CursorUtil.getColumnIndexOrThrow(_cursor, "src_photo_path");
            final int _cursorIndexOfLDestPhotoPath = CursorUtil.getColumnIndexOrThrow(_cursor, "dest_photo_path");
            final int _cursorIndexOfLCoverPath = CursorUtil.getColumnIndexOrThrow(_cursor, "cover_path");
            final int _cursorIndexOfLFolderId = CursorUtil.getColumnIndexOrThrow(_cursor, "folder_id");
            final int _cursorIndexOfLBlobName = CursorUtil.getColumnIndexOrThrow(_cursor, "blob_name");
            final int _cursorIndexOfLDownloadUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "download_url");
            final int _cursorIndexOfLDeleted = CursorUtil.getColumnIndexOrThrow(_cursor, "deleted");
            final int _cursorIndexOfLSyncStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "sync_status");
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
            final List<Video> _result = new ArrayList<Video>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final Video _item;
                _item = new Video();
                final String _tmpName;
                _tmpName = _cursor.getString(_cursorIndexOfLName);
                _item.setName(_tmpName);
                final String _tmpLBucketName;
                _tmpLBucketName = _cursor.getString(_cursorIndexOfLBucketName);
                _item.setBucketName(_tmpLBucketName);
                final String _tmpLSrcPhotoPath;
                _tmpLSrcPhotoPath = _cursor.getString(_cursorIndexOfLSrcPhotoPath);
                _item.setSrcVideoPath(_tmpLSrcPhotoPath);
                final String _tmpLDestPhotoPath;
                _tmpLDestPhotoPath = _cursor.getString(_cursorIndexOfLDestPhotoPath);
                _item.setDestVideoPath(_tmpLDestPhotoPath);
                final String _tmpLCoverPath;
                _tmpLCoverPath = _cursor.getString(_cursorIndexOfLCoverPath);
                _item.setCoverPath(_tmpLCoverPath);
                final String _tmpLFolderId;
                _tmpLFolderId = _cursor.getString(_cursorIndexOfLFolderId);
                _item.setFolderId(_tmpLFolderId);
                final String _tmpLBlobName;
                _tmpLBlobName = _cursor.getString(_cursorIndexOfLBlobName);
                _item.setBlobName(_tmpLBlobName);
                final String _tmpLDownloadUrl;
                _tmpLDownloadUrl = _cursor.getString(_cursorIndexOfLDownloadUrl);
                _item.setDownloadUrl(_tmpLDownloadUrl);
                final Integer _tmpLDeleted;
                if (_cursor.isNull(_cursorIndexOfLDeleted)) {
                    _tmpLDeleted = null;
                } else {
                    _tmpLDeleted = _cursor.getInt(_cursorIndexOfLDeleted);
                }
                _item.setDeleted(_tmpLDeleted);
                final Integer _tmpLSyncStatus;
                if (_cursor.isNull(_cursorIndexOfLSyncStatus)) {
                    _tmpLSyncStatus = null;
                } else {
                    _tmpLSyncStatus = _cursor.getInt(_cursorIndexOfLSyncStatus);
                }
                _item.setSyncStatus(_tmpLSyncStatus);
                _item.setSortOrder(_cursor.getInt(_cursorIndexOfId));
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            // Released in finally so the pooled query goes back even when a column lookup throws.
            _statement.release();
        }
    }

    @Override
    public void deleteVideo(Video video) {
        db.assertNotSuspendingTransaction();
        db.beginTransaction();
        try {
            // Removes the row whose _id equals the video's sort order; the affected-row count from
            // handle is dropped, so a missing row is silently a no-op.
            deletionAdapter.handle(video);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    @Override
    public void update(Video... videos) {
        db.assertNotSuspendingTransaction();
        db.beginTransaction();
        try {
            // handleMultiple runs the UPDATE for each element. A Video whose key matches no row
            // changes nothing, while a constraint clash throws and endTransaction undoes the
            // updates already made in this call.
            updateAdapter.handleMultiple(videos);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    @Override
    public List<Video> getDeletedVideos() {
        // Matches deleted exactly equal to 1, across every folder; rows whose deleted is NULL or
        // another value are not returned.
        final String _sql = "SELECT * FROM video where deleted=1";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(db, _statement, false);
        try {
            final int _cursorIndexOfLName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
            final int _cursorIndexOfLBucketName = CursorUtil.getColumnIndexOrThrow(_cursor, "bucket_name");
            final int _cursorIndexOfLSrcPhotoPath = CursorUtil.getColumnIndexOrThrow(_cursor, "src_photo_path");
            final int _cursorIndexOfLDestPhotoPath = CursorUtil.getColumnIndexOrThrow(_cursor, "dest_photo_path");
            final int _cursorIndexOfLCoverPath = CursorUtil.getColumnIndexOrThrow(_cursor, "cover_path");
            final int _cursorIndexOfLFolderId = CursorUtil.getColumnIndexOrThrow(_cursor, "folder_id");
            final int _cursorIndexOfLBlobName = CursorUtil.getColumnIndexOrThrow(_cursor, "blob_name");
            final int _cursorIndexOfLDownloadUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "download_url");
            final int _cursorIndexOfLDeleted = CursorUtil.getColumnIndexOrThrow(_cursor, "deleted");
            final int _cursorIndexOfLSyncStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "sync_status");
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
            final List<Video> _result = new ArrayList<Video>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final Video _item;
                _item = new Video();
                final String _tmpName;
                _tmpName = _cursor.getString(_cursorIndexOfLName);
                _item.setName(_tmpName);
                final String _tmpLBucketName;
                _tmpLBucketName = _cursor.getString(_cursorIndexOfLBucketName);
                _item.setBucketName(_tmpLBucketName);
                final String _tmpLSrcPhotoPath;
                _tmpLSrcPhotoPath = _cursor.getString(_cursorIndexOfLSrcPhotoPath);
                _item.setSrcVideoPath(_tmpLSrcPhotoPath);
                final String _tmpLDestPhotoPath;
                _tmpLDestPhotoPath = _cursor.getString(_cursorIndexOfLDestPhotoPath);
                _item.setDestVideoPath(_tmpLDestPhotoPath);
                final String _tmpLCoverPath;
                _tmpLCoverPath = _cursor.getString(_cursorIndexOfLCoverPath);
                _item.setCoverPath(_tmpLCoverPath);
                final String _tmpLFolderId;
                _tmpLFolderId = _cursor.getString(_cursorIndexOfLFolderId);
                _item.setFolderId(_tmpLFolderId);
                final String _tmpLBlobName;
                _tmpLBlobName = _cursor.getString(_cursorIndexOfLBlobName);
                _item.setBlobName(_tmpLBlobName);
                final String _tmpLDownloadUrl;
                _tmpLDownloadUrl = _cursor.getString(_cursorIndexOfLDownloadUrl);
                _item.setDownloadUrl(_tmpLDownloadUrl);
                final Integer _tmpLDeleted;
                if (_cursor.isNull(_cursorIndexOfLDeleted)) {
                    _tmpLDeleted = null;
                } else {
                    _tmpLDeleted = _cursor.getInt(_cursorIndexOfLDeleted);
                }
                _item.setDeleted(_tmpLDeleted);
                final Integer _tmpLSyncStatus;
                if (_cursor.isNull(_cursorIndexOfLSyncStatus)) {
                    _tmpLSyncStatus = null;
                } else {
                    _tmpLSyncStatus = _cursor.getInt(_cursorIndexOfLSyncStatus);
                }
                _item.setSyncStatus(_tmpLSyncStatus);
                _item.setSortOrder(_cursor.getInt(_cursorIndexOfId));
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    // Same filter as PhotoDao.getPendingSyncPhotos, on the video table: rows DriveSync reports to
    // the server (uploaded ones and synced ones since deleted).
    @Override
    public List<Video> getPendingSyncVideos() {
        // AND binds tighter than OR, so the filter reads (deleted=0 AND sync_status<0) OR
        // sync_status>0. A row with deleted=1 and sync_status=2 is returned, deleted=1 with
        // sync_status=-1 is not, and sync_status 0 or NULL never is. Newest keys come first.
        final String _sql = "SELECT * FROM video WHERE deleted=0 AND sync_status<0 OR sync_status>0 ORDER BY _id DESC";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(db, _statement, false);
        try {
            final List<Video> _result = new ArrayList<Video>(_cursor.getCount());
            final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
            final int _cursorIndexOfBucketName = CursorUtil.getColumnIndexOrThrow(_cursor, "bucket_name");
            final int _cursorIndexOfSrcPhotoPath = CursorUtil.getColumnIndexOrThrow(_cursor, "src_photo_path");
            final int _cursorIndexOfDestPhotoPath = CursorUtil.getColumnIndexOrThrow(_cursor, "dest_photo_path");
            final int _cursorIndexOfCoverPath = CursorUtil.getColumnIndexOrThrow(_cursor, "cover_path");
            final int _cursorIndexOfFolderId = CursorUtil.getColumnIndexOrThrow(_cursor, "folder_id");
            final int _cursorIndexOfBlobName = CursorUtil.getColumnIndexOrThrow(_cursor, "blob_name");
            final int _cursorIndexOfDownloadUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "download_url");
            final int _cursorIndexOfDeleted = CursorUtil.getColumnIndexOrThrow(_cursor, "deleted");
            final int _cursorIndexOfSyncStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "sync_status");
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
            while (_cursor.moveToNext()) {
                final Video _item = new Video();
                _item.setName(_cursor.getString(_cursorIndexOfName));
                _item.setBucketName(_cursor.getString(_cursorIndexOfBucketName));
                _item.setSrcVideoPath(_cursor.getString(_cursorIndexOfSrcPhotoPath));
                _item.setDestVideoPath(_cursor.getString(_cursorIndexOfDestPhotoPath));
                _item.setCoverPath(_cursor.getString(_cursorIndexOfCoverPath));
                _item.setFolderId(_cursor.getString(_cursorIndexOfFolderId));
                _item.setBlobName(_cursor.getString(_cursorIndexOfBlobName));
                _item.setDownloadUrl(_cursor.getString(_cursorIndexOfDownloadUrl));
                // The ternaries keep the same NULL-to-null handling as the other read methods, in
                // a shorter form.
                _item.setDeleted(_cursor.isNull(_cursorIndexOfDeleted) ? null : _cursor.getInt(_cursorIndexOfDeleted));
                _item.setSyncStatus(_cursor.isNull(_cursorIndexOfSyncStatus) ? null : _cursor.getInt(_cursorIndexOfSyncStatus));
                _item.setSortOrder(_cursor.getInt(_cursorIndexOfId));
                _result.add(_item);
            }
            // The list is empty, never null, when no row passes the filter.
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }
}
