/*
 * Generic remote source that asks BaseServer for data, maps server type E to T through the mapper
 * and reports the outcome to DataInfo via finally_, error, success or exception.
 */
package uz.ecma.data.reopsitory.base

import uz.ecma.data.entity.mapper.Mapper
import uz.ecma.data.remote.BaseServer
import uz.ecma.domain.datasoruce.api.BaseApiDataSource
import uz.ecma.domain.datasoruce.child.DataInfo

abstract class BaseApi<T : Any, E : Any, ID : Any>(
    private val apiService: BaseServer<E, ID>,
    private val mapper: Mapper<T, E>
) : BaseApiDataSource {

    override suspend fun getData(dataInfo: DataInfo) {
        try {
            // finally_ runs before the request and again only after success, not after error or
            // exception.
            dataInfo.finally_()
            val response = apiService.getDataList()
            if (!response.isSuccessful)
                dataInfo.error(response.message())
            else {
                // A null body passes a null list to mapListData.
                dataInfo.success(mapper.mapListData(response.body()?.list))
                dataInfo.finally_()
            }
        } catch (e: Exception) {
            dataInfo.exception(e)
        }
    }

    override suspend fun getDataById(id: Any, dataInfo: DataInfo) {
        // Outside the try here, so an exception from this first finally_ is not routed to
        // dataInfo.exception.
        dataInfo.finally_()
        try {
            val response = apiService.getDataById(id)
            if (!response.isSuccessful)
                dataInfo.error(response.message())
            else {
                // A successful response with an empty body throws here, and the catch reports it
                // as an exception.
                dataInfo.success(mapper.mapData(response.body()!!))
                dataInfo.finally_()
            }
        } catch (e: Exception) {
            dataInfo.exception(e)
        }
    }
}
