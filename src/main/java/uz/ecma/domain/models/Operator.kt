/*
 * Domain model of an operator, with the same fields as OperatorEntity.
 */
package uz.ecma.domain.models

data class Operator(val id: Int?, val name: String?, val image: String?, val balansUssd: String)
