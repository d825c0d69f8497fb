/*
 * Contract for a remote source that fetches a list or one item.
 */
package uz.ecma.data.remote

import retrofit2.Response

interface BaseServer<E, ID> {
    suspend fun getDataList(): Response<ListResponse<E>>
    suspend fun getDataById(id: Any): Response<E>
}

/**
 * Gson leaves list null when the body lacks it, and Mapper.mapListData turns null into an empty
 * list.
 */
class ListResponse<E>(val list: List<E>?)
