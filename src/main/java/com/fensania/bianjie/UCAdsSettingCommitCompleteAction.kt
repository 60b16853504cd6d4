/*
 * Singleton no-argument callback whose invoke does nothing, so using it as a handler adds no
 * behavior.
 */
package com.fensania.bianjie

object UCAdsSettingCommitCompleteAction : () -> Unit {
    override fun invoke() {}
}
