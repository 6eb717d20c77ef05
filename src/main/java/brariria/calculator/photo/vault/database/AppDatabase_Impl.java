/*
 * Concrete Room database holding four tables, photo, folder, video and video_folder, and handing
 * out one lazily built DAO for each. createOpenHelper wires a RoomOpenHelper delegate that
 * creates, drops and checks the schema, and the helper factory from the configuration opens the
 * file through that delegate. createInvalidationTracker lists the same four tables, so writes made
 * through any DAO can notify observers. onOpen stores the opened handle and starts that tracker
 * before user callbacks run. clearAllTables empties every table in one transaction and then
 * compacts the file.
 */
package brariria.calculator.photo.vault.database;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

@SuppressWarnings("unchecked")
public final class AppDatabase_Impl extends AppDatabase {
  /**
   * Each DAO field is volatile so the unlocked null check in its getter sees a fully built
   * instance written by another thread.
   */
  private volatile PhotoDao photoDao;

  private volatile FolderDao folderDao;

  private volatile VideoDao videoDao;

  private volatile VideoFolderDao videoFolderDao;

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // No shadow tables or views exist, so both maps stay empty and only the four named tables are
    // watched for changes.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "photo","folder","video","video_folder");
  }

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration config) {
    // The delegate carries schema version 6; the open helper compares it with the file's version
    // to choose between createAllTables on a fresh file and migration followed by
    // validateMigration on an older one.
    final RoomOpenHelper _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(6) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("CREATE TABLE IF NOT EXISTS `photo` (`name` TEXT, `bucket_name` TEXT, `src_photo_path` TEXT, `dest_photo_path` TEXT, `thumbnail_photo_path` TEXT, `folder_id` TEXT, `blob_name` TEXT, `download_url` TEXT, `deleted` INTEGER, `sync_status` INTEGER, `_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `folder` (`folder_name` TEXT, `folder_id` TEXT, `photo_count` INTEGER NOT NULL, `create_time` INTEGER NOT NULL, `_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `video` (`name` TEXT, `bucket_name` TEXT, `src_photo_path` TEXT, `dest_photo_path` TEXT, `cover_path` TEXT, `folder_id` TEXT, `blob_name` TEXT, `download_url` TEXT, `deleted` INTEGER, `sync_status` INTEGER, `_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `video_folder` (`folder_name` TEXT, `folder_id` TEXT, `photo_count` INTEGER NOT NULL, `create_time` INTEGER NOT NULL, `_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL)");
        // room_master_table keeps a single row with id 42 whose identity_hash is the same string
        // passed to RoomOpenHelper below; INSERT OR REPLACE overwrites that row rather than adding
        // another.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '79982ed3a70ce1eaae0d120a7284c9fd')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Only the four data tables are dropped; room_master_table stays, and its row is rewritten
        // when createAllTables runs again.
        _db.execSQL("DROP TABLE IF EXISTS `photo`");
        _db.execSQL("DROP TABLE IF EXISTS `folder`");
        _db.execSQL("DROP TABLE IF EXISTS `video`");
        _db.execSQL("DROP TABLE IF EXISTS `video_folder`");
      }

      @Override
      public void onCreate(SupportSQLiteDatabase _db) {
        // mCallbacks is null when no callbacks were registered; otherwise each one receives the
        // new database in list order.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // The handle is stored and the tracker initialised before callbacks run, so a callback
        // that writes or observes through this database finds both ready.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        // Removes FTS sync triggers before any migration step touches the tables.
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      protected void validateMigration(SupportSQLiteDatabase _db) {
        // Each expected table is rebuilt from the entity shape and compared with what
        // TableInfo.read finds on disk; TableInfo.Column takes name, type affinity, not-null flag
        // and primary key position, so _id is the only photo column with position 1 and not-null
        // true.
        final HashMap<String, TableInfo.Column> _columnsPhoto = new HashMap<String, TableInfo.Column>(11);
        _columnsPhoto.put("name", new TableInfo.Column("name", "TEXT", false, 0));
        _columnsPhoto.put("bucket_name", new TableInfo.Column("bucket_name", "TEXT", false, 0));
        _columnsPhoto.put("src_photo_path", new TableInfo.Column("src_photo_path", "TEXT", false, 0));
        _columnsPhoto.put("dest_photo_path", new TableInfo.Column("dest_photo_path", "TEXT", false, 0));
        _columnsPhoto.put("thumbnail_photo_path", new TableInfo.Column("thumbnail_photo_path", "TEXT", false, 0));
        _columnsPhoto.put("folder_id", new TableInfo.Column("folder_id", "TEXT", false, 0));
        _columnsPhoto.put("blob_name", new TableInfo.Column("blob_name", "TEXT", false, 0));
        _columnsPhoto.put("download_url", new TableInfo.Column("download_url", "TEXT", false, 0));
        _columnsPhoto.put("deleted", new TableInfo.Column("deleted", "INTEGER", false, 0));
        _columnsPhoto.put("sync_status", new TableInfo.Column("sync_status", "INTEGER", false, 0));
        _columnsPhoto.put("_id", new TableInfo.Column("_id", "INTEGER", true, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysPhoto = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesPhoto = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoPhoto = new TableInfo("photo", _columnsPhoto, _foreignKeysPhoto, _indicesPhoto);
        final TableInfo _existingPhoto = TableInfo.read(_db, "photo");
        // Any difference in columns, types, nullability, keys or indices fails the open with both
        // layouts in the message, so a migration that forgets a column stops here rather than at
        // the first query.
        if (! _infoPhoto.equals(_existingPhoto)) {
          throw new IllegalStateException("Migration didn't properly handle photo(brariria.calculator.photo.vault.database.Photo).\n"
                  + " Expected:\n" + _infoPhoto + "\n"
                  + " Found:\n" + _existingPhoto);
        }
        final HashMap<String, TableInfo.Column> _columnsFolder = new HashMap<String, TableInfo.Column>(5);
        _columnsFolder.put("folder_name", new TableInfo.Column("folder_name", "TEXT", false, 0));
        _columnsFolder.put("folder_id", new TableInfo.Column("folder_id", "TEXT", false, 0));
        // photo_count and create_time are declared NOT NULL in createAllTables, so their flag is
        // true; a migration that adds them as nullable columns would fail the check below.
        _columnsFolder.put("photo_count", new TableInfo.Column("photo_count", "INTEGER", true, 0));
        _columnsFolder.put("create_time", new TableInfo.Column("create_time", "INTEGER", true, 0));
        _columnsFolder.put("_id", new TableInfo.Column("_id", "INTEGER", true, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysFolder = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesFolder = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoFolder = new TableInfo("folder", _columnsFolder, _foreignKeysFolder, _indicesFolder);
        final TableInfo _existingFolder = TableInfo.read(_db, "folder");
        if (! _infoFolder.equals(_existingFolder)) {
          throw new IllegalStateException("Migration didn't properly handle folder(brariria.calculator.photo.vault.database.Folder).\n"
                  + " Expected:\n" + _infoFolder + "\n"
                  + " Found:\n" + _existingFolder);
        }
        final HashMap<String, TableInfo.Column> _columnsVideo = new HashMap<String, TableInfo.Column>(11);
        _columnsVideo.put("name", new TableInfo.Column("name", "TEXT", false, 0));
        _columnsVideo.put("bucket_name", new TableInfo.Column("bucket_name", "TEXT", false, 0));
        _columnsVideo.put("src_photo_path", new TableInfo.Column("src_photo_path", "TEXT", false, 0));
        _columnsVideo.put("dest_photo_path", new TableInfo.Column("dest_photo_path", "TEXT", false, 0));
        _columnsVideo.put("cover_path", new TableInfo.Column("cover_path", "TEXT", false, 0));
        _columnsVideo.put("folder_id", new TableInfo.Column("folder_id", "TEXT", false, 0));
        _columnsVideo.put("blob_name", new TableInfo.Column("blob_name", "TEXT", false, 0));
        _columnsVideo.put("download_url", new TableInfo.Column("download_url", "TEXT", false, 0));
        _columnsVideo.put("deleted", new TableInfo.Column("deleted", "INTEGER", false, 0));
        _columnsVideo.put("sync_status", new TableInfo.Column("sync_status", "INTEGER", false, 0));
        _columnsVideo.put("_id", new TableInfo.Column("_id", "INTEGER", true, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysVideo = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesVideo = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoVideo = new TableInfo("video", _columnsVideo, _foreignKeysVideo, _indicesVideo);
        final TableInfo _existingVideo = TableInfo.read(_db, "video");
        if (! _infoVideo.equals(_existingVideo)) {
          throw new IllegalStateException("Migration didn't properly handle video(brariria.calculator.photo.vault.database.Video).\n"
                  + " Expected:\n" + _infoVideo + "\n"
                  + " Found:\n" + _existingVideo);
        }
        final HashMap<String, TableInfo.Column> _columnsVideoFolder = new HashMap<String, TableInfo.Column>(5);
        _columnsVideoFolder.put("folder_name", new TableInfo.Column("folder_name", "TEXT", false, 0));
        _columnsVideoFolder.put("folder_id", new TableInfo.Column("folder_id", "TEXT", false, 0));
        _columnsVideoFolder.put("photo_count", new TableInfo.Column("photo_count", "INTEGER", true, 0));
        _columnsVideoFolder.put("create_time", new TableInfo.Column("create_time", "INTEGER", true, 0));
        _columnsVideoFolder.put("_id", new TableInfo.Column("_id", "INTEGER", true, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysVideoFolder = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesVideoFolder = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoVideoFolder = new TableInfo("video_folder", _columnsVideoFolder, _foreignKeysVideoFolder, _indicesVideoFolder);
        final TableInfo _existingVideoFolder = TableInfo.read(_db, "video_folder");
        if (! _infoVideoFolder.equals(_existingVideoFolder)) {
          throw new IllegalStateException("Migration didn't properly handle video_folder(brariria.calculator.photo.vault.database.VideoFolder).\n"
                  + " Expected:\n" + _infoVideoFolder + "\n"
                  + " Found:\n" + _existingVideoFolder);
        }
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {

      }
    }, "79982ed3a70ce1eaae0d120a7284c9fd", "9e19cbbce26e82fe0b111bc8303f098f");
    // The helper gets the context, file name and the callback built above, while
    // config.sqliteOpenHelperFactory supplies the SQLite implementation that opens the file.
    final SupportSQLiteOpenHelper.Configuration.Builder _sqliteConfigBuilder = SupportSQLiteOpenHelper.Configuration.builder(config.context);
    _sqliteConfigBuilder.name(config.name);
    _sqliteConfigBuilder.callback(_openCallback);
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = _sqliteConfigBuilder.build();
    final SupportSQLiteOpenHelper _helper = config.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  public void clearAllTables() {
    // Calls from the main thread are rejected before any work starts.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    // All four deletes share one transaction; if any throws, setTransactionSuccessful is skipped
    // and endTransaction rolls back every table.
    try {
      super.beginTransaction();
      // Rows are removed but tables and schema stay, unlike dropAllTables.
      _db.execSQL("DELETE FROM `photo`");
      _db.execSQL("DELETE FROM `folder`");
      _db.execSQL("DELETE FROM `video`");
      _db.execSQL("DELETE FROM `video_folder`");
      super.setTransactionSuccessful();
    } finally {
      // The checkpoint and VACUUM run even when a delete threw, but only after the transaction has
      // ended.
      super.endTransaction();
      // A full WAL checkpoint writes logged pages back to the main file before compaction; the
      // cursor is closed at once because only the side effect matters.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // SQLite cannot VACUUM inside a transaction, so it is skipped when the caller still holds an
      // outer transaction around this call.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }


  @Override
  public FolderDao getFolderDao() {
    // Double-checked locking: the fast path skips the lock once the DAO exists, and the second
    // null check under the lock stops two threads from each building a FolderDaoImpl.
    if (folderDao != null) {
      return folderDao;
    } else {
      synchronized(this) {
        if(folderDao == null) {
          folderDao = new FolderDaoImpl(this);
        }
        return folderDao;
      }
    }
  }

  @Override
  public PhotoDao getPhotoDao() {
    // Same lazy pattern as getFolderDao; every caller of this database instance shares one
    // PhotoDaoImpl.
    if (photoDao != null) {
      return photoDao;
    } else {
      synchronized(this) {
        if(photoDao == null) {
          photoDao = new PhotoDaoImpl(this);
        }
        return photoDao;
      }
    }
  }

  @Override
  public VideoDao getVideoDao() {
    // Same lazy pattern; one VideoDaoImpl per database instance.
    if (videoDao != null) {
      return videoDao;
    } else {
      synchronized(this) {
        if(videoDao == null) {
          videoDao = new VideoDaoImpl(this);
        }
        return videoDao;
      }
    }
  }

  @Override
  public VideoFolderDao getVideoFolderDao() {
    // Same lazy pattern; one VideoFolderDaoImpl per database instance.
    if (videoFolderDao != null) {
      return videoFolderDao;
    } else {
      synchronized(this) {
        if(videoFolderDao == null) {
          videoFolderDao = new VideoFolderDaoImpl(this);
        }
        return videoFolderDao;
      }
    }
  }
}
