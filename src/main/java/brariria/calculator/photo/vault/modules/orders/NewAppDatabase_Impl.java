/*
 * Room calls createOpenHelper and createInvalidationTracker while it sets up the database. The
 * open callback creates, drops, checks and opens the single Order table at schema version 1.
 * onOpen must store the connection and install change tracking before DAO reads rely on it.
 * getOrderDao hands out one lazily built OrderDaoImpl. clearAllTables empties Order in a
 * transaction and then compacts the file.
 */
package brariria.calculator.photo.vault.modules.orders;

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

/**
 * Room implementation of NewAppDatabase (cal_new.db) for its one table, `Order`, in the same form
 * as AppDatabase_Impl. The identity hashes are the ones Room's compiler gives this schema.
 */
@SuppressWarnings("unchecked")
public final class NewAppDatabase_Impl extends NewAppDatabase {
  private volatile OrderDao orderDao;

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // Only Order is tracked, with no shadow or view tables, so observers of Order hear about
    // writes made through this database.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "Order");
  }

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration config) {
    // Schema version 1. A file at another version goes through the configured migrations, and
    // validateMigration then checks the resulting table.
    final RoomOpenHelper _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // purchaseToken is the primary key, so the INSERT OR REPLACE in OrderDaoImpl overwrites an
        // earlier row with the same token.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `Order` (`purchaseToken` TEXT NOT NULL, `orderId` TEXT, `sku` TEXT NOT NULL, `purchaseTime` INTEGER NOT NULL, `isSynced` INTEGER NOT NULL, PRIMARY KEY(`purchaseToken`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // Row 42 keeps the schema hash. On open it is compared with the hashes passed below, and a
        // file with a different hash is refused.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '65bca3d65d20ce251683c80f04231f55')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `Order`");
      }

      @Override
      public void onCreate(SupportSQLiteDatabase _db) {
        // mCallbacks may be null when none were registered, hence the guard.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // The connection is stored and change tracking is installed before the registered
        // callbacks run, so their onOpen already sees a ready database.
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
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      protected void validateMigration(SupportSQLiteDatabase _db) {
        // purchaseToken is the sole primary key (position 1); the Kotlin non-null properties are
        // NOT NULL columns, orderId is the only nullable one.
        final HashMap<String, TableInfo.Column> _columnsOrder = new HashMap<String, TableInfo.Column>(5);
        _columnsOrder.put("purchaseToken", new TableInfo.Column("purchaseToken", "TEXT", true, 1));
        _columnsOrder.put("orderId", new TableInfo.Column("orderId", "TEXT", false, 0));
        _columnsOrder.put("sku", new TableInfo.Column("sku", "TEXT", true, 0));
        _columnsOrder.put("purchaseTime", new TableInfo.Column("purchaseTime", "INTEGER", true, 0));
        _columnsOrder.put("isSynced", new TableInfo.Column("isSynced", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysOrder = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesOrder = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoOrder = new TableInfo("Order", _columnsOrder, _foreignKeysOrder, _indicesOrder);
        // TableInfo.read takes the columns, foreign keys and indices from the live table. Any
        // difference from the expected set, such as a changed type or an extra index, throws
        // below.
        final TableInfo _existingOrder = TableInfo.read(_db, "Order");
        if (! _infoOrder.equals(_existingOrder)) {
          throw new IllegalStateException("Migration didn't properly handle Order(brariria.calculator.photo.vault.modules.orders.Order).\n"
                  + " Expected:\n" + _infoOrder + "\n"
                  + " Found:\n" + _existingOrder);
        }
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {

      }
    }, "65bca3d65d20ce251683c80f04231f55", "e92a4d87d3b4799b8d0b188da9fbcde8");
    // config.sqliteOpenHelperFactory builds the actual helper for the file named config.name. The
    // callback above then drives its create, upgrade and open steps.
    final SupportSQLiteOpenHelper.Configuration.Builder _sqliteConfigBuilder = SupportSQLiteOpenHelper.Configuration.builder(config.context);
    _sqliteConfigBuilder.name(config.name);
    _sqliteConfigBuilder.callback(_openCallback);
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = _sqliteConfigBuilder.build();
    final SupportSQLiteOpenHelper _helper = config.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  public void clearAllTables() {
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `Order`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // After the delete commits, a full WAL checkpoint writes it into the main file. VACUUM is
      // skipped while an outer transaction is still open, because SQLite refuses it inside one.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public OrderDao getOrderDao() {
    // Double-checked locking: the volatile field lets this unlocked read see a fully built DAO,
    // and the lock keeps two threads from each building one.
    if (orderDao != null) {
      return orderDao;
    } else {
      synchronized(this) {
        if(orderDao == null) {
          orderDao = new OrderDaoImpl(this);
        }
        return orderDao;
      }
    }
  }
}
