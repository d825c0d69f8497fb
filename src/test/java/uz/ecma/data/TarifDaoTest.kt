/*
 * Exercises the TarifDao queries against a fresh in-memory Room database. The test inserts five
 * tariffs, checks which catalog ids each query returns, then wipes the table. JUnit builds a new
 * instance, and so a new database, for each test.
 */
package uz.ecma.data

import androidx.room.Room
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import uz.ecma.data.entity.TarifEntity
import uz.ecma.data.local.AppDatabase

@RunWith(RobolectricTestRunner::class)
class TarifDaoTest {
    /**
     * allowMainThreadQueries lets queries run on the test thread, which Robolectric treats as the
     * main thread.
     */
    private val db = Room.inMemoryDatabaseBuilder(RuntimeEnvironment.getApplication(), AppDatabase::class.java)
        .allowMainThreadQueries().build()
    private val dao = db.tarifDao()

    // catalog id, operator, order, price, minutes, sms, internet
    private val tariffs = listOf(
        TarifEntity(1, 1, 1, 20, 100, 50, 1000),
        TarifEntity(2, 1, 1, 50, 500, 100, 5000),
        TarifEntity(3, 1, 2, 30, 300, 0, 2000),
        TarifEntity(4, 2, 1, 20, 200, 100, 3000),
        TarifEntity(5, 2, 2, 50, 0, 0, 8000)
    )

    private fun List<TarifEntity>.catalogIds() = map { it.catalogId }

    @Test
    fun queries() = runBlocking {
        dao.insert(tariffs)
        assertEquals(listOf(1, 2, 3, 4, 5), dao.getList().catalogIds().sorted())
        assertEquals(listOf(1, 2, 3, 4, 5), dao.getFlowable().blockingFirst().catalogIds().sorted())
        // Operator 2 owns catalogs 4 and 5.
        assertEquals(listOf(4, 5), dao.getListByOperator(2).catalogIds().sorted())
        // Order 1 spans both operators: catalogs 1, 2 and 4.
        assertEquals(listOf(1, 2, 4), dao.getListByOrder(1).catalogIds().sorted())
        // Not sorted, so the order is part of the check: catalog 2 (price 50) comes before catalog
        // 1 (price 20).
        assertEquals(listOf(2, 1), dao.getListByOperatorOrder(1, 1).catalogIds())
        // 3 is both the catalog id and the generated row id here, so this does not show which one
        // the lookup uses.
        assertEquals(30, dao.getData(3).price)
        // Of the two price-20 tariffs, only catalog 1 comes back. Catalog 4 shares order 1 but has
        // operator 2, so the second argument does not filter by order.
        assertEquals(listOf(1), dao.getSamePriceTariff(20, 1).catalogIds())
        // Both ends of each range count; a reversed range matches nothing.
        assertEquals(listOf(1, 2, 3, 4), dao.getfilterTarif(20, 50, 100, 500, 0, 100, 1000, 5000).catalogIds().sorted())
        // Read the arguments as price, minutes, SMS and internet ranges, each low then high. The
        // call above then drops only catalog 5, whose 0 minutes fall below 100, and here a 0-to-0
        // minutes range keeps catalog 5 alone.
        assertEquals(listOf(5), dao.getfilterTarif(0, 100, 0, 0, 0, 100, 0, 9000).catalogIds())
        assertEquals(emptyList<Int>(), dao.getfilterTarif(50, 20, 0, 500, 0, 100, 0, 9000).catalogIds())
        // After the wipe, getList returns an empty list.
        dao.deleteTable()
        assertEquals(emptyList<TarifEntity>(), dao.getList())
    }
}
