/*
 * Room access to the order table: an insert replaces any row with the same purchase token, and a
 * read returns every row.
 */
package brariria.calculator.photo.vault.modules.orders

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

@Dao
interface OrderDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(order: Order)

    @Query("SELECT * FROM `order`")
    fun getAll(): List<Order>

}
