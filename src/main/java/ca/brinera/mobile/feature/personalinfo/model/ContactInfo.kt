/*
 * Holds one editable contact entry: its type code, text value, hint and (code, label) type
 * choices, plus callbacks a view binds to. Position getters and setters translate between list
 * indexes and type codes, and typeChanged fires only on a real change, while onClick passes the
 * entry to remove.
 */
package ca.brinera.mobile.feature.personalinfo.model

import com.google.android.material.textfield.TextInputLayout

class ContactInfo(
        var type              : Int?,
        var value             : String?,
        var hint              : String?,
        var types             : List<Pair<Int, String>>? = null,
        var typeIsReadOnly    : Boolean = false
) {
    var inputType             : Int = 0
    var maxLength             : Int = 50
    var error                 : String? = null
    var allowDelete           = true

    var remove                : ((ContactInfo) -> Unit)? = null
    var typeChanged           : (() -> Unit)? = null

//  -------------------------------------------------------------------------------
    fun getTypeDescription()  = types?.find { it.first == type }?.second

    fun getTypePosition() : Int {
        val types = this.types ?: return -1
        // -1 when types is null or no entry matches type, including a null type.
        return types.indexOfFirst { it.first == type }
    }

    /**
     * Throws if position is outside types, and does nothing when types is null.
     */
    fun setTypePosition(position: Int) {
        val types = this.types ?: return
        val newType = types[position].first
        if (type != newType) {
            type = newType
            typeChanged?.invoke()
        }
    }

    fun getTypeDescriptions() : List<String> {
        val result = mutableListOf<String>()
        types?.forEach { result.add(it.second) }
        return result
    }

    fun onClick() {
        remove?.invoke(this)
    }

    /**
     * When a model error is set, only that error is cleared; the layout's error is reset only on a
     * later change once error is already null.
     */
    fun onTextChanged(textInputLayout: TextInputLayout) {
        if (error != null) {
            error = null
        } else {
            textInputLayout.error = null
        }
    }
}
