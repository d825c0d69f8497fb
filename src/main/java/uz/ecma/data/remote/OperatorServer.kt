/*
 * Defines the operators web API. OperatorService is the Retrofit interface, and OperatorServer
 * wraps it so the generic data layer can use it as a BaseServer, passing each call straight
 * through and returning its Response unchanged.
 */
package uz.ecma.data.remote

import javax.inject.Inject
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Path
import uz.ecma.data.entity.OperatorEntity

/** Retrofit can't create a generic interface, so this BaseServer hands on to OperatorService. */
class OperatorServer @Inject constructor(private val service: OperatorService) : BaseServer<OperatorEntity, Int> {
    override suspend fun getDataList() = service.getOperators()
    override suspend fun getDataById(id: Any) = service.getOperator(id)
}

interface OperatorService {
    /**
     * Paths have no leading slash, so Retrofit resolves them against the base URL's path.
     */
    @GET("operators")
    suspend fun getOperators(): Response<ListResponse<OperatorEntity>>

    @GET("operators/{id}")
    suspend fun getOperator(@Path("id") id: Any): Response<OperatorEntity>
}
