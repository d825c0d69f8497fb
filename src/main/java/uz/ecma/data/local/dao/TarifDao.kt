/*
 * Room data-access interface for tarif_table: suspend queries fetch all tariffs, one tariff by
 * catalog id, or lists filtered by operator, order, exact price or value ranges, while getFlowable
 * offers the whole table as a reactive stream.
 */
package uz.ecma.data.local.dao

import androidx.room.Dao
import androidx.room.Query
import io.reactivex.Flowable
import uz.ecma.data.entity.TarifEntity

@Dao
interface TarifDao : BaseDao<TarifEntity> {

    @Query("SELECT * FROM tarif_table")
    suspend fun getList(): List<TarifEntity>

    /**
     * Room re-runs this query and emits the full list again whenever tarif_table changes.
     */
    @Query("SELECT * FROM tarif_table")
    fun getFlowable(): Flowable<List<TarifEntity>>

    /**
     * LIMIT 1 keeps only the first matching row if several share a catalog id.
     */
    @Query("SELECT * FROM tarif_table WHERE catalog_id=:catalogId LIMIT 1")
    suspend fun getData(catalogId: Int): TarifEntity

    @Query("DELETE FROM tarif_table")
    override suspend fun deleteTable()

    @Query("SELECT * FROM tarif_table WHERE operator_id=:operatorId")
    suspend fun getListByOperator(operatorId: Int): List<TarifEntity>

    @Query("SELECT * FROM tarif_table WHERE order_id=:orderId")
    suspend fun getListByOrder(orderId: Int): List<TarifEntity>

    /**
     * Sorted by price descending, so the most expensive tariff comes first.
     */
    @Query("SELECT * FROM tarif_table WHERE operator_id=:operatorId AND order_id=:orderId ORDER BY price DESC")
    suspend fun getListByOperatorOrder(operatorId: Int, orderId: Int): List<TarifEntity>


    /**
     * BETWEEN includes both bounds, so priceSt=10000 and priceEn=50000 also match tariffs priced
     * exactly 10000 or 50000.
     */
    @Query("Select * from tarif_table WHERE price BETWEEN :priceSt AND :priceEn AND min BETWEEN :minSt AND :minEn AND sms BETWEEN :smsSt AND :smsEn AND internet BETWEEN :interSt AND :interEn")
    suspend fun getfilterTarif(
        priceSt: Int, priceEn: Int,
        minSt: Int, minEn: Int,
        smsSt: Int, smsEn: Int,
        interSt: Int, interEn: Int
    ):
            MutableList<TarifEntity>

    /**
     * Parameters bind by name, so their order here need not follow the SQL.
     */
    @Query("Select * from tarif_table where operator_id = :opId and price = :price")
    suspend fun getSamePriceTariff(
        price: Int, opId: Int
    ):
            MutableList<TarifEntity>
}
