/*
 * Room database at schema version 1 that holds only the Order table and exposes it through its
 * DAO.
 */
package brariria.calculator.photo.vault.modules.orders

import androidx.room.Database
import androidx.room.RoomDatabase

@Database(entities = [Order::class], version = 1)
abstract class NewAppDatabase : RoomDatabase() {
    abstract fun getOrderDao(): OrderDao
}
