/*
 * Declares the Room database, version 1 with no exported schema, holding only the tariff table and
 * handing out its DAO.
 */
package uz.ecma.data.local

import androidx.room.Database
import androidx.room.RoomDatabase
import uz.ecma.data.entity.TarifEntity
import uz.ecma.data.local.dao.TarifDao

@Database(entities = [TarifEntity::class], version = 1, exportSchema = false)
abstract class AppDatabase : RoomDatabase() {
    abstract fun tarifDao(): TarifDao
}
