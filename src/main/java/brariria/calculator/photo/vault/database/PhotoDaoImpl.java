/*
 * Maps Photo objects to and from rows of the photo table through a Room database, giving batch
 * insert, update and delete plus several read queries. Writes go through three statement adapters
 * built once in the constructor, and each write runs inside its own transaction that commits only
 * if the adapter call returns. Reads bind their arguments to a pooled RoomSQLiteQuery, run it on
 * the shared database, and copy each cursor row into a new Photo by looking up columns by name.
 * The observed folder query keeps its statement alive across re-runs and releases it only at
 * finalization, while the other reads release theirs in a finally block.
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

/**
 * The Photo field order is stored in the _id column. Insert, update, delete and every row mapping
 * use that value as the row key.
 */
public final class PhotoDaoImpl implements PhotoDao {
  /**
   * Shared by all methods. It supplies transactions, cursors and the invalidation tracker that
   * drives the observed query.
   */
  private final RoomDatabase __db;

  /**
   * Built once and reused for every insert call. It binds the eleven columns in the same order as
   * the column list of its INSERT statement.
   */
  private final EntityInsertionAdapter __insertionAdapterOfPhoto;

  /**
   * Deletes by key only, so a Photo needs just its order value set for the matching row to be
   * removed.
   */
  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfPhoto;

  /**
   * Rewrites all eleven columns of the row whose _id equals the Photo's order.
   */
  private final EntityDeletionOrUpdateAdapter __updateAdapterOfPhoto;

