/*
 * Defines the Room row for one tariff in tarif_table: catalog, operator and order ids, price,
 * minutes, SMS and internet; an id left at 0 is generated on insert.
 */
package uz.ecma.data.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "tarif_table")
data class TarifEntity(
    @ColumnInfo(name = "catalog_id") val catalogId: Int,
    @ColumnInfo(name = "operator_id") val operatorId: Int,
    @ColumnInfo(name = "order_id") val orderId: Int,
    val price: Int,
    val min: Int,
    val sms: Int,
    val internet: Int,
    @PrimaryKey(autoGenerate = true) val id: Int = 0
)
