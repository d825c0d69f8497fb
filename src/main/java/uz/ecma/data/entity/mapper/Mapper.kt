/*
 * Converts data items E into domain items T, one at a time or as a list.
 */
package uz.ecma.data.entity.mapper

interface Mapper<T, E> {
    fun mapData(data: E): T
    /**
     * A null list gives an empty ArrayList; order is kept.
     */
    fun mapListData(list: List<E>?): ArrayList<T> = ArrayList(list.orEmpty().map(::mapData))
}
