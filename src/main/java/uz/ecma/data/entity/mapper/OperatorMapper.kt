/*
 * Copies each OperatorEntity field, in order, into an Operator, so the Mapper list helper can
 * convert whole lists.
 */
package uz.ecma.data.entity.mapper

import javax.inject.Inject
import uz.ecma.data.entity.OperatorEntity
import uz.ecma.domain.models.Operator

class OperatorMapper @Inject constructor() : Mapper<Operator, OperatorEntity> {
    override fun mapData(data: OperatorEntity) = Operator(data.id, data.name, data.image, data.balansUssd)
}
