/*
 * Shared DAO operations: a bulk insert that replaces any row with a clashing primary key, and a
 * table wipe.
 */
package uz.ecma.data.local.dao

import androidx.room.Insert
import androidx.room.OnConflictStrategy

interface BaseDao<T> {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(list: List<T>)

    suspend fun deleteTable()
}
