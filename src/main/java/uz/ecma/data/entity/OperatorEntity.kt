/*
 * Holds one operator as the web API's JSON gives it, before mapping to Operator.
 */
package uz.ecma.data.entity

data class OperatorEntity(
    val id: Int?,
    val name: String?,
    val image: String?,
    val balansUssd: String
)
