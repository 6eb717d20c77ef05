/*
 * Process-wide holder for the order database, which Room builds under the file name cal_new.db;
 * init must run before getDao, or the lateinit field throws.
 */
package brariria.calculator.photo.vault.modules.orders

import android.content.Context
import androidx.room.Room

object OrderDatabaseHolder {

    private lateinit var db: NewAppDatabase

    fun init(context: Context) {
        // 初始化 Room
        db = Room.databaseBuilder(
            context,
            NewAppDatabase::class.java, "cal_new.db"
        ).build()
    }

    fun getDao(): OrderDao {
        return db.getOrderDao()
    }

}
