/*
 * Holds the current InputType in Compose state, so composables that read value recompose after
 * setValue; it starts at Touch unless told otherwise.
 */
package input

import androidx.compose.runtime.mutableStateOf

internal class MutableInputSource(initialType: InputType = InputType.Touch, val callback: (InputType) -> Unit) : InputSource {
    private val _value = mutableStateOf(initialType)
    override val value: InputType
        get() = _value.value
    fun setValue(type: InputType) {
        _value.value = type
    }
}
