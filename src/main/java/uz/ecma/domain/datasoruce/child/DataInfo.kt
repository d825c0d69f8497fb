/*
 * Callbacks through which a load reports data, an error message, an exception and completion.
 */
package uz.ecma.domain.datasoruce.child

interface DataInfo {
    fun finally_()
    fun success(data: Any?)
    fun error(message: String)
    fun exception(e: Exception)
}
