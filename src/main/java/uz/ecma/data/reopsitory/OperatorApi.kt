/*
 * Wires the operators server and mapper into BaseApi, giving a loader that reports mapped Operator
 * objects through DataInfo callbacks, as BaseApiTest checks.
 */
package uz.ecma.data.reopsitory

import javax.inject.Inject
import uz.ecma.data.entity.OperatorEntity
import uz.ecma.data.entity.mapper.OperatorMapper
import uz.ecma.data.remote.OperatorServer
import uz.ecma.data.reopsitory.base.BaseApi
import uz.ecma.domain.models.Operator

class OperatorApi @Inject constructor(server: OperatorServer, mapper: OperatorMapper) :
    BaseApi<Operator, OperatorEntity, Int>(server, mapper)
