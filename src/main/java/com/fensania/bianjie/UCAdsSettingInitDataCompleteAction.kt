/*
 * Singleton no-argument callback whose invoke has an empty body and returns nothing.
 */
package com.fensania.bianjie

object UCAdsSettingInitDataCompleteAction : () -> Unit {
    override fun invoke() {}
}
