/*
 * Models ad view states: playing, stopped, or a key press with optional event.
 */
package ru.valvoro.models

import android.view.KeyEvent

sealed interface AdViewState {
    object Playing : AdViewState
    object Stopped : AdViewState
    data class KeyClicked(val keyCode: Int, val event: KeyEvent?) : AdViewState
}
