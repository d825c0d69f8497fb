/*
 * Checks OperatorApi end to end against the stub server. The API is built from the real Retrofit
 * service and mapper, without Dagger. Each test records every DataInfo callback into calls, in
 * order, and compares the whole sequence, so the order of finally_, success, error and exception
 * is part of each assertion. load starts the stub at the app's base_url, runs the request to
 * completion and then stops the server; with serverUp false nothing listens there.
 */
package uz.ecma.data

import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import uz.ecma.data.entity.mapper.OperatorMapper
import uz.ecma.data.remote.OperatorServer
import uz.ecma.data.reopsitory.OperatorApi
import uz.ecma.domain.datasoruce.child.DataInfo
import uz.ecma.domain.models.Operator
import uz.ecma.stubs.StubServer
import uz.ecma.ussdc006.R
import uz.ecma.ussdc006.di.AppModule

@RunWith(RobolectricTestRunner::class)
class BaseApiTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Uses AppModule's companion provider, so requests go to the real base_url.
     */
    private val api = OperatorApi(OperatorServer(AppModule.operatorService(app)), OperatorMapper())
    /**
     * JUnit makes a new instance for each test, so recorded calls never carry over between tests.
     */
    private val calls = ArrayList<Any?>()
    private val dataInfo = object : DataInfo {
        override fun finally_() = calls.plusAssign("finally")
        override fun success(data: Any?) = calls.plusAssign(data)
        override fun error(message: String) = calls.plusAssign("error: $message")
        override fun exception(e: Exception) = calls.plusAssign(e.javaClass.simpleName)
    }

    private fun load(serverUp: Boolean = true, block: suspend () -> Unit): List<Any?> {
        // The stub listens on the host and port of base_url, where the service sends its requests.
        val server = if (serverUp) StubServer.start(app.getString(R.string.base_url)) else null
        runBlocking { block() }
        server?.shutdown()
        return calls
    }

    /**
     * Operator 1 as the stub data must hold it, including its *102# balance code.
     */
    private val beeline = Operator(1, "Beeline", "beeline.png", "*102#")

    @Test
    fun getDataMapsTheList() {
        val calls = load { api.getData(dataInfo) }
        // Success is expected between two finally_ calls; calls[1] stands in for the data, so this
        // line checks only the sequence.
        assertEquals(listOf("finally", calls[1], "finally"), calls)
        // The mapped ids must come back in the stub's order.
        assertEquals(listOf(1, 2, 3, 4, 5), (calls[1] as List<*>).map { (it as Operator).id })
    }

    @Test
    fun getDataById() {
        assertEquals(listOf("finally", beeline, "finally"), load { api.getDataById(1, dataInfo) })
    }

    @Test
    fun errorResponseReachesErrorWithItsMessage() {
        // The error text is the reason phrase the stub sends with its 404 for an unknown id.
        assertEquals(listOf("finally", "error: No operator at operators/9"), load { api.getDataById(9, dataInfo) })
    }

    @Test
    fun serverDownReachesException() {
        // With nothing listening, the connection fails and the exception's class name is recorded
        // after one finally_.
        assertEquals(listOf("finally", "ConnectException"), load(serverUp = false) { api.getData(dataInfo) })
    }
}
