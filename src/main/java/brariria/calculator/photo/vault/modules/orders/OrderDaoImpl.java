/*
 * Writes Order rows through one prepared INSERT OR REPLACE statement and reads the whole table
 * back as Order objects. insert wraps the adapter in a transaction, so each write commits or rolls
 * back as a unit. getAll reads a cursor row by row and frees both the cursor and the pooled query
 * in finally, even when mapping throws.
 */
package brariria.calculator.photo.vault.modules.orders;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;

/**
 * Room DAO for the `Order` table of cal_new.db. insert replaces a row with the same purchaseToken,
 * as OrderDao's OnConflictStrategy.REPLACE says.
 */
@SuppressWarnings("unchecked")
public final class OrderDaoImpl implements OrderDao {
  private final RoomDatabase db;

  private final EntityInsertionAdapter insertionAdapterOfOrder;

  public OrderDaoImpl(RoomDatabase database) {
    this.db = database;
    this.insertionAdapterOfOrder = new EntityInsertionAdapter<Order>(database) {
      @Override
      public String createQuery() {
        // The column order here fixes the bind indices below: 1 purchaseToken, 2 orderId, 3 sku, 4
        // purchaseTime, 5 isSynced.
        return "INSERT OR REPLACE INTO `Order` (`purchaseToken`,`orderId`,`sku`,`purchaseTime`,`isSynced`) VALUES (?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Order value) {
        // purchaseToken and sku are NOT NULL columns and are bound without a null check; orderId,
        // the nullable column, gets bindNull instead.
        stmt.bindString(1, value.getPurchaseToken());
        if (value.getOrderId() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getOrderId());
        }
        stmt.bindString(3, value.getSku());
        stmt.bindLong(4, value.getPurchaseTime());
        // Booleans are stored as 1 and 0.
        stmt.bindLong(5, value.isSynced() ? 1 : 0);
      }
    };
  }

  @Override
  public void insert(Order order) {
    // Throws when called inside a suspending transaction. This blocking method must also stay off
    // the main thread.
    db.assertNotSuspendingTransaction();
    db.beginTransaction();
    try {
      insertionAdapterOfOrder.insert(order);
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
    }
  }

  @Override
  public List<Order> getAll() {
    // The lowercase `order` still finds the `Order` table, because SQLite table names are
    // case-insensitive.
    final String _sql = "SELECT * FROM `order`";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    db.assertNotSuspendingTransaction();
    // false returns the live cursor rather than an in-memory copy.
    final Cursor _cursor = DBUtil.query(db, _statement, false);
    try {
      // Indices are looked up by name, so the column order of SELECT * does not matter. A missing
      // column throws instead of yielding -1.
      final int _cursorIndexOfPurchaseToken = CursorUtil.getColumnIndexOrThrow(_cursor, "purchaseToken");
      final int _cursorIndexOfOrderId = CursorUtil.getColumnIndexOrThrow(_cursor, "orderId");
      final int _cursorIndexOfSku = CursorUtil.getColumnIndexOrThrow(_cursor, "sku");
      final int _cursorIndexOfPurchaseTime = CursorUtil.getColumnIndexOrThrow(_cursor, "purchaseTime");
      final int _cursorIndexOfIsSynced = CursorUtil.getColumnIndexOrThrow(_cursor, "isSynced");
      final List<Order> _result = new ArrayList<Order>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        // Order has no no-arg constructor, so each row goes through the primary constructor.
        final Order _item = new Order(
            _cursor.getString(_cursorIndexOfPurchaseToken),
            _cursor.getString(_cursorIndexOfOrderId),
            _cursor.getString(_cursorIndexOfSku),
            _cursor.getLong(_cursorIndexOfPurchaseTime),
            _cursor.getInt(_cursorIndexOfIsSynced) != 0);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
