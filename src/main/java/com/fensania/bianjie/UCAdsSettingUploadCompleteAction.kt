/*
 * Singleton no-argument callback with an empty invoke, usable wherever a () -> Unit is expected.
 */
package com.fensania.bianjie

object UCAdsSettingUploadCompleteAction : () -> Unit {
    override fun invoke() {}
}
