/*
 * Loads the operator list once, when the ViewModel is created. It exposes that list, the selected
 * operator and any load error as LiveData for the home screen. The load runs in viewModelScope, so
 * it is cancelled when the ViewModel is cleared. The DataInfo callbacks publish with setValue,
 * which must run on the main thread.
 */
package uz.ecma.ussdc006.ui.main.home

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import javax.inject.Inject
import kotlinx.coroutines.launch
import uz.ecma.data.reopsitory.OperatorApi
import uz.ecma.domain.datasoruce.child.DataInfo
import uz.ecma.domain.models.Operator
import uz.ecma.ussdc006.util.SimCards

class HomeViewModel @Inject constructor(operatorApi: OperatorApi, val simCards: SimCards) : ViewModel() {

    val operators = MutableLiveData<ArrayList<Operator>>()
    val renderView = MutableLiveData<Operator>()
    val error = MutableLiveData<String?>()

    init {
        viewModelScope.launch {
            operatorApi.getData(object : DataInfo {
                override fun finally_() = Unit

                @Suppress("UNCHECKED_CAST")
                override fun success(data: Any?) = operators.setValue(data as ArrayList<Operator>)

                override fun error(message: String) = error.setValue(message)

                // e.message can be null, hence String? for error.
                override fun exception(e: Exception) = error.setValue(e.message)
            })
        }
    }

    fun setCurrentOperator(id: Int) {
        // Precondition: operators has loaded and holds the id; otherwise !! or first throws.
        renderView.value = operators.value!!.first { it.id == id }
    }
}