  /**
   * The adapters capture the database passed in here, so this DAO must be built with the same
   * RoomDatabase it will query.
   */
  public PhotoDaoImpl(final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfPhoto = new EntityInsertionAdapter<Photo>(__db) {
      @Override
      public String createQuery() {
        // nullif turns an order of 0 into NULL, so the caller supplies no explicit _id. For
        // example, order 0 binds NULL, while order 7 inserts with _id 7. OR ABORT makes a key or
        // constraint conflict fail the statement, which then rolls back the surrounding insert
        // transaction.
        return "INSERT OR ABORT INTO `photo`(`name`,`bucket_name`,`src_photo_path`,`dest_photo_path`,`thumbnail_photo_path`,`folder_id`,`blob_name`,`download_url`,`deleted`,`sync_status`,`_id`) VALUES (?,?,?,?,?,?,?,?,?,?,nullif(?, 0))";
      }

      @Override
      public void bind(final SupportSQLiteStatement stmt, final Photo value) {
        // bindString does not accept null, so each nullable text field is checked first and an
        // explicit SQL NULL is bound in its place.
        if (value.getName() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getName());
        }
        if (value.getBucketName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getBucketName());
        }
        if (value.getSrcPhotoPath() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getSrcPhotoPath());
        }
        if (value.getDestPhotoPath() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getDestPhotoPath());
        }
        if (value.getThumbnailPhotoPath() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getThumbnailPhotoPath());
        }
        if (value.getFolderId() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getFolderId());
        }
        if (value.getBlobName() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getBlobName());
        }
        if (value.getDownloadUrl() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getDownloadUrl());
        }
        // deleted and sync_status are nullable Integers. A null becomes SQL NULL rather than 0,
        // which keeps those rows out of the deleted=0 and deleted=1 filters below.
        if (value.getDeleted() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindLong(9, value.getDeleted());
        }
        if (value.getSyncStatus() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindLong(10, value.getSyncStatus());
        }
        // Slot 11 is the trailing nullif(?, 0), so this order value becomes _id, or NULL when the
        // order is 0.
        stmt.bindLong(11, value.getOrder());
      }
    };
    // Only _id is used to find the row. The other fields of the Photo passed in are ignored.
    this.__deletionAdapterOfPhoto = new EntityDeletionOrUpdateAdapter<Photo>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `photo` WHERE `_id` = ?";
      }

      @Override
      public void bind(final SupportSQLiteStatement stmt, final Photo value) {
        // The order value is the primary key here, matching how rows are read back with setOrder
        // from _id.
        stmt.bindLong(1, value.getOrder());
      }
    };
    // The SET list repeats every column, so a Photo with a null field overwrites the stored value
    // with NULL.
    this.__updateAdapterOfPhoto = new EntityDeletionOrUpdateAdapter<Photo>(__db) {
      @Override
      public String createQuery() {
        // OR ABORT means a constraint conflict fails the statement instead of replacing another
        // row. The surrounding transaction then rolls back every photo in the batch.
        return "UPDATE OR ABORT `photo` SET `name` = ?,`bucket_name` = ?,`src_photo_path` = ?,`dest_photo_path` = ?,`thumbnail_photo_path` = ?,`folder_id` = ?,`blob_name` = ?,`download_url` = ?,`deleted` = ?,`sync_status` = ?,`_id` = ? WHERE `_id` = ?";
      }

      @Override
      public void bind(final SupportSQLiteStatement stmt, final Photo value) {
        if (value.getName() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getName());
        }
        if (value.getBucketName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getBucketName());
        }
        if (value.getSrcPhotoPath() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getSrcPhotoPath());
        }
        if (value.getDestPhotoPath() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getDestPhotoPath());
        }
        if (value.getThumbnailPhotoPath() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getThumbnailPhotoPath());
        }
        if (value.getFolderId() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getFolderId());
        }
        if (value.getBlobName() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getBlobName());
        }
        if (value.getDownloadUrl() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getDownloadUrl());
        }
        if (value.getDeleted() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindLong(9, value.getDeleted());
        }
        if (value.getSyncStatus() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindLong(10, value.getSyncStatus());
        }
        // Slot 11 writes _id back to the same value. Slot 12 selects the row, so both must be the
        // same order value. If no row has that _id, nothing changes.
        stmt.bindLong(11, value.getOrder());
        stmt.bindLong(12, value.getOrder());
      }
    };
    // Statement for clearing the table; created but not kept or used by any query here.
    new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM photo";
        return _query;
      }
    };
  }

  /**
   * All photos go in one transaction, so one failing row leaves none of the batch stored. An empty
   * argument list just opens and commits an empty transaction.
   */
  @Override
  public void insert(final Photo... photos) {
    // Room throws here if this thread is inside a suspending transaction, which keeps this
    // blocking write from running in that context.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    // setTransactionSuccessful() is reached only when the adapter call returns normally, while
    // endTransaction() runs on both paths, so a failure partway through rolls the batch back.
    try {
      __insertionAdapterOfPhoto.insert(photos);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * The whole batch shares one transaction, so a failure on any photo undoes the updates already
   * applied to earlier ones.
   */
  @Override
  public void update(final Photo... photos) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    // Same order as insert: setTransactionSuccessful() only on success, endTransaction() always.
    try {
      // handleMultiple runs the UPDATE once per photo and returns a count of affected rows. That
      // count is not passed back to the caller here.
      __updateAdapterOfPhoto.handleMultiple(photos);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Removes the row for real. Marking a photo as deleted instead goes through update with its
   * deleted field set.
   */
  @Override
  public void deletePhoto(final Photo photo) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    // Same order as insert: setTransactionSuccessful() only on success, endTransaction() always.
    try {
      // Photos whose order matches no _id delete nothing and raise no error.
      __deletionAdapterOfPhoto.handle(photo);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Returns rows in the given folder whose deleted column is exactly 0. Rows with deleted NULL or
   * any other value are left out.
   */
  @Override
  public List<Photo> getPhotosInFolder(final String folderId) {
    // A null folderId binds NULL, and folder_id=NULL is never true in SQL, so a null argument
    // always yields an empty list.
    final String _sql = "SELECT * FROM photo where folder_id=? and deleted=0";
    // The pooled query is sized for one argument. It is released in the finally block once the
    // cursor is read.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (folderId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, folderId);
    }
    __db.assertNotSuspendingTransaction();
    // The query runs on the calling thread and blocks it until the cursor is returned.
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      // Columns are found by name, so the order of columns in SELECT * does not matter. A missing
      // column throws before any row is read.
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfBucketName = CursorUtil.getColumnIndexOrThrow(_cursor, "bucket_name");
      final int _cursorIndexOfSrcPhotoPath = CursorUtil.getColumnIndexOrThrow(_cursor, "src_photo_path");
      final int _cursorIndexOfDestPhotoPath = CursorUtil.getColumnIndexOrThrow(_cursor, "dest_photo_path");
      final int _cursorIndexOfThumbnailPhotoPath = CursorUtil.getColumnIndexOrThrow(_cursor, "thumbnail_photo_path");
      final int _cursorIndexOfFolderId = CursorUtil.getColumnIndexOrThrow(_cursor, "folder_id");
      final int _cursorIndexOfBlobName = CursorUtil.getColumnIndexOrThrow(_cursor, "blob_name");
      final int _cursorIndexOfDownloadUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "download_url");
      final int _cursorIndexOfDeleted = CursorUtil.getColumnIndexOrThrow(_cursor, "deleted");
      final int _cursorIndexOfSyncStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "sync_status");
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
      // The initial capacity is the row count, so the list does not grow while rows are added. An
      // empty result gives an empty list, not null.
      final List<Photo> _result = new ArrayList<Photo>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Photo _item;
        _item = new Photo();
        final String _tmpName;
        // getString returns null for SQL NULL, so empty text columns arrive as null fields on the
        // Photo.
        _tmpName = _cursor.getString(_cursorIndexOfName);
        _item.setName(_tmpName);
        final String _tmpBucket_name;
        _tmpBucket_name = _cursor.getString(_cursorIndexOfBucketName);
        _item.setBucketName(_tmpBucket_name);
        final String _tmpSrc_photo_path;
        _tmpSrc_photo_path = _cursor.getString(_cursorIndexOfSrcPhotoPath);
        _item.setSrcPhotoPath(_tmpSrc_photo_path);
        final String _tmpDest_photo_path;
        _tmpDest_photo_path = _cursor.getString(_cursorIndexOfDestPhotoPath);
        _item.setDestPhotoPath(_tmpDest_photo_path);
        final String _tmpThumbnail_photo_path;
        _tmpThumbnail_photo_path = _cursor.getString(_cursorIndexOfThumbnailPhotoPath);
        _item.setThumbnailPhotoPath(_tmpThumbnail_photo_path);
        final String _tmpFolder_id;
        _tmpFolder_id = _cursor.getString(_cursorIndexOfFolderId);
        _item.setFolderId(_tmpFolder_id);
        final String _tmpBlob_name;
        _tmpBlob_name = _cursor.getString(_cursorIndexOfBlobName);
        _item.setBlobName(_tmpBlob_name);
        final String _tmpDownload_url;
        _tmpDownload_url = _cursor.getString(_cursorIndexOfDownloadUrl);
        _item.setDownloadUrl(_tmpDownload_url);
        final Integer _tmpDeleted;
        // getInt would read NULL as 0, so isNull is checked first to keep null distinct from a
        // stored 0.
        if (_cursor.isNull(_cursorIndexOfDeleted)) {
          _tmpDeleted = null;
        } else {
          _tmpDeleted = _cursor.getInt(_cursorIndexOfDeleted);
        }
        _item.setDeleted(_tmpDeleted);
        final Integer _tmpSync_status;
        if (_cursor.isNull(_cursorIndexOfSyncStatus)) {
          _tmpSync_status = null;
        } else {
          _tmpSync_status = _cursor.getInt(_cursorIndexOfSyncStatus);
        }
        _item.setSyncStatus(_tmpSync_status);
        // _id is read with getInt and stored as the Photo's order. This is the value later used by
        // update and delete.
        _item.setOrder(_cursor.getInt(_cursorIndexOfId));
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed before the statement goes back to the pool. Both happen even if
      // mapping a row throws.
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Same filter as getPhotosInFolder, but the list is delivered through LiveData and refreshed
   * whenever the photo table is invalidated, while the LiveData has active observers.
   */
  @Override
  public LiveData<List<Photo>> observePhotosInFolder(final String folderId) {
    final String _sql = "SELECT * FROM photo where folder_id=? and deleted=0";
    // The argument is bound once here. Every later re-run of the callable reuses this same bound
    // statement.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (folderId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, folderId);
    }
    // Watching only the photo table means writes through this DAO's insert, update and delete
    // trigger a reload. The false flag runs the reload outside a transaction.
    return __db.getInvalidationTracker().createLiveData(new String[]{"photo"}, false, new Callable<List<Photo>>() {
      @Override
      public List<Photo> call() throws Exception {
        // Unlike the blocking reads, this callable has no thread assertion because the LiveData
        // runs it off the caller's thread on each refresh.
        final Cursor _cursor = DBUtil.query(__db, _statement, false);
        try {
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfBucketName = CursorUtil.getColumnIndexOrThrow(_cursor, "bucket_name");
          final int _cursorIndexOfSrcPhotoPath = CursorUtil.getColumnIndexOrThrow(_cursor, "src_photo_path");
          final int _cursorIndexOfDestPhotoPath = CursorUtil.getColumnIndexOrThrow(_cursor, "dest_photo_path");
          final int _cursorIndexOfThumbnailPhotoPath = CursorUtil.getColumnIndexOrThrow(_cursor, "thumbnail_photo_path");
          final int _cursorIndexOfFolderId = CursorUtil.getColumnIndexOrThrow(_cursor, "folder_id");
          final int _cursorIndexOfBlobName = CursorUtil.getColumnIndexOrThrow(_cursor, "blob_name");
          final int _cursorIndexOfDownloadUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "download_url");
          final int _cursorIndexOfDeleted = CursorUtil.getColumnIndexOrThrow(_cursor, "deleted");
          final int _cursorIndexOfSyncStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "sync_status");
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
          final List<Photo> _result = new ArrayList<Photo>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final Photo _item;
            _item = new Photo();
            final String _tmpName;
            _tmpName = _cursor.getString(_cursorIndexOfName);
            _item.setName(_tmpName);
            final String _tmpBucket_name;
            _tmpBucket_name = _cursor.getString(_cursorIndexOfBucketName);
            _item.setBucketName(_tmpBucket_name);
            final String _tmpSrc_photo_path;
            _tmpSrc_photo_path = _cursor.getString(_cursorIndexOfSrcPhotoPath);
            _item.setSrcPhotoPath(_tmpSrc_photo_path);
            final String _tmpDest_photo_path;
            _tmpDest_photo_path = _cursor.getString(_cursorIndexOfDestPhotoPath);
            _item.setDestPhotoPath(_tmpDest_photo_path);
            final String _tmpThumbnail_photo_path;
            _tmpThumbnail_photo_path = _cursor.getString(_cursorIndexOfThumbnailPhotoPath);
            _item.setThumbnailPhotoPath(_tmpThumbnail_photo_path);
            final String _tmpFolder_id;
            _tmpFolder_id = _cursor.getString(_cursorIndexOfFolderId);
            _item.setFolderId(_tmpFolder_id);
            final String _tmpBlob_name;
            _tmpBlob_name = _cursor.getString(_cursorIndexOfBlobName);
            _item.setBlobName(_tmpBlob_name);
            final String _tmpDownload_url;
            _tmpDownload_url = _cursor.getString(_cursorIndexOfDownloadUrl);
            _item.setDownloadUrl(_tmpDownload_url);
            final Integer _tmpDeleted;
            if (_cursor.isNull(_cursorIndexOfDeleted)) {
              _tmpDeleted = null;
            } else {
              _tmpDeleted = _cursor.getInt(_cursorIndexOfDeleted);
            }
            _item.setDeleted(_tmpDeleted);
            final Integer _tmpSync_status;
            if (_cursor.isNull(_cursorIndexOfSyncStatus)) {
              _tmpSync_status = null;
            } else {
              _tmpSync_status = _cursor.getInt(_cursorIndexOfSyncStatus);
            }
            _item.setSyncStatus(_tmpSync_status);
            _item.setOrder(_cursor.getInt(_cursorIndexOfId));
            _result.add(_item);
          }
          return _result;
        } finally {
          // Only the cursor is closed per run. Releasing the statement here would break the next
          // refresh, which needs it again.
          _cursor.close();
        }
      }

      // The statement is returned to the pool only when the callable is garbage collected, since
      // it may be run again at any time before that.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  /**
   * Counts rows whose deleted column is exactly 0, so rows with deleted NULL or 1 are not counted.
   */
  @Override
  public int countPhotos() {
    final String _sql = "SELECT count(*) from photo where deleted=0";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      final int _result;
      // count(*) yields one row. The 0 fallback covers a cursor that has no first row.
      if (_cursor.moveToFirst()) {
        _result = _cursor.getInt(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns every row with no filter, including rows marked deleted and rows with NULL in any
   * column.
   */
  @Override
  public List<Photo> getAllPhotos() {
    final String _sql = "SELECT * from photo";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfBucketName = CursorUtil.getColumnIndexOrThrow(_cursor, "bucket_name");
      final int _cursorIndexOfSrcPhotoPath = CursorUtil.getColumnIndexOrThrow(_cursor, "src_photo_path");
      final int _cursorIndexOfDestPhotoPath = CursorUtil.getColumnIndexOrThrow(_cursor, "dest_photo_path");
      final int _cursorIndexOfThumbnailPhotoPath = CursorUtil.getColumnIndexOrThrow(_cursor, "thumbnail_photo_path");
      final int _cursorIndexOfFolderId = CursorUtil.getColumnIndexOrThrow(_cursor, "folder_id");
      final int _cursorIndexOfBlobName = CursorUtil.getColumnIndexOrThrow(_cursor, "blob_name");
      final int _cursorIndexOfDownloadUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "download_url");
      final int _cursorIndexOfDeleted = CursorUtil.getColumnIndexOrThrow(_cursor, "deleted");
      final int _cursorIndexOfSyncStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "sync_status");
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
      final List<Photo> _result = new ArrayList<Photo>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Photo _item;
        _item = new Photo();
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        _item.setName(_tmpName);
        final String _tmpBucket_name;
        _tmpBucket_name = _cursor.getString(_cursorIndexOfBucketName);
        _item.setBucketName(_tmpBucket_name);
        final String _tmpSrc_photo_path;
        _tmpSrc_photo_path = _cursor.getString(_cursorIndexOfSrcPhotoPath);
        _item.setSrcPhotoPath(_tmpSrc_photo_path);
        final String _tmpDest_photo_path;
        _tmpDest_photo_path = _cursor.getString(_cursorIndexOfDestPhotoPath);
        _item.setDestPhotoPath(_tmpDest_photo_path);
        final String _tmpThumbnail_photo_path;
        _tmpThumbnail_photo_path = _cursor.getString(_cursorIndexOfThumbnailPhotoPath);
        _item.setThumbnailPhotoPath(_tmpThumbnail_photo_path);
        final String _tmpFolder_id;
        _tmpFolder_id = _cursor.getString(_cursorIndexOfFolderId);
        _item.setFolderId(_tmpFolder_id);
        final String _tmpBlob_name;
        _tmpBlob_name = _cursor.getString(_cursorIndexOfBlobName);
        _item.setBlobName(_tmpBlob_name);
        final String _tmpDownload_url;
        _tmpDownload_url = _cursor.getString(_cursorIndexOfDownloadUrl);
        _item.setDownloadUrl(_tmpDownload_url);
        final Integer _tmpDeleted;
        if (_cursor.isNull(_cursorIndexOfDeleted)) {
          _tmpDeleted = null;
        } else {
          _tmpDeleted = _cursor.getInt(_cursorIndexOfDeleted);
        }
        _item.setDeleted(_tmpDeleted);
        final Integer _tmpSync_status;
        if (_cursor.isNull(_cursorIndexOfSyncStatus)) {
          _tmpSync_status = null;
        } else {
          _tmpSync_status = _cursor.getInt(_cursorIndexOfSyncStatus);
        }
        _item.setSyncStatus(_tmpSync_status);
        _item.setOrder(_cursor.getInt(_cursorIndexOfId));
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Matches only deleted=1. Rows holding other non-zero values or NULL are returned by neither
   * this nor the deleted=0 queries.
   */
  @Override
  public List<Photo> getDeletedPhotos() {
    final String _sql = "SELECT * FROM photo where deleted=1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfBucketName = CursorUtil.getColumnIndexOrThrow(_cursor, "bucket_name");
      final int _cursorIndexOfSrcPhotoPath = CursorUtil.getColumnIndexOrThrow(_cursor, "src_photo_path");
      final int _cursorIndexOfDestPhotoPath = CursorUtil.getColumnIndexOrThrow(_cursor, "dest_photo_path");
      final int _cursorIndexOfThumbnailPhotoPath = CursorUtil.getColumnIndexOrThrow(_cursor, "thumbnail_photo_path");
      final int _cursorIndexOfFolderId = CursorUtil.getColumnIndexOrThrow(_cursor, "folder_id");
      final int _cursorIndexOfBlobName = CursorUtil.getColumnIndexOrThrow(_cursor, "blob_name");
      final int _cursorIndexOfDownloadUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "download_url");
      final int _cursorIndexOfDeleted = CursorUtil.getColumnIndexOrThrow(_cursor, "deleted");
      final int _cursorIndexOfSyncStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "sync_status");
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
      final List<Photo> _result = new ArrayList<Photo>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Photo _item;
        _item = new Photo();
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        _item.setName(_tmpName);
        final String _tmpBucket_name;
        _tmpBucket_name = _cursor.getString(_cursorIndexOfBucketName);
        _item.setBucketName(_tmpBucket_name);
        final String _tmpSrc_photo_path;
        _tmpSrc_photo_path = _cursor.getString(_cursorIndexOfSrcPhotoPath);
        _item.setSrcPhotoPath(_tmpSrc_photo_path);
        final String _tmpDest_photo_path;
        _tmpDest_photo_path = _cursor.getString(_cursorIndexOfDestPhotoPath);
        _item.setDestPhotoPath(_tmpDest_photo_path);
        final String _tmpThumbnail_photo_path;
        _tmpThumbnail_photo_path = _cursor.getString(_cursorIndexOfThumbnailPhotoPath);
        _item.setThumbnailPhotoPath(_tmpThumbnail_photo_path);
        final String _tmpFolder_id;
        _tmpFolder_id = _cursor.getString(_cursorIndexOfFolderId);
        _item.setFolderId(_tmpFolder_id);
        final String _tmpBlob_name;
        _tmpBlob_name = _cursor.getString(_cursorIndexOfBlobName);
        _item.setBlobName(_tmpBlob_name);
        final String _tmpDownload_url;
        _tmpDownload_url = _cursor.getString(_cursorIndexOfDownloadUrl);
        _item.setDownloadUrl(_tmpDownload_url);
        final Integer _tmpDeleted;
        if (_cursor.isNull(_cursorIndexOfDeleted)) {
          _tmpDeleted = null;
        } else {
          _tmpDeleted = _cursor.getInt(_cursorIndexOfDeleted);
        }
        _item.setDeleted(_tmpDeleted);
        final Integer _tmpSync_status;
        if (_cursor.isNull(_cursorIndexOfSyncStatus)) {
          _tmpSync_status = null;
        } else {
          _tmpSync_status = _cursor.getInt(_cursorIndexOfSyncStatus);
        }
        _item.setSyncStatus(_tmpSync_status);
        _item.setOrder(_cursor.getInt(_cursorIndexOfId));
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns all rows with a matching blob_name, whatever their deleted flag. A null blobName
   * matches nothing, because blob_name=NULL is never true.
   */
  @Override
  public List<Photo> getPhotosByBlobName(final String blobName) {
    final String _sql = "SELECT * FROM photo where blob_name=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (blobName == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, blobName);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfBucketName = CursorUtil.getColumnIndexOrThrow(_cursor, "bucket_name");
      final int _cursorIndexOfSrcPhotoPath = CursorUtil.getColumnIndexOrThrow(_cursor, "src_photo_path");
      final int _cursorIndexOfDestPhotoPath = CursorUtil.getColumnIndexOrThrow(_cursor, "dest_photo_path");
      final int _cursorIndexOfThumbnailPhotoPath = CursorUtil.getColumnIndexOrThrow(_cursor, "thumbnail_photo_path");
      final int _cursorIndexOfFolderId = CursorUtil.getColumnIndexOrThrow(_cursor, "folder_id");
      final int _cursorIndexOfBlobName = CursorUtil.getColumnIndexOrThrow(_cursor, "blob_name");
      final int _cursorIndexOfDownloadUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "download_url");
      final int _cursorIndexOfDeleted = CursorUtil.getColumnIndexOrThrow(_cursor, "deleted");
      final int _cursorIndexOfSyncStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "sync_status");
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
      final List<Photo> _result = new ArrayList<Photo>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Photo _item;
        _item = new Photo();
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        _item.setName(_tmpName);
        final String _tmpBucket_name;
        _tmpBucket_name = _cursor.getString(_cursorIndexOfBucketName);
        _item.setBucketName(_tmpBucket_name);
        final String _tmpSrc_photo_path;
        _tmpSrc_photo_path = _cursor.getString(_cursorIndexOfSrcPhotoPath);
        _item.setSrcPhotoPath(_tmpSrc_photo_path);
        final String _tmpDest_photo_path;
        _tmpDest_photo_path = _cursor.getString(_cursorIndexOfDestPhotoPath);
        _item.setDestPhotoPath(_tmpDest_photo_path);
        final String _tmpThumbnail_photo_path;
        _tmpThumbnail_photo_path = _cursor.getString(_cursorIndexOfThumbnailPhotoPath);
        _item.setThumbnailPhotoPath(_tmpThumbnail_photo_path);
        final String _tmpFolder_id;
        _tmpFolder_id = _cursor.getString(_cursorIndexOfFolderId);
        _item.setFolderId(_tmpFolder_id);
        final String _tmpBlob_name;
        _tmpBlob_name = _cursor.getString(_cursorIndexOfBlobName);
        _item.setBlobName(_tmpBlob_name);
        final String _tmpDownload_url;
        _tmpDownload_url = _cursor.getString(_cursorIndexOfDownloadUrl);
        _item.setDownloadUrl(_tmpDownload_url);
        final Integer _tmpDeleted;
        if (_cursor.isNull(_cursorIndexOfDeleted)) {
          _tmpDeleted = null;
        } else {
          _tmpDeleted = _cursor.getInt(_cursorIndexOfDeleted);
        }
        _item.setDeleted(_tmpDeleted);
        final Integer _tmpSync_status;
        if (_cursor.isNull(_cursorIndexOfSyncStatus)) {
          _tmpSync_status = null;
        } else {
          _tmpSync_status = _cursor.getInt(_cursorIndexOfSyncStatus);
        }
        _item.setSyncStatus(_tmpSync_status);
        _item.setOrder(_cursor.getInt(_cursorIndexOfId));
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Results are sorted with the highest _id first, so the most recently keyed rows come first.
   */
  @Override
  public List<Photo> getPendingSyncPhotos() {
    final String _sql = "SELECT * FROM photo WHERE deleted=0 AND sync_status<0 OR sync_status>0 ORDER BY _id DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Mapping, cursor closing and statement release all happen inside __queryPhotos, so the
    // statement must not be used again after this call.
    return __queryPhotos(_statement);
  }

  /**
   * An exact, case-sensitive text match under SQLite's default collation. Deleted rows are
   * included, and a null name returns an empty list.
   */
  @Override
  public List<Photo> getPhotosByName(final String name) {
    final String _sql = "SELECT * FROM photo WHERE name=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    // Position 1 is the only placeholder. A null name is bound as SQL NULL rather than passed to
    // bindString.
    if (name == null) {
      _statement.bindNull(1);
    } else {
      _statement.bindString(1, name);
    }
    return __queryPhotos(_statement);
  }

  // Runs the query and maps every row with the same column handling as the queries above; the
  // cursor is closed and the statement released on every path.
  private List<Photo> __queryPhotos(final RoomSQLiteQuery _statement) {
    // This runs on the calling thread, so any caller of the two public wrappers blocks until every
    // row is copied.
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      // The capacity is taken from the row count before any row is read.
      final List<Photo> _result = new ArrayList<Photo>(_cursor.getCount());
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfBucketName = CursorUtil.getColumnIndexOrThrow(_cursor, "bucket_name");
      final int _cursorIndexOfSrcPhotoPath = CursorUtil.getColumnIndexOrThrow(_cursor, "src_photo_path");
      final int _cursorIndexOfDestPhotoPath = CursorUtil.getColumnIndexOrThrow(_cursor, "dest_photo_path");
      final int _cursorIndexOfThumbnailPhotoPath = CursorUtil.getColumnIndexOrThrow(_cursor, "thumbnail_photo_path");
      final int _cursorIndexOfFolderId = CursorUtil.getColumnIndexOrThrow(_cursor, "folder_id");
      final int _cursorIndexOfBlobName = CursorUtil.getColumnIndexOrThrow(_cursor, "blob_name");
      final int _cursorIndexOfDownloadUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "download_url");
      final int _cursorIndexOfDeleted = CursorUtil.getColumnIndexOrThrow(_cursor, "deleted");
      final int _cursorIndexOfSyncStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "sync_status");
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
      while(_cursor.moveToNext()) {
        final Photo _item = new Photo();
        _item.setName(_cursor.getString(_cursorIndexOfName));
        _item.setBucketName(_cursor.getString(_cursorIndexOfBucketName));
        _item.setSrcPhotoPath(_cursor.getString(_cursorIndexOfSrcPhotoPath));
        _item.setDestPhotoPath(_cursor.getString(_cursorIndexOfDestPhotoPath));
        _item.setThumbnailPhotoPath(_cursor.getString(_cursorIndexOfThumbnailPhotoPath));
        _item.setFolderId(_cursor.getString(_cursorIndexOfFolderId));
        _item.setBlobName(_cursor.getString(_cursorIndexOfBlobName));
        _item.setDownloadUrl(_cursor.getString(_cursorIndexOfDownloadUrl));
        // The ternaries do the same null check as the other readers. They keep a NULL deleted or
        // sync_status as null rather than 0.
        _item.setDeleted(_cursor.isNull(_cursorIndexOfDeleted) ? null : _cursor.getInt(_cursorIndexOfDeleted));
        _item.setSyncStatus(_cursor.isNull(_cursorIndexOfSyncStatus) ? null : _cursor.getInt(_cursorIndexOfSyncStatus));
        // The key is copied into order the same way as in the other readers, so photos from this
        // path can be passed straight to update or deletePhoto.
        _item.setOrder(_cursor.getInt(_cursorIndexOfId));
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      // The statement is released here, so callers hand ownership of it to this method and must
      // not release it themselves.
      _statement.release();
    }
  }
}
