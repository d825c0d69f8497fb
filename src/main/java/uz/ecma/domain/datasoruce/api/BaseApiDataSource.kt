/*
 * Contract for loading a list or one item by id, with outcomes reported through DataInfo.
 */
package uz.ecma.domain.datasoruce.api

import uz.ecma.domain.datasoruce.child.DataInfo

interface BaseApiDataSource {
    suspend fun getData(dataInfo: DataInfo)
    suspend fun getDataById(id: Any, dataInfo: DataInfo)
}
