/*
 * Stub of the app's web API server, which can't be had here: serves GET operators (in "list") and
 * GET operators/{id} from stubs/operators.json, 404 for an id it doesn't hold. MockWebServer does the HTTP.
 */
package uz.ecma.stubs

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.io.File
import java.net.InetAddress
import okhttp3.HttpUrl
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest

object StubServer {

    /** Starts the server at [baseUrl], the app's base_url setting. */
    fun start(baseUrl: String) = MockWebServer().apply {
        val url = HttpUrl.get(baseUrl)
        val operators = JsonParser.parseString(File("stubs/operators.json").readText()) as JsonArray
        dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse {
                val path = request.path!!.removePrefix(url.encodedPath())
                val body = if (path == "operators") JsonObject().apply { add("list", operators) }
                else operators.find { "operators/" + it.asJsonObject["id"] == path }
                    ?: return MockResponse().setStatus("HTTP/1.1 404 No operator at $path")
                return MockResponse().setBody(body.toString())
            }
        }
        start(InetAddress.getByName(url.host()), url.port())
    }
}
