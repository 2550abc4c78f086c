package com.quarivo.mobilepro.dap.ui.formdata

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import scope.CoroutineScopeOwner as CoroutineOwner
import org.koin.core.component.KoinComponent
import java.util.ArrayList
import java.util.LinkedHashMap

class ParametersViewModel : ViewModel(), KoinComponent, CoroutineOwner {

    /**
     * Contains checks keep each uid once, in first-registration order.
     */
    private val stack = ArrayList<String>()
    private val requests = LinkedHashMap<String, MutableLiveData<Parameter?>>()
    private val responses = LinkedHashMap<String, MutableLiveData<Parameter?>>()

    fun getParentRequestParameterLiveData(uid: String): MutableLiveData<Parameter?>? {
        val index = stack.indexOf(uid);

        // Without a preceding entry, fall back to the stack entry at the last request position
        return if (index == -1 || index == 0) {
            // Requests never outnumber stack entries, so this index is in range; that entry may
            // have no request, giving null.
            if (requests.isNotEmpty()) {
                requests[stack[requests.size - 1]]
            } else null
        } else {
            requests[stack[index - 1]]
        }
    }

    fun getParentResponseParameterLiveData(uid: String): MutableLiveData<Parameter?>? {
        val index = stack.indexOf(uid);

        // Without a preceding entry, fall back to the stack entry at the last response position
        return if (index == -1 || index == 0) {
            if (responses.isNotEmpty()) {
                responses[stack[responses.size - 1]]
            } else null
        } else {
            responses[stack[index - 1]]
        }
    }

    fun getResponseParameterLiveData(uid: String): MutableLiveData<Parameter?>? {
        // A uid stacked earlier by setRequestParameter also gets its response holder here.
        if (!stack.contains(uid)) {
            stack.add(uid)
        }
        if (!responses.containsKey(uid)) {
            responses[uid] = MutableLiveData(null)
        }

        return responses[uid]
    }

    fun setRequestParameter(uid: String, parameter: Parameter? = null) {
        if (!stack.contains(uid)) {
            stack.add(uid)
        }

        // Replaces any earlier LiveData; observers of the old instance never see this value.
        requests[uid] = MutableLiveData(parameter)
    }

    fun clearParameters(uid: String) {
        stack.remove(uid)
        requests.remove(uid)
        responses.remove(uid)
    }
}
